/*
 * Lets the user tick subcategories of one category in an AlertDialog and hands back the ticked ids
 * with their names. onCreateDialog queries the subcategories of the category id from the
 * arguments, sorted by name, and marks the rows whose _id is in the passed id array. The ticked
 * state lives in checkedStates, which onClick updates per position and CheckedCursor reports to
 * the list. The positive button resolves names from the same cursor, which is closed when the
 * dialog is dismissed.
 */
package nl.sollerex.jepp.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.content.JeppContentProvider;

public class SubCategoryDialog extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
    private AlertDialog dialog;
    private ListView listView;

    private Cursor cursor;
    private long[] selectedIds;
    private boolean[] checkedStates;

    /**
     * The id array and category id go into the arguments bundle, which onCreateDialog reads back;
     * the listener is set on the instance directly.
     */
    public static SubCategoryDialog newInstance(long selectedCatId, long[] selectedIds,
                                                OnItemsSelectedListener listener) {
        SubCategoryDialog dialog = new SubCategoryDialog();

        Bundle args = new Bundle();
        args.putLongArray("nl.sollerex.jepp.extra.ARRAY", selectedIds);
        args.putLong("nl.sollerex.jepp.extra.ID", selectedCatId);
        dialog.setArguments(args);
        dialog.setListener(listener);

        return dialog;
    }

    private OnItemsSelectedListener listener;

    public void setListener(OnItemsSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation the ids come from the arguments; after recreation they come from the
        // bundle that onSaveInstanceState filled with the ids checked at that moment.
        if (savedInstanceState == null) {
            selectedIds = getArguments().getLongArray("nl.sollerex.jepp.extra.ARRAY");
        } else {
            selectedIds = savedInstanceState.getLongArray("nl.sollerex.jepp.extra.ARRAY");
        }

        ContentResolver contentResolver = getContext().getContentResolver();
        // The constant is_checked column gives the multi-choice list a checked column to read, and
        // CheckedCursor replaces its value per row. Only rows whose category_id equals the
        // argument are returned.
        cursor = contentResolver.query(JeppContentProvider.subcategoryUri,
                new String[]{"*", "0 as is_checked"},
                "category_id=?",
                new String[]{String.valueOf(getArguments().getLong("nl.sollerex.jepp.extra.ID"))}, "name");

        if (savedInstanceState == null) {
            checkedStates = new boolean[cursor.getCount()];

            // Each selected id is compared with every row, and a match sets the flag at that row's
            // position. Example: rows ordered by name with _id 7, 3, 9 and selectedIds {9} give
            // checkedStates {false, false, true}. Ids from other categories match nothing.
            for (int i = 0; i < selectedIds.length; i++) {
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)) == selectedIds[i]) {
                            checkedStates[cursor.getPosition()] = true;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } else {
            // Restored flags are used as saved, so they line up only if the query returns the same
            // rows in the same order.
            checkedStates = savedInstanceState.getBooleanArray("nl.sollerex.jepp.key.CHECKED");
        }

        // The list reads the checked flag from is_checked and the label from name through the
        // wrapping cursor. Row clicks arrive through the multi-choice onClick and the OK button
        // through the two-argument onClick. Cancel has no listener and only closes the dialog.
        dialog = new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(new CheckedCursor(cursor),
                        "is_checked", "name", this)
                .setTitle(R.string.hint_subcategories)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, this)
                .create();
        // Kept so the checked ids can be read when saving state and when OK is pressed.
        listView = dialog.getListView();

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the list position, equal to the cursor position, so it indexes checkedStates
        // directly.
        checkedStates[which] = isChecked;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLongArray("nl.sollerex.jepp.extra.ARRAY", listView.getCheckedItemIds());
        outState.putBooleanArray("nl.sollerex.jepp.key.CHECKED", checkedStates);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // For each checked id every row is scanned for the matching _id to take its name, so
            // names[i] belongs to selectedIds[i]. Example: checked ids {9, 3} give the names of
            // rows 9 and 3 in that order. Nothing is reported when no listener is set.
            long[] selectedIds = listView.getCheckedItemIds();
            String[] names = new String[selectedIds.length];

            for (int i = 0; i < selectedIds.length; i++) {
                cursor.moveToFirst();
                do {
                    if (cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)) == selectedIds[i]) {
                        names[i] = cursor.getString(cursor.getColumnIndex("name"));
                    }
                } while (cursor.moveToNext());
            }

            listener.onSubCategoriesSelected(listView.getCheckedItemIds(), names);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dialog owns the cursor and releases it here; the list's CheckedCursor wraps this
        // same cursor.
        cursor.close();
    }

    /**
     * Reports the in-memory checked state for the is_checked column.
     */
    private class CheckedCursor extends CursorWrapper {
        public CheckedCursor(Cursor cursor) {
            super(cursor);
        }

        @Override
        public int getInt(int columnIndex) {
            // All other columns pass through to the wrapped cursor. is_checked comes from
            // checkedStates at the current row, 1 for checked and 0 otherwise, so the list shows
            // the in-memory state instead of the query's constant 0.
            if (columnIndex == getColumnIndex("is_checked")) {
                return checkedStates[getPosition()] ? 1 : 0;
            } else {
                return super.getInt(columnIndex);
            }
        }
    }

    /**
     * Receives parallel arrays: the checked subcategory ids and their names, in the same order.
     */
    public interface OnItemsSelectedListener {
        void onSubCategoriesSelected(long[] selectedIds, String[] names);
    }
}
