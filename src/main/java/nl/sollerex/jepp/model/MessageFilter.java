/*
 * Holds the category, subcategory, date and distance choices for a job query and turns them into
 * an SQL selection and a matching projection, with Parcel support. getSelection builds up to four
 * clauses and joins the ones that are set with AND. getProjection supplies the computed
 * job.distance column that the distance clause compares against, so both must be taken from the
 * same filter state and used together. By default the period and distance filters are both off, so
 * only the category choices narrow the result.
 */
package nl.sollerex.jepp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Joiner;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.GeoUtils;
import nl.sollerex.jepp.content.query.ColumnHelper;
import nl.sollerex.jepp.content.query.JobQuery;

import org.joda.time.DateTime;

/**
 * Filter used for the job query.
 * Stores and deals with the (user-selected) category and subcategories to query on.
 * Also stores the additional distance and date filters.
 */
public class MessageFilter implements Parcelable {

    // Sub-query that selects jobs of a certain category
    static String SUBQUERY_FORMAT = "(%s IN (SELECT %s FROM %s WHERE %s=%s))";

    public Long category;
    public long[] subcategories = new long[]{};
    public String subcategoriesDisplay; // Used for displaying the subcategories on screen

    /**
     * While true, the matching clause is left out and distanceInKm or from/till are ignored.
     */
    public boolean infiniteDistance = true;
    public boolean infinitePeriod = true;
    public int distanceInKm = 0;
    /**
     * Defaults to a window from creation time to one week later; this window is used only when
     * infinitePeriod is false.
     */
    public DateTime from = DateTime.now();
    public DateTime till = DateTime.now().plusWeeks(1);

    public MessageFilter() {
    }

    /**
     * Constructs the selection clause as described in {@link android.content.CursorLoader#setSelection(String)}
     */
    public String getSelection() {
        String whereCategory = null;
        if (category != null) {
            whereCategory = String.format(
                    SUBQUERY_FORMAT,
                    ColumnHelper.prefixedName("job", "_id"),
                    "job_id",
                    "job_category",
                    "category_id",
                    String.valueOf(category)
            );
        }
        String whereSub = null;
        if (subcategories.length > 0) {
            String[] equalSubs = AppUtils.prefixLongs("sub_category_id=", subcategories);
            String whereSubWithOr = Joiner.on(" OR ")
                    .join(equalSubs);
            // The substring removes the first "sub_category_id=" so the format's own "%s=%s"
            // supplies it. Two joined items sub_category_id=5 and sub_category_id=7 thus give a
            // WHERE of sub_category_id=5 OR sub_category_id=7 inside the job_category subquery.
            whereSub = String.format(
                    SUBQUERY_FORMAT,
                    ColumnHelper.prefixedName("job", "_id"),
                    "job_id",
                    "job_category",
                    "sub_category_id",
                    whereSubWithOr.substring("sub_category_id=".length())
            );
            // Subcategories replace the category filter rather than adding to it.
            whereCategory = null;
        }
        String wherePeriod = null;
        if (!infinitePeriod) {
            // Joda millis divided by 1000 compares start_date in whole seconds, with both bounds
            // inclusive; e.g. a from of 1,500,000,000,000 ms gives start_date>=1500000000.
            wherePeriod = '(' + ColumnHelper.prefixedName("job", "start_date")
                    + ">=" + from.getMillis()/1000;
            wherePeriod += " AND " + ColumnHelper.prefixedName("job", "start_date")
                    + "<=" + till.getMillis()/1000 + ')';
        }
        String whereDistance = null;
        if (!infiniteDistance) {
            // The clause names the job.distance alias that only getProjection creates, so the
            // query works only when that projection is applied as well. A row passes when its
            // projected value is at least GeoUtils.angularCos(distanceInKm).
            whereDistance = '(' + ColumnHelper.prefixedName("job", "distance") + ">="
                    + GeoUtils.angularCos(distanceInKm) + ')';
        }
        return Joiner.on(" AND ").skipNulls()
                .join(whereCategory, whereSub, wherePeriod, whereDistance);
    }

    /**
     * Constructs the projection clause as described in {@link android.content.CursorLoader#setProjection(String[])}
     */
    public String[] getProjection(double lat, double lng) {
        // Adds the distance column, computed from the given position by JobQuery.distanceSql, only
        // while the distance clause is active; otherwise it returns null.
        return !infiniteDistance ?
                new String[]{JobQuery.distanceSql(lat, lng) + " AS " + ColumnHelper.prefixedName("job", "distance")} : null;
    }

    ///// Parcelable code /////

    protected MessageFilter(Parcel in) {
        category = (Long) in.readValue(Long.class.getClassLoader());
        subcategories = in.createLongArray();
        subcategoriesDisplay = in.readString();
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        infiniteDistance = in.readByte() != 0;
        infinitePeriod = in.readByte() != 0;
        distanceInKm = in.readInt();
        // from and till travel as serialized Joda objects, last in the parcel, matching the order
        // in writeToParcel.
        from = (DateTime) in.readSerializable();
        till = (DateTime) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(category);
        dest.writeLongArray(subcategories);
        dest.writeString(subcategoriesDisplay);
        dest.writeByte((byte) (infiniteDistance ? 1 : 0));
        dest.writeByte((byte) (infinitePeriod ? 1 : 0));
        dest.writeInt(distanceInKm);
        dest.writeSerializable(from);
        dest.writeSerializable(till);
    }

    public static final Creator<MessageFilter> CREATOR = new Creator<MessageFilter>() {
        @Override
        public MessageFilter createFromParcel(Parcel in) {
            return new MessageFilter(in);
        }

        @Override
        public MessageFilter[] newArray(int size) {
            return new MessageFilter[size];
        }
    };
}
