/*
 * Shows a cursor of contacts as rows with checkboxes and remembers which contact IDs are checked.
 * State is keyed by ID, not by row, so a choice survives view recycling and cursor swaps. The
 * owner installs data with swapCursor and onBindViewHolder restores each row's box, while a tap
 * passes from the row to the box to checkedStates. checkIds and setSelectAll preset the selection,
 * and getCheckedIds reads it back by walking the current cursor.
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;

public class CheckableContactAdapter extends RecyclerView.Adapter {

    /**
     * Checked state per contact ID, where a missing key counts as unchecked. Entries are never
     * removed, so IDs absent from the current cursor stay here but are not returned by
     * getCheckedIds.
     */
    private HashMap<Long, Boolean> checkedStates = new HashMap<>();
    private Cursor cursor;
    /**
     * When true, every row shows checked and getCheckedIds returns every ID in the cursor,
     * whatever checkedStates holds.
     */
    private boolean selectAll;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((CheckableContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    public class CheckableContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public final View rootView;
        public final ImageView logo;
        public final TextView name;
        public final TextView company;
        public final CheckBox check;

        /**
         * Rewritten on every bind, so the check handler records under the contact the row now
         * shows.
         */
        public long contactId;

        public CheckableContactViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            itemView.setOnClickListener(this);

            this.logo = (ImageView) itemView.findViewById(R.id.logo);
            this.name = (TextView) itemView.findViewById(R.id.contact_name);
            this.company = (TextView) itemView.findViewById(R.id.company_name);
            this.check = (CheckBox) itemView.findViewById(R.id.check);
        }

        public void setContactId(long id) {
            contactId = id;
        }

        public long getContactId() {
            return contactId;
        }

        @Override
        public void onClick(View v) {
            // Toggling the box fires onCheckedChanged, which records the new state, so a tap
            // anywhere on the row acts like a tap on the box.
            check.setChecked(!check.isChecked());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            checkedStates.put(contactId, isChecked);
        }
    }

    public CheckableContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_checkable, parent, false);
        return new CheckableContactViewHolder(view);
    }

    public void bindContact(CheckableContactViewHolder holder, int position) {
        Context context = holder.rootView.getContext();

        // getItemCount bounds position, and this only runs once a non-null cursor with rows is
        // installed.
        cursor.moveToPosition(position);
        holder.company.setText(cursor.getString(cursor.getColumnIndex("company_name")));
        String fullName = String.format("%s %s", cursor.getString(cursor.getColumnIndex("first_name")), cursor.getString(cursor.getColumnIndex("last_name")));
        holder.name.setText(fullName);
        holder.setContactId(cursor.getLong(cursor.getColumnIndex("_id")));

        if (cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favorite_small, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        Glide.with(context)
                .load(AppUtils.apiUrl(cursor.getString(cursor.getColumnIndex("logo"))))
                .placeholder(R.drawable.ph_profile_logo)
                .error(R.drawable.ph_profile_logo)
                .fallback(R.drawable.ph_profile_logo)
                .bitmapTransform(new RoundedCornersTransformation(context, 5, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(holder.logo);

        Boolean state = checkedStates.get(holder.getContactId());

        // Detach the listener first so that restoring the box does not itself write to
        // checkedStates. Otherwise, with selectAll on, every row scrolled past would be stored as
        // true.
        holder.check.setOnCheckedChangeListener(null);
        // Example: selectAll false and no entry gives unchecked, and a stored true gives checked;
        // selectAll true overrides a stored false.
        holder.check.setChecked(selectAll || state != null && state);
        holder.check.setOnCheckedChangeListener(holder);

    }

    /**
     * Returns the previous cursor without closing it, so the caller owns it; passing null empties
     * the list.
     */
    public Cursor swapCursor(android.database.Cursor cursor) {
        Cursor tmpCursor = this.cursor;
        this.cursor = cursor;
        this.notifyDataSetChanged();
        return tmpCursor;
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Only adds true entries; earlier checks stay and duplicate IDs just overwrite.
     */
    public void checkIds(long[] ids) {
        for (long id : ids) {
            checkedStates.put(id, true);
        }
        notifyDataSetChanged();
    }

    public void setSelectAll(boolean checked) {
        selectAll = checked;
        notifyDataSetChanged();
    }

    public long[] getCheckedIds() {
        final ArrayList<Long> ids = new ArrayList<Long>();
        // Moves the shared cursor, which is harmless because each bind repositions it. Example:
        // IDs 4, 7 and 9 with checkedStates {7: true, 9: false} and selectAll false give [7].
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));

                if (selectAll || checkedStates.containsKey(id) && checkedStates.get(id)) {
                    ids.add(id);
                }
            } while (cursor.moveToNext());
        }
        final long[] arrayIds = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            arrayIds[i] = ids.get(i);
        }
        return arrayIds;
    }
}
