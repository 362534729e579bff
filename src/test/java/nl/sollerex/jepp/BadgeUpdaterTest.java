/*
 * Robolectric tests of BadgeUpdater. They set up a launcher that takes badge broadcasts, add a
 * signed-in account, fill the job and job_reply tables and read the count from the newest badge
 * broadcast sent. Both an explicit updateBadge call and the provider's own refresh after a reply
 * update are checked.
 */
package nl.sollerex.jepp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import nl.sollerex.jepp.content.JeppContentProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgeUpdaterTest {

    /**
     * The broadcast action that lastBadge looks for, reading its badge_count extra.
     */
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    private Application app;

    /** A launcher that takes badge broadcasts, and an app entry it can badge. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // An activity with MAIN and LAUNCHER, so the app has a launch entry for the badge to point
        // at.
        ComponentName entry = new ComponentName(app, "nl.sollerex.jepp.Entry");
        packageManager.addActivityIfNotPresent(entry);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(entry, launcherFilter);

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.example.launcher";
        launcher.activityInfo.name = "org.example.launcher.Home";
        // One home app resolves both the HOME intent and the badge action, so the badge broadcast
        // has a receiver in the default launcher.
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        packageManager.addResolveInfoForIntent(new Intent(BADGE_ACTION), launcher);
    }

    private int lastBadge() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Scans from the newest broadcast back, so the latest count wins. -1 means no badge
        // broadcast was sent or it had no count.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (BADGE_ACTION.equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    /**
     * Sets only the columns the test needs. owner is a user id and startDate is in seconds since
     * the epoch.
     */
    private static ContentValues job(long id, long owner, String status, long startDate) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("owner", owner);
        values.put("status", status);
        values.put("start_date", startDate);
        return values;
    }

    @Test
    public void publishesTheUnreadIncomingMessagesOfTheSignedInUser() {
        Account account = new Account("bram@example.nl", "nl.sollerex.jepp.account");
        AccountManager.get(app).addAccountExplicitly(account, "geheim123", null);
        // The user id 2 that the badge query is scoped to.
        AccountManager.get(app).setUserData(account, "nl.sollerex.jepp.key.USER_ID", "2");

        // Seconds now plus 86400, so every start date lies one day ahead.
        long tomorrow = System.currentTimeMillis() / 1000 + 24 * 3600;
        ContentResolver resolver = app.getContentResolver();
        // Jobs 10 and 11 are pending and owned by user 1, 12 is closed, and 13 belongs to user 2.
        // The one reply, to job 10, is from user 2 and is unread.
        resolver.insert(JeppContentProvider.jobUri, job(10, 1, "pending", tomorrow));
        resolver.insert(JeppContentProvider.jobUri, job(11, 1, "pending", tomorrow));
        resolver.insert(JeppContentProvider.jobUri, job(12, 1, "closed", tomorrow));
        resolver.insert(JeppContentProvider.jobUri, job(13, 2, "pending", tomorrow));
        ContentValues reply = new ContentValues();
        reply.put("_id", 100);
        reply.put("job_id", 10);
        reply.put("user_id", 2);
        reply.put("is_read", 0);
        resolver.insert(JeppContentProvider.jobReplyUri, reply);

        BadgeUpdater.updateBadge(app);
        // The number of rows the view gives for user 2 with this data.
        assertEquals(2, lastBadge());

        ContentValues read = new ContentValues();
        read.put("is_read", 1);
        // The update URI carries updateBadger=yes. The assertion expects the provider to publish a
        // new count of 1 without another updateBadge call.
        resolver.update(Uri.parse("content://nl.sollerex.jepp/job_reply/100?updateBadger=yes"), read, null, null);
        assertEquals(1, lastBadge());
    }
}
