/*
 * Shows a list of jobs that a CursorLoader reads from the content provider's job view, newest
 * created first. newInstance stores a base SQL selection and an outgoing flag as arguments.
 * onCreate picks the adapter from that flag, and onCreateLoader joins the base selection with the
 * current MessageFilter's selection. The filter menu opens MessageFilterActivity, whose result
 * replaces the filter and restarts loader 0. Loaded cursors are swapped into the adapter, and item
 * clicks reach the host only when it implements ItemClickListener.
 */
package nl.sollerex.jepp.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nl.sollerex.jepp.BaseApplication;
import nl.sollerex.jepp.BadgeUpdater;
import nl.sollerex.jepp.DebugLog;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.activity.MessageFilterActivity;
import nl.sollerex.jepp.adapter.recycler.MessageRecyclerAdapter;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.content.query.ColumnHelper;
import nl.sollerex.jepp.model.MessageFilter;

/**
 * Lists jobs from the content provider, narrowed by a selection argument and a user filter.
 */
public class MessageListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView recyclerView;
    private MessageRecyclerAdapter adapter;
    private ItemClickListener itemClickListener;

    MessageFilter filter;

    private BaseApplication app;
    private Account account;

    /**
     * The selection is a raw SQL condition that is later ANDed with the filter's own selection.
     */
    public static MessageListFragment newInstance(String selection, boolean outgoing) {
        MessageListFragment fragment = new MessageListFragment();

        Bundle args = new Bundle();
        args.putString("selection", selection);
        args.putBoolean("isOutgoing", outgoing);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that doesn't implement the interface leaves itemClickListener null, and onCreate,
        // which runs after onAttach, hands that value to the adapter.
        if (context instanceof ItemClickListener) {
            itemClickListener = (ItemClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As a page of a parent fragment, the parent owns the action bar title, so BaseFragment is
        // told not to set it before onActivityCreated runs.
        if (getParentFragment() != null) {
            showTitle = false;
        }

        app = (BaseApplication) getActivity().getApplication();

        // A filter restored by super.onCreate is kept.
        if (filter == null) {
            filter = new MessageFilter();
        }
        // Outgoing lists also give the adapter the signed-in user's id.
        if (getArguments().getBoolean("isOutgoing", false)) {
            adapter = new MessageRecyclerAdapter(itemClickListener, AccountHelper.getUserId(getContext()));
        } else {
            adapter = new MessageRecyclerAdapter(itemClickListener);
        }

        setHasOptionsMenu(true);

        account = AccountHelper.getAccount(getContext());
        BadgeUpdater.updateBadge(getActivity());
    }

    public MessageListFragment() {
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_outgoing_messages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        TextView mEmptyView = (TextView) rootView.findViewById(R.id.message_list_empty);
        adapter.setEmptyView(mEmptyView);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.message_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When nested, the parent starts the filter screen, so the result is delivered to the
        // parent. OutgoingMessagesPagerFragment then forwards it to its child pages with request
        // code 0 unchanged.
        if (item.getItemId() == R.id.menu_filter) {
            if (getParentFragment() != null) {
                getParentFragment().startActivityForResult(MessageFilterActivity.createIntent(getContext(), filter), 0);
            } else {
                startActivityForResult(MessageFilterActivity.createIntent(getContext(), filter), 0);
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the filter screen. The returned filter replaces the old one, and
        // restarting the loader rebuilds the query with it.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            filter = data.getParcelableExtra("nl.sollerex.jepp.key.FILTER");
            getLoaderManager().restartLoader(0, null, this);
            DebugLog.log("filter: " + filter.getSelection());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses loader 0 when it already exists, so coming back to the screen keeps
        // the current query instead of starting a new one.
        getLoaderManager().initLoader(0, null, this);

        if (isAdded() && getActivity() != null) {
            Tracker tracker = app.getTracker();

            // The screen name sent to analytics depends on the outgoing flag given to newInstance.
            if (getArguments().getBoolean("isOutgoing", false)) {
                tracker.setScreenName("Uitgaande Berichten");
            } else {
                tracker.setScreenName("Inkomende Berichten");
            }

            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String selection = args == null ? getArguments().getString("selection") : null;

        // For example, base selection S and filter selection F give "S AND F". An empty filter
        // selection leaves S unchanged.
        String filterSelection = filter.getSelection();
        if (!TextUtils.isEmpty(filterSelection)) {
            selection += " AND " + filterSelection;
        }

        DebugLog.log("complete selection: " + selection);

        // The URI carries the account's stored user id as a userId query parameter. The projection
        // depends on the app user's latitude and longitude, and the rows are sorted by job
        // created_at descending.
        return new CursorLoader(getContext(), JeppContentProvider.vJobUri.buildUpon().appendQueryParameter("userId",
                AccountManager.get(getContext()).getUserData(account, "nl.sollerex.jepp.key.USER_ID")).build(),
                filter.getProjection(app.getUser().latitude, app.getUser().longitude),
                selection, null, ColumnHelper.prefixedName("job", "created_at") + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each finished load replaces the adapter's cursor. onLoaderReset swaps in null so the
        // adapter stops using a cursor the loader is about to release.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * The host activity implements this to receive clicks; the adapter gets the listener when it
     * is constructed in onCreate.
     */
    public interface ItemClickListener {
        void onItemClick(View view, long pos);
    }
}
