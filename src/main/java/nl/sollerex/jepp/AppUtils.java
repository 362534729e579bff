/*
 * Static helpers with no shared state: the auth header, prefixed selection strings, full server
 * URLs, tinting of menu titles and drawables, relative date text, a feedback share chooser and
 * parsing of "HH:MM" times. Each method stands alone, and none needs another to be called first.
 */
package nl.sollerex.jepp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import org.joda.time.DateTime;

import nl.sollerex.jepp.api.JeppApiProvider;

/**
 * Small helpers shared by the screens, the sync and the filters.
 */
public class AppUtils {

    /**
     * The Authorization header value for an auth token.
     */
    public static String tokenHeader(String token) {
        // Only the word Bearer and a space go before the token, so a null token gives the text
        // "Bearer null".
        return "Bearer " + token;
    }

    /**
     * Puts the prefix before every value, e.g. ("_id=", {4, 9}) gives {"_id=4", "_id=9"}.
     */
    public static String[] prefixLongs(String prefix, long[] values) {
        // An empty array gives an empty array, and each long becomes text by string concatenation.
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = prefix + values[i];
        }
        return strings;
    }

    public static String[] prefixLongs(String prefix, Long[] values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // A null element is concatenated as the text null, e.g. ("_id=", {null}) gives
            // {"_id=null"}.
            strings[i] = prefix + values[i];
        }
        return strings;
    }

    /**
     * The full URL of a path on the server, such as a logo; null stays null.
     */
    public static String apiUrl(String path) {
        // The path is appended as it is, with no separator added, so it must continue the form
        // that baseUrl() ends in.
        return path == null ? null : JeppApiProvider.baseUrl() + path;
    }

    /**
     * Shows a menu item's title, e.g. a section header, in the given colour.
     */
    public static void tintTitle(MenuItem item, int color) {
        SpannableString title = new SpannableString(item.getTitle());
        // The span runs from 0 to the full length, so every character of the title takes the
        // colour.
        title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
        item.setTitle(title);
    }

    /**
     * Tints one compound drawable of the view: 0 left, 1 top, 2 right, 3 bottom.
     */
    public static void tintCompoundDrawable(TextView view, int color, int index) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException, and a side without a
        // drawable is skipped.
        Drawable drawable = view.getCompoundDrawables()[index];
        if (drawable != null) {
            // mutate() gives this view its own drawable state, so other views that use the same
            // drawable resource keep their colour. SRC_IN paints the colour inside the drawable's
            // shape and keeps its transparency.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * For example "5 minuten geleden".
     */
    public static CharSequence formatRelativeDate(DateTime date, Context context) {
        // The span is measured against the current clock with a resolution of at least one minute,
        // so past dates read as ago and future ones as in.
        return DateUtils.getRelativeTimeSpanString(date.getMillis(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Lets the user send feedback on the app with an app of their choice.
     */
    public static void openSuggestion(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only a subject is set, and the plain text type lets any app that sends text appear in
        // the chooser.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
        // createChooser shows the picker every time instead of a remembered default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.feedback_title)));
    }

    /**
     * The hour of a time written as "HH:MM".
     */
    public static int parseHour(String time) {
        // "08:30" splits into "08" and "30", which gives 8. A part that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * The minute of a time written as "HH:MM".
     */
    public static int parseMinute(String time) {
        // Text without a colon has no second part and throws ArrayIndexOutOfBoundsException, while
        // "08:30" gives 30.
        return Integer.parseInt(time.split(":")[1]);
    }
}
