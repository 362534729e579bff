/*
 * Stand-in for ProperRatingBar's rating listener (io.techery.properratingbar is not served here),
 * written from the app's calls under the name the app uses: a(bar) is called after a person
 * picks a rating on the bar.
 */
package io.techery.properratingbar;

public interface b_2 {
    void a(ProperRatingBar bar);
}
