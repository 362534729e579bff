/*
 * Drives LoginActivity as the account system opens it. start builds the activity from the intent
 * that Authenticator.addAccount returns. Each test then fills the form, clicks sign-in and waits
 * on StandIn.await. One test checks that a good sign-in stores the account with its password,
 * tokens, device id, user id and profile. The other checks that an empty or wrong password keeps
 * the screen open and adds no account.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.account.Authenticator;

import static nl.sollerex.jepp.StandIn.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** LoginActivity as the account system opens it for a new account. */
    private LoginActivity start() throws Exception {
        // Only the reply's KEY_INTENT is used, so the activity gets the extras an add-account
        // request gives it.
        Intent intent = new Authenticator(app).addAccount(null, "nl.sollerex.jepp.account",
                "nl.sollerex.jepp.auth-token.type", null, null).getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void signingInAddsTheAccountWithTokensAndProfile() throws Exception {
        // The user is created on the server first; its id is later compared with the USER_ID
        // stored with the account.
        long userId = StandIn.signUp("login@example.nl", "Anna").profile.id;
        final LoginActivity activity = start();

        activity.mEmail.setText("login@example.nl");
        activity.mPassword.setText(StandIn.PASSWORD);
        activity.findViewById(R.id.login_button).performClick();
        // The result arrives asynchronously, and finishing is the sign of success, so the test
        // waits for it rather than checking right after the click.
        StandIn.await(activity::isFinishing);

        Account account = AccountHelper.getAccount(app);
        AccountManager accountManager = AccountManager.get(app);
        assertEquals("login@example.nl", account.name);
        assertEquals(StandIn.PASSWORD, accountManager.getPassword(account));
        assertNotNull(accountManager.peekAuthToken(account, "nl.sollerex.jepp.auth-token.type"));
        assertNotNull(accountManager.getUserData(account, "nl.sollerex.jepp.key.REFRESH_TOKEN"));
        assertNotNull(accountManager.getUserData(account, "nl.sollerex.jepp.key.DEVICE_ID"));
        assertEquals(String.valueOf(userId), accountManager.getUserData(account, "nl.sollerex.jepp.key.USER_ID"));
        // The profile is also saved on the device, where AccountHelper.loadUser reads it back.
        assertEquals("Anna", AccountHelper.loadUser(app).firstName);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldKeepsTheScreenWithItsMessage() throws Exception {
        StandIn.signUp("wrong@example.nl", "Bram");
        final LoginActivity activity = start();

        activity.mEmail.setText("wrong@example.nl");
        activity.findViewById(R.id.login_button).performClick();
        // No password has been typed, so the empty-password message is expected first.
        StandIn.await(() -> snackbar(activity) != null);
        assertEquals(activity.getString(R.string.form_empty_password), snackbar(activity));

        activity.mPassword.setText("verkeerd1");
        activity.findViewById(R.id.login_button).performClick();
        // Waits until the empty-password text is replaced or gone, which shows the wrong password
        // was answered; the wording of that answer is not checked.
        StandIn.await(() -> !activity.getString(R.string.form_empty_password).equals(snackbar(activity)));

        assertFalse(activity.isFinishing());
        // A refused sign-in adds no account.
        assertNull(AccountHelper.getAccount(app));
    }
}
