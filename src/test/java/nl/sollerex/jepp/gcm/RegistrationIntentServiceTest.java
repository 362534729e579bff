/*
 * Checks the push registration path: MyInstanceIDListenerService starts RegistrationIntentService,
 * which stores a registration id, marks it as not yet uploaded and requests a sync with what 2,
 * and running that sync sets the flag.
 */
package nl.sollerex.jepp.gcm;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;

import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.sync.SyncAdapterTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void tokenIsStoredAndUploadedByThePendingSync() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Account account = StandIn.addAccount(app, StandIn.signUp("push@example.nl", "Carla"));

        // The instance-id service only starts the registration service; that intent is caught from
        // the shadow application and handled directly.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String token = GcmUtils.getRegistrationId(app);
        assertFalse(token.isEmpty());
        // The default passed is the opposite of the expected value, so the assertion passes only
        // if the flag was actually written.
        assertFalse(preferences.getBoolean("nl.sollerex.jepp.synched", true));
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "nl.sollerex.jepp");
        assertEquals(2, status.syncExtras.getInt("what"));

        // A sync of kind 2 marks the token as synched.
        SyncAdapterTest.sync(app, account, 2);
        assertTrue(preferences.getBoolean("nl.sollerex.jepp.synched", false));
    }
}
