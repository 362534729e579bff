/*
 * Holds one user record and converts it between a local database row, an Android Parcel and JSON.
 * The Cursor constructor and getContentValues share one set of column names, so a row written by
 * getContentValues can be read back by the Cursor constructor. The category and subcategory ids
 * are handled apart from that row: fillCategories loads them from a second cursor, and
 * getCategoryContentValues turns them into one link row per id. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. The @Expose flags decide which fields
 * Gson reads from or writes to JSON when it is set to honour @Expose.
 */
package nl.sollerex.jepp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Arrays;

public class User implements Parcelable {

    /**
     * Read from JSON but never written to it, because of serialize = false. It is stored in the
     * "_id" column and repeated as user_id in every category link row.
     */
    @Expose(serialize = false)
    public long id;

    @Expose
    public String companyName;

    @Expose(serialize = false)
    public String logo;

    public String companyNumber;

    @Expose
    public String firstName;

    @Expose
    public String lastName;

    @Expose
    public String gender;

    @Expose
    public String postcode;

    @Expose
    public String houseNumber;

    @Expose(serialize = false)
    public String address;

    @Expose(serialize = false)
    public String city;

    @Expose
    public String mobilePhone;

    @Expose
    public String phone;

    @Expose
    public String emailAddress;

    public String invoiceEmailAddress;

    /**
     * Boxed so that null can mean no birth date: the cursor checks for NULL, ContentValues stores
     * null as NULL, and writeValue/readValue keep null across a parcel.
     */
    @Expose
    public Long dateOfBirth;

    public String debitOnAccount;

    public String debitBankAccount;

    /**
     * The Cursor constructor always gives this field a non-null value, but a no-arg or JSON-built
     * user may leave it null. getContentValues unboxes it, so it must be non-null before that
     * call.
     */
    @Expose
    public Boolean drivingLicense;

    @Expose
    public String drivingLicenseNr;

    @Expose
    public String categoriesDriversLicense;

    @Expose
    public String var;

    @Expose
    public String pbm;

    @Expose
    public String vca;

    @Expose
    public String bhv;

    @Expose
    public String note;

    /**
     * Filled from the cursor with getDouble and kept boxed for the parcel, where readValue can
     * return null. It is never written to JSON.
     */
    @Expose(serialize = false)
    public Double latitude;

    @Expose(serialize = false)
    public Double longitude;

    /**
     * Both favorite and rating are local-only values: they are stored in the database and the
     * parcel, and can be read from JSON but are never written to it.
     */
    @Expose(serialize = false)
    public boolean favorite;

    @Expose(serialize = false)
    public int rating;

    /**
     * All eight notification flags are unboxed in getContentValues, so each must be non-null
     * there. The Cursor constructor always sets them, but the no-arg constructor does not.
     */
    @Expose
    public Boolean enableNotifications;

    @Expose
    public Boolean enableNotificationsMonday;

    @Expose
    public Boolean enableNotificationsTuesday;

    @Expose
    public Boolean enableNotificationsWednesday;

    @Expose
    public Boolean enableNotificationsThursday;

    @Expose
    public Boolean enableNotificationsFriday;

    @Expose
    public Boolean enableNotificationsSaturday;

    @Expose
    public Boolean enableNotificationsSunday;

    /**
     * Stored, parcelled and sent to JSON as plain strings. Nothing here checks or parses their
     * format.
     */
    @Expose
    public String enableNotificationsFrom;

    @Expose
    public String enableNotificationsTo;

    /**
     * Starts as an empty array, not null, so getCategoryContentValues and writeToParcel work for a
     * user with no categories. fillCategories replaces it with a sorted array.
     */
    @Expose
    public long[] categories = new long[0];

    @Expose
    public long[] subcategories = new long[0];

    @Expose(serialize = false)
    public boolean isActivated;

    /**
     * Goes both ways in JSON, into the parcel and into copies, but has no database column. The
     * Cursor constructor leaves it null and getContentValues leaves it out.
     */
    @Expose
    public String password;

