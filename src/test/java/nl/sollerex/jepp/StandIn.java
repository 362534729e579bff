/*
 * Test helpers around a local JeppServer and the app's own API client. They start the server once,
 * sign users up and in, add accounts much as LoginActivity does, poll the main looper, read
 * provider rows and views, and redirect or block server calls. Redirection sets the api_url system
 * property and clears JeppApiProvider's cached api through reflection, so the next getApi() builds
 * a client for the new address. gateway and stop share the static standIn field, so calls must be
 * paired and only one gateway can run at a time.
 */
package nl.sollerex.jepp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.api.response.RegisterResponse;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.User;
import stub.server.JeppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in for tests: started once per test run on a free loopback port, with the
 * app's server address setting pointed at it. Users are signed up and in through the app's API.
 */
public final class StandIn {

    /**
     * The password that every signed-up user and added account uses.
     */
    public static final String PASSWORD = "geheim123";

    /**
     * null until start() runs, then shared by every test in the JVM.
     */
    private static JeppServer server;

    /**
     * Synchronized so that concurrent first calls start only one server.
     */
    public static synchronized void start() {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = JeppServer.start(0);
            // The address the app's client reads when it is next built.
            System.setProperty("nl.sollerex.jepp.api_url", server.url());
        }
    }

    /** Registers a user in trade 1 (Bouw), subcategory 1, at postcode 1234AB, and signs in. */
    public static AuthResponse signUp(String email, String firstName) throws IOException {
        start();
        User user = new User();
        user.companyName = firstName + " BV";
        user.firstName = firstName;
        user.lastName = "Jansen";
        user.postcode = "1234AB";
        user.houseNumber = "1";
        user.mobilePhone = "0612345678";
        user.emailAddress = email;
        user.password = PASSWORD;
        user.categories = new long[]{1};
        user.subcategories = new long[]{1};
        // execute() runs on this thread and blocks until the answer arrives, so no looper is
        // needed here.
        RegisterResponse registered = JeppApiProvider.getApi().register(user).execute().body();
        assertTrue(registered.success);
        // Signing in right after registering gives the tokens and profile that addAccount stores.
        AuthResponse auth = JeppApiProvider.getApi().auth(email, PASSWORD, "test").execute().body();
        assertTrue(auth.success);
        return auth;
    }

    /** The account of a signed-in user with its profile row, as the app's sign-in leaves them. */
    public static Account addAccount(Context context, AuthResponse auth) {
        // Unlike LoginActivity.addAccount, it writes no contact rows and does not reset the
        // password of an existing account. The device id is the fixed text test.
        Account account = new Account(auth.profile.emailAddress, "nl.sollerex.jepp.account");
        AccountManager accountManager = AccountManager.get(context);
        accountManager.addAccountExplicitly(account, PASSWORD, null);
        accountManager.setAuthToken(account, "nl.sollerex.jepp.auth-token.type", auth.authToken);
        accountManager.setUserData(account, "nl.sollerex.jepp.key.REFRESH_TOKEN", auth.refreshToken);
        accountManager.setUserData(account, "nl.sollerex.jepp.key.DEVICE_ID", "test");
        accountManager.setUserData(account, "nl.sollerex.jepp.key.USER_ID", String.valueOf(auth.profile.id));
        context.getContentResolver().bulkInsert(JeppContentProvider.userUri,
                new ContentValues[]{auth.profile.getContentValues()});
        return account;
    }

    /** Runs the main looper until the condition holds, as the app's server answers arrive. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds of idling the looper and sleeping 10 ms, about 5 seconds, then a
        // final check asserts the condition.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            // Idling runs the callbacks posted to the main thread, such as the answers to enqueued
            // calls.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** The number of rows the app's provider gives for the URI and selection. */
    public static int count(Uri uri, String selection) {
        // A query that returns no cursor fails here with a NullPointerException.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The column of the first row the app's provider gives for the URI and selection, or null. */
    public static String value(Uri uri, String column, String selection) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, selection, null, null);
        // getString(0) works because the projection holds only the requested column. The result is
        // also null when no row matches.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        // Looked up anywhere in the window by the design library's snackbar text id, and null when
        // no snackbar is showing.
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The resumed activity of this type, such as the one a recreate() made. */
    public static <T extends Activity> T resumed(Class<T> type) {
        // get() throws NoSuchElementException when no resumed activity has this type. With
        // several, the first in the registry's list is taken.
        return type.cast(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(type::isInstance).findFirst().get());
    }

    /** The app's own server client, built for an address where no server answers. */
    public static JeppApi unreachableApi() throws Exception {
        // apiAt returns the previous address, which is kept here so it can be restored.
        String standIn = apiAt("http://127.0.0.1:1");
        try {
            // The client built here stays bound to the unreachable address after the address is
            // restored.
            return JeppApiProvider.getApi();
        } finally {
            // Runs even if building fails, and clears the cached client again so later calls get
            // the restored address.
            apiAt(standIn);
        }
    }

    /** Points the app's server calls, of activities created after, at url; returns the address they went to. */
    public static String apiAt(String url) throws Exception {
        // Reflection on the private static field, so renaming that field makes this throw
        // NoSuchFieldException.
        Field api = JeppApiProvider.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null); // built again, for the address, on the next call
        // System.setProperty returns the previous value, or null if the property was unset.
        return System.setProperty("nl.sollerex.jepp.api_url", url);
    }

    /** The stand-in's address while a gateway stands before it. */
    private static String standIn;

    /**
     * A loopback gateway that passes the stand-in's postcode lookups on and answers each other call
     * 502 with the next of the bodies, as before a server that is down; the app's calls go to it.
     */
    public static HttpServer gateway(String... refusals) throws Exception {
        // Counts only non-GET calls, taking the refusals in order across the server's threads.
        AtomicInteger calls = new AtomicInteger();
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", ex -> {
            boolean get = ex.getRequestMethod().equals("GET");
            // A GET body is fetched from the saved address with the same path and query. Any other
            // method takes the next refusal, so more calls than bodies throw
            // ArrayIndexOutOfBoundsException in the handler.
            byte[] body = get ? new URL(standIn + ex.getRequestURI()).openStream().readAllBytes()
                    : refusals[calls.getAndIncrement()].getBytes();
            // Length -1 tells HttpServer there is no body, so an empty refusal gives a bare 502.
            // For example, gateway("busy", "") answers the first POST with 502 and body busy, and
            // the second with 502 and no body.
            ex.sendResponseHeaders(get ? 200 : 502, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // Redirects before start() and saves the prior address for forwarding and for stop().
        standIn = apiAt("http://127.0.0.1:" + gateway.getAddress().getPort());
        gateway.start();
        return gateway;
    }

    /** Stops the gateway; the app's calls go to the stand-in again. */
    public static void stop(HttpServer gateway) throws Exception {
        gateway.stop(0);
        // Restores the saved address and clears the cached client, so the next getApi() points
        // there again.
        apiAt(standIn);
    }
}
