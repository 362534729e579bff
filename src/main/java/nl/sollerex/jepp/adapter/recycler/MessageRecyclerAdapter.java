/*
 * Shows job rows from a cursor in a RecyclerView. The adapter moves the cursor to each position
 * and hands it to the holder's bind, which reads columns through ColumnHelper.prefixedName for
 * job, user and job_reply, fills the row and loads the user's logo with Glide. A non-null filter
 * set at construction puts every row into a mode showing visibility and reply counts. Row clicks
 * report the job id to the ItemClickListener, and swapCursor toggles an empty view.
 */
package nl.sollerex.jepp.adapter.recycler;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.content.query.ColumnHelper;
import nl.sollerex.jepp.fragment.MessageListFragment;

import org.joda.time.DateTime;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the row's views and the job id from the last bind, which onClick reports.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.image) ImageView mImage;
        @Bind(R.id.title) TextView mTitle;
        @Bind(R.id.favorite) ImageView mFavorite;
        @Bind(R.id.subject) TextView mSubject;
        @Bind(R.id.date) TextView mDate;
        @Bind(R.id.location) TextView mLocation;
        @Bind(R.id.message_count) TextView mMessageCount;
        @Bind(R.id.extra) TextView mExtra;
        @Bind(R.id.counter) TextView mCounter;

        private MessageListFragment.ItemClickListener listener;
        private long itemId;

        public ViewHolder(final View itemView, final MessageListFragment.ItemClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        /**
         * filter is the adapter's filter; any non-null value switches the row to the
         * reply-counter layout.
         */
        public void bind(final Cursor cursor, final String filter) {
            // Kept for onClick, so the row reports the job id bound last.
            itemId = cursor.getLong(cursor.getColumnIndex(ColumnHelper.prefixedName("job", BaseColumns._ID)));
            // Title reads "first last, company"; in filter mode it is replaced below.
            final String name = String.format("%s %s, %s",
                    cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("user", "first_name"))),
                    cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("user", "last_name"))),
                    cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("user", "company_name")))
            );
            mTitle.setText(name);
            mSubject.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "title"))));
            // start_date and created_at are read as seconds and multiplied by 1000 for
            // milliseconds; a start_date of 86400 gives 02-01-1970 in the UTC time zone.
            final String date = String.format("%1$td-%1$tm-%1$tY", cursor.getLong(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "start_date"))) * 1000L);
            mDate.setText(date);
            mLocation.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "city"))));

            // Null, failing or pending loads all show logo_none; corners are rounded with radius 4
            // and no margin.
            Glide.with(itemView.getContext())
                    .load(AppUtils.apiUrl(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("user", "logo")))))
                    .error(R.drawable.logo_none)
                    .fallback(R.drawable.logo_none)
                    .placeholder(R.drawable.logo_none)
                    .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(itemView.getContext(), 4, 0)})
                    .into(mImage);
            DateTime createdAt = new DateTime(cursor.getLong(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "created_at"))) * 1000L);
            mExtra.setText(AppUtils.formatRelativeDate(createdAt, itemView.getContext()));

            // Unread rows are drawn below in the accent color.
            boolean isUnread = cursor.getLong(cursor.getColumnIndex(
                    ColumnHelper.prefixedName("job_reply", "is_read"))) == 0;

            // With a filter set, the title shows the job's visibility and the reply counters are shown
            if (filter != null) {
                final int type = cursor.getInt(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "is_private")));
                // is_private 1 selects the first label, any other value the second.
                mTitle.setText(type == 1 ? "Privé" : "Publiekelijk");
                mMessageCount.setVisibility(View.VISIBLE);
                mMessageCount.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "reply_count")))));
                final int unreadReplies = cursor.getInt(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "unread_reply_count")));
                // The counter shows only when unread_reply_count is above 0.
                mCounter.setVisibility(unreadReplies > 0 ? View.VISIBLE : View.GONE);
                mCounter.setText(String.valueOf(unreadReplies));
                // Rows in filter mode are never highlighted as unread.
                isUnread = false;
            }
            // Shown only for a non-zero user.is_favorite.
            mFavorite.setVisibility(cursor.getInt(cursor.getColumnIndex(
                    ColumnHelper.prefixedName("user", "is_favorite"))) != 0 ? View.VISIBLE : View.GONE);

            mSubject.setTextColor(mSubject.getContext().getResources().getColor(isUnread ? R.color.colorAccent : android.R.color.black));
            mExtra.setTextColor(mExtra.getContext().getResources().getColor(isUnread ? R.color.colorAccent : android.R.color.secondary_text_dark));

            // Cleared first because holders are reused: otherwise a row with no reply or an
            // unknown one would keep the previous row's icon.
            mSubject.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            final String reply = cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job_reply", "reply")));
            // null, "new" and any value other than yes, no or other leave the subject without an
            // icon.
            if (reply != null && !"new".equals(reply)) {
                switch (reply) {
                    case "yes":
                        mSubject.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_yes, 0, 0, 0);
                        break;
                    case "no":
                        mSubject.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_no, 0, 0, 0);
                        break;
                    case "other":
                        mSubject.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_other, 0, 0, 0);
                        break;
                }
            }
        }

        @Override public void onClick(final View view) {
            if (this.listener != null) {
                listener.onItemClick(view, itemId);
            }
        }
    }

    private Cursor cursor;
    private MessageListFragment.ItemClickListener listener;
    /**
     * Fixed per adapter, so every row uses the same layout mode.
     */
    private String filter;
    /**
     * Must be set through setEmptyView before the first swapCursor, which dereferences it.
     */
    private TextView emptyView;

    /**
     * No filter: rows use the plain layout with name title, read state and reply icon.
     */
    public MessageRecyclerAdapter(final MessageListFragment.ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Any non-null filter switches rows to the counter layout.
     */
    public MessageRecyclerAdapter(final MessageListFragment.ItemClickListener listener, final String filter) {
        this.listener = listener;
        this.filter = filter;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every row uses item_message; viewType is ignored.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Log.e("INCOMMING MESSAGE COUNT" , cursor.getCount() + "");
        // The cursor is non-null here because getItemCount returns 0 without one; it is shared, so
        // it must sit at the row's position when bind reads it.
        cursor.moveToPosition(position);
        ((ViewHolder) holder).bind(cursor, filter);
    }

    public Cursor swapCursor(final Cursor cursor) {
        final Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged, showing the empty view when the new cursor is null or
        // has no rows.
        emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // The old cursor is returned unclosed for the caller to close.
        return oldCursor;
    }

    @Override public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public void setEmptyView(final TextView emptyView) {
        this.emptyView = emptyView;
    }
}
