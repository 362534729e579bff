/*
 * Lists replies to a job as checkable rows from a joined cursor whose column names
 * ColumnHelper.prefixedName builds from a table and a column. Each ReplyViewHolder reads its row
 * in bind and shows the reply as an icon, the reason for an "other" reply, and a checkbox. The
 * box's state, enablement and visibility depend on the reply and its status. Row taps and box
 * changes go to a ReplyListener, while checked state lives in the caller's checkedIds list, which
 * the adapter only reads. setEmptyView must be called before swapCursor, which toggles that view.
 */
package nl.sollerex.jepp.adapter.recycler;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.content.query.ColumnHelper;

public class MessageReplyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Cursor cursor;
    private TextView emptyView;
    /**
     * Held by reference and never changed here; the owner updates it, and the next bind shows the
     * result.
     */
    private ArrayList<Long> checkedIds;
    private ReplyListener listener;

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Callbacks carry the user ID, and for check changes also the reply ID, both taken from the
     * row at its last bind.
     */
    public interface ReplyListener {
        void onReplyClick(View v, long userID);

        void onReplyCheckChanged(View v, long replyId, long userId, boolean checked);
    }

    public MessageReplyRecyclerAdapter(ArrayList<Long> checkedIds, ReplyListener listener) {
        this.checkedIds = checkedIds;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_reply_checkable, parent, false);
        return new ReplyViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions the cursor so that bind can read the row without moving it.
        cursor.moveToPosition(position);
        ((ReplyViewHolder) holder).bind(cursor);
    }

    public Cursor swapCursor(Cursor cursor) {
        Cursor tmpCursor = this.cursor;
        this.cursor = cursor;
        this.notifyDataSetChanged();
        // Runs after the swap so it reflects the new count: zero rows shows the empty view, and
        // three rows hide it with GONE.
        emptyView.setVisibility((getItemCount() == 0) ? View.VISIBLE : View.GONE);
        return tmpCursor;
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {
        /**
         * Refreshed on every bind; the click and check handlers read these instead of the cursor.
         */
        long replyId;
        long userId;
        String reply;
        String status;
        ReplyListener listener;
        @Bind(R.id.check)
        CheckBox mCheck;
        @Bind(R.id.logo)
        ImageView mLogo;
        @Bind(R.id.contact_name)
        TextView mContactName;
        @Bind(R.id.company_name)
        TextView mCompanyName;
        @Bind(R.id.reason)
        TextView mReason;

        public ReplyViewHolder(View view, ReplyListener listener) {
            super(view);
            ButterKnife.bind(this, view);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        public void bind(Cursor cursor) {
            replyId = cursor.getLong(cursor.getColumnIndex(ColumnHelper.prefixedName("job_reply", "_id")));
            userId = cursor.getLong(cursor.getColumnIndex(ColumnHelper.prefixedName("job_reply", "user_id")));
            String fullName = String.format("%s %s", cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("user", "first_name"))),
                    cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("user", "last_name"))));
            mContactName.setText(fullName);
            mContactName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    cursor.getInt(cursor.getColumnIndex(ColumnHelper.prefixedName("user", "is_favorite"))) == 1 ? R.drawable.ic_favorite_small : 0,
                    0
            );
            mCompanyName.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("user", "company_name"))));
            // Cleared first so a recycled row keeps no reason; only an "other" reply fills it.
            mReason.setText("");
            reply = cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job_reply", "reply")));
            // A null or "new" reply skips the switch and keeps only the favorite star set above.
            // Any other value sets all four drawables, so the star is replaced.
            if (reply != null && !"new".equals(reply)) {
                switch (reply) {
                    case "yes":
                        mContactName.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_reply_yes,
                                0,
                                0,
                                0
                        );
                        break;
                    case "no":
                        mContactName.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_reply_no,
                                0,
                                0,
                                0
                        );
                        break;
                    case "other":
                        mContactName.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_reply_other,
                                0,
                                0,
                                0
                        );
                        mReason.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job_reply", "reason"))));
                        break;
                    // An unknown reply value shows no icon at all.
                    default:
                        mContactName.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                0,
                                0
                        );
                        break;
                }
            }

            Context context = itemView.getContext();
            // Read from the job_reply column of the job_reply table and compared with "accepted"
            // and "pending" below.
            status = cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job_reply", "job_reply")));
            Glide.with(context)
                    .load(AppUtils.apiUrl(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("user", "logo")))))
                    .placeholder(R.drawable.ph_profile_logo)
                    .error(R.drawable.ph_profile_logo)
                    .fallback(R.drawable.ph_profile_logo)
                    .bitmapTransform(new RoundedCornersTransformation(context, 5, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(mLogo);

            // Detached so that restoring the box does not send onReplyCheckChanged for a state the
            // user did not change.
            mCheck.setOnCheckedChangeListener(null);
            // Example: userId 12, status "pending", reply "other" and 12 absent from checkedIds
            // give an unchecked, enabled, visible box. Status "accepted" would show it checked but
            // disabled.
            mCheck.setChecked(checkedIds.contains(userId) || "accepted".equals(status));
            mCheck.setOnCheckedChangeListener(this);
            mCheck.setEnabled("pending".equals(status));
            // INVISIBLE still takes layout space, unlike GONE.
            mCheck.setVisibility("no".equals(reply) ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onReplyClick(v, userId);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only changes on rows replying "yes" or "other" are forwarded to the listener.
            if ("yes".equals(reply) || "other".equals(reply)) {
                if (listener != null) {
                    listener.onReplyCheckChanged(itemView, replyId, userId, isChecked);

                }
            }
        }
    }
}