    /**
     * Needed by copyOf and by reflective creators such as Gson. Every field keeps its default, so
     * the boxed flags stay null.
     */
    public User() {

    }

    /**
     * Reads the cursor's current row, and every listed column must be present. Categories are not
     * read here; they stay empty until fillCategories is called with a separate cursor.
     */
    public User(Cursor c) {
        id = c.getLong(c.getColumnIndex("_id"));
        companyName = c.getString(c.getColumnIndex("company_name"));
        logo = c.getString(c.getColumnIndex("logo"));
        companyNumber = c.getString(c.getColumnIndex("company_number"));
        firstName = c.getString(c.getColumnIndex("first_name"));
        lastName = c.getString(c.getColumnIndex("last_name"));
        gender = c.getString(c.getColumnIndex("gender"));
        postcode = c.getString(c.getColumnIndex("zip_code"));
        houseNumber = c.getString(c.getColumnIndex("house_number"));
        address = c.getString(c.getColumnIndex("address"));
        city = c.getString(c.getColumnIndex("city"));
        mobilePhone = c.getString(c.getColumnIndex("mobile_phone"));
        phone = c.getString(c.getColumnIndex("phone"));
        emailAddress = c.getString(c.getColumnIndex("email_address"));
        invoiceEmailAddress = c.getString(c.getColumnIndex("email_address_invoice"));
        // Null stays null: a user without a birth date gets none, not 1 January 1970.
        dateOfBirth = c.isNull(c.getColumnIndex("birth_date")) ? null : c.getLong(c.getColumnIndex("birth_date"));
        debitOnAccount = c.getString(c.getColumnIndex("debit_on_account"));
        debitBankAccount = c.getString(c.getColumnIndex("bank_account"));
        // Only a stored 1 counts as true for this and every other integer flag, so 0 or 2 both
        // give false.
        drivingLicense = c.getInt(c.getColumnIndex("driving_license_boolean")) == 1;
        drivingLicenseNr = c.getString(c.getColumnIndex("driving_license"));
        categoriesDriversLicense = c.getString(c.getColumnIndex("driving_license_categories"));
        var = c.getString(c.getColumnIndex("certificate_var"));
        pbm = c.getString(c.getColumnIndex("certificate_pbm"));
        vca = c.getString(c.getColumnIndex("certificate_vca"));
        bhv = c.getString(c.getColumnIndex("certificate_bhv"));
        note = c.getString(c.getColumnIndex("note"));
        // getDouble returns a primitive that is boxed here, so these fields are non-null after a
        // database read, even though the type allows null.
        latitude = c.getDouble(c.getColumnIndex("latitude"));
        longitude = c.getDouble(c.getColumnIndex("longitude"));
        favorite = c.getInt(c.getColumnIndex("is_favorite")) == 1;
        rating = c.getInt(c.getColumnIndex("rating"));

        enableNotifications = c.getInt(c.getColumnIndex("enable_notifications")) == 1;
        enableNotificationsMonday = c.getInt(c.getColumnIndex("enable_notifications_monday")) == 1;
        enableNotificationsTuesday = c.getInt(c.getColumnIndex("enable_notifications_tuesday")) == 1;
        enableNotificationsWednesday = c.getInt(c.getColumnIndex("enable_notifications_wednesday")) == 1;
        enableNotificationsThursday = c.getInt(c.getColumnIndex("enable_notifications_thursday")) == 1;
        enableNotificationsFriday = c.getInt(c.getColumnIndex("enable_notifications_friday")) == 1;
        enableNotificationsSaturday = c.getInt(c.getColumnIndex("enable_notifications_saturday")) == 1;
        enableNotificationsSunday = c.getInt(c.getColumnIndex("enable_notifications_sunday")) == 1;
        enableNotificationsFrom = c.getString(c.getColumnIndex("enable_notifications_from"));
        enableNotificationsTo = c.getString(c.getColumnIndex("enable_notifications_to"));
        isActivated = c.getInt(c.getColumnIndex("is_activated")) == 1;
    }

