/*
 * Tests the app's ContentProvider through the application's ContentResolver, by URI. The values
 * helper builds rows from key/value pairs, and insertJobWithReply fills categories, users, a job
 * and its dependent rows so the tests can check upserts, joined views and cascading deletes. The
 * last test removes the app's account through AccountManager and checks that the provider's user
 * and job data goes with it. Counts are read through StandIn.count.
 */
package nl.sollerex.jepp.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static nl.sollerex.jepp.StandIn.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class JeppContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Pairs alternate key, value: values("_id", 3, "name", "Bouw") gives _id=3L and name="Bouw".
     * Integer and Long values are both stored as long, and any other value is cast to String, so
     * other types throw ClassCastException; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Long || value instanceof Integer) {
                values.put((String) pairs[i], ((Number) value).longValue());
            } else {
                values.put((String) pairs[i], (String) value);
            }
        }
        return values;
    }

    /** Two users, a job of user 1 with a category, a subcategory, a photo and a reply of user 2. */
    static void insertJobWithReply(ContentResolver resolver) {
        // Seconds since the epoch plus 7 × 24 × 3600 = 604800, so the job starts a week from now.
        long inAWeek = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        resolver.insert(JeppContentProvider.categoryUri, values("_id", 3, "name", "Bouw"));
        resolver.insert(JeppContentProvider.subcategoryUri, values("_id", 31, "name", "Metselaar", "category_id", 3));
        resolver.bulkInsert(JeppContentProvider.userUri, new ContentValues[]{
                values("_id", 1, "first_name", "Anna", "is_activated", 1),
                values("_id", 2, "first_name", "Bram", "is_activated", 1)});
        // User 2 is linked to category 3 and subcategory 31, which must exist already, so the
        // categories are inserted first.
        resolver.insert(JeppContentProvider.userCategoryUri, values("user_id", 2, "category_id", 3, "sub_category_id", 31));
        resolver.insert(JeppContentProvider.jobUri, values("_id", 10, "owner", 1, "title", "Muur",
                "status", "pending", "start_date", inAWeek));
        resolver.insert(JeppContentProvider.jobCategoryUri, values("job_id", 10, "category_id", 3));
        resolver.insert(JeppContentProvider.jobPhotoUri, values("job_id", 10, "photo_idx", 1, "url", "/p.jpg"));
        // The reply belongs to job 10 but was written by user 2, which lets the delete test show
        // that it goes with the job's owner.
        resolver.insert(JeppContentProvider.jobReplyUri, values("_id", 100, "job_id", 10, "user_id", 2,
                "reply", "yes", "is_read", 0, "date_updated", inAWeek));
    }

    @Test
    public void bulkInsertUpsertsById() {
        resolver.bulkInsert(JeppContentProvider.categoryUri, new ContentValues[]{
                values("_id", 1, "name", "Bouw"), values("_id", 2, "name", "Horeca")});
        // Id 2 exists already, so its name is replaced instead of a second row being added, and id
        // 3 is new: the total becomes 3, not 4.
        resolver.bulkInsert(JeppContentProvider.categoryUri, new ContentValues[]{
                values("_id", 2, "name", "Schoonmaak"), values("_id", 3, "name", "Zorg")});

        Cursor cursor = resolver.query(JeppContentProvider.categoryUri, null, null, null, "_id");
        assertEquals(3, cursor.getCount());
        // Sorted by _id, position 1 is id 2, which now holds the second batch's name.
        cursor.moveToPosition(1);
        assertEquals("Schoonmaak", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();

        // A later row the table cannot take fails the batch, which leaves no row and no open transaction.
        assertThrows(SQLiteException.class, () -> resolver.bulkInsert(JeppContentProvider.categoryUri,
                new ContentValues[]{values("_id", 4, "name", "Horeca"), values("_id", 5, "naam", "Zorg")}));
        // Still 3: row 4, which was valid, was rolled back together with the failing row 5.
        assertEquals(3, count(JeppContentProvider.categoryUri, null));
    }

    @Test
    public void viewsJoinJobsOwnersRepliesAndCategories() {
        insertJobWithReply(resolver);

        // The userId parameter chooses whose reply is joined onto the job; user 2's reply is
        // "yes", while user_first_name is the owner, user 1.
        Cursor job = resolver.query(Uri.parse("content://nl.sollerex.jepp/v_job/10?userId=2"), null, null, null, null);
        assertTrue(job.moveToFirst());
        assertEquals("Muur", job.getString(job.getColumnIndex("job_title")));
        assertEquals("Anna", job.getString(job.getColumnIndex("user_first_name")));
        assertEquals("yes", job.getString(job.getColumnIndex("job_reply_reply")));
        assertEquals(1, job.getInt(job.getColumnIndex("job_reply_count")));
        job.close();

        Cursor replies = resolver.query(Uri.withAppendedPath(JeppContentProvider.vJobRepliesUri, "10"), null, null, null, null);
        assertTrue(replies.moveToFirst());
        assertEquals("Bram", replies.getString(replies.getColumnIndex("user_first_name")));
        replies.close();

        // For user 2, the joined category name is the first column.
        Cursor categories = resolver.query(Uri.withAppendedPath(JeppContentProvider.userCategoryCategoryUri, "2"), null, null, null, null);
        assertTrue(categories.moveToFirst());
        assertEquals("Bouw", categories.getString(0));
        categories.close();
    }

    @Test
    public void deletingAUserRemovesItsCategoriesJobsAndTheirRows() {
        insertJobWithReply(resolver);

        // Deleting user 1 removes its job 10 and every row under it, including user 2's reply to
        // that job.
        resolver.delete(Uri.withAppendedPath(JeppContentProvider.userUri, "1"), null, null);

        assertEquals(0, count(JeppContentProvider.jobUri, null));
        assertEquals(0, count(JeppContentProvider.jobCategoryUri, null));
        assertEquals(0, count(JeppContentProvider.jobPhotoUri, null));
        assertEquals(0, count(JeppContentProvider.jobReplyUri, null));
        // User 2's category link is not tied to user 1 and stays.
        assertEquals(1, count(JeppContentProvider.userCategoryUri, null));

        resolver.delete(Uri.withAppendedPath(JeppContentProvider.userUri, "2"), null, null);
        assertEquals(0, count(JeppContentProvider.userCategoryUri, null));
    }

    @Test
    public void removingTheLastAccountWipesUsersAndJobs() {
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("anna@example.nl", "nl.sollerex.jepp.account");
        // The account type used by the app; the second account has the same name with a different
        // type.
        accountManager.addAccountExplicitly(account, "geheim123", null);
        // An account of another app stays on the device.
        accountManager.addAccountExplicitly(new Account("anna@example.nl", "com.example.mail"), "geheim123", null);
        insertJobWithReply(resolver);
        // Idles so any main-looper callbacks from adding the accounts and inserting run before the
        // count.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, count(JeppContentProvider.userUri, null));

        accountManager.removeAccountExplicitly(account);
        // Lets the account removal callbacks run on the main looper before the tables are read.
        shadowOf(getMainLooper()).idle();

        assertEquals(0, count(JeppContentProvider.userUri, null));
        assertEquals(0, count(JeppContentProvider.jobUri, null));
        // Categories are shared and not tied to an account, so they are kept while users and jobs
        // are wiped.
        assertTrue(count(JeppContentProvider.categoryUri, null) > 0);
    }
}
