/*
 * Same contract for a message cursor, with MessageDetailActivity.DetailListener as the listener
 * type.
 */
package nl.sollerex.jepp.activity;

import android.database.Cursor;

public interface MessageCursorProvider {

    void registerListener(MessageDetailActivity.DetailListener listener);

    void unregisterListener(MessageDetailActivity.DetailListener listener);

    Cursor getMessageCursor();
}