    /**
     * Must read in the same order as writeToParcel writes. For example, password sits between
     * invoiceEmailAddress and dateOfBirth in both. A new field must be added at the same position
     * in both methods, or every later value is read from the wrong place.
     */
    protected User(Parcel in) {
        id = in.readLong();
        companyName = in.readString();
        logo = in.readString();
        companyNumber = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        postcode = in.readString();
        houseNumber = in.readString();
        address = in.readString();
        city = in.readString();
        mobilePhone = in.readString();
        phone = in.readString();
        emailAddress = in.readString();
        invoiceEmailAddress = in.readString();
        password = in.readString();
        // readValue matches writeValue, which also records a type marker, so a null dateOfBirth
        // comes back as null instead of failing or becoming 0.
        dateOfBirth = (Long) in.readValue(Long.class.getClassLoader());
        debitOnAccount = in.readString();
        debitBankAccount = in.readString();
        drivingLicense = (Boolean) in.readValue(Boolean.class.getClassLoader());
        drivingLicenseNr = in.readString();
        categoriesDriversLicense = in.readString();
        var = in.readString();
        pbm = in.readString();
        vca = in.readString();
        bhv = in.readString();
        note = in.readString();
        rating = in.readInt();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        // Primitive booleans travel as single bytes, and any non-zero byte reads back as true.
        favorite = in.readByte() != 0;
        // createLongArray reads the length and elements that writeLongArray wrote.
        categories = in.createLongArray();
        subcategories = in.createLongArray();
        isActivated = in.readByte() != 0;
        enableNotifications = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableNotificationsMonday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableNotificationsTuesday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableNotificationsWednesday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableNotificationsThursday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableNotificationsFriday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableNotificationsSaturday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableNotificationsSunday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableNotificationsFrom = in.readString();
        enableNotificationsTo = in.readString();
    }

    /**
     * The Parcelable framework uses this creator to rebuild users and to size arrays of them.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Makes a shallow copy. Strings and boxed values are immutable, so sharing them is harmless,
     * but categories and subcategories are the same array objects in both users. Changing an
     * element in one changes the other, while fillCategories assigns new arrays and so does not.
     */
    public static User copyOf(User user) {
        User newUser = new User();
        newUser.id = user.id;
        newUser.companyName = user.companyName;
        newUser.logo = user.logo;
        newUser.companyNumber = user.companyNumber;
        newUser.firstName = user.firstName;
        newUser.lastName = user.lastName;
        newUser.gender = user.gender;
        newUser.postcode = user.postcode;
        newUser.houseNumber = user.houseNumber;
        newUser.address = user.address;
        newUser.city = user.city;
        newUser.mobilePhone = user.mobilePhone;
        newUser.phone = user.phone;
        newUser.emailAddress = user.emailAddress;
        newUser.invoiceEmailAddress = user.invoiceEmailAddress;
        newUser.password = user.password;
        newUser.dateOfBirth = user.dateOfBirth;
        newUser.debitOnAccount = user.debitOnAccount;
        newUser.debitBankAccount = user.debitBankAccount;
        newUser.drivingLicense = user.drivingLicense;
        newUser.drivingLicenseNr = user.drivingLicenseNr;
        newUser.categoriesDriversLicense = user.categoriesDriversLicense;
        newUser.var = user.var;
        newUser.pbm = user.pbm;
        newUser.vca = user.vca;
        newUser.bhv = user.bhv;
        newUser.note = user.note;
        newUser.latitude = user.latitude;
        newUser.longitude = user.longitude;
        newUser.favorite = user.favorite;
        newUser.categories = user.categories;
        newUser.subcategories = user.subcategories;
        newUser.rating = user.rating;
        newUser.enableNotifications = user.enableNotifications;
        newUser.enableNotificationsMonday = user.enableNotificationsMonday;
        newUser.enableNotificationsTuesday = user.enableNotificationsTuesday;
        newUser.enableNotificationsWednesday = user.enableNotificationsWednesday;
        newUser.enableNotificationsThursday = user.enableNotificationsThursday;
        newUser.enableNotificationsFriday = user.enableNotificationsFriday;
        newUser.enableNotificationsSaturday = user.enableNotificationsSaturday;
        newUser.enableNotificationsSunday = user.enableNotificationsSunday;
        newUser.enableNotificationsFrom = user.enableNotificationsFrom;
        newUser.enableNotificationsTo = user.enableNotificationsTo;
        newUser.isActivated = user.isActivated;
        return newUser;
    }

