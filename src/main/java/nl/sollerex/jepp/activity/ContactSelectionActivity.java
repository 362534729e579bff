package nl.sollerex.jepp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.adapter.SectionedAdapter;
import nl.sollerex.jepp.adapter.recycler.CheckableContactAdapter;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.dialog.ContactFilterDialog;

/**
 * Allows user to select one or more contacts in a recycler view
 */
public class ContactSelectionActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, CompoundButton.OnCheckedChangeListener,
        ContactFilterDialog.OnFilterListener {

    /**
     * Package-visible so the generated binder can assign these fields.
     */
    @Bind(R.id.select_all) CheckBox mSelectAll;
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.recycler) RecyclerView mRecycler;

    private SearchView searchView;
    private SectionedAdapter sectionAdapter;
    private CheckableContactAdapter contactAdapter;
    private MenuItem searchMenuItem;

    /**
     * 0 means no rating condition. This value and nameFilter are saved across recreation by
     * Icepick.
     */
    int minimumRating = 0;
    /**
     * Holds a finished SQL condition rather than the typed text. It is null when the search is
     * empty.
     */
    String nameFilter;

    /**
     * Creates an intent for starting this Activity
     *
     * @param packageContext The context of the class
     * @param userIds The ids of the users that are selected at first
     *
     * @return Ready-to-run intent for starting this Activity
     */
    public static Intent newIntent(Context packageContext, long[] userIds) {
        Intent intent = new Intent(packageContext, ContactSelectionActivity.class);
        // These are the initially checked ids. They are read from this intent again on every load.
        intent.putExtra("nl.sollerex.jepp.key.USER_IDS", userIds);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection);
        ButterKnife.bind(this);

        // Set the toolbar and show the back button
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Set up recycler contactAdapter
        contactAdapter = new CheckableContactAdapter();
        mRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        // Section headers are layered over contactAdapter, and the recycler is given the sectioned
        // wrapper.
        sectionAdapter = new SectionedAdapter(this, R.layout.section, R.id.section_text,
                mRecycler, contactAdapter);
        mRecycler.setAdapter(sectionAdapter);

        // Load the contacts
        getSupportLoaderManager().initLoader(0, null, this);

        // Add the select all listener
        mSelectAll.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker tracker = app.getTracker();
        tracker.setScreenName("Nieuw Bericht Contact Selecteren");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onToken(String token, int action) {
        // This feature is not in here
    }

    @Override
    public void onError() {
        // This feature is not in here
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_select, menu);

        // Set up the search view
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapse the search view
                searchView.setIconified(true);
                MenuItemCompat.collapseActionView(searchMenuItem);
                // Returning false leaves the default submit handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text removes the condition. Otherwise the text is quoted and escaped, so
                // "o'b" becomes '%o''b%'.
                if (TextUtils.isEmpty(newText)) {
                    nameFilter = null;
                } else {
                    // Set the name filter
                    nameFilter = "first_name || last_name LIKE "
                            + DatabaseUtils.sqlEscapeString("%" + newText + "%");
                }

                // Restart loader after changing the filter
                getSupportLoaderManager().restartLoader(0, null, ContactSelectionActivity.this);

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes without setResult, so the caller receives RESULT_CANCELED.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_filter) {
            // The current rating is passed in, so the dialog can show it.
            ContactFilterDialog dialog = ContactFilterDialog.newInstance(minimumRating, this);
            dialog.show(getSupportFragmentManager(), "filterDialog");
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only show favorite contacts
        String selection = "is_favorite";
        // Matches that rating or a higher one. For example, 3 with search "an" gives "is_favorite
        // AND rating>=3 AND first_name || last_name LIKE '%an%'".
        if (minimumRating > 0) {
            selection += " AND rating>=" + minimumRating;
        }

        // Add the name filter if it is there
        if (nameFilter != null) {
            selection += " AND " + nameFilter;
        }

        // The section loop below relies on this case-insensitive order, because it groups rows by
        // upper-cased first letter.
        return new CursorLoader(this, JeppContentProvider.userUri, null,
                selection, null, "first_name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Repopulate adapter and check all selected ids
        contactAdapter.swapCursor(data);
        // Every reload, including ones caused by search or rating changes, checks the ids from the
        // starting intent.
        long[] selectedIds = getIntent().getLongArrayExtra("nl.sollerex.jepp.key.USER_IDS");
        contactAdapter.checkIds(selectedIds);

        // Create a section for each first letter
        if (data != null) {
            ArrayList<SectionedAdapter.Section> sections = new ArrayList<>();
            // An empty cursor sets an empty list of sections.
            if (data.moveToFirst()) {
                String name = data.getString(data.getColumnIndex("first_name"));
                char firstLetter = name.toUpperCase().charAt(0);

                // Add the first section
                sections.add(new SectionedAdapter.Section(0, String.valueOf(firstLetter)));

                // The loop starts again at row 0. That row's letter equals firstLetter, so no
                // duplicate section is added.
                do {
                    // Get the new letter
                    name = data.getString(data.getColumnIndex("first_name"));
                    char nextLetter = name.toUpperCase().charAt(0);

                    // Check if we have the next letter now
                    if (nextLetter != firstLetter) {
                        // For example, "anna", "Bob", "bert" give section A at 0 and section B at
                        // 1.
                        sections.add(new SectionedAdapter.Section(data.getPosition(), String.valueOf(nextLetter)));
                        firstLetter = nextLetter;
                    }
                } while (data.moveToNext());
            }

            SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
            sectionAdapter.setSections(sections.toArray(dummy));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Remove all data
        contactAdapter.swapCursor(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checks or unchecks every contact in the adapter at once.
        contactAdapter.setSelectAll(isChecked);
    }

    @OnClick(R.id.done_btn)
    public void onDoneClicked(View view) {
        // Return all selected ids as an array
        Intent intent = new Intent();
        // The result uses the same key as the input ids.
        intent.putExtra("nl.sollerex.jepp.key.USER_IDS", contactAdapter.getCheckedIds());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRatingSelected(int minimumRating) {
        this.minimumRating = minimumRating;
        // Restarting the loader reruns onCreateLoader, so the new rating takes effect.
        getSupportLoaderManager().restartLoader(0, null, ContactSelectionActivity.this);
    }

    @Override
    public void onShowAll() {
        // Clears the rating condition. The name filter stays in place.
        minimumRating = 0;
        getSupportLoaderManager().restartLoader(0, null, ContactSelectionActivity.this);
    }
}
