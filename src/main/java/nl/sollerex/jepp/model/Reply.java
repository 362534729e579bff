package nl.sollerex.jepp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * JavaBean that contains all data on a reply to a certain job.
 */
@SuppressWarnings({"NullableProblems", "UnusedDeclaration"})
public class Reply implements Parcelable {

    /**
     * The ID of the reply.
     */
    @Expose(serialize = false)
    public long id;

    /**
     * The ID of the job that this reply relates to.
     */
    @Expose(serialize = false)
    public long job;

    /**
     * The ID of the user that has sent this reply.
     */
    @Expose(serialize = false)
    public long user;

    /**
     * The reply of the user to the job.
     */
    @Expose
    public String reply = "";

    /**
     * The reason for the reply as given by the User.
     */
    @Expose
    public String replyReason = "";
    
    /**
     * The reply to your {@link #reply}.
     */
    @Expose(serialize = false)
    public String jobReply = "";

    /**
     * Whether or not this reply is already read.
     */
    @Expose(serialize = false)
    public boolean isRead;

    /**
     * The time that this reply was updated.
     */
    @Expose(serialize = false)
    public long updatedAt;

    /**
     * The time that this reply was created.
     */
    @Expose(serialize = false)
    public long createdAt;

    /**
     * Constructor used if the reply relates to a job.
     * @param job the ID of the job that this reply relates to.
     * @param user the ID of the user that has send this reply.
     */
    public Reply(long job, long user) {
        this.job = job;
        this.user = user;
    }

    /**
     * Constructor used for loading a reply from the database.
     * @param cursor Cursor with a reply read from the database.
     */
    public Reply(Cursor cursor) {
        // Every column read here must be in the cursor, because getColumnIndex returns -1 for a
        // missing one and reading index -1 fails. getString returns null for NULL columns, which
        // replaces the "" defaults.
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        job = cursor.getLong(cursor.getColumnIndex("job_id"));
        user = cursor.getLong(cursor.getColumnIndex("user_id"));
        reply = cursor.getString(cursor.getColumnIndex("reply"));
        // The reason column holds replyReason; getValues writes it back under the same name.
        replyReason = cursor.getString(cursor.getColumnIndex("reason"));
        jobReply = cursor.getString(cursor.getColumnIndex("job_reply"));
        // is_read is stored as an integer, and only 1 counts as read.
        isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;
        updatedAt = cursor.getLong(cursor.getColumnIndex("date_updated"));
        createdAt = cursor.getLong(cursor.getColumnIndex("date_created"));
    }

    /**
     * Constructs {@link ContentValues} with the information of this reply.
     * @return ContentValues with the database values of this reply.
     */
    public ContentValues getValues() {
        // Column names must match those read by the Cursor constructor so a row round-trips.
        // isRead is put as a Boolean, which SQLite stores as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("job_id", job);
        values.put("user_id", user);
        values.put("reason", replyReason);
        values.put("job_reply", jobReply);
        values.put("is_read", isRead);
        values.put("reply", reply);
        values.put("date_updated", updatedAt);
        values.put("date_created", createdAt);
        return values;
    }

    ///// Parcelable code /////

    public Reply() {
    }

    // Read order must mirror writeToParcel field for field.
    protected Reply(Parcel in) {
        id = in.readLong();
        job = in.readLong();
        user = in.readLong();
        reply = in.readString();
        replyReason = in.readString();
        jobReply = in.readString();
        isRead = in.readByte() != 0;
        updatedAt = in.readLong();
        createdAt = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(job);
        dest.writeLong(user);
        dest.writeString(reply);
        dest.writeString(replyReason);
        dest.writeString(jobReply);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeLong(updatedAt);
        dest.writeLong(createdAt);
    }

    public static final Creator<Reply> CREATOR = new Creator<Reply>() {
        @Override
        public Reply createFromParcel(Parcel in) {
            return new Reply(in);
        }

        @Override
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
    };
}
