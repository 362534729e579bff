/*
 * Reads the signed-in user's unread incoming message count from the content provider and hands it
 * to ShortcutBadger.
 */
package nl.sollerex.jepp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import me.leolin.shortcutbadger.ShortcutBadger;

import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.content.JeppContentProvider;

/**
 * Shows the signed-in user's number of unread incoming messages on the launcher icon.
 */
public class BadgeUpdater {

    /**
     * Counts the rows of the provider's unread-incoming-messages view for the user and publishes
     * that count; without a signed-in user the count is 0, which removes the badge. Launchers
     * without badge support ignore it.
     */
    public static void updateBadge(Context context) {
        String userId = AccountHelper.getUserId(context);
        int count = 0;

        if (userId != null) {
            // The user id is appended as the last path segment, so the view is scoped to that
            // user. The badge number is the row count, not any column value.
            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(JeppContentProvider.unreadIncomingMessagesUri, userId),
                    null, null, null, null);
            // A null cursor leaves the count at 0, so the badge is cleared instead of failing.
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        }

        ShortcutBadger.applyCount(context, count);
    }
}
