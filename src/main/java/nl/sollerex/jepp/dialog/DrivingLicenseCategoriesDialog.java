/*
 * Multi-choice dialog over the driving license categories from a string array resource. The
 * current selection arrives as one string separated by comma plus space and is split into
 * checkedCategories. That list is updated on every tick and joined back the same way when OK is
 * pressed. checkedCategories is written into the saved instance state, so ticks made before
 * recreation survive.
 */
package nl.sollerex.jepp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Arrays;

import nl.sollerex.jepp.R;

public class DrivingLicenseCategoriesDialog extends BaseDialog implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
    private String[] categories;
    private ArrayList<String> categoryList;
    /**
     * Selected category names, in the order they were added rather than in resource order.
     */
    ArrayList<String> checkedCategories;

    private OnCategoriesSelectedListener listener;

    public static DrivingLicenseCategoriesDialog newInstance(String checkedCategories, OnCategoriesSelectedListener listener) {
        DrivingLicenseCategoriesDialog dialog = new DrivingLicenseCategoriesDialog();
        Bundle args = new Bundle();
        args.putString("nl.sollerex.jepp.key.DRIVING_LICENSE_CATEGORIES", checkedCategories);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categories = getResources().getStringArray(R.array.driving_license_categories);
        // Mutable list copy of the resource array, used for indexOf lookups and for mapping a
        // clicked position back to its name.
        categoryList = new ArrayList<>(Arrays.asList(categories));

        // Null only on first creation. A null or empty argument string means nothing is checked.
        if (checkedCategories == null) {
            String categories = getArguments().getString("nl.sollerex.jepp.key.DRIVING_LICENSE_CATEGORIES");

            if (categories != null) {
                // Only the exact ", " separator splits the string, and empty pieces are dropped.
                // Example: "B, BE, C" gives [B, BE, C], "" gives an empty list, and "B,C" stays
                // the single entry "B,C".
                checkedCategories = new ArrayList<>(Splitter.on(", ").omitEmptyStrings().splitToList(categories));
            } else {
                checkedCategories = new ArrayList<>();
            }
        }
    }

    public void setListener(OnCategoriesSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A name not found in the resource array (indexOf returns -1) is skipped. It stays in
        // checkedCategories, but no box shows it as checked.
        boolean[] checked = new boolean[categories.length];

        for (String category : checkedCategories) {
            int index = categoryList.indexOf(category);

            if (index != -1) {
                checked[index] = true;
            }
        }

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.hint_driving_license_categories)
                .setMultiChoiceItems(categories, checked, this)
                .setPositiveButton(android.R.string.ok, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            // Ticks are appended, so the joined result follows selection order. For example,
            // starting from [C], ticking B gives "C, B".
            checkedCategories.add(categoryList.get(which));
        } else {
            // remove(Object) drops only the first equal entry.
            checkedCategories.remove(categoryList.get(which));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // Only a positive button is set, so this runs just for OK. An empty list joins to an
            // empty string.
            listener.onCategoriesSelected(Joiner.on(", ").skipNulls().join(checkedCategories));
        }
    }

    public interface OnCategoriesSelectedListener {
        void onCategoriesSelected(String categoryString);
    }
}
