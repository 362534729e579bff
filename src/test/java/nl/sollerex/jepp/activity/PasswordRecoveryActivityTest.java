/*
 * Tests the password recovery screen as LoginActivity starts it for a result, and what
 * LoginActivity does with the result it gets back. start builds the sign-in screen, discards the
 * first activity it started, clicks the recovery button and builds the recovery screen from the
 * recorded intent. handBack then delivers that screen's result code and intent to the same
 * LoginActivity, so start must run before handBack, and the two share login and started. Profile
 * takes the place of the contacts provider, so the screen's e-mail suggestions come from one fixed
 * row.
 */
package nl.sollerex.jepp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.account.AccountHelper;

import static nl.sollerex.jepp.activity.RegisterActivityTest.snackbar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity login;
    private IntentForResult started;

    /** The recovery screen as the sign-in screen opens it, past the welcome demo. */
    private PasswordRecoveryActivity start() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // LoginActivity starts another activity during setup; it is taken off the queue so the
        // next lookup finds the recovery intent.
        shadowOf(login).getNextStartedActivity();
        login.findViewById(R.id.password_recovery_button).performClick();
        started = shadowOf(login).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PasswordRecoveryActivity.class, started.intent).setup().get();
    }

    private void handBack(Activity from) {
        // The result is read from the recovery screen's shadow after it has finished, and is
        // passed with the intent login started it with.
        shadowOf(login).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The device's contacts provider, with the owner's profile e-mail. */
    public static class Profile extends ContentProvider {
        /**
         * Returns the same single row whatever is asked; the values fill the projected columns by
         * position, so the first column gets the address and the second gets 1.
         */
        public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"vera@example.nl", 1});
            return cursor;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Password recovery from the sign-in screen, whose e-mail field gets the address the reset went to. */
    @Test
    public void aResetFromTheSignInScreenFillsItsEMail() throws Exception {
        StandIn.signUp("vera@example.nl", "Vera");
        // Registered under ContactsContract.AUTHORITY, so the screen's contacts query reaches
        // Profile.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Profile());
        final PasswordRecoveryActivity activity = start();
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        // The screen asks for READ_CONTACTS as soon as it opens; the test grants it on the
        // application's shadow and then delivers the grant to the callback itself.
        assertArrayEquals(contacts, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(contacts);
        activity.onRequestPermissionsResult(0, contacts, new int[]{PackageManager.PERMISSION_GRANTED});
        // The suggestions adapter is set only once the contacts have been read, so it is awaited
        // before its first item is checked.
        StandIn.await(() -> activity.mEmail.getAdapter() != null);
        assertEquals("vera@example.nl", activity.mEmail.getAdapter().getItem(0));

        activity.mEmail.setText("vera@example.nl");
        activity.findViewById(R.id.send_button).performClick();
        // A successful send finishes the screen; only after that are its result code and intent
        // final.
        StandIn.await(activity::isFinishing);
        handBack(activity);

        assertEquals("vera@example.nl", login.mEmail.getText().toString());
        // The sign-in screen keeps running with the address filled in, unlike after a
        // registration.
        assertFalse(login.isFinishing());
    }

    @Test
    public void anInvalidOrUnknownAddressKeepsTheScreenWithItsMessage() throws Exception {
        final PasswordRecoveryActivity activity = start();
        activity.mEmail.setText("geen adres");
        activity.findViewById(R.id.send_button).performClick();
        // An address of the wrong form is refused by the screen itself before any request is sent.
        StandIn.await(() -> app.getString(R.string.form_valid_email).equals(snackbar(activity)));
        // The first snackbar must be gone before the second send, or the next wait could match the
        // old message.
        StandIn.await(() -> snackbar(activity) == null);
        activity.mEmail.setText("onbekend@example.nl");
        activity.findViewById(R.id.send_button).performClick();
        // A well-formed address the server does not know gets the server's message, and the screen
        // stays open.
        StandIn.await(() -> "Unknown e-mail address".equals(snackbar(activity)));
        assertFalse(activity.isFinishing());
    }

    /** Registration from the recovery screen: the new account is handed on with result code 1 and signed in. */
    @Test
    public void aRegistrationMadeFromRecoveryIsSignedIn() throws Exception {
        StandIn.signUp("rob@example.nl", "Rob");
        PasswordRecoveryActivity activity = start();
        activity.findViewById(R.id.register_button).performClick();
        IntentForResult register = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("nl.sollerex.jepp.intent.action.REGISTER", register.intent.getAction());

        // The registration screen's result carries the account name and password under the keys
        // the recovery screen reads.
        shadowOf(activity).receiveResult(register.intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "rob@example.nl").putExtra("password", StandIn.PASSWORD));
        // The recovery screen turns a registration into result code 1, which is how the sign-in
        // screen tells it apart from a reset.
        assertEquals(1, shadowOf(activity).getResultCode());
        handBack(activity);
        // On result code 1 the sign-in screen signs the new account in and finishes.
        StandIn.await(login::isFinishing);
        assertEquals("rob@example.nl", AccountHelper.getAccount(app).name);
    }
}
