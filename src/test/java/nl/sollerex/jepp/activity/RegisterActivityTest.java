/*
 * Tests account registration through the register screen, using Robolectric to drive the activity
 * and its main looper, with StandIn helpers to wait on conditions and read the snackbar. The
 * helpers fill the form, choose a category and subcategory through the dialog, and press save
 * while checking the message each save shows. One test follows the whole path from the sign-in
 * screen to a stored account. Others check the order in which the form's rules stop a save, the
 * generic message for a refusal whose body is not JSON, and the two-press back rule.
 */
package nl.sollerex.jepp.activity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.account.AccountHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Shared by the assertions, which compare against the app's string resources and read the
     * account through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The snackbar on show, after its enter or leave animation. */
    static String snackbar(Activity activity) {
        // Advances the main looper's clock by 300 ms, so the snackbar's show or dismiss callbacks
        // have already run when StandIn reads it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return StandIn.snackbar(activity);
    }

    private static RegisterActivity fill(RegisterActivity activity, String postcode, String email, String password) {
        // The zip field gets focus before its text is set, so that the later focus change to the
        // house number leaves it and starts the lookup.
        activity.mZipCode.requestFocus();
        activity.mZipCode.setText(postcode);
        activity.mHouseNr.requestFocus(); // looks the postcode up
        // Every field but postcode, e-mail and password gets a fixed value, so each test varies
        // only these three.
        activity.mCompanyName.setText("Nieuw BV");
        activity.mFirstName.setText("Nina");
        activity.mLastName.setText("de Vries");
        activity.mHouseNr.setText("5");
        activity.mMobile.setText("06-12345678");
        activity.mEmail.setText(email);
        activity.mPassword.setText(password);
        // Both password fields get the same text, so the mismatch rule passes unless a test
        // changes one of them.
        activity.mPassword2.setText(password);
        return activity;
    }

    /** The first category and, if asked, its second subcategory (Metselaar). */
    private static void choose(final RegisterActivity activity, boolean subcategory) throws Exception {
        // Waits until the category spinner has more than one entry, so that setSelection(1) lands
        // on a loaded category and not on an empty list.
        StandIn.await(() -> activity.mCategory.getCount() > 1);
        activity.mCategory.setSelection(1);
        activity.mSubCategories.performClick();
        // Idles so the subcategory dialog opened by the click is shown before it is read as the
        // latest dialog.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        if (subcategory) {
            // Clicks row 1 with the view and id its adapter gives, as a tap would, which checks
            // that subcategory in the dialog's list.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        }
        // Confirming with the positive button applies the checked rows; the idle after it lets the
        // dialog's callbacks update mSubCategories.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Registration from the sign-in screen, which signs in with the new account. */
    @Test
    public void registeringFromTheSignInScreenSignsIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Takes the welcome demo's start off the queue, so the next started activity read below is
        // the register screen.
        shadowOf(login).getNextStartedActivity(); // the welcome demo
        login.findViewById(R.id.register_button).performClick();
        // Keeps the intent and request code the sign-in screen started the register screen with,
        // so the result can be handed back later.
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        final RegisterActivity activity = fill(Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get(),
                "1012 ab", "nina@example.nl", "welkom123");

        // The postcode lookup runs asynchronously; for "1012 ab" the test expects the address and
        // city fields to read "Damrak" and "Amsterdam".
        StandIn.await(() -> "Damrak Amsterdam".equals(activity.mAddress.getText() + " " + activity.mCity.getText()));
        choose(activity, true);
        assertEquals("Metselaar", activity.mSubCategories.getText().toString());
        activity.mSave.performClick();
        // Saving sends the registration, and the register screen finishes only after it succeeds.
        StandIn.await(activity::isFinishing);
        // Robolectric does not deliver results on its own: the register screen's result code and
        // intent are passed to the sign-in screen here, which then signs in and finishes.
        shadowOf(login).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        StandIn.await(login::isFinishing);
        // The account that ends up stored is named after the e-mail entered in the form.
        assertEquals("nina@example.nl", AccountHelper.getAccount(app).name);
    }

    private static void saveShows(final RegisterActivity activity, final String message) throws Exception {
        // Waits for any earlier snackbar to be gone first, so the message matched afterwards comes
        // from this click, even when it equals the previous one.
        StandIn.await(() -> snackbar(activity) == null);
        activity.mSave.performClick();
        StandIn.await(() -> message.equals(snackbar(activity)));
    }

    /** The rules; a postcode the lookup didn't know stops the save too; a taken e-mail is refused in Dutch. */
    @Test
    public void eachRuleStopsTheSaveAndATakenEMailShowsTheServerError() throws Exception {
        // Registers this e-mail in advance, so the last save, once every rule passes, is refused
        // by the server.
        StandIn.signUp("bezet@example.nl", "Bas");
        final RegisterActivity activity = fill(Robolectric.buildActivity(RegisterActivity.class,
                new Intent("nl.sollerex.jepp.intent.action.REGISTER")).setup().get(), "9999 zz", "bezet@example.nl", "geheim1");
        // "9999 zz" is a postcode the lookup does not know; the toast shows the unknown-postcode
        // message, and address and city are then typed by hand.
        StandIn.await(() -> app.getString(R.string.form_zip_code_unknown).equals(ShadowToast.getTextOfLatestToast()));
        activity.mAddress.setText("Damrak");
        activity.mCity.setText("Amsterdam");

        // Each save shows only one message, so the checks below, each fixed in turn, show the
        // order in which the save applies its rules: category, password, password match, postcode,
        // subcategory, then the server.
        saveShows(activity, app.getString(R.string.form_category_select));
        choose(activity, false);
        // "geheim1" is refused and "geheim12" passes this rule; the second field still holds
        // "geheim1", so the next save hits the mismatch.
        saveShows(activity, app.getString(R.string.form_password_invalid));
        activity.mPassword.setText("geheim12");
        saveShows(activity, app.getString(R.string.form_password_no_match));
        activity.mPassword2.setText("geheim12");
        // The postcode is still the one the lookup didn't know, even though address and city are
        // filled in.
        saveShows(activity, app.getString(R.string.form_zip_code_unknown));
        activity.mZipCode.setText("99999");
        saveShows(activity, app.getString(R.string.form_zip_code_invalid));
        activity.mZipCode.setText("1012AB");
        // The focus change starts a new lookup, and waiting for the city makes sure it has
        // finished before the next save.
        activity.mHouseNr.requestFocus(); // looks it up
        StandIn.await(() -> "Amsterdam".contentEquals(activity.mCity.getText()));
        saveShows(activity, app.getString(R.string.form_subcategory_select));
        choose(activity, true);
        // The server's refusal text is shown as it comes, in Dutch, and not as a string resource.
        saveShows(activity, "E-mailadres is al in gebruik");

        // After a refusal the save button is usable again and the screen stays open, so the user
        // can correct the form.
        assertTrue(activity.mSave.isEnabled());
        assertFalse(activity.isFinishing());
    }

    /** A gateway's refusal, without a body or with a page that isn't JSON, shows the generic message. */
    @Test
    public void aRefusalWithoutAJsonBodyShowsTheGenericMessage() throws Exception {
        // The gateway is given two bodies, one empty and one an HTML page; the two saves below
        // each meet a refusal and both expect the generic message.
        HttpServer gateway = StandIn.gateway("", "<html>502 Bad Gateway</html>");
        try {
            final RegisterActivity activity = fill(Robolectric.buildActivity(RegisterActivity.class,
                    new Intent("nl.sollerex.jepp.intent.action.REGISTER")).setup().get(), "1012 ab", "poort@example.nl", "welkom123");
            StandIn.await(() -> "Amsterdam".contentEquals(activity.mCity.getText()));
            choose(activity, true);
            saveShows(activity, app.getString(R.string.error_unknown));
            saveShows(activity, app.getString(R.string.error_unknown));
            assertTrue(activity.mSave.isEnabled());
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running for
            // later tests.
            StandIn.stop(gateway);
        }
    }

    @Test
    public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.press_back_twice), ShadowToast.getTextOfLatestToast());
        // 2100 ms is just past the two-second window, so the next press counts as a first press
        // again and only shows the toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes within two seconds of the one before it, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
