package nl.sollerex.jepp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Joiner;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.adapter.CategoryAdapter;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.dialog.SubCategoryDialog;
import nl.sollerex.jepp.model.ContactFilter;

/**
 * Filter contacts on category and subcategories
 */
public class ContactFilterActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, SubCategoryDialog.OnItemsSelectedListener {

    /**
     * Package-visible rather than private so the generated Icepick and ViewBinder classes in this
     * package can assign it.
     */
    ContactFilter filter;
    @Bind(R.id.done_btn) Button mDone;
    @Bind(R.id.category) Spinner mCategory;
    @Bind(R.id.sub_categories) Button mSubCategoriesButton;

    private CategoryAdapter categoryAdapter;

    /**
     * Creates an intent for starting this Activity
     *
     * @param packageContext The context of the class
     * @param filter A pre-made filter if any
     *
     * @return Ready-to-run intent for starting this Activity
     */
    public static Intent newIntent(Context packageContext, ContactFilter filter) {
        // The same key carries the filter in here and carries the edited filter back out as the
        // result in onDoneClicked.
        Intent intent = new Intent(packageContext, ContactFilterActivity.class);
        intent.putExtra("nl.sollerex.jepp.key.FILTER", filter);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact_filter);
        ButterKnife.bind(this);

        // Load the filter if we can
        if (filter == null) {
            // A filter that is already set, such as one put back by the Icepick restore, is kept.
            // The intent extra only fills an empty field, so edits survive a recreation.
            filter = getIntent().getParcelableExtra("nl.sollerex.jepp.key.FILTER");
            if (filter == null) {
                filter = new ContactFilter();
            }
        }

        // Load the category spinner
        categoryAdapter = new CategoryAdapter(getString(R.string.all_categories));
        getSupportLoaderManager().initLoader(0, null, this);

        // A dialog still showing across a recreation is found by its tag and pointed at this
        // instance. The tag must match the one used in onSubcategoriesClicked.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("nl.sollerex.jepp.tag.dialog.SUBCATEGORY");
        if (dialog != null) {
            ((SubCategoryDialog) dialog).setListener(this);
        }

        // Set if there are subcategories
        if (filter.subcategoriesDisplay != null) {
            mSubCategoriesButton.setText(filter.subcategoriesDisplay);
        }

        // Load the category spinner
        mCategory.setAdapter(categoryAdapter);
        mCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Chosen subcategories belong to the filter's category, so picking a different one
                // drops them. filter.category follows each picked category but the label row, which
                // has no subcategories; onDoneClicked sets it from the spinner at the end.
                if (filter.category != null && id != filter.category) {
                    // This is an empty array rather than null, so later reads see zero items.
                    filter.subcategories = new long[0];
                    filter.subcategoriesDisplay = null;
                    mSubCategoriesButton.setText(R.string.filter_subcategories);
                }
                if (position != 0) {
                    filter.category = id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs in onResume, not onCreate, so it repeats every time the screen returns to the
        // foreground.
        Tracker tracker = app.getTracker();
        tracker.setScreenName("Filter Contacten");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads all categories ordered by _id, with no selection.
        return new CursorLoader(
                this, JeppContentProvider.categoryUri, null, null, null, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        categoryAdapter.swapCursor(data);

        if (filter.category != null) {
            // The spinner position for the saved category can only be found once the cursor is in
            // the adapter.
            mCategory.setSelection(categoryAdapter.getPositionForId(filter.category));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        categoryAdapter.swapCursor(null);
    }

    /**
     * Position 0 counts as no category chosen, here and in onDoneClicked. Subcategories are only
     * offered for a real category.
     */
    @OnClick(R.id.sub_categories)
    public void onSubcategoriesClicked(View view) {
        // Force user to choose a category first
        if (mCategory.getSelectedItemPosition() == 0) {
            Toast.makeText(this, R.string.choose_category, Toast.LENGTH_SHORT).show();
        } else {
            // Show the subcategories
            SubCategoryDialog dialog = SubCategoryDialog.newInstance(
                    mCategory.getSelectedItemId(), filter.subcategories, this);
            dialog.show(getSupportFragmentManager(), "nl.sollerex.jepp.tag.dialog.SUBCATEGORY");
        }
    }

    @Override
    public void onSubCategoriesSelected(long[] checkedIds, String[] displayValues) {
        // An empty selection resets the button to its default label and clears the display text.
        filter.subcategories = checkedIds;

        if (checkedIds.length == 0) {
            filter.subcategoriesDisplay = null;
            mSubCategoriesButton.setText(R.string.filter_subcategories);
        } else {
            // For example, display values {"A", "B"} give "A, B".
            filter.subcategoriesDisplay = Joiner.on(", ").join(displayValues);
            mSubCategoriesButton.setText(filter.subcategoriesDisplay);
        }
    }

    @OnClick(R.id.done_btn)
    public void onDoneClicked(View view) {
        // Build new intent with category and subcategories
        Intent intent = new Intent();
        // Position 0 yields a null category, meaning no category filter.
        if (mCategory.getSelectedItemPosition() != 0) {
            filter.category = mCategory.getSelectedItemId();
        } else {
            filter.category = null;
        }

        // Return filter as result
        intent.putExtra("nl.sollerex.jepp.key.FILTER", filter);
        // The filter is returned with RESULT_OK and the screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onToken(String token, int action) {
        // This feature is not in here
    }

    @Override
    public void onError() {
        // This feature is not in here
    }
}
