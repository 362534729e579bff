/*
 * Bound service that hands one Authenticator per process to the Android account framework.
 */
package nl.sollerex.jepp.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private static final Object lock = new Object();
    private static Authenticator authenticator = null;

    public AuthenticatorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The authenticator is static and is created only once under the lock, so every instance
        // of the service returns the same binder.
        synchronized (lock) {
            if (authenticator == null) {
                authenticator = new Authenticator(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
