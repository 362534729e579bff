/*
 * Runs SyncAdapter directly for a signed-in account and checks what each sync kind brings into
 * JeppContentProvider. sync builds the extras with the what value, takes a provider client and
 * releases it after the run. privateJob builds the job that both these tests and the push tests
 * post to the server.
 */
package nl.sollerex.jepp.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.Job;

import static nl.sollerex.jepp.StandIn.value;
import static nl.sollerex.jepp.StandIn.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The what extra picks what the sync brings in; in these tests 0 brings everything, 1 only
     * replies, and 2 handles the push token.
     */
    public static void sync(Application app, Account account, int what) {
        Bundle extras = new Bundle();
        extras.putInt("what", what);
        // A client is acquired for each call and must be released after onPerformSync returns.
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient("nl.sollerex.jepp");
        new SyncAdapter(app, true).onPerformSync(account, extras, "nl.sollerex.jepp", client, new SyncResult());
        client.release();
    }

    public static Job privateJob(String title, long... targetUsers) {
        Job job = new Job();
        job.title = title;
        job.description = "Een muur van tien meter";
        // Times are in seconds since the epoch: the start is a week from now and the end eight
        // hours later.
        job.startDate = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        job.endDate = job.startDate + 8 * 3600;
        job.postcode = "1234AC";
        job.houseNumber = "5";
        job.categories = new long[]{1};
        job.subcategories = new long[]{1};
        // With no target users given, the varargs array is empty, not null; callers that want a
        // public job set it to null themselves.
        job.targetUsers = targetUsers;
        return job;
    }

    @Test
    public void bringsInContactsJobsAndRepliesSinceTheLastSync() throws IOException {
        AuthResponse owner = StandIn.signUp("owner.sync@example.nl", "Anna");
        AuthResponse guest = StandIn.signUp("guest.sync@example.nl", "Bram");
        Account account = StandIn.addAccount(app, guest);
        JeppApi api = JeppApiProvider.getApi();
        String ownerToken = AppUtils.tokenHeader(owner.authToken);
        Job job = api.postPrivateJob(ownerToken, privateJob("Muur metselen", guest.profile.id)).execute().body();
        Uri jobUri = Uri.withAppendedPath(JeppContentProvider.jobUri, String.valueOf(job.id));
        // A stale token: the first request's 403 gets a new one, and the sync goes on with it.
        AccountManager accountManager = AccountManager.get(app);
        // A stale token is stored under the account's auth token type.
        accountManager.setAuthToken(account, "nl.sollerex.jepp.auth-token.type", "verlopen");

        sync(app, account, 0);

        // The sync has replaced the stale token.
        assertNotEquals("verlopen", accountManager.peekAuthToken(account, "nl.sollerex.jepp.auth-token.type"));

        assertEquals("Muur metselen", value(jobUri, "title", null));
        assertEquals("pending", value(jobUri, "status", null));
        // The job's categories and subcategories are stored as rows in their own table.
        assertEquals(2, count(JeppContentProvider.jobCategoryUri, "job_id=" + job.id));
        assertEquals("Anna", value(Uri.withAppendedPath(JeppContentProvider.userUri, String.valueOf(owner.profile.id)), "first_name", null));
        // The jobs sync time is recorded, so later syncs can ask only for what has changed since.
        assertTrue(SyncPreferences.getSyncTime(app, "jobs") > 0);

        // The guest opens the job (a reply row), the owner cancels it: "what" 1 brings in only
        // the reply, 0 also the job's new status.
        api.postJobViewed(AppUtils.tokenHeader(guest.authToken), job.id).execute();
        api.cancelJob(ownerToken, job.id).execute();

        sync(app, account, 1);
        // Sync 1 brought in the reply but left the job's status unchanged.
        assertEquals(1, count(JeppContentProvider.jobReplyUri, "job_id=" + job.id));
        assertEquals("pending", value(jobUri, "status", null));

        sync(app, account, 0);
        assertEquals("canceled", value(jobUri, "status", null));
    }

    @Test
    public void removesTheJobsTheServerNoLongerShows() throws IOException {
        AuthResponse owner = StandIn.signUp("owner.delete@example.nl", "Dirk");
        AuthResponse guest = StandIn.signUp("guest.delete@example.nl", "Eva");
        Account account = StandIn.addAccount(app, guest);
        JeppApi api = JeppApiProvider.getApi();
        Job publicJob = privateJob("Voegen");
        publicJob.targetUsers = null;
        publicJob.maxRange = 0;
        Job job = api.postPublicJob(AppUtils.tokenHeader(owner.authToken), publicJob).execute().body();
        sync(app, account, 0);
        assertEquals(1, count(JeppContentProvider.jobUri, "_id=" + job.id));

        // In another trade the guest no longer sees the public job.
        guest.profile.categories = new long[]{3};
        guest.profile.subcategories = new long[]{8};
        api.updateProfile(AppUtils.tokenHeader(guest.authToken), guest.profile).execute();
        sync(app, account, 0);

        // The next full sync deletes the local row.
        assertEquals(0, count(JeppContentProvider.jobUri, "_id=" + job.id));
    }
}
