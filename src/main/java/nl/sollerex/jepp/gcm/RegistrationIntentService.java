/*
 * Fetches a GCM token on the IntentService worker thread and stores it with the current version
 * code. It then requests a pending sync for the app account and subscribes the token to the sync
 * topic. The steps run in that order inside one try, so a failure at any step skips the rest and
 * marks the registration as not synced through GcmUtils.setSynched. GcmUtils.getRegistrationId
 * reads the stored ID and version back from the same default preferences.
 */
package nl.sollerex.jepp.gcm;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import nl.sollerex.jepp.DebugLog;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.sync.SyncAdapter;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    private SharedPreferences preferences;

    /**
     * Starts the service with an explicit intent. IntentService handles queued intents one at a
     * time on its worker thread.
     */
    public static void startRegistration(Context context) {
        context.startService(new Intent(context, RegistrationIntentService.class));
    }

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);

            Log.i(TAG, "GCM Registration Token received");

            // Store reg
            storeRegistrationId(this, token);

            // Storing first clears the synched flag before the sync is requested.
            sendRegistrationToServer(token);

            subscribeToTopic("sync", token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            GcmUtils.setSynched(this, false);
        }
    }

    private void sendRegistrationToServer(String token) {
        DebugLog.log("sendRegistrationToServer: " + token);
        syncAccount(token);
    }

    private void subscribeToTopic(String topic, String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        pubSub.subscribe(token, "/topics/" + topic, null);
        DebugLog.log("Subscribed to /topics/" + topic);
    }

    /**
     * The three values are written in one apply(), so the ID, its version and the cleared synched
     * flag change together.
     */
    public void storeRegistrationId(Context context, String regId) {
        int appVersion = GcmUtils.getAppVersion(context);

        // Stash the reg
        preferences.edit()
                .putInt("nl.sollerex.jepp.appVersion", appVersion)
                .putString("nl.sollerex.jepp.regId", regId)
                .putBoolean("nl.sollerex.jepp.synched", false)
                .apply();
    }

    private void syncAccount(String token) {
        DebugLog.log("Registration id: " + token);
        Account account = AccountHelper.getAccount(this);
        // Without an account no sync is requested, and the token stays stored with synched set to
        // false.
        if (account != null) {
            SyncAdapter.requestPendingSync(account);
        }
    }
}
