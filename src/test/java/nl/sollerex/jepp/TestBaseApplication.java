/*
 * Prepares each test's application before BaseApplication's own startup runs. StandIn is started,
 * the snackbar queue left by an earlier test is dropped, and a ProgressBar is made once with the
 * app's resources.
 */
package nl.sollerex.jepp;

import android.widget.ProgressBar;

import java.lang.reflect.Field;

/**
 * The app as Robolectric creates it for tests (it looks for Test + the manifest's application
 * class): the server stand-in is started and the app pointed at it before the app starts.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        StandIn.start();
        // Both steps come before super.onCreate, so the base startup already runs with them in
        // place.
        forgetSnackbars();
        super.onCreate();
        // Host quirk: an activity's resources make framework drawables (a progress dialog's
        // spinner) with the JVM's class loader; one made with the app's resources first caches
        // the class from the right one.
        new ProgressBar(this);
    }

    /**
     * Each test starts with a new main looper, but the design library's snackbar queue is a static
     * singleton: a snackbar an earlier test left on show would never time out, and no later
     * snackbar would show.
     */
    private static void forgetSnackbars() {
        try {
            Field manager = Class.forName("android.support.design.widget.SnackbarManager")
                    .getDeclaredField("sSnackbarManager");
            manager.setAccessible(true);
            // A null receiver addresses the static field, so clearing it leaves no queue from the
            // earlier test in place.
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing class or field becomes an unchecked failure, so the app, and every test
            // with it, stops at once instead of running with a stale queue.
            throw new IllegalStateException(e);
        }
    }
}
