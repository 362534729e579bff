/*
 * Plain stand-in for Fabric's entry point (io.fabric.sdk.android is not served here; crash
 * reporting is not rebuilt), written from the app's calls. with() lets the app's start-up call run
 * and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * The kits are ignored here, while the real with() starts each kit it is given.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
