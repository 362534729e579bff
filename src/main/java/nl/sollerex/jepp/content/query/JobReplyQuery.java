package nl.sollerex.jepp.content.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nl.sollerex.jepp.content.JeppContentProvider;

/**
 * Custom query for job replies
 */
public class JobReplyQuery {
    /**
     * Built on the first call and reused by every later call. Holds the job_reply columns followed
     * by the user columns, each aliased with its table prefix.
     */
    private static volatile String[] columns;

    /**
     * Default query with some custom joined columns and all parameters, to be passed to the underlying database
     */
    public static Cursor queryJobReplies(SQLiteDatabase db, String[] projection, String selection, String[]
            selectionArgs, String groupBy, String having, String sortOrder, String limit) throws IllegalAccessException {
        // Both classes must carry the table annotation read in ColumnHelper.getColumns, or it
        // returns null and the copy below fails.
        if (columns == null) {
            String[] jobReplyColumns = ColumnHelper.getColumns(JeppContentProvider.JobReply.class);
            String[] userColumns = ColumnHelper.getColumns(JeppContentProvider.User.class);

            String[] all = new String[jobReplyColumns.length + userColumns.length];
            System.arraycopy(jobReplyColumns, 0, all, 0, jobReplyColumns.length);
            System.arraycopy(userColumns, 0, all, jobReplyColumns.length, userColumns.length);
            // Shared only once filled, so a query on another thread never sees empty slots.
            columns = all;
        }

        // Caller columns go after the fixed ones, so the joined columns always come first. A null
        // projection selects just the fixed columns.
        if (projection == null) {
            projection = columns;
        } else {
            String[] combined = new String[columns.length + projection.length];
            System.arraycopy(columns, 0, combined, 0, columns.length);
            System.arraycopy(projection, 0, combined, columns.length, projection.length);
            projection = combined;
        }

        String table = "job_reply JOIN user ON job_reply.user_id=user._id";

        // The leading true makes the query DISTINCT.
        return db.query(true, table, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }
}
