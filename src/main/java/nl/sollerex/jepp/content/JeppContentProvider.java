/*
 * Serves the app's SQLite data as a content provider whose table schema comes from the annotated
 * inner classes. A UriMatcher sends id-suffixed and view URIs to hand-written joins and
 * subqueries, and every other URI falls through to the base provider's default handling. Most
 * returned cursors are registered for change notification on the request URI, deletes on job or
 * user also notify vJobUri, and marked job_reply updates refresh the badge. Triggers created in
 * onCreate cascade deletes from users to their jobs and from jobs to their categories, photos and
 * replies. An account listener wipes local user and job data once no app account remains, and a
 * schema upgrade requests an expedited sync.
 */
package nl.sollerex.jepp.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import de.triplet.simpleprovider.Column;
import de.triplet.simpleprovider.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import nl.sollerex.jepp.BadgeUpdater;
import nl.sollerex.jepp.DebugLog;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.content.query.ColumnHelper;
import nl.sollerex.jepp.content.query.JobQuery;
import nl.sollerex.jepp.content.query.JobReplyQuery;
import nl.sollerex.jepp.gcm.GcmUtils;
import nl.sollerex.jepp.sync.SyncPreferences;

public class JeppContentProvider extends de.triplet.simpleprovider.AbstractProvider implements OnAccountsUpdateListener {

    /**
     * Shared by every URI below, by the matcher, by getAuthority and by the sync request in
     * onUpgrade, so changing it changes all of them together.
     */
    private static final String AUTHORITY = "nl.sollerex.jepp";

    /**
     * Match codes for uriMatcher only need to differ from each other and from UriMatcher.NO_MATCH
     * (-1), which sends query to its default branch.
     */
    private static final int URI_SUGGEST = 1;

    private static final int URI_USER_CATEGORY_CATEGORY = 2;
    private static final int URI_USER_CATEGORY_SUBCATEGORY = 3;
    private static final int URI_JOB_CATEGORY_CATEGORY = 4;
    private static final int URI_JOB_CATEGORY_SUBCATEGORY = 5;

    private static final int URI_V_JOBS = 6;
    private static final int URI_V_JOB = 7;

    private static final int URI_JOB_REPLIES = 8;
    private static final int URI_V_JOB_REPLIES = 9;
    private static final int URI_V_JOB_REPLY_NOTIFICATION = 10;
    private static final int URI_V_JOB_OWNER_REPLY_NOTIFICATION = 11;
    private static final int URI_V_UNREAD_INCOMING_MESSAGES = 12;

    /**
     * None of the plain table URIs here (user, category, subcategory, user_category, job,
     * job_photo, job_category) is registered in uriMatcher, so queries on them reach the base
     * provider.
     */
    public static final Uri userUri = Uri.parse("content://" + AUTHORITY + "/user");
    public static final Uri categoryUri = Uri.parse("content://" + AUTHORITY + "/category");
    public static final Uri subcategoryUri = Uri.parse("content://" + AUTHORITY + "/subcategory");
    public static final Uri userCategoryUri = Uri.parse("content://" + AUTHORITY + "/user_category");
    public static final Uri jobUri = Uri.parse("content://" + AUTHORITY + "/job");
    public static final Uri vJobUri = Uri.parse("content://" + AUTHORITY + "/v_job");
    public static final Uri jobPhotoUri = Uri.parse("content://" + AUTHORITY + "/job_photo");
    public static final Uri jobCategoryUri = Uri.parse("content://" + AUTHORITY + "/job_category");

