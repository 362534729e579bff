/*
 * Holds the category and subcategory choices for a user query and turns them into an SQL selection
 * string, with Parcel support so the filter can pass between Android components. getSelection
 * builds one IN subquery against user_category from either the category or the subcategories,
 * never both, and joins the parts with AND. The fields are public and read only when getSelection
 * runs, so the selection reflects whatever they hold at that moment.
 */
package nl.sollerex.jepp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Joiner;

import nl.sollerex.jepp.AppUtils;

/**
 * Filter used for the contact query.
 * Stores and deals with the (user-selected) category and subcategories to query on.
 */
public class ContactFilter implements Parcelable {

    // Sub-query that selects users of a certain category
    static String SUBQUERY_FORMAT = "(%s IN (SELECT %s FROM %s WHERE %s=%s))";

    /**
     * Boxed so that null can mean no category is chosen, in which case getSelection adds no
     * category clause.
     */
    public Long category;
    /**
     * Empty by default, so getSelection skips the subcategory clause until values are set; it must
     * not be null because its length is read directly.
     */
    public long[] subcategories = new long[]{};
    public String subcategoriesDisplay; // Used for displaying the subcategories on screen

    public ContactFilter() {
    }

    /**
     * Constructs the selection clause as described in {@link android.content.CursorLoader#setSelection(String)}
     */
    public String getSelection() {
        String whereCategory = null;
        if (category != null) {
            whereCategory = String.format(
                    SUBQUERY_FORMAT,
                    "_id",
                    "user_id",
                    "user_category",
                    "category_id",
                    String.valueOf(category)
            );
        }
        String whereSub = null;
        if (subcategories.length > 0) {
            String[] equalSubs = AppUtils.prefixLongs("sub_category_id=", subcategories);
            String whereSubWithOr = Joiner.on(" OR ")
                    .join(equalSubs);
            // The substring drops the leading "sub_category_id=" of the joined text because the
            // format's own "%s=%s" puts it back. For joined items sub_category_id=5 and
            // sub_category_id=7 the result is (_id IN (SELECT user_id FROM user_category WHERE
            // sub_category_id=5 OR sub_category_id=7)).
            whereSub = String.format(
                    SUBQUERY_FORMAT,
                    "_id",
                    "user_id",
                    "user_category",
                    "sub_category_id",
                    whereSubWithOr.substring("sub_category_id=".length())
            );
            // Chosen subcategories replace the category filter rather than narrowing it further.
            whereCategory = null;
        }
        // skipNulls leaves out unset clauses; with neither clause set, Guava's Joiner returns an
        // empty string.
        return Joiner.on(" AND ").skipNulls().join(whereCategory, whereSub);
    }

    /**
     * Constructs the projection clause as described in {@link android.content.CursorLoader#setProjection(String[])}
     */
    public String[] getProjection(double lat, double lng) {
        return null;
    }

    ///// Parcelable code /////

    protected ContactFilter(Parcel in) {
        // Reads the fields in the same order writeToParcel writes them; readValue lets a null
        // category come back as null.
        category = (Long) in.readValue(Long.class.getClassLoader());
        subcategories = in.createLongArray();
        subcategoriesDisplay = in.readString();
    }

    public static final Creator<ContactFilter> CREATOR = new Creator<ContactFilter>() {
        @Override
        public ContactFilter createFromParcel(Parcel in) {
            return new ContactFilter(in);
        }

        @Override
        public ContactFilter[] newArray(int size) {
            return new ContactFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(category);
        dest.writeLongArray(subcategories);
        dest.writeString(subcategoriesDisplay);
    }
}
