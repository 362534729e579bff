package nl.sollerex.jepp;

/**
 * The app as Robolectric creates it for tests (it looks for Test + the manifest's application
 * class): the server stand-in is started and the app pointed at it before the app starts.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        StandIn.start();
        super.onCreate();
    }
}
