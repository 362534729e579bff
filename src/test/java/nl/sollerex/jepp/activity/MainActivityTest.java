/*
 * Tests MainActivity in three states. With no account it opens LoginActivity. With an account but
 * no server reachable, it shows the stored user and a no-internet toast. With an account and a
 * stale token, it loads the profile with a new token and opens the right fragment for each drawer
 * item. The offline test changes where the app sends its requests through StandIn.apiAt, and puts
 * the address back in a finally block.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.fragment.ContactPagerFragment;
import nl.sollerex.jepp.fragment.IncomingMessagesPagerFragment;
import nl.sollerex.jepp.fragment.NotificationSettingsFragment;
import nl.sollerex.jepp.fragment.OutgoingMessagesPagerFragment;
import nl.sollerex.jepp.fragment.ProfileMainFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAnAccountStartsTheSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Without an account, the first activity started is the sign-in screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The profile loaded without a network: the stored user shows, and the failed profile request hides its progress and says so. */
    @Test
    public void aProfileRequestWithoutANetworkHidesItsProgressAndSaysSo() throws Exception {
        StandIn.addAccount(app, StandIn.signUp("zonder.net@example.nl", "Otto"));
        // Binding to port 0 picks a free port; closing it at once leaves an address where nothing
        // listens, so requests to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // apiAt hands back the address in use before, which the finally block restores for later
        // tests.
        String standIn = StandIn.apiAt("http://127.0.0.1:" + closed.getLocalPort());
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The toast's text is compared, not just its presence, so an unrelated toast does not
            // end the wait.
            StandIn.await(() -> app.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
            // Runs one second of delayed main-looper work, so the progress view has had time to be
            // hidden before it is checked.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The name shown comes from the user stored with the account, since the server gave
            // nothing.
            assertEquals("Otto BV", activity.mCompanyNameView.getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
        } finally {
            StandIn.apiAt(standIn);
        }
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** The start and the profile loaded; the token is stale, so the profile request's 403 gets one new token. */
    @Test
    public void withAnAccountShowsTheProfileAndEachDrawerItemOpensItsScreen() throws Exception {
        final Account account = StandIn.addAccount(app, StandIn.signUp("main@example.nl", "Anna"));
        final AccountManager accountManager = AccountManager.get(app);
        // A token the server refuses is put in the cache, so the first profile request gets a 403
        // and a new token must be fetched.
        accountManager.setAuthToken(account, "nl.sollerex.jepp.auth-token.type", "verlopen");

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for all three: the user loaded, the company name shown and the cached token
        // replaced.
        StandIn.await(() -> activity.app.getUser() != null && activity.mCompanyNameView.getText().length() > 0
                && !"verlopen".equals(accountManager.peekAuthToken(account, "nl.sollerex.jepp.auth-token.type")));

        assertNotNull(accountManager.peekAuthToken(account, "nl.sollerex.jepp.auth-token.type"));
        assertEquals("Anna Jansen", activity.mContactNameView.getText().toString());
        assertEquals("Anna BV", activity.mCompanyNameView.getText().toString());
        assertTrue(shown(activity) instanceof IncomingMessagesPagerFragment);
        // The incoming messages item and the first display each ask for one sync.
        assertEquals(2, ShadowContentResolver.getStatus(account, "nl.sollerex.jepp").syncRequests);

        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // items and screens are paired by index; incoming messages comes last, so the loop ends on
        // the screen it started from.
        int[] items = {R.id.nav_outgoing_messages, R.id.nav_contacts, R.id.nav_profile, R.id.nav_settings, R.id.nav_incoming_messages};
        Class<?>[] screens = {OutgoingMessagesPagerFragment.class, ContactPagerFragment.class, ProfileMainFragment.class,
                NotificationSettingsFragment.class, IncomingMessagesPagerFragment.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction goes through the NavigationView's listener, as a tap on the
            // item would.
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // Fragment changes are committed on the main looper, so it is idled before the shown
            // fragment is read.
            shadowOf(getMainLooper()).idle();
            assertEquals(screens[i], shown(activity).getClass());
        }
        // Choosing items through the drawer has set mCurrentMenuItemId.
        assertNotEquals(0, activity.mCurrentMenuItemId);
    }
}