    /**
     * Each row is sorted by category_id: a row with a non-null category_id counts as a category,
     * and any other row counts as a subcategory. For example, the rows (3, null), (null, 7) and
     * (1, null) give categories [1, 3] and subcategories [7]. The cursor is closed only when it
     * had rows; an empty cursor is left open and both arrays stay unchanged.
     */
    public void fillCategories(Cursor c) {
        if (c.moveToFirst()) {
            ArrayList<Long> categoriesList = new ArrayList<>();
            ArrayList<Long> subCategoriesList = new ArrayList<>();
            int categoryColumn = c.getColumnIndex("category_id");
            int subCategoryColumn = c.getColumnIndex("sub_category_id");
            do {
                if (!c.isNull(categoryColumn)) {
                    categoriesList.add(c.getLong(categoryColumn));
                } else {
                    subCategoriesList.add(c.getLong(subCategoryColumn));
                }
            } while (c.moveToNext());
            c.close();
            // An array is replaced only when its list has entries. A cursor with only subcategory
            // rows therefore leaves the existing categories array as it was, instead of clearing
            // it.
            if (categoriesList.size() > 0) {
                categories = new long[categoriesList.size()];
                for (int i = 0; i < categoriesList.size(); i++) {
                    categories[i] = categoriesList.get(i);
                }
                // Sorting makes the order of the ids independent of the order of the rows.
                Arrays.sort(categories);
            }
            if (subCategoriesList.size() > 0) {
                subcategories = new long[subCategoriesList.size()];
                for (int i = 0; i < subCategoriesList.size(); i++) {
                    subcategories[i] = subCategoriesList.get(i);
                }
                Arrays.sort(subcategories);
            }
        }
    }

    /**
     * Builds one link row per id, with the categories first and the subcategories after them. For
     * example, with id 42, categories [1, 3] and subcategories [7], the three rows are {42,
     * category 1}, {42, category 3} and {42, sub-category 7}.
     */
    public ContentValues[] getCategoryContentValues() {
        // The array is sized to hold both lists, so both fields must be non-null; their empty
        // starting arrays ensure that unless something assigns null.
        ContentValues[] contentValuesArray = new ContentValues[subcategories.length + categories.length];
        int i = 0;
        for (; i < categories.length; i++) {
            ContentValues contentValues = new ContentValues();
            contentValuesArray[i] = contentValues;
            contentValues.put("user_id", id);
            contentValues.put("category_id", categories[i]);

        }
        // Subcategory rows follow the category rows in the same array
        for (; i < contentValuesArray.length; i++) {
            ContentValues contentValues = new ContentValues();
            contentValuesArray[i] = contentValues;
            contentValues.put("user_id", id);
            // Subtracting categories.length maps the shared index back into subcategories. With
            // two categories, i = 2 reads subcategories[0].
            contentValues.put("sub_category_id", subcategories[i - categories.length]);
        }
        return contentValuesArray;
    }

