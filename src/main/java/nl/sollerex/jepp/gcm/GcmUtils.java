/*
 * Helpers for Google Play Services checks and for the GCM registration values kept in the app's
 * default shared preferences. The registration ID and app version read here are written together
 * under the same keys by RegistrationIntentService.storeRegistrationId. A stored ID is therefore
 * returned only while the installed version code matches the one saved with it, and callers get an
 * empty ID after a version change.
 */
package nl.sollerex.jepp.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GcmUtils {

    /**
     * Check Google Play Services
     */
    public static boolean checkPlayServices(Activity activity) {
        // Any result other than SUCCESS returns false. The error dialog is shown first only when
        // the user can resolve the problem, so a non-recoverable result fails without any UI.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        202).show();
            }
            return false;
        }
        return true;
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("nl.sollerex.jepp.regId", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A registration ID stored by another app version is not returned.
        int registeredVersion = prefs.getInt("nl.sollerex.jepp.appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // The Integer.MIN_VALUE default means an ID saved with no version never matches a real
        // version code. For example, stored version 14 and installed version 15 also give an empty
        // ID.
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    public static SharedPreferences getGcmPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void startRegistration(Context context) {
        RegistrationIntentService.startRegistration(context);
    }

    public static void setSynched(Context context, boolean synched) {
        // apply() writes asynchronously. The flag lives in the same default preferences as the
        // registration ID and version.
        getGcmPreferences(context).edit().putBoolean("nl.sollerex.jepp.synched", synched).apply();
    }

    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown unchecked, so callers get a RuntimeException
            // instead of a version code.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
