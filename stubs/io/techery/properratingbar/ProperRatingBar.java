/*
 * Stand-in for ProperRatingBar (io.techery.properratingbar is not served here), written from the
 * app's calls. A row of five stars: the first getRating() of them are lit; a tap on the n-th star
 * sets the rating to n and tells the listener. setRating only shows the value.
 */
package io.techery.properratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProperRatingBar extends LinearLayout {

    /**
     * The star count is fixed here and no attributes are read, while the real bar takes its tick
     * count, default rating and clickability from prb_ attributes.
     */
    private static final int MAX = 5;
    private static final int LIT = Color.rgb(0xFF, 0xB3, 0x00);
    private static final int UNLIT = Color.rgb(0xBD, 0xBD, 0xBD);

    private int rating;
    private RatingListener listener;

    public ProperRatingBar(Context context) {
        this(context, null);
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= MAX; i++) {
            final int value = i;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            star.setGravity(Gravity.CENTER);
            star.setPadding(4, 0, 4, 0);
            star.setContentDescription(String.valueOf(value));
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled()) {
                        return;
                    }
                    setRating(value);
                    if (listener != null) {
                        listener.onRatePicked(ProperRatingBar.this);
                    }
                }
            });
            addView(star);
        }
        showRating();
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = Math.max(0, Math.min(MAX, rating));
        showRating();
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    private void showRating() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? LIT : UNLIT);
        }
    }
}