    /**
     * Uses the same column names that the Cursor constructor reads. The password and the category
     * ids are not part of this row.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("company_name", companyName);
        values.put("logo", logo);
        values.put("company_number", companyNumber);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("gender", gender);
        values.put("zip_code", postcode);
        values.put("house_number", houseNumber);
        values.put("address", address);
        values.put("city", city);
        values.put("mobile_phone", mobilePhone);
        values.put("phone", phone);
        values.put("email_address", emailAddress);
        values.put("email_address_invoice", invoiceEmailAddress);
        // A null dateOfBirth becomes SQL NULL, which the Cursor constructor's isNull check turns
        // back into null.
        values.put("birth_date", dateOfBirth);
        values.put("debit_on_account", debitOnAccount);
        values.put("bank_account", debitBankAccount);
        // The boxed flag is unboxed here, so it must be non-null. It is stored as 1 or 0 to match
        // the Cursor constructor's == 1 test.
        values.put("driving_license_boolean", drivingLicense ? 1 : 0);
        values.put("driving_license", drivingLicenseNr);
        values.put("driving_license_categories", categoriesDriversLicense);
        values.put("certificate_var", var);
        values.put("certificate_pbm", pbm);
        values.put("certificate_bhv", bhv);
        values.put("certificate_vca", vca);
        values.put("rating", rating);
        values.put("note", note);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("is_favorite", favorite ? 1 : 0);

        // Each notification flag is unboxed the same way and must be non-null.
        values.put("enable_notifications", enableNotifications ? 1 : 0);
        values.put("enable_notifications_monday", enableNotificationsMonday ? 1 : 0);
        values.put("enable_notifications_tuesday", enableNotificationsTuesday ? 1 : 0);
        values.put("enable_notifications_wednesday", enableNotificationsWednesday ? 1 : 0);
        values.put("enable_notifications_thursday", enableNotificationsThursday ? 1 : 0);
        values.put("enable_notifications_friday", enableNotificationsFriday ? 1 : 0);
        values.put("enable_notifications_saturday", enableNotificationsSaturday ? 1 : 0);
        values.put("enable_notifications_sunday", enableNotificationsSunday ? 1 : 0);

        values.put("enable_notifications_from", enableNotificationsFrom);
        values.put("enable_notifications_to", enableNotificationsTo);
        values.put("is_activated", isActivated);
        return values;
    }

    /**
     * Returns 0 because a parcelled user holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, so both methods must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(companyName);
        dest.writeString(logo);
        dest.writeString(companyNumber);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(postcode);
        dest.writeString(houseNumber);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(mobilePhone);
        dest.writeString(phone);
        dest.writeString(emailAddress);
        dest.writeString(invoiceEmailAddress);
        dest.writeString(password);
        // writeValue is used for boxed fields so that null is kept, which writeLong or writeInt
        // could not do.
        dest.writeValue(dateOfBirth);
        dest.writeString(debitOnAccount);
        dest.writeString(debitBankAccount);
        dest.writeValue(drivingLicense);
        dest.writeString(drivingLicenseNr);
        dest.writeString(categoriesDriversLicense);
        dest.writeString(var);
        dest.writeString(pbm);
        dest.writeString(vca);
        dest.writeString(bhv);
        dest.writeString(note);
        dest.writeInt(rating);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeByte((byte) (favorite ? 1 : 0));
        // Writes the length and then the elements, which is the layout createLongArray expects.
        dest.writeLongArray(categories);
        dest.writeLongArray(subcategories);
        dest.writeByte((byte) (isActivated ? 1 : 0));
        dest.writeValue(enableNotifications);
        dest.writeValue(enableNotificationsMonday);
        dest.writeValue(enableNotificationsTuesday);
        dest.writeValue(enableNotificationsWednesday);
        dest.writeValue(enableNotificationsThursday);
        dest.writeValue(enableNotificationsFriday);
        dest.writeValue(enableNotificationsSaturday);
        dest.writeValue(enableNotificationsSunday);
        dest.writeString(enableNotificationsFrom);
        dest.writeString(enableNotificationsTo);
    }

}
