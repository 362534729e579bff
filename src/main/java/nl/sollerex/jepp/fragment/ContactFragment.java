/*
 * Lists the activated users other than the current account, sorted by first name, in a
 * RecyclerView with letter section headers and a fast scroller. One cursor loader builds its SQL
 * selection from the account id, an optional selection argument and the current ContactFilter.
 * Results go to ContactAdapter, and onLoadFinished derives one section per first letter. The
 * filter menu opens ContactFilterActivity with request code 1; an OK result replaces the filter
 * and restarts the loader. Contact taps reach the host activity through OnContactSelectedListener.
 */
package nl.sollerex.jepp.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import nl.sollerex.jepp.BaseApplication;
import nl.sollerex.jepp.DebugLog;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.activity.ContactFilterActivity;
import nl.sollerex.jepp.activity.SearchActivity;
import nl.sollerex.jepp.adapter.SectionedAdapter;
import nl.sollerex.jepp.adapter.recycler.ContactAdapter;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.ContactFilter;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ContactFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    @Bind(R.id.list)
    RecyclerView mRecycler;

    @Bind(R.id.fast_scroller)
    VerticalRecyclerViewFastScroller mFastScroller;

    /**
     * User id from AccountHelper, read in onCreate and spliced into the selection so that user is
     * left out of the list.
     */
    private String accountId;
    private ContactAdapter contactAdapter;
    private SectionedAdapter sectionAdapter;
    /**
     * With one span the grid layout shows a single column.
     */
    private int spanCount = 1;

    /**
     * Package-private so the state-saving class can read and write it; the text from its
     * getSelection is appended to the loader's selection.
     */
    ContactFilter filter;
    /**
     * The host activity, set in onAttach and cleared in onDetach. Because onAttach runs before
     * onCreate, the adapter gets a non-null listener.
     */
    private OnContactSelectedListener listener;
    private SearchView searchView;

    public ContactFragment() {
    }

    /**
     * The selection string is stored in the arguments and reaches onCreateLoader as args, so each
     * instance can narrow the list.
     */
    public static ContactFragment newInstance(String selection) {
        ContactFragment fragment = new ContactFragment();

        Bundle args = new Bundle();
        args.putString("selection", selection);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        contactAdapter = new ContactAdapter(listener);
        accountId = AccountHelper.getUserId(getContext());
        // A filter restored by super.onCreate is kept.
        if (filter == null) {
            filter = new ContactFilter();
        }

        // The arguments bundle is passed as the loader args, which is how the selection part
        // reaches onCreateLoader.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isAdded() && getActivity() != null) {  // getActivity can be null
            // Reports a screen view named "Contacten" to the analytics tracker each time the
            // fragment resumes.
            Tracker tracker = ((BaseApplication) getActivity().getApplication()).getTracker();

            tracker.setScreenName("Contacten");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_contacts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set the adapter
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        ButterKnife.bind(this, view);

        Context context = view.getContext();
        mRecycler.setLayoutManager(new GridLayoutManager(context, spanCount));
        // The section adapter wraps contactAdapter and is the one set on the list, so the headers
        // from onLoadFinished appear between contact rows.
        sectionAdapter = new SectionedAdapter(getContext(), R.layout.section, R.id
                .section_text, mRecycler, contactAdapter);
        mRecycler.setAdapter(sectionAdapter);

        // The scroller is given the list and its scroll listener is registered on it, so it is
        // told when the list scrolls.
        mFastScroller.setRecyclerView(mRecycler);
        mRecycler.addOnScrollListener(mFastScroller.getOnScrollListener());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts, menu);
        inflater.inflate(R.menu.message_filter, menu);

        // The search view hands its queries to SearchActivity
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context
                .SEARCH_SERVICE);

        ComponentName cn = new ComponentName(getContext(), SearchActivity.class);
        // Searchable info for SearchActivity makes submitted queries go to that activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnContactSelectedListener; any other host fails with a
        // RuntimeException when attached.
        if (context instanceof OnContactSelectedListener) {
            listener = (OnContactSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        // Only loader id 0 is built; any other id returns null.
        if (id == 0) {
            // Example: accountId 42 with args selection "x" gives "_id!=42 AND is_activated AND
            // (x)". onActivityResult passes the same args, so a tab keeps its "x" part.
            String selection = "_id!=" + accountId + " AND is_activated";
            if (args != null) {
                DebugLog.log("Loader: Override selection with args");
                selection = String.format("%s AND (%s)", selection, args.getString("selection"));
            }

            // The filter adds its own condition only when getSelection returns non-empty text.
            String filterSelection = filter.getSelection();
            if (!TextUtils.isEmpty(filterSelection)) {
                selection += " AND " + filterSelection;
            }

            DebugLog.log("Loader: " + selection);
            // Sorting by first_name without case keeps names with the same first letter together,
            // which the section building in onLoadFinished relies on.
            cursorLoader = new CursorLoader(getContext(),
                    JeppContentProvider.userUri, null, selection, null, "first_name COLLATE NOCASE");
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 0) {
            // The adapter always takes the new cursor, null included, but sections are rebuilt
            // only when the cursor has at least one row.
            contactAdapter.swapCursor(data);

            if (data != null) {
                List<SectionedAdapter.Section> sections = new ArrayList<>();

                // The first section starts at position 0 with the first row's letter, and a new
                // one starts wherever the upper-cased first letter changes. Example: anna, Bob,
                // bert, Carl give sections (0, "A"), (1, "B") and (3, "C").
                if (data.moveToFirst()) {
                    char lastLetter = data.getString(data.getColumnIndex("first_name"))
                            .toUpperCase().charAt(0);

                    sections.add(new SectionedAdapter.Section(0, String.valueOf(lastLetter)));

                    do {
                        char currentLetter = data.getString(data.getColumnIndex("first_name"))
                                .toUpperCase().charAt(0);

                        if (currentLetter != lastLetter) {
                            sections.add(new SectionedAdapter.Section(data.getPosition(), String.valueOf
                                    (currentLetter)));
                            lastLetter = currentLetter;
                        }
                    } while (data.moveToNext());

                    // The array passed to toArray matches the list size, so it is filled and
                    // returned as is.
                    SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
                    sectionAdapter.setSections(sections.toArray(dummy));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 0) {
            // Drops the cursor so the adapter holds no reference to the data the loader is
            // releasing.
            contactAdapter.swapCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is handled here; every other item goes to the superclass, and its
        // result is returned.
        boolean handled = true;

        Log.d("ContactFragment", "onOptionsItemSelected called");

        if (item.getItemId() == R.id.menu_filter) {
            Log.d("ContactFragment", "menu_filter clicked");
            // When nested in another fragment the request is started through the parent, otherwise
            // from this fragment. Both paths use request code 1, which onActivityResult checks,
            // and pass the current filter to ContactFilterActivity.
            if (getParentFragment() != null) {
                Log.d("ContactFragment", "parentfragment != null");
                getParentFragment().startActivityForResult(ContactFilterActivity.newIntent(getContext(), filter), 1);
            } else {
                Log.d("ContactFragment", "parentfragment == null");
                startActivityForResult(ContactFilterActivity.newIntent(getContext(), filter), 1);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code leaves the filter and the list as they are.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            filter = data.getParcelableExtra("nl.sollerex.jepp.key.FILTER");
            // restartLoader discards the old loader and calls onCreateLoader again, so the new
            // filter's selection takes effect; initLoader would reuse the existing one.
            getLoaderManager().restartLoader(0, getArguments(), this);
            DebugLog.log("contactfilter: " + filter.getSelection());
        }
    }

    /**
     * Implemented by the host activity and receives a contact id together with a view.
     */
    public interface OnContactSelectedListener {
        void onContactClick(long contactId, View view);
    }
}
