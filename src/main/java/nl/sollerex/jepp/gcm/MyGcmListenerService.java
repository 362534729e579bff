/*
 * Receives push messages and mirrors them into the app's content provider, then may show
 * notifications and always requests a sync. Each message names an object kind (job, job_reply or
 * user) and carries a type and a JSON body parsed with the API's Gson. A delete type removes the
 * row by the parsed id; any other type updates the row, or inserts it when no row matched.
 * Notifications pass through shouldNotifyNow, which reads the signed-in user's day and time
 * settings from the provider. Reply notifications keep per-job counters and per-user flags in a
 * private preferences file opened in onCreate.
 */
package nl.sollerex.jepp.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import android.support.v7.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.BadgeUpdater;
import nl.sollerex.jepp.DebugLog;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.activity.MessageDetailActivity;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.model.Reply;
import nl.sollerex.jepp.model.User;
import nl.sollerex.jepp.sync.SyncAdapter;

import org.joda.time.DateTime;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Private notify_prefs store. Keys of the form "<job>_<user>" hold booleans marking a handled
     * pending-reply notification, and "job_<job>" holds the count of pending replies seen for that
     * job.
     */
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("notify_prefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        DebugLog.log("GCM message: " + from + ", " + data.toString());

        String type = data.getString("type");
        String object = data.getString("object");
        String objectJson = data.getString("data");

        ContentResolver contentResolver = getContentResolver();
        // An object value other than the three handled kinds stores nothing, but it still reaches
        // the sync request at the end.
        if ("job".equals(object)) {
            Job job = JeppApiProvider.getGson().fromJson(objectJson, Job.class);
            if (!"delete".equals(type)) {
                // Zero updated rows means the job is not stored yet, so only this branch inserts
                // and may notify. A job already present just gets its category and photo batches
                // reapplied.
                if (contentResolver.update(ContentUris.withAppendedId(JeppContentProvider.jobUri, job.id), job.getValues(),
                        null, null) == 0) {
                    contentResolver.insert(JeppContentProvider.jobUri, job.getValues());
                    applyJobBatches(contentResolver, job);
                    // show notification for new jobs of other users
                    if (shouldNotifyNow()) {
                        String userId = AccountHelper.getUserId(this);
                        // The owner id is compared as a string with the stored user id, so the
                        // user's own jobs never notify. Private jobs notify directly; public ones
                        // notify only when the job shares a sub-category with the user.
                        if (!String.valueOf(job.owner).equals(userId)) {
                            if (job.isPrivate) {
                                showInviteNotification(job);
                            } else {
                                // COUNT is above zero only when this job id links through
                                // job_category to a sub-category listed in user_category for this
                                // user. For example, job 12 in sub-category 3 notifies a user
                                // whose user_category rows include 3.
                                Cursor cursor = getContentResolver().query(JeppContentProvider.jobUri,
                                        new String[]{"COUNT(_id)"},
                                        "_id=? AND _id IN (SELECT job_id FROM job_category WHERE sub_category_id IN (SELECT sub_category_id FROM user_category WHERE user_id=?))",
                                        new String[]{String.valueOf(job.id), userId}, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst() && (cursor.getInt(0) > 0)) {
                                        showInviteNotification(job);
                                    }
                                    cursor.close();
                                }
                            }
                        }
                    }
                } else {
                    applyJobBatches(contentResolver, job);
                }
            } else {
                // Even on delete the body is parsed, since its id selects the row to remove.
                contentResolver.delete(ContentUris.withAppendedId(JeppContentProvider.jobUri, job.id), null, null);
            }
            // Observers of the job view are told about every job message, deletes included.
            contentResolver.notifyChange(JeppContentProvider.vJobUri, null, false);
            BadgeUpdater.updateBadge(this);
        } else if ("job_reply".equals(object)) {
            Reply reply = JeppApiProvider.getGson().fromJson(objectJson, Reply.class);
            if (!"delete".equals(type)) {
                if (contentResolver.update(ContentUris.withAppendedId(JeppContentProvider.jobReplyUri, reply.id),
                        reply.getValues(), null, null) == 0) {
                    contentResolver.insert(JeppContentProvider.jobReplyUri, reply.getValues());
                }
                // An accepted reply closes its job locally by setting status to closed on the job
                // row named by reply.job.
                if ("accepted".equals(reply.jobReply)) {
                    ContentValues values = new ContentValues();
                    values.put("status", "closed");
                    contentResolver.update(ContentUris.withAppendedId(JeppContentProvider.jobUri, reply.job), values, null,
                            null);
                }
                // show notification for new replies
                if (shouldNotifyNow()) {
                    // Unlike jobs, replies reach showReplyNotification on updates as well as
                    // inserts; that method decides who is notified.
                    showReplyNotification(reply);
                }
            } else {
                contentResolver.delete(ContentUris.withAppendedId(JeppContentProvider.jobReplyUri, reply.id), null, null);
            }
            // Both the single job view and the replies list for reply.job are notified, so screens
            // showing either can refresh.
            contentResolver.notifyChange(ContentUris.withAppendedId(JeppContentProvider.vJobUri, reply.job), null, false);
            contentResolver.notifyChange(ContentUris.withAppendedId(JeppContentProvider.vJobRepliesUri, reply.job), null, false);
            BadgeUpdater.updateBadge(this);
        } else if ("user".equals(object)) {
            User user = JeppApiProvider.getGson().fromJson(objectJson, User.class);
            if (!"delete".equals(type)) {
                if (contentResolver.update(ContentUris.withAppendedId(JeppContentProvider.userUri, user.id),
                        user.getContentValues(), null, null) == 0) {
                    contentResolver.insert(JeppContentProvider.userUri, user.getContentValues());
                }
                // Contact rows are rebuilt from the user after the upsert. Batch failures are only
                // printed, and handling continues to the sync request.
                try {
                    contentResolver.applyBatch("nl.sollerex.jepp", SyncAdapter.contactOperations(user));
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            } else {
                contentResolver.delete(ContentUris.withAppendedId(JeppContentProvider.userUri, user.id), null, null);
            }
        }

        // Every message, whatever its object, ends in an expedited manual sync request for the app
        // account with what set to 0 in the extras.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putInt("what", 0);
        ContentResolver.requestSync(AccountHelper.getAccount(getApplicationContext()), "nl.sollerex.jepp", bundle);
    }

    /**
     * The category batch runs before the photo batch. If the first throws, the second is skipped
     * and the error is only printed.
     */
    private void applyJobBatches(ContentResolver contentResolver, Job job) {
        try {
            contentResolver.applyBatch("nl.sollerex.jepp", SyncAdapter.jobCategoryOperations(job));
            contentResolver.applyBatch("nl.sollerex.jepp", SyncAdapter.jobPhotoOperations(job));
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a user id exists, that user's row is found, enableNotifications is
     * on, today's weekday flag is on, and the current time lies strictly between the From and To
     * times. A missing id, an empty cursor or an off day all give false.
     */
    public boolean shouldNotifyNow() {
        boolean shouldNotify = false;
        String userId = AccountHelper.getUserId(this);
        if (userId != null) {
            Cursor cursor = getContentResolver()
                    .query(Uri.withAppendedPath(JeppContentProvider.userUri, userId), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    User user = new User(cursor);
                    boolean shouldNotifyOnDay = false;
                    // Joda's getDayOfWeek is ISO: 1 is Monday through 7 is Sunday, matching the
                    // cases below.
                    switch (DateTime.now().getDayOfWeek()) {
                        case 1:
                            shouldNotifyOnDay = user.enableNotificationsMonday;
                            break;
                        case 2:
                            shouldNotifyOnDay = user.enableNotificationsTuesday;
                            break;
                        case 3:
                            shouldNotifyOnDay = user.enableNotificationsWednesday;
                            break;
                        case 4:
                            shouldNotifyOnDay = user.enableNotificationsThursday;
                            break;
                        case 5:
                            shouldNotifyOnDay = user.enableNotificationsFriday;
                            break;
                        case 6:
                            shouldNotifyOnDay = user.enableNotificationsSaturday;
                            break;
                        case 7:
                            shouldNotifyOnDay = user.enableNotificationsSunday;
                            break;
                    }
                    boolean shouldNotifyOnTime = false;
                    if (shouldNotifyOnDay) {
                        // Both bounds are built on today's date from the hour and minute that
                        // AppUtils extracts. With From at 8:00 and To at 18:00, a message at 12:30
                        // passes and one at exactly 18:00 does not, because isAfterNow must be
                        // strictly later.
                        DateTime timeFrom = DateTime.now().withTime(AppUtils.parseHour(user.enableNotificationsFrom),
                                AppUtils.parseMinute(user.enableNotificationsFrom), 0, 0);
                        DateTime timeTo = DateTime.now().withTime(AppUtils.parseHour(user.enableNotificationsTo),
                                AppUtils.parseMinute(user.enableNotificationsTo), 0, 0);
                        if (timeFrom.isBeforeNow() && timeTo.isAfterNow()) {
                            shouldNotifyOnTime = true;
                        }
                    }
                    // The day and time checks run even when the master switch is off, but that
                    // switch still forces false here.
                    shouldNotify = user.enableNotifications && shouldNotifyOnTime;
                }
                cursor.close();
            }
        }
        return shouldNotify;
    }

    /**
     * The title combines the job owner's full name, read from the user table, with the job title.
     * If the owner row is missing, no notification is shown.
     */
    public void showInviteNotification(Job job) {
        Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(JeppContentProvider.userUri, job.owner),
                new String[]{"first_name || ' ' || last_name"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0,
                        MessageDetailActivity.createIntent(MyGcmListenerService.this,
                                ContentUris.withAppendedId(JeppContentProvider.jobUri, job.id)),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                String title = getString(R.string.notification_invite_title, name, job.title);
                Notification notification = new NotificationCompat.Builder(this).setContentText(job.description).setContentTitle(title).setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_notification).setAutoCancel(true).setDefaults(
                                Notification.DEFAULT_ALL).setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(job.description).setBigContentTitle(title)).build();
                NotificationManager notificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The job id cast to int is the untagged notification id, so a second invite for
                // the same job replaces the first.
                notificationManager.notify((int) job.id, notification);
            }
            cursor.close();
        }
    }

    /**
     * Pending replies notify the job owner; any other status notifies a user who is not the job
     * owner, with an accepted or denied title. Both paths need a signed-in user id.
     */
    public void showReplyNotification(Reply reply) {
        String userId = AccountHelper.getUserId(this);
        if (userId != null) {
            if ("pending".equals(reply.jobReply)) {
                // only show notification on first reply per job per user
                String preferenceKey = String.format("%d_%d", reply.job, reply.user);
                String preferenceKeyCount = String.format("job_%d", reply.job);
                int replyCount = preferences.getInt(preferenceKeyCount, 0);
                // The notification path runs once per job and user pair. It runs only while the
                // job's count of earlier pending replies passes isNotifiableCount.
                if (!preferences.getBoolean(preferenceKey, false) && isNotifiableCount(replyCount)) {
                    Cursor cursor = getContentResolver()
                            .query(
                                    ContentUris.withAppendedId(JeppContentProvider.vJobReplyNotificationUri, reply.id),
                                    new String[]{"job_reply.*", "job.title as job_title", "job.owner as job_owner",
                                            "user.first_name || ' ' || user.last_name as contact_name"}, null,
                                    null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String jobTitle = cursor.getString(cursor.getColumnIndex("job_title"));
                            String userName = cursor.getString(cursor.getColumnIndex("contact_name"));
                            String jobOwner = cursor.getString(cursor.getColumnIndex("job_owner"));
                            PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0,
                                    MessageDetailActivity.createIntent(MyGcmListenerService.this,
                                            ContentUris.withAppendedId(JeppContentProvider.jobUri, reply.job)),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            String title = getString(R.string.notification_response_title, userName, jobTitle);
                            Notification notification = new NotificationCompat.Builder(this)
                                    .setContentText(getString(R.string.notification_reply_text)).setContentTitle(
                                            title).setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_notification).setAutoCancel(true).setDefaults(
                                            Notification.DEFAULT_ALL).setStyle(new android.support.v4.app.NotificationCompat
                                            .BigTextStyle().bigText(getString(R.string.notification_reply_text)).setBigContentTitle(title)).build();
                            NotificationManager notificationManager = (NotificationManager) this
                                    .getSystemService(Context.NOTIFICATION_SERVICE);

                            // Only the job owner gets this notification. The tag "reply" with the
                            // reply id keeps it apart from the untagged invite notifications keyed
                            // by job id.
                            if (userId.equals(jobOwner)) {
                                notificationManager.notify("reply", (int) reply.id, notification);
                            }
                        }
                        cursor.close();
                    }
                    // The flag is set even when no row was found or the user is not the owner, so
                    // that pair is never tried again.
                    preferences.edit().putBoolean(preferenceKey, true).apply();
                }
                // The count grows for every pending reply, notified or not, so later replies are
                // measured against all earlier ones.
                preferences.edit().putInt(preferenceKeyCount, replyCount + 1).apply();
            } else {
                // Non-pending replies query a different view, vJobOwnerReplyNotificationUri, with
                // the same columns.
                Cursor cursor = getContentResolver()
                        .query(
                                ContentUris.withAppendedId(JeppContentProvider.vJobOwnerReplyNotificationUri, reply.id),
                                new String[]{"job_reply.*", "job.title as job_title", "job.owner as job_owner",
                                        "user.first_name || ' ' || user.last_name as contact_name"}, null, null,
                                null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String jobTitle = cursor.getString(cursor.getColumnIndex("job_title"));
                        String userName = cursor.getString(cursor.getColumnIndex("contact_name"));
                        String jobOwner = cursor.getString(cursor.getColumnIndex("job_owner"));
                        PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0,
                                MessageDetailActivity.createIntent(MyGcmListenerService.this,
                                        ContentUris.withAppendedId(JeppContentProvider.jobUri, reply.job)),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // Any status other than accepted, not only a denial, takes the denied
                        // title.
                        String title = getString("accepted".equals(reply.jobReply) ?
                                        R.string.notification_job_accept_title : R.string.notification_job_denied_title,
                                userName, jobTitle);
                        Notification notification = new NotificationCompat.Builder(this).setContentText(getString(R.string.notification_reply_text))
                                .setContentTitle(title).setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_notification).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setStyle(
                                        new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_reply_text)).setBigContentTitle(
                                                title)).build();
                        NotificationManager notificationManager = (NotificationManager) this
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        // Here the job owner is skipped, so the notice reaches the other party on
                        // the job.
                        if (!userId.equals(jobOwner)) {
                            notificationManager.notify("reply", (int) reply.id, notification);
                        }
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * The count is the number of earlier pending replies for the job. Counts 0 to 4 pass, then 9
     * and 19, so the 1st through 5th, 10th and 20th replies can notify and the rest cannot.
     */
    public boolean isNotifiableCount(int count) {
        return count < 5 || count == 9 || count == 19;
    }
}
