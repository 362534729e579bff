/*
 * Writes debug messages to logcat under the tag Jepp, for callers such as the catalogue refresh.
 */
package nl.sollerex.jepp;

import android.util.Log;

/**
 * Debug output of the app, under one log tag.
 */
public class DebugLog {

    public static void log(String message) {
        Log.d("Jepp", message);
    }
}
