/*
 * Describes a job that is read from and sent as JSON through Gson, stored in local database tables
 * and passed between Android components in a Parcel. getValues maps the scalar fields to one row
 * of job columns. getCategoriesValues and getPhotoValues produce the rows of the linked category
 * and photo tables, each carrying the job id. Photo is a nested Parcelable for one photo entry.
 * The Parcel constructor and writeToParcel must handle the fields in exactly the same sequence.
 */
package nl.sollerex.jepp.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Arrays;

import nl.sollerex.jepp.GeoUtils;

@SuppressWarnings({"NullableProblems", "UnusedDeclaration"})
public class Job implements Parcelable {
    // Fields marked serialize = false are filled when JSON is read but left out when JSON is
    // written, provided the Gson instance honours @Expose; plain @Expose fields go both ways.
    @Expose(serialize = false)
    public long id;
    @Expose
    public String title;
    @Expose(serialize = false)
    public long createdAt;
    @Expose
    public long startDate;
    @Expose
    public long endDate;
    @Expose
    public String postcode;
    @Expose
    public String houseNumber;
    @Expose(serialize = false)
    public String address;
    @Expose(serialize = false)
    public String city;
    @Expose
    public String description;
    @Expose(serialize = false)
    public double latitude;
    @Expose(serialize = false)
    public double longitude;
    @Expose(serialize = false)
    public String status;
    @Expose(serialize = false)
    public int owner;
    // Boxed so that an unset range stays null through ContentValues and the Parcel.
    @Expose
    public Integer maxRange;
    @Expose
    public long[] categories = new long[]{};
    @Expose
    public long[] subcategories = new long[]{};
    @Expose(serialize = false)
    public Photo[] photos = new Photo[]{};
    @Expose
    public long[] targetUsers;
    @Expose(serialize = false)
    public boolean isPrivate;

    // Builds the job row; several column names differ from the field names, e.g. postcode goes to
    // zip_code and houseNumber to house_nr. GeoUtils.putCoordinates runs last, so any key it
    // writes replaces an earlier entry with the same key.
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("created_at", createdAt);
        values.put("start_date", startDate);
        values.put("end_date", endDate);
        values.put("zip_code", postcode);
        values.put("house_nr", houseNumber);
        values.put("address", address);
        values.put("city", city);
        values.put("description", description);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("max_range", maxRange);
        values.put("owner", owner);
        values.put("status", status);
        values.put("is_private", isPrivate);
        GeoUtils.putCoordinates(values, latitude, longitude);
        return values;
    }

    public ContentValues[] getCategoriesValues() {
        // One array holds both kinds of link row: category rows first, then subcategory rows. For
        // categories {3, 4} and subcategories {9} the array has three entries, and entry 2 holds
        // sub_category_id 9, read as subcategories[2 - 2].
        ContentValues[] values = new ContentValues[categories.length + subcategories.length];
        int i = 0;
        for (; i < categories.length; i++) {
            values[i] = new ContentValues();
            values[i].put("job_id", id);
            values[i].put("category_id", categories[i]);
        }
        // i is not reset, so this loop continues where the category loop stopped; subtracting
        // categories.length maps i back to a subcategory index.
        for (; i < categories.length + subcategories.length; i++) {
            values[i] = new ContentValues();
            values[i].put("job_id", id);
            values[i].put("sub_category_id", subcategories[i - categories.length]);
        }
        return values;
    }

    public ContentValues[] getPhotoValues() {
        // One row per photo, tying its url and idx to this job id; an empty photos array gives an
        // empty result.
        ContentValues[] values = new ContentValues[photos.length];
        for (int i = 0; i < photos.length; i++) {
            values[i] = new ContentValues();
            values[i].put("job_id", id);
            values[i].put("url", photos[i].url);
            values[i].put("photo_idx", photos[i].idx);
        }
        return values;
    }

    // One photo of a job, written to a Parcel as idx then url and read back in that same order.
    public static class Photo implements Parcelable {
        @Expose
        public int idx;
        @Expose
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(idx);
            dest.writeString(url);
        }

        public Photo() {
        }

        protected Photo(Parcel in) {
            idx = in.readInt();
            url = in.readString();
        }

        public static final Creator<Photo> CREATOR = new Creator<Photo>() {
            @Override
            public Photo createFromParcel(Parcel in) {
                return new Photo(in);
            }

            @Override
            public Photo[] newArray(int size) {
                return new Photo[size];
            }
        };
    }

    ///// Parcelable code /////

    public Job() {
    }

    // Reads the fields in the order writeToParcel writes them. Any change on one side must be
    // matched on the other, or every later field is read from the wrong position.
    protected Job(Parcel in) {
        id = in.readLong();
        title = in.readString();
        startDate = in.readLong();
        endDate = in.readLong();
        postcode = in.readString();
        houseNumber = in.readString();
        address = in.readString();
        city = in.readString();
        description = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        owner = in.readInt();
        // maxRange travels as a serialized object, so a null range survives the round trip.
        maxRange = (Integer) in.readSerializable();
        categories = in.createLongArray();
        subcategories = in.createLongArray();
        // The parcel returns a Parcelable[], which cannot be cast to Photo[] directly
        Parcelable[] parcelablePhotos = in.readParcelableArray(Photo.class.getClassLoader());
        // Arrays.copyOf with Photo[].class copies the elements into a correctly typed array; when
        // the parcel holds a null array, photos becomes null.
        photos = parcelablePhotos != null
                ? Arrays.copyOf(parcelablePhotos, parcelablePhotos.length, Photo[].class) : null;
        targetUsers = in.createLongArray();
        // isPrivate is written as an int, 1 for true and 0 for false, so only 1 reads back as
        // true.
        isPrivate = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeString(postcode);
        dest.writeString(houseNumber);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(description);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(owner);
        dest.writeSerializable(maxRange);
        dest.writeLongArray(categories);
        dest.writeLongArray(subcategories);
        dest.writeParcelableArray(photos, 0);
        dest.writeLongArray(targetUsers);
        dest.writeInt(isPrivate ? 1 : 0);
    }

    public static final Creator<Job> CREATOR = new Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel in) {
            return new Job(in);
        }

        @Override
        public Job[] newArray(int size) {
            return new Job[size];
        }
    };
}
