/*
 * Feeds push messages to MyGcmListenerService the way GCM delivers them and checks the results:
 * rows stored, updated or removed in JeppContentProvider, notifications posted or withheld, and
 * one sync requested per push. Each object is first created through JeppApi so the server knows
 * it, then handed to push as the JSON of what the server returned. The clock fixed by at decides
 * whether a push falls inside the user's notification hours. Notifications are read back from the
 * shadow NotificationManager by tag and id, and at the end the pushes counter is compared with the
 * sync requests the service made.
 */
package nl.sollerex.jepp.gcm;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.activity.MessageDetailActivity;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.model.Reply;

import static nl.sollerex.jepp.StandIn.value;
import static nl.sollerex.jepp.sync.SyncAdapterTest.privateJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One API client for all requests; each call names its user by the token header.
     */
    private final JeppApi api = JeppApiProvider.getApi();
    /**
     * Counts every push in the current test; JUnit creates a new instance for each test, so it
     * always starts at zero.
     */
    private int pushes;

    @After
    public void tearDown() {
        // at fixes Joda's clock; setting it back to the system clock keeps the fixed time from
        // leaking into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Delivers a push as GCM does; data is the object as the stand-in answered it, in its JSON. */
    private void push(String type, String object, Object data) {
        // Gson writes field names lower-case with underscores, so a camel-case field such as
        // authToken goes out as auth_token.
        String json = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().toJson(data);
        // The sender, type and object extras tell the service what the push is about; data carries
        // the JSON body.
        Intent intent = new Intent(app, MyGcmListenerService.class).putExtra("from", "/topics/sync")
                .putExtra("type", type).putExtra("object", object).putExtra("data", json);
        // The service is created and then sent the intent through its start command, with start id
        // 1.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        pushes++;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The title of the notification with this tag and id (a job's untagged, a reply's "reply"). */
    private String title(String tag, long id) {
        // Notification ids are ints, so the long id is narrowed; a missing notification gives null
        // instead of an exception.
        Notification notification = notifications().getNotification(tag, (int) id);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Titles of all posted notifications; a push is proven to post nothing by comparing this list
     * before and after it.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications().getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    private static void at(int hour) {
        // Always half past the hour, so at(12) is 12:30 and at(21) is 21:30.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 1, 8, hour, 30).getMillis()); // a Wednesday
    }

    @Test
    public void newJobsAreStoredAndNotifyInsideMyHoursAnswersNotifyTheReplier() throws Exception {
        AuthResponse owner = StandIn.signUp("owner.push@example.nl", "Anna");
        AuthResponse me = StandIn.signUp("me.push@example.nl", "Bram");
        Account account = StandIn.addAccount(app, me);
        String ownerToken = AppUtils.tokenHeader(owner.authToken);
        at(12);
        // The owner's profile is pushed first, so the job notification can name the owner from the
        // local user row.
        push("create", "user", owner.profile);
        push("update", "user", me.profile);
        assertEquals("Anna", value(Uri.withAppendedPath(JeppContentProvider.userUri, String.valueOf(owner.profile.id)), "first_name", null));

        // A private job aimed at me, created on the server and then pushed as the server returned
        // it, id included.
        Job job = api.postPrivateJob(ownerToken, privateJob("Muur metselen", me.profile.id)).execute().body();
        push("create", "job", job);
        assertEquals("Muur metselen", value(Uri.withAppendedPath(JeppContentProvider.jobUri, String.valueOf(job.id)), "title", null));
        // A job notification has no tag and uses the job's id.
        assertEquals("Anna Jansen heeft een opdracht voor u: Muur metselen", title(null, job.id));

        // Public: one in my subcategory notifies, one in my trade but another subcategory not.
        Job mine = privateJob("Voegen");
        // No target users and a zero range make the job public; privateJob called without targets
        // leaves an empty array, not null.
        mine.targetUsers = null;
        mine.maxRange = 0;
        Job voegen = api.postPublicJob(ownerToken, mine).execute().body();
        push("create", "job", voegen);
        assertEquals("Anna Jansen heeft een opdracht voor u: Voegen", title(null, voegen.id));
        // Same trade but subcategory 2, which this user does not hold.
        mine.subcategories = new long[]{2};
        Job other = api.postPublicJob(ownerToken, mine).execute().body();
        List<String> before = titles();
        push("create", "job", other);
        // Using COUNT(*) as the projection shows the job row was stored even though no
        // notification came.
        assertEquals("1", value(Uri.withAppendedPath(JeppContentProvider.jobUri, String.valueOf(other.id)), "COUNT(*)", null));
        assertEquals(before, titles());
        // The older notification still opens its own job.
        notifications().getNotification((int) job.id).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Uri.withAppendedPath(JeppContentProvider.jobUri, String.valueOf(job.id)), opened.getData());

        // My reply, accepted by the owner: I am told, and the job is closed.
        Reply reply = api.postJobViewed(AppUtils.tokenHeader(me.authToken), job.id).execute().body().result;
        push("create", "job_reply", reply);
        // Closing with my id accepts my reply; the updated reply is fetched back from the server
        // and pushed.
        api.closeJob(ownerToken, job.id, String.valueOf(me.profile.id)).execute();
        push("update", "job_reply", api.getReplies(AppUtils.tokenHeader(me.authToken), 0).execute().body().results[0]);
        assertEquals("closed", value(Uri.withAppendedPath(JeppContentProvider.jobUri, String.valueOf(job.id)), "status", null));
        // Reply notifications carry the tag "reply" and the reply's id.
        assertEquals("Anna Jansen heeft u de opdracht Muur metselen toegewezen", title("reply", reply.id));

        // Outside my hours a new job is stored without a notification.
        at(21);
        Job late = api.postPrivateJob(ownerToken, privateJob("Stucen", me.profile.id)).execute().body();
        before = titles();
        push("create", "job", late);
        assertEquals("Stucen", value(Uri.withAppendedPath(JeppContentProvider.jobUri, String.valueOf(late.id)), "title", null));
        assertEquals(before, titles());

        // Delete pushes remove the job and user rows, after which value returns null.
        push("delete", "job", late);
        assertNull(value(Uri.withAppendedPath(JeppContentProvider.jobUri, String.valueOf(late.id)), "title", null));
        push("delete", "user", owner.profile);
        assertNull(value(Uri.withAppendedPath(JeppContentProvider.userUri, String.valueOf(owner.profile.id)), "first_name", null));

        // Every push asked for one sync of the account, and the latest request carries what 0.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "nl.sollerex.jepp");
        assertEquals(pushes, status.syncRequests);
        assertEquals(0, status.syncExtras.getInt("what"));
    }

    /** Replies to my job: the 1st-5th and the 10th notify me, each replier once; answers do not. */
    @Test
    public void pendingRepliesNotifyTheOwnerOncePerReplierAtTheCountsThatNotify() throws Exception {
        AuthResponse me = StandIn.signUp("owner.replies@example.nl", "Carla");
        StandIn.addAccount(app, me);
        String myToken = AppUtils.tokenHeader(me.authToken);
        at(12);
        Job tiles = privateJob("Tegels zetten");
        tiles.targetUsers = null;
        tiles.maxRange = 0;
        Job job = api.postPublicJob(myToken, tiles).execute().body();
        // Pushing my own job notifies me of nothing.
        push("create", "job", job);
        assertEquals(0, notifications().size());

        String[] guestTokens = new String[7];
        Reply[] replies = new Reply[7];
        // Seven other users each open the job, which creates a pending reply; their profiles are
        // pushed so the notifications can name them.
        for (int i = 0; i < 7; i++) {
            AuthResponse guest = StandIn.signUp("guest" + i + ".replies@example.nl", "Gast" + i);
            push("create", "user", guest.profile);
            guestTokens[i] = AppUtils.tokenHeader(guest.authToken);
            replies[i] = api.postJobViewed(guestTokens[i], job.id).execute().body().result;
        }
        // Six reply pushes give five notifications: the first to fifth notify and the sixth does
        // not.
        for (int i = 0; i < 6; i++) {
            push("create", "job_reply", replies[i]);
        }
        assertEquals(5, notifications().size());
        assertEquals("Gast0 Jansen heeft gereageerd op Tegels zetten", title("reply", replies[0].id));
        assertNull(title("reply", replies[5].id));

        // Gast0 changes the reply three times (the 7th to 9th): no second notification.
        for (String answer : new String[]{"yes", "no", "other"}) {
            Reply reply = new Reply();
            reply.reply = answer;
            push("update", "job_reply", api.postReply(guestTokens[0], job.id, reply).execute().body().result);
        }
        assertEquals(5, notifications().size());
        // The seventh replier's reply is the tenth event, so it notifies and brings the count to
        // six.
        push("create", "job_reply", replies[6]);
        assertEquals("Gast6 Jansen heeft gereageerd op Tegels zetten", title("reply", replies[6].id));

        // Accepting Gast0 closes my job; as the owner I get no notification of it.
        api.closeJob(myToken, job.id, String.valueOf(replies[0].user)).execute();
        for (Reply reply : api.getReplies(myToken, 0).execute().body().results) {
            if (reply.id == replies[0].id) {
                push("update", "job_reply", reply);
            }
        }
        assertEquals("closed", value(Uri.withAppendedPath(JeppContentProvider.jobUri, String.valueOf(job.id)), "status", null));
        // Still six: the owner is not notified of their own acceptance.
        assertEquals(6, notifications().size());
    }
}
