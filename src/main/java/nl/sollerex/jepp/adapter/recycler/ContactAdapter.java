/*
 * Shows a cursor of contacts as tappable rows and reports a tap to an OnContactSelectedListener as
 * the contact's ID. The owner installs data with swapCursor. onBindViewHolder moves the cursor to
 * the row and fills name, company, favorite icon and logo. It also stores the row's ID in its
 * holder, so the click handler reports it without reading the cursor again.
 */
package nl.sollerex.jepp.adapter.recycler;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.fragment.ContactFragment.OnContactSelectedListener;

public class ContactAdapter extends RecyclerView.Adapter {

    private Cursor cursor;
    /**
     * May be null, in which case taps are ignored; every holder gets it through
     * createContactViewHolder.
     */
    private final OnContactSelectedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    public ContactAdapter(OnContactSelectedListener listener) {
        this.listener = listener;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Rewritten on each bind, so a recycled row reports the contact it now shows.
         */
        public long contactId;
        public final View rootView;
        public final ImageView logo;
        public final TextView name;
        public final TextView company;
        private final OnContactSelectedListener listener;

        public ContactViewHolder(View itemView, OnContactSelectedListener listener) {
            super(itemView);
            this.listener = listener;
            this.rootView = itemView;
            itemView.setOnClickListener(this);

            this.logo = (ImageView) itemView.findViewById(R.id.logo);
            this.name = (TextView) itemView.findViewById(R.id.contact_name);
            this.company = (TextView) itemView.findViewById(R.id.company_name);
        }

        public void setContactId(long contactId) {
            this.contactId = contactId;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onContactClick(contactId, v);
            }
        }
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view, listener);
    }

    public void bindContact(ContactViewHolder holder, int position) {
        Context context = holder.rootView.getContext();

        // getItemCount bounds position, and binding only happens while a non-null cursor with rows
        // is installed.
        cursor.moveToPosition(position);
        holder.company.setText(cursor.getString(cursor.getColumnIndex("company_name")));
        // First and last name joined by one space, e.g. "Ann" and "Vos" give "Ann Vos".
        String fullName = String.format("%s %s", cursor.getString(cursor.getColumnIndex("first_name")), cursor.getString(cursor.getColumnIndex("last_name")));
        holder.name.setText(fullName);
        holder.setContactId(cursor.getLong(cursor.getColumnIndex("_id")));

        // Both branches set the drawables, so a recycled row never keeps the star of a previous
        // favorite.
        if (cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favorite_small, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The same placeholder covers loading, load failure and a null model; corners are rounded
        // with radius 5 and no margin.
        Glide.with(context)
                .load(AppUtils.apiUrl(cursor.getString(cursor.getColumnIndex("logo"))))
                .placeholder(R.drawable.ph_profile_logo)
                .error(R.drawable.ph_profile_logo)
                .fallback(R.drawable.ph_profile_logo)
                .bitmapTransform(new RoundedCornersTransformation(context, 5, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(holder.logo);
    }

    /**
     * The old cursor is returned unclosed for the caller to close; null clears the list.
     */
    public Cursor swapCursor(android.database.Cursor cursor) {
        Cursor tmpCursor = this.cursor;
        this.cursor = cursor;
        this.notifyDataSetChanged();
        return tmpCursor;
    }

    @Override
    public int getItemCount() {
        // A null cursor gives an empty list, which keeps bindContact from running before the first
        // swap.
        return cursor != null ? cursor.getCount() : 0;
    }

}