    /**
     * These four are only matched with a numeric id appended, such as job_category/category/42 for
     * job 42; used bare they match no code in uriMatcher.
     */
    public static final Uri jobCategoryCategoryUri =
            Uri.parse("content://" + AUTHORITY + "/job_category/category");
    public static final Uri jobCategorySubcategoryUri =
            Uri.parse("content://" + AUTHORITY + "/job_category/subcategory");
    public static final Uri userCategoryCategoryUri =
            Uri.parse("content://" + AUTHORITY + "/user_category/category");
    public static final Uri userCategorySubcategoryUri =
            Uri.parse("content://" + AUTHORITY + "/user_category/subcategory");
    /**
     * job_reply is registered as URI_JOB_REPLIES, but query has no case for it, so it also reaches
     * the default branch; the v_ URIs below except v_job need an id suffix whose meaning differs
     * per branch.
     */
    public static final Uri jobReplyUri = Uri.parse("content://" + AUTHORITY + "/job_reply");
    public static final Uri vJobRepliesUri = Uri.parse("content://" + AUTHORITY + "/v_job_replies");
    public static final Uri vJobReplyNotificationUri =
            Uri.parse("content://" + AUTHORITY + "/v_job_reply_notification");
    public static final Uri vJobOwnerReplyNotificationUri =
            Uri.parse("content://" + AUTHORITY + "/v_job_owner_reply_notification");
    public static final Uri unreadIncomingMessagesUri =
            Uri.parse("content://" + AUTHORITY + "/v_unread_incoming_messages");

    /**
     * Built once in the static block. The # wildcard matches only a run of digits, so each query
     * branch that splices getLastPathSegment into SQL receives a number.
     */
    public static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Matches only the exact path user/search_suggest_query; a further path segment after it
        // would not match.
        uriMatcher.addURI(AUTHORITY, "/user/" + SearchManager.SUGGEST_URI_PATH_QUERY, URI_SUGGEST);

        uriMatcher.addURI(AUTHORITY, "/user_category/category/#", URI_USER_CATEGORY_CATEGORY);
        uriMatcher.addURI(AUTHORITY, "/user_category/subcategory/#", URI_USER_CATEGORY_SUBCATEGORY);
        uriMatcher.addURI(AUTHORITY, "/job_category/category/#", URI_JOB_CATEGORY_CATEGORY);
        uriMatcher.addURI(AUTHORITY, "/job_category/subcategory/#", URI_JOB_CATEGORY_SUBCATEGORY);

        // Bare v_job lists jobs and v_job/42 selects job 42; both accept an optional userId query
        // parameter.
        uriMatcher.addURI(AUTHORITY, "/v_job", URI_V_JOBS);
        uriMatcher.addURI(AUTHORITY, "/v_job/#", URI_V_JOB);

        uriMatcher.addURI(AUTHORITY, "/job_reply", URI_JOB_REPLIES);
        // For v_job_replies the number is a job id, for the two notification paths a job_reply id,
        // and for unread messages the user id excluded as job owner.
        uriMatcher.addURI(AUTHORITY, "/v_job_replies/#", URI_V_JOB_REPLIES);
        uriMatcher.addURI(AUTHORITY, "/v_job_reply_notification/#", URI_V_JOB_REPLY_NOTIFICATION);
        uriMatcher.addURI(AUTHORITY, "/v_job_owner_reply_notification/#",
                URI_V_JOB_OWNER_REPLY_NOTIFICATION);
        uriMatcher.addURI(AUTHORITY, "/v_unread_incoming_messages/#",
                URI_V_UNREAD_INCOMING_MESSAGES);
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    @Override
    protected int getSchemaVersion() {
        // Equals the largest since value in the tables below (Job.IS_PRIVATE at 16).
        return 16;
    }

    @Override
    public boolean onCreate() {
        // Opens the database first: the listener below may delete rows straight away.
        boolean onCreate = super.onCreate();

        AccountManager accountManager = AccountManager.get(getContext());
        // A null handler delivers callbacks on the main thread; true makes AccountManager call
        // onAccountsUpdated at once with the current accounts, so data is cleared at startup when
        // no account exists.
        accountManager.addOnAccountsUpdatedListener(this, null, true);

        // IF NOT EXISTS lets this run on every start without failing once the trigger exists;
        // deleting a job removes its category, photo and reply rows.
        mDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS job_delete AFTER DELETE ON job BEGIN" +
                " DELETE FROM job_category WHERE job_id=old._id;" +
                " DELETE FROM job_photo WHERE job_id=old._id;" +
                " DELETE FROM job_reply WHERE job_id=old._id;" +
                " END");

