/*
 * Stand-in for ProperRatingBar's rating listener (io.techery.properratingbar is not served here),
 * written from the app's calls: onRatePicked(bar) is called after a person picks a rating on the
 * bar.
 */
package io.techery.properratingbar;

public interface RatingListener {
    void onRatePicked(ProperRatingBar bar);
}
