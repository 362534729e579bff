/*
 * Plain stand-in for the Crashlytics kit (com.crashlytics.android is not served here; crash
 * reporting is not rebuilt), written from the app's calls: a Kit handed to Fabric.with.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, so it has none of the real kit's static calls such as logException or log.
 */
public class Crashlytics extends Kit {
}
