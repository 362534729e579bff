package nl.sollerex.jepp.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Restarts registration whenever the InstanceID token is refreshed.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is refreshed; starts the registration again.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
