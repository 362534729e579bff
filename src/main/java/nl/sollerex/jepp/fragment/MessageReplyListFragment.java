/*
 * Lists the replies found at the Uri passed to newInstance, newest first, leaving out replies
 * equal to 'no' or 'new'. They are shown in a RecyclerView whose adapter shows an empty message
 * when no rows are left. The selected user ids come from saved state or, failing that, from the
 * arguments. They are given, with the host's ReplyListener, to the adapter built in onCreate.
 * onAttach runs before onCreate, so the listener is known by then. onStart starts loader 0, whose
 * cursors are swapped into that adapter.
 */
package nl.sollerex.jepp.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.adapter.recycler.MessageReplyRecyclerAdapter;
import nl.sollerex.jepp.content.query.ColumnHelper;

public class MessageReplyListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Bind(R.id.recycler)
    RecyclerView mRecycler;
    @Bind(R.id.message_reply_list_empty)
    TextView empty;

    /**
     * Filled from saved state when there is any; otherwise onCreate copies the "ids" argument into
     * it.
     */
    ArrayList<Long> selectedIds;

    private MessageReplyRecyclerAdapter adapter;
    /**
     * Stays null when the host activity does not implement ReplyListener, and the adapter then
     * receives null.
     */
    private MessageReplyRecyclerAdapter.ReplyListener adapterListener;

    /**
     * The Uri and the id list travel in the arguments, which the system keeps when it recreates
     * the fragment.
     */
    public static MessageReplyListFragment newInstance(Uri uri, ArrayList<Long> selectedUserIds) {
        MessageReplyListFragment messageReplyListFragment = new MessageReplyListFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putSerializable("ids", selectedUserIds);
        messageReplyListFragment.setArguments(args);

        return messageReplyListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MessageReplyRecyclerAdapter.ReplyListener) {
            adapterListener = (MessageReplyRecyclerAdapter.ReplyListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Only this field is cleared; the adapter built in onCreate keeps the listener it was
        // given.
        super.onDetach();
        if (adapterListener != null) {
            adapterListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle = false;

        // On a rotation/orientation change the selectedIds varies between the saved instance and the arguments
        // getting received from the activity that starts this fragment. So the state always have
        // priority over the arguments if it exists, else we use the arguments.
        if (selectedIds == null) {
            // The cast is unchecked; the list is whatever newInstance stored under "ids".
            selectedIds = (ArrayList<Long>) getArguments().getSerializable("ids");
        }
        // Built here rather than in onCreateView, so one adapter and its selection serve every
        // view this fragment inflates.
        adapter = new MessageReplyRecyclerAdapter(selectedIds, adapterListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_reply_list, container, false);
        ButterKnife.bind(this, v);

        // Set empty view on adapter to show message when there are no replies
        adapter.setEmptyView(empty);

        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(adapter);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses an existing loader with id 0 and its last result, so a later onStart
        // does not start a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    /**
     * args is ignored; the Uri always comes from the arguments. The sort puts the latest
     * date_created first.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Load all replies, but exclude replies with "no" and "new"
        return new CursorLoader(getContext(), getArguments().getParcelable("uri"), null,
                ColumnHelper.prefixedName("job_reply", "reply") + " != 'no' AND " +
                        ColumnHelper.prefixedName("job_reply", "reply") + " != 'new'", null,
                ColumnHelper.prefixedName("job_reply", "date_created") + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns this cursor, so it is handed over without being closed here.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor before the loader releases the old one, so the list no
        // longer reads from it.
        adapter.swapCursor(null);
    }
}
