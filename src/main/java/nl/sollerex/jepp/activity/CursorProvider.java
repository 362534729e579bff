/*
 * Lets a host expose its current Cursor and tell registered listeners when a cursor has loaded.
 */
package nl.sollerex.jepp.activity;

import android.database.Cursor;

public interface CursorProvider {

    void registerListener(CursorListener listener);

    void unregisterListener(CursorListener listener);

    Cursor getCursor();

    interface CursorListener {
        void onCursorLoaded(Cursor cursor);
    }
}
