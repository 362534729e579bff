/*
 * Hosts one SyncAdapter for the whole process. The first onCreate builds it from the application
 * context under a static lock, and every bind returns its binder, so all service instances share
 * it.
 */
package nl.sollerex.jepp.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter = null;

    public SyncService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
