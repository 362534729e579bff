package nl.sollerex.jepp.content.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nl.sollerex.jepp.GeoUtils;
import nl.sollerex.jepp.content.JeppContentProvider;

/**
 * Job query to handle distance calculations, the user ID and all parameters, to be passed to the underlying database
 */
public class JobQuery {
    /**
     * Cached on the first call and shared by all later calls. The last two entries are the
     * computed reply counts.
     */
    static volatile String[] columns;

    /**
     * Default query with the user ID, reply counts and all parameters, to be passed to the underlying
     * database
     */
    public static Cursor queryJobs(SQLiteDatabase db, String[] projection, String selection,
                                   String[] selectionArgs, String groupBy, String having, String sortOrder, String limit,
                                   String userId) throws IllegalAccessException {
        // The left join keeps jobs that the given user has not replied to. For those jobs the
        // job_reply columns come back null.
        String table = "job JOIN user ON job.owner=user._id LEFT OUTER JOIN job_reply ON job._id=job_reply.job_id AND job_reply.user_id="
                + userId;

        if (columns == null) {
            String[] jobColumns = ColumnHelper.getColumns(JeppContentProvider.Job.class);
            String[] userColumns = ColumnHelper.getColumns(JeppContentProvider.User.class);
            String[] jobReplyColumns = ColumnHelper.getColumns(JeppContentProvider.JobReply.class);

            // The two extra slots hold the count subqueries added below.
            String[] all = new String[jobColumns.length + userColumns.length + jobReplyColumns.length + 2];
            System.arraycopy(jobColumns, 0, all, 0, jobColumns.length);
            System.arraycopy(userColumns, 0, all, jobColumns.length, userColumns.length);
            System.arraycopy(jobReplyColumns, 0, all, jobColumns.length + userColumns.length, jobReplyColumns.length);

            // Counts distinct users whose reply is neither 'new' nor 'no'. It is exposed as
            // job_reply_count.
            all[all.length - 2] = "(SELECT COUNT(DISTINCT(user_id)) FROM job_reply WHERE job_reply.job_id=job._id AND job_reply.reply!='new' AND job_reply.reply!='no' ) AS "
                    + ColumnHelper.prefixedName("job", "reply_count");
            // Same count, limited to replies updated after job.date_last_seen. With no
            // date_last_seen, every counted reply is unread. It is exposed as
            // job_unread_reply_count.
            all[all.length - 1] = "(SELECT COUNT(DISTINCT(user_id)) FROM job_reply WHERE job._id=job_reply.job_id AND job_reply.reply!='new' AND job_reply.reply!='no' AND (job.date_last_seen IS NULL OR job.date_last_seen < job_reply.date_updated)) AS "
                    + ColumnHelper.prefixedName("job", "unread_reply_count");
            // Shared only once filled, so a query on another thread never sees empty slots.
            columns = all;
        }

        // Caller columns are appended after the cached ones. A null projection uses the cached
        // ones alone.
        if (projection == null) {
            projection = columns;
        } else {
            String[] combined = new String[columns.length + projection.length];
            System.arraycopy(columns, 0, combined, 0, columns.length);
            System.arraycopy(projection, 0, combined, columns.length, projection.length);
            projection = combined;
        }

        // The leading true makes the query DISTINCT.
        return db.query(true, table, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    /**
     * SQL expression for the cosine of the angular distance to the given point, using the stored cos/sin columns
     */
    public static String distanceSql(double latitude, double longitude) {
        // The point's trig values are computed here and put into the SQL as numbers, so rows need
        // only cos_lat, sin_lat, cos_lon and sin_lon. At the same point the result is cos²lat +
        // sin²lat = 1, and it shrinks as distance grows, so sort descending to get the nearest
        // first.
        return "(" +
                Math.cos(GeoUtils.toRadians(latitude)) + "*cos_lat*(cos_lon*" + Math.cos(GeoUtils.toRadians(longitude)) + "+sin_lon*" + Math.sin(GeoUtils.toRadians(longitude)) + ")+" + Math.sin(GeoUtils.toRadians(latitude)) + "*sin_lat" +
                ")";
    }
}