        // Deleting a user removes their category rows and owned jobs, and those job deletes fire
        // job_delete in turn, so the owned jobs' categories, photos and replies go too.
        mDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS user_delete AFTER DELETE ON user BEGIN" +
                " DELETE FROM user_category WHERE user_id=old._id;" +
                " DELETE FROM job WHERE owner=old._id;" +
                " END");

        return onCreate;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only requests a sync after the schema change; with no app account present nothing is
        // requested.
        Account account = AccountHelper.getAccount(getContext());

        if (account != null) {
            Bundle extras = new Bundle();
            // Don't put this sync at the end of the queue
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // requestSync queues a sync for this authority and returns at once; the sync does not
            // run inside the upgrade.
            ContentResolver.requestSync(account, JeppContentProvider.AUTHORITY, extras);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Upsert path, taken only when the first row carries User.ID; a row without it later in
        // the array makes getAsString return null as the bound id. Each row is updated by its own
        // _id and inserted only when no row matched. Everything runs in one transaction, rolled
        // back when a row throws, and ends with a single change notification. The return value is
        // always values.length, however rows split between updates and inserts. An empty array
        // goes to super.
        if (values.length > 0 && values[0].containsKey(User.ID)) {
            mDatabase.beginTransaction();

            try {
                for (ContentValues value : values) {
                    // update and insert here are this provider's own overrides, so for example a
                    // row with _id 7 runs update with "_id=?" and {"7"}, and goes to insert only
                    // when that returns 0.
                    int updateCount = update(uri, value, User.ID + "=?",
                            new String[]{value.getAsString(User.ID)});

                    if (updateCount == 0) {
                        insert(uri, value);
                    }
                }

                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
            // false for syncToNetwork, so this notification itself requests no upload sync; it is
            // sent only after endTransaction, when the loop did not throw.
            getContext().getContentResolver().notifyChange(uri, null, false);

            return values.length;
        } else {
            // Arrays whose first row has no User.ID key use the base provider's bulk insert
            // unchanged.
            return super.bulkInsert(uri, values);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = super.delete(uri, selection, selectionArgs);
        // The first path segment names the table, such as job for jobUri, so callers must pass a
        // URI with at least one path segment.
        String type = uri.getPathSegments().get(0);

        // Cursors from the v_job branches are registered on v_job URIs; deleting from user also
        // drops owned jobs through the user_delete trigger, so both tables notify vJobUri.
        if ("job".equals(type) || "user".equals(type)) {
            getContext().getContentResolver().notifyChange(vJobUri, null, false);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = super.update(uri, values, selection, selectionArgs);

        String type = uri.getPathSegments().get(0);

        // Only job_reply URIs carrying an updateBadger query parameter, with any value, refresh
        // the badge, for example job_reply?updateBadger=1; the check runs after the base update
        // whatever its count, including 0, and also for each row upserted by bulkInsert.
        if ("job_reply".equals(type) && uri.getQueryParameter("updateBadger") != null) {
            BadgeUpdater.updateBadge(getContext());
        }

        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        // Logs each query before dispatch; Arrays.toString prints "null" for a null projection or
        // argument array.
        DebugLog.log("query: " + uri.toString() +
                ", " + Arrays.toString(projection) +
                ", " + selection +
                ", " + Arrays.toString(selectionArgs) +
                ", " + sortOrder +
                ", "
        );

        // NO_MATCH and URI_JOB_REPLIES have no case and take the default branch.
        switch (uriMatcher.match(uri)) {
            case URI_SUGGEST:
                cursor = querySuggestions(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case URI_USER_CATEGORY_CATEGORY:
                cursor = queryUserCategories(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case URI_USER_CATEGORY_SUBCATEGORY:
                cursor = queryUserSubcategories(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case URI_JOB_CATEGORY_CATEGORY:
                cursor = queryJobCategories(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case URI_JOB_CATEGORY_SUBCATEGORY:
                cursor = queryJobSubcategories(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case URI_V_JOBS:
                cursor = null;
                // userId is null when the parameter is absent and goes to JobQuery unchanged; on
                // IllegalAccessException this branch returns null.
                String filterUserId = uri.getQueryParameter("userId");

                try {
                    cursor = JobQuery.queryJobs(mDatabase, projection, selection, selectionArgs,
                                                null, null, sortOrder, null, filterUserId);
                    // Registering on the request URI lets the notification that delete sends on
                    // vJobUri reach this cursor.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            case URI_V_JOB:
                String filterUserId2 = uri.getQueryParameter("userId");

                // The caller's selection is replaced by the id match while selectionArgs are still
                // passed on; v_job/42 becomes the job-prefixed id column equal to 42.
                selection = ColumnHelper.prefixedName("job", Job.ID) + "=" + uri
                        .getLastPathSegment();

                try {
                    cursor = JobQuery.queryJobs(mDatabase, projection, selection, selectionArgs,
                                                null, null, sortOrder, null, filterUserId2);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    cursor = null;
                }
                break;
            case URI_V_JOB_REPLIES:
                // A caller selection is kept and both parts are parenthesised, so an OR inside the
                // caller's part cannot widen the job filter: "is_read=0" with v_job_replies/5
                // becomes "(is_read=0) AND (<job_reply-prefixed job id column>=5)".
                if (selection == null) {
                    selection = ColumnHelper
                            .prefixedName("job_reply", JobReply.JOB_ID) + "=" + uri
                            .getLastPathSegment();

                } else {
                    selection = String.format(
                            "(%s) AND (%s)",
                            selection,
                            ColumnHelper
                                    .prefixedName("job_reply", JobReply.JOB_ID)
                                    + "=" + uri.getLastPathSegment()
                    );
                }
                try {
                    cursor = JobReplyQuery.queryJobReplies(mDatabase, projection, selection, selectionArgs, null, null, sortOrder, null);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    cursor = null;
                }
                break;
            case URI_V_JOB_REPLY_NOTIFICATION:
                // Comma-joins the three tables with the user matched to the reply's author; the
                // caller's selection and sortOrder are not used, and because each joined _id is a
                // key, v_job_reply_notification/9 yields at most one row.
                String replySelection = "job._id=job_reply.job_id and user._id=job_reply.user_id and job_reply._id=" + uri
                                .getLastPathSegment();
                cursor = mDatabase.query(
                        "job_reply, job, user",
                        projection,
                        replySelection,
                        selectionArgs,
                        null,
                        null,
                        null);
                break;
            case URI_V_JOB_OWNER_REPLY_NOTIFICATION:
                // Same join but with the user matched to job.owner, so the user columns describe
                // the job owner rather than the replier; this branch does pass sortOrder, and
                // neither notification branch sets a notification URI.
                cursor = mDatabase.query(
                        "job_reply, job, user",
                        projection,
                        "job._id=job_reply.job_id and user._id=job.owner and job_reply._id=" + uri
                                .getLastPathSegment(),
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case URI_V_UNREAD_INCOMING_MESSAGES:
                // Unread replies on jobs that are not closed or canceled, not owned by the
                // given user and starting within the last 10 days.
                String innerSelection =
                        "(SELECT job.description, job.owner, job_reply.reason, job_reply.user_id FROM job"
                                + " LEFT OUTER JOIN job_reply ON job_reply.job_id=job._id"
                                + " WHERE (NOT job_reply.is_read OR job_reply.is_read IS NULL)"
                                + " AND job.status!='closed' AND job.status!='canceled'"
                                + " AND job.owner!=" + uri.getLastPathSegment()
                                + " AND job.start_date>strftime('%s', 'now', '-10 days')"
                                + ")";
                // The parenthesised subquery takes the place of a table name, so the caller's
                // projection, selection and sortOrder can only use its four columns description,
                // owner, reason and user_id. Because of the LEFT OUTER JOIN and the IS NULL test,
                // jobs with no replies at all also yield a row with null reply columns. start_date
                // is compared with strftime('%s') output in Unix seconds, that is now minus
                // 864000.
                cursor = mDatabase.query(
                        innerSelection,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            default:
                // Everything else, including plain table URIs, uses the base provider's query.
                cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        return cursor;
    }

    /**
     * Returns the names of the categories linked to the user whose id is the last segment, for
     * example user_category/category/3 for user 3, ordered by name. The projection, selection,
     * selectionArgs and sortOrder parameters are ignored, and the id is bound as an argument.
     */
    private Cursor queryUserCategories(Uri uri, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDatabase.query(
                "user_category JOIN category ON category." + Category.ID + "=" + UserCategory.CATEGORY_ID,
                new String[]{"category." + Category.NAME},
                UserCategory.USER_ID + "=?",
                new String[]{uri.getLastPathSegment()},
                null,
                null,
                Category.NAME);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Works like queryUserCategories but joins subcategory; the unqualified name ordering resolves
     * to subcategory.name, the only joined column of that name.
     */
    private Cursor queryUserSubcategories(Uri uri, String[] projection, String selection,
                                          String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDatabase.query(
                "user_category JOIN subcategory ON subcategory." + Subcategory.ID + "="
                        + UserCategory.SUB_CATEGORY_ID,
                new String[]{"subcategory." + Subcategory.NAME},
                UserCategory.USER_ID + "=?",
                new String[]{uri.getLastPathSegment()},
                null,
                null,
                Category.NAME);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * distinct=true means a category present in several job_category rows of the same job is
     * listed once; the caller's query parameters are ignored as in the user variants.
     */
    private Cursor queryJobCategories(Uri uri, String[] projection,
                                      String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDatabase.query(
                true,
                "job_category JOIN category ON category." + Category.ID + "=" + JobCategory.CATEGORY_ID,
                new String[]{"category." + Category.NAME},
                JobCategory.JOB_ID + "=?",
                new String[]{uri.getLastPathSegment()},
                null,
                null,
                Category.NAME,
                null);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    private Cursor queryJobSubcategories(Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDatabase.query(
                true,
                "job_category JOIN subcategory ON subcategory." + Subcategory.ID + "="
                        + JobCategory.SUBCATEGORY_ID,
                new String[]{"subcategory." + Subcategory.NAME},
                JobCategory.JOB_ID + "=?",
                new String[]{uri.getLastPathSegment()},
                null,
                null,
                Category.NAME,
                null);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    private Cursor querySuggestions(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {

        Cursor cursor;
        // Restricts results to activated users other than the logged-in one; is_activated is used
        // as a bare truth test, so 0 or NULL excludes a user.
        String extraSelection = User.IS_ACTIVATED + " AND " +
                User.ID + "!=" + AccountHelper.getUserId(getContext());
        // "first_name LIKE ?" becomes "(first_name LIKE ?) AND (is_activated AND _id!=<own id>)",
        // keeping the caller's OR clauses inside their own parentheses.
        String newSelection = selection != null
                ? "(" + selection + ") AND (" + extraSelection + ")"
                : extraSelection;

        // SearchManager appends INTENT_DATA_ID as a path segment to INTENT_DATA, so picking user 7
        // gives userUri followed by /7. The limit comes from the SUGGEST_PARAMETER_LIMIT query
        // parameter and is null, meaning no limit, when that parameter is absent.
        cursor = mDatabase.query(
                // table(s)
                "user",
                // columns
                new String[]{
                        User.ID,
                        User.FIRST_NAME + " || ' ' || " + User.LAST_NAME + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1,
                        "'" + userUri.toString() + "' AS " +
                                SearchManager.SUGGEST_COLUMN_INTENT_DATA, // schema + ://... ==> Uri
                        User.ID + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
                },
                // selection
                newSelection,
                // selection arguments
                selectionArgs,
                // group by
                null,
                // having
                null,
                // order by
                sortOrder,
                // limit
                uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT));

        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        //noinspection UnnecessaryLocalVariable
        return cursor;
    }
    
    /**
     * Called for every account change on the device, but acts only when no account of this app's
     * type is left.
     */
    @Override
    public void onAccountsUpdated(Account[] accounts) {
        if (AccountHelper.getAccount(getContext()) == null) {
            // When there is no account logged in locally, then remove all
            // user data
            SyncPreferences.clearSyncTimes(getContext());
            // Users are deleted first: that delete already removes owned jobs through the
            // user_delete trigger, and the job delete with no selection then removes the rest;
            // each call notifies vJobUri.
            delete(userUri, null, null);
            delete(jobUri, null, null);
            BadgeUpdater.updateBadge(getContext());
            NotificationManager notificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted.
            notificationManager.cancelAll();
            GcmUtils.setSynched(getContext(), false);
        }
    }

    /**
     * Copies the database file byte for byte to backupname.db in the external storage root, only
     * when that root is writable and the source file exists. The source path is fixed rather than
     * taken from the open database, and every exception is swallowed, so callers get no sign of
     * failure.
     */
    public static void backupDatabase() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//nl.sollerex.jepp.beta//databases//nl.sollerex.jepp.content.jeppcontentprovider.db";
                String backupDBPath = "backupname.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // transferFrom copies src.size() bytes starting at offset 0, and
                        // try-with-resources closes both channels even when the copy throws.
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        } catch (Exception e) {
            // Ignore this.
        }
    }

    /**
     * Each annotated class defines a table for the base provider; since marks the schema version
     * that added the table or column, and the string values are the SQL names used in the queries
     * above.
     */
    @Table(value = "category", since = 2)
    public class Category {
        @Column(value = Column.FieldType.TEXT)
        public static final String NAME = "name";
        @Column(value = Column.FieldType.INTEGER, primaryKey = true)
        public static final String ID = "_id";
    }

    /**
     * category_id links a subcategory to its category; the join queries above read only _id and
     * name.
     */
    @Table(value = "subcategory", since = 2)
    public class Subcategory {
        @Column(value = Column.FieldType.INTEGER, primaryKey = true)
        public static final String ID = "_id";
        @Column(value = Column.FieldType.TEXT)
        public static final String NAME = "name";
        @Column(value = Column.FieldType.INTEGER)
        public static final String CATEGORY_ID = "category_id";
    }

    /**
     * The table has no primary key column; CategorySaveHandler replaces a user's rows by deleting
     * on user_id and then bulk-inserting.
     */
    @Table(value = "user_category", since = 4)
    public class UserCategory {
        @Column(value = Column.FieldType.INTEGER)
        public static final String USER_ID = "user_id";
        @Column(value = Column.FieldType.INTEGER)
        public static final String CATEGORY_ID = "category_id";
        @Column(value = Column.FieldType.INTEGER)
        public static final String SUB_CATEGORY_ID = "sub_category_id";
    }

    /**
     * Rows go away through user_delete's cascade; ID ("_id") is also the upsert key that
     * bulkInsert checks on any table, not just this one.
     */
    @Table(value = "user", since = 1)
    public class User {
        @Column(value = Column.FieldType.INTEGER, primaryKey = true, since = 1)
        public static final String ID = "_id";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String LAST_NAME = "last_name";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String FIRST_NAME = "first_name";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String ADDRESS = "address";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String HOUSE_NUMBER = "house_number";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String CITY = "city";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String ZIP_CODE = "zip_code";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String PHONE = "phone";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String MOBILE_PHONE = "mobile_phone";
        @Column(value = Column.FieldType.TEXT, since = 3)
        public static final String NOTE = "note";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String EMAIL_ADDRESS = "email_address";
        @Column(value = Column.FieldType.TEXT, since = 3)
        public static final String EMAIL_ADDRESS_INVOICE = "email_address_invoice";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String GENDER = "gender";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String LOGO = "logo";
        @Column(value = Column.FieldType.INTEGER, since = 1)
        public static final String BIRTH_DATE = "birth_date";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String BANK_ACCOUNT = "bank_account";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String VCA = "certificate_vca";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String VAR = "certificate_var";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String BHV = "certificate_bhv";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String PBM = "certificate_pbm";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String DRIVING_LICENSE = "driving_license";
        @Column(value = Column.FieldType.INTEGER, since = 1)
        public static final String DEBIT_ON_ACCOUNT = "debit_on_account";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String COMPANY_NAME = "company_name";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String COMPANY_NUMBER = "company_number";
        @Column(value = Column.FieldType.FLOAT, since = 1)
        public static final String LATITUDE = "latitude";
        @Column(value = Column.FieldType.FLOAT, since = 1)
        public static final String LONGITUDE = "longitude";
        @Column(value = Column.FieldType.INTEGER, since = 4)
        public static final String IS_FAVORITE = "is_favorite";
        @Column(value = Column.FieldType.INTEGER, since = 15)
        public static final String IS_ACTIVATED = "is_activated";
        @Column(value = Column.FieldType.INTEGER, since = 5)
        public static final String RATING = "rating";
        @Column(value = Column.FieldType.INTEGER, since = 14)
        public static final String ENABLE_NOTIFICATIONS = "enable_notifications";
        @Column(value = Column.FieldType.TEXT, since = 14)
        public static final String ENABLE_NOTIFICATIONS_FROM = "enable_notifications_from";
        @Column(value = Column.FieldType.TEXT, since = 14)
        public static final String ENABLE_NOTIFICATIONS_TO = "enable_notifications_to";
        @Column(value = Column.FieldType.INTEGER, since = 14)
        public static final String ENABLE_NOTIFICATIONS_MONDAY = "enable_notifications_monday";
        @Column(value = Column.FieldType.INTEGER, since = 14)
        public static final String ENABLE_NOTIFICATIONS_TUESDAY = "enable_notifications_tuesday";
        @Column(value = Column.FieldType.INTEGER, since = 14)
        public static final String ENABLE_NOTIFICATIONS_WEDNESDAY = "enable_notifications_wednesday";
        @Column(value = Column.FieldType.INTEGER, since = 14)
        public static final String ENABLE_NOTIFICATIONS_THURSDAY = "enable_notifications_thursday";
        @Column(value = Column.FieldType.INTEGER, since = 14)
        public static final String ENABLE_NOTIFICATIONS_FRIDAY = "enable_notifications_friday";
        @Column(value = Column.FieldType.INTEGER, since = 14)
        public static final String ENABLE_NOTIFICATIONS_SATURDAY = "enable_notifications_saturday";
        @Column(value = Column.FieldType.INTEGER, since = 14)
        public static final String ENABLE_NOTIFICATIONS_SUNDAY = "enable_notifications_sunday";
        @Column(value = Column.FieldType.INTEGER, since = 3)
        public static final String DRIVING_LICENSE_BOOLEAN = "driving_license_boolean";
        @Column(value = Column.FieldType.TEXT, since = 1)
        public static final String DRIVING_LICENSE_CATEGORIES = "driving_license_categories";
    }

    /**
     * Deleting a row fires job_delete; owner, status and start_date feed the unread-messages
     * subquery, which excludes the statuses 'closed' and 'canceled'.
     */
    @Table(value = "job", since = 6)
    public class Job {
        @Column(value = Column.FieldType.INTEGER, primaryKey = true)
        public static final String ID = "_id";
        @Column(value = Column.FieldType.INTEGER)
        public static final String OWNER = "owner";
        @Column(value = Column.FieldType.TEXT)
        public static final String ADDRESS = "address";
        @Column(value = Column.FieldType.TEXT)
        public static final String HOUSE_NR = "house_nr";
        @Column(value = Column.FieldType.TEXT)
        public static final String CITY = "city";
        @Column(value = Column.FieldType.TEXT)
        public static final String ZIP_CODE = "zip_code";
        @Column(value = Column.FieldType.FLOAT)
        public static final String LATITUDE = "latitude";
        @Column(value = Column.FieldType.FLOAT)
        public static final String LONGITUDE = "longitude";
        @Column(value = Column.FieldType.INTEGER)
        public static final String START_DATE = "start_date";
        @Column(value = Column.FieldType.INTEGER)
        public static final String DATE_LAST_SEEN = "date_last_seen";
        @Column(value = Column.FieldType.INTEGER)
        public static final String DATE_UPDATED = "date_updated";
        @Column(value = Column.FieldType.INTEGER)
        public static final String END_DATE = "end_date";
        @Column(value = Column.FieldType.TEXT)
        public static final String TITLE = "title";
        @Column(value = Column.FieldType.TEXT)
        public static final String DESCRIPTION = "description";

        @Column(value = Column.FieldType.INTEGER, since = 7)
        public static final String MAX_RANGE = "max_range";
        @Column(value = Column.FieldType.TEXT, since = 10)
        public static final String STATUS = "status";
        @Column(value = Column.FieldType.INTEGER, since = 12)
        public static final String SIN_LAT = "sin_lat";
        @Column(value = Column.FieldType.INTEGER, since = 12)
        public static final String COS_LAT = "cos_lat";
        @Column(value = Column.FieldType.INTEGER, since = 12)
        public static final String SIN_LON = "sin_lon";
        @Column(value = Column.FieldType.INTEGER, since = 12)
        public static final String COS_LON = "cos_lon";
        @Column(value = Column.FieldType.INTEGER, since = 16)
        public static final String IS_PRIVATE = "is_private";
        @Column(value = Column.FieldType.INTEGER, since = 9)
        public static final String CREATED_AT = "created_at";
    }

    /**
     * Rows are keyed by job_id for the job category queries and removed by job_delete.
     */
    @Table(value = "job_category", since = 6)
    public class JobCategory {
        @Column(value = Column.FieldType.INTEGER)
        public static final String JOB_ID = "job_id";
        @Column(value = Column.FieldType.INTEGER)
        public static final String CATEGORY_ID = "category_id";
        @Column(value = Column.FieldType.INTEGER)
        public static final String SUBCATEGORY_ID = "sub_category_id";
    }

    /**
     * Rows are removed with their job by job_delete.
     */
    @Table(value = "job_photo", since = 8)
    public class JobPhoto {
        @Column(value = Column.FieldType.INTEGER)
        public static final String JOB_ID = "job_id";
        @Column(value = Column.FieldType.INTEGER)
        public static final String PHOTO_IDX = "photo_idx";
        @Column(value = Column.FieldType.TEXT)
        public static final String URL = "url";
    }

    /**
     * The _id primary key was added at version 14, later than the table at 11; the notification
     * branches look rows up by this _id, and is_read drives the unread-messages subquery.
     */
    @Table(value = "job_reply", since = 11)
    public class JobReply {
        @Column(value = Column.FieldType.INTEGER, primaryKey = true, since = 14)
        public static final String ID = "_id";
        @Column(value = Column.FieldType.INTEGER, since = 13)
        public static final String DATE_UPDATED = "date_updated";
        @Column(value = Column.FieldType.INTEGER, since = 14)
        public static final String DATE_CREATED = "date_created";
        @Column(value = Column.FieldType.INTEGER)
        public static final String JOB_ID = "job_id";
        @Column(value = Column.FieldType.INTEGER)
        public static final String USER_ID = "user_id";
        @Column(value = Column.FieldType.TEXT)
        public static final String REASON = "reason";
        @Column(value = Column.FieldType.TEXT)
        public static final String REPLY = "reply";
        @Column(value = Column.FieldType.TEXT)
        public static final String JOB_REPLY = "job_reply";
        @Column(value = Column.FieldType.INTEGER)
        public static final String IS_READ = "is_read";
    }
}
