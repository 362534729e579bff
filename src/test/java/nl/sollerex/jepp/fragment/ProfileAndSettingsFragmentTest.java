/*
 * Drives the main screen's profile menu through Robolectric and checks what each item leaves
 * behind: the feedback item's chooser intent, the logout's effects on the account, the local
 * content provider and the next sign-in, and the save path of the notification settings screen.
 * Screens are opened and saved through the helpers from ProfileScreensTest (pick, signedIn, ok,
 * save, toast). StandIn.await holds a test until an asynchronous result, such as a row count or a
 * view's text, has arrived. All tests share the application's content provider, account manager
 * and BaseApplication user, so each one checks only counts and values it set up itself.
 */
package nl.sollerex.jepp.fragment;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nl.sollerex.jepp.BaseApplication;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.activity.LoginActivity;
import nl.sollerex.jepp.activity.MainActivity;
import nl.sollerex.jepp.activity.ProfilePersonalActivity;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.User;

import static nl.sollerex.jepp.StandIn.count;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static nl.sollerex.jepp.activity.ProfileScreensTest.ok;
import static nl.sollerex.jepp.activity.ProfileScreensTest.pick;
import static nl.sollerex.jepp.activity.ProfileScreensTest.save;
import static nl.sollerex.jepp.activity.ProfileScreensTest.signedIn;
import static nl.sollerex.jepp.activity.ProfileScreensTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The profile menu's feedback and logout items and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsFragmentTest {

    /**
     * The Robolectric application; its content resolver, strings and BaseApplication user are
     * where the tests read their results.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Feedback goes to another app as a text with its subject. */
    @Test
    public void feedbackIsHandedToAnotherApp() throws Exception {
        // Picking the feedback item starts a chooser, and the send intent the other app would
        // receive sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(pick(R.id.nav_feedback)).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The four values are joined into one string so a failure shows them all at once: chooser
        // action, inner action, MIME type and subject.
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " text/plain " + app.getString(R.string.feedback_subject),
                chooser.getAction() + " " + send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Logout: the local data goes, the catalogue is fetched again and the sign-in is shown. Then
     * a sign-in: the next user to sign in is shown and edited, not the previous one.
     */
    @Test
    public void logoutWipesTheLocalDataAndTheNextSignInShowsTheNextUser() throws Exception {
        // The catalogue must have arrived (five category rows) before it is deleted, so that the
        // count returning to five after logout proves it was fetched again and was not left over.
        StandIn.await(() -> count(JeppContentProvider.categoryUri, null) == 5);
        app.getContentResolver().delete(JeppContentProvider.categoryUri, null, null);
        MainActivity main = pick(R.id.nav_logout);

        // Logout counts as done only when the account is removed and the catalogue is back;
        // checking just one of them could pass halfway through.
        StandIn.await(() -> AccountHelper.getAccount(app) == null && count(JeppContentProvider.categoryUri, null) == 5);
        // All user rows, the personal data, are wiped.
        assertEquals(0, count(JeppContentProvider.userUri, null));
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());

        // The nanosecond clock makes the address unique, so repeated runs never sign up an
        // existing user.
        String email = System.nanoTime() + "@example.nl";
        StandIn.signUp(email, "Ingrid");
        // The login screen is built from the exact intent the logout started, so it gets whatever
        // extras logout put on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(StandIn.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // A successful login finishes the activity; waiting for that keeps the lookup below from
        // finding a MainActivity that has not been brought back yet.
        StandIn.await(login::isFinishing);
        // The logout recreated MainActivity; the new one resumes when the sign-in closes.
        MainActivity again = StandIn.resumed(MainActivity.class);
        // Resuming by hand runs the recreated activity's resume path, where the header checked
        // below is expected to pick up the new user.
        getInstrumentation().callActivityOnResume(again);
        TextView company = (TextView) again.findViewById(R.id.company_name);
        // The header text arrives asynchronously, so the test waits for it; a stale header would
        // still show the previous user's company.
        StandIn.await(() -> company.getText().toString().equals("Ingrid BV"));
        assertEquals("Ingrid Jansen", ((TextView) again.findViewById(R.id.contact_name)).getText().toString());

        ((NavigationView) again.getSupportFragmentManager().findFragmentById(R.id.content_main).getView())
                .getMenu().performIdentifierAction(R.id.nav_personal, 0);
        // The personal screen is built from the intent the menu item started; its first-name field
        // must hold the new user's name, not the name of the user who signed out.
        ProfilePersonalActivity personal = Robolectric.buildActivity(ProfilePersonalActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("Ingrid", ((TextView) personal.findViewById(R.id.first_name)).getText().toString());
    }

    /** Logout with the dialog cancelled and the screen left before the account is gone, then with no account left. */
    @Test
    public void logoutEndsAfterTheScreenIsLeftAndWithoutAnAccount() throws Exception {
        // Logout is picked and its dialog cancelled at once, then the drawer moves to settings, so
        // the screen changes while the logout is still running.
        MainActivity main = pick(R.id.nav_logout);
        ShadowDialog.getLatestDialog().cancel();
        // The drawer's menu; the profile's own has the same id.
        ((NavigationView) ((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(1)).getMenu()
                .performIdentifierAction(R.id.nav_settings, 0);
        // Runs the fragment switch now instead of on a later looper pass, so the logout really
        // finishes with its screen already gone.
        main.getSupportFragmentManager().executePendingTransactions();
        // Even with its screen left, the logout still removes the account and the user rows.
        StandIn.await(() -> AccountHelper.getAccount(app) == null && count(JeppContentProvider.userUri, null) == 0);

        // A fresh sign-in on the profile screen, for the second case.
        main = signedIn(R.id.nav_profile);
        // The account is removed outside the app, so the logout that follows finds no account.
        AccountManager.get(app).removeAccountExplicitly(AccountHelper.getAccount(app));
        ((NavigationView) main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView())
                .getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // With no account, logout must still close its dialog and leave no user rows.
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing() && count(JeppContentProvider.userUri, null) == 0);
    }

    /** The notification settings saved, then a save the server refuses, and a save answered after the screen was left. */
    @Test
    public void savesTheNotificationSettings() throws Exception {
        // signedIn opens the settings screen for a signed-in user; the fragment is the one in the
        // main content frame.
        MainActivity main = signedIn(R.id.nav_settings);
        NotificationSettingsFragment settings = (NotificationSettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // A new user's defaults: notifications and Sunday on, from eight in the morning to eight
        // in the evening.
        assertEquals("true true Vanaf 08:00 Tot 20:00", settings.mNotifications.isChecked() + " " + settings.mSunday.isChecked()
                + " " + settings.mTimeFrom.getText() + " " + settings.mTimeTo.getText());
        settings.mNotifications.setChecked(false);
        // Switching notifications off hides the details; turning them back on before the save
        // keeps the saved flag true.
        assertEquals(View.GONE, settings.mDetailsLayout.getVisibility());
        settings.mNotifications.setChecked(true);
        settings.mSunday.setChecked(false);
        // Clicking the from field opens a TimePickerDialog; setting 7:30 and pressing its positive
        // button writes that time back to the field.
        ok(settings.mTimeFrom);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        ok(time.getButton(BUTTON_POSITIVE));

        // save returns the toast that was shown. The settings must also reach the application's
        // user, with Saturday untouched, Sunday off and the range 07:30 to 20:00, while the screen
        // keeps the edited values.
        assertEquals(app.getString(R.string.settings_saved), save(main));
        User user = ((BaseApplication) app).getUser();
        assertEquals("true true false 07:30-20:00 Vanaf 07:30 false", user.enableNotifications + " " + user.enableNotificationsSaturday
                + " " + user.enableNotificationsSunday + " " + user.enableNotificationsFrom + "-" + user.enableNotificationsTo
                + " " + settings.mTimeFrom.getText() + " " + settings.mSunday.isChecked());

        // An empty house number on the user being edited makes the server refuse the save, which
        // shows the failure toast.
        settings.editableUser.houseNumber = "";
        assertEquals(app.getString(R.string.settings_save_failed), save(main));

        // Rebuilt from its saved state, as after the app was stopped, the screen keeps the settings.
        Bundle state = new Bundle();
        // The saved state goes through a Parcel, as the system does when the process is killed, so
        // whatever the fragment stores must survive marshalling.
        getInstrumentation().callActivityOnSaveInstanceState(main, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The bundle is read with the app's class loader so that the app's own Parcelable classes,
        // such as User, can be restored.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(User.class.getClassLoader())).get();
        settings = (NotificationSettingsFragment) again.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // The rebuilt screen shows the edited time and Sunday flag, not the defaults.
        assertEquals("Vanaf 07:30 false", settings.mTimeFrom.getText() + " " + settings.mSunday.isChecked());
        // The house number is valid again, and one more change gives the next save something new
        // to carry.
        settings.editableUser.houseNumber = "1";
        settings.mMonday.setChecked(false);
        // The save is sent and the screen left in the same step, so its answer arrives after the
        // settings fragment is gone; the success toast must still appear.
        assertEquals(app.getString(R.string.settings_saved), toast(() -> {
            shadowOf(again).clickMenuItem(R.id.menu_save);
            ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
            again.getSupportFragmentManager().executePendingTransactions();
        }));
        // The late answer still updates the application's user.
        assertFalse(((BaseApplication) app).getUser().enableNotificationsMonday);
    }
}
