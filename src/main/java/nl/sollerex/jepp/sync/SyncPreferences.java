/*
 * Keeps the last server update time for each sync type key in the private "sync" preferences file.
 * A type never saved reads as 0, and clearSyncTimes wipes every key, so the next pulls start from
 * 0.
 */
package nl.sollerex.jepp.sync;

import android.content.Context;
import android.content.SharedPreferences;

public class SyncPreferences {

    public static long getSyncTime(Context context, String type) {
        return preferences(context).getLong(type, 0);
    }

    public static void setSyncTime(Context context, String type, long time) {
        preferences(context).edit().putLong(type, time).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("sync", Context.MODE_PRIVATE);
    }

    public static void clearSyncTimes(Context context) {
        preferences(context).edit().clear().apply();
    }
}
