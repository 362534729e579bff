/*
 * List adapter whose row 0 is a fixed label and whose remaining rows are the cursor's rows shifted
 * down by one, each shown by its "name" column. Positions map to cursor rows as position - 1, and
 * row 0 maps to no item and id 0.
 */
package nl.sollerex.jepp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nl.sollerex.jepp.R;

public class CategoryAdapter extends BaseAdapter {
    static class TextHolder {
        public TextView label;
    }

    /**
     * Label for row 0: the option_category string or the one passed in.
     */
    private String category;
    private Cursor cursor;

    public CategoryAdapter(final Context context) {
        this.category = context.getString(R.string.option_category);
    }

    public CategoryAdapter(final String category) {
        this.category = category;
    }

    /**
     * The previous cursor is returned, not closed, so closing it is up to the caller.
     */
    public Cursor swapCursor(final Cursor cursor) {
        final Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        notifyDataSetChanged();
        return oldCursor;
    }

    @Override
    public int getCount() {
        // One extra row for the fixed label, so a null or empty cursor still shows it.
        return cursor == null ? 1 : cursor.getCount() + 1;
    }

    @Override
    public Object getItem(final int position) {
        // Returns the shared cursor moved to the row, so the caller must read it before another
        // call moves it.
        if (position > 0) {
            cursor.moveToPosition(position - 1);
            return cursor;
        }
        return null;
    }

    /**
     * Linear scan for the _id; a match at cursor row 2 returns 3. No match, a null cursor or any
     * exception gives 0, the label row. The scan leaves the cursor moved.
     */
    public int getPositionForId(final long id) {
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        final long itemId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                        if (id == itemId) {
                            return cursor.getPosition() + 1;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // ignored
        }
        return 0;
    }

    @Override
    public long getItemId(final int position) {
        if (position > 0) {
            cursor.moveToPosition(position - 1);
            return cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        }
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        TextHolder holder;
        View view;
        if (convertView == null) {
            holder = new TextHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
            holder.label = (TextView) view.findViewById(android.R.id.text1);

            // Stored under the tag_viewholder key and read back from recycled views below.
            view.setTag(R.id.tag_viewholder, holder);
        } else {
            view = convertView;
            holder = (TextHolder) view.getTag(R.id.tag_viewholder);
        }

        if (position == 0) {
            holder.label.setText(category);
        } else {
            cursor.moveToPosition(position - 1);
            final String category = cursor.getString(cursor.getColumnIndex("name"));
            holder.label.setText(category);
        }

        return view;
    }
}
