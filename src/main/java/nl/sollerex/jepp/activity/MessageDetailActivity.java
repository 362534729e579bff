/*
 * Shows one job, with a header of the job owner's contact data, a tabbed pager and a reply button
 * that closes or cancels the job. The job loader's single row drives everything: onLoadFinished
 * binds the header, derives ownership, status and expiry, builds the pager, starts a second loader
 * for the owner's user row and hands the job cursor to registered DetailListeners. Each server
 * action is requested with an action code through notifyAccount or processAccount, and the token
 * arrives in onToken, which picks the matching Retrofit call. A 403 requests a token again for the
 * same action. Confirmed results are written back through asynchronous provider handlers that
 * notify the job view URI, so loaders refresh.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Joiner;

import io.techery.properratingbar.ProperRatingBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.adapter.recycler.MessageReplyRecyclerAdapter;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.BaseObject;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.content.query.ColumnHelper;
import nl.sollerex.jepp.dialog.MessageReplyDialog;
import nl.sollerex.jepp.fragment.ContactInfoDetailsFragment;
import nl.sollerex.jepp.fragment.ContactPersonalDetailsFragment;
import nl.sollerex.jepp.fragment.MessageDetailFragment;
import nl.sollerex.jepp.fragment.MessageReplyListFragment;
import nl.sollerex.jepp.fragment.PlaceholderFragment;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.model.Reply;
import nl.sollerex.jepp.sync.SyncAdapter;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Activity to display a job.
 * <p/>
 * It will either display the job and all its replies, or a single reply.
 */
public class MessageDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        io.techery.properratingbar.RatingListener, CursorProvider, MessageCursorProvider, MessageReplyRecyclerAdapter.ReplyListener,
        MessageReplyDialog.OnReplyListener {
    /**
     * LOADER_JOB_REPLY can only start after LOADER_JOB has produced a row, because it needs the
     * job's owner id as its argument.
     */
    private static final int LOADER_JOB = 1;
    private static final int LOADER_JOB_REPLY = 2;

    /**
     * Action codes sent to notifyAccount/processAccount and received back in onToken.
     * ACTION_STORE_EVENT also serves as the token for the local update handlers.
     */
    private static final int ACTION_STORE_EVENT = 0;
    private static final int ACTION_POST_REPLY = 1;
    private static final int ACTION_CLOSE_JOB = 2;
    private static final int ACTION_CANCEL_JOB = 3;
    private static final int ACTION_POST_FAVORITE = 4;
    private static final int ACTION_POST_RATING = 5;

    /**
     * The bound views are package-private, not private, because the binder class in this package
     * assigns them directly.
     */
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.logo)
    ImageView mLogo;
    @Bind(R.id.contact_name)
    TextView mContactName;
    @Bind(R.id.company_name)
    TextView mCompanyName;
    @Bind(R.id.rating)
    ProperRatingBar mRating;
    @Bind(R.id.layout_rating)
    View mRatingLayout;
    @Bind(R.id.tabs)
    TabLayout mTabs;
    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.reply_btn)
    Button mReplyBtn;

    /**
     * Also package-private so the state saver in this package can read and write them.
     * selectedUserIds holds the row ids of checked replies and is later sent, comma joined, to the
     * close-job call.
     */
    ArrayList<Long> selectedUserIds;
    Reply reply;

    /**
     * Null until onCreateOptionsMenu runs. Its checked state is what onToken reads to decide
     * between marking and unmarking the favorite.
     */
    private MenuItem favoriteItem;
    private JeppApi api;
    /**
     * favoriteCall also acts as an in-flight flag: it is non-null while a favorite request runs,
     * and every response and failure path sets it back to null.
     */
    private Call<BaseObject> favoriteCall;
    private Call<BaseObject> ratingCall;
    /**
     * jobCursor holds the job row from LOADER_JOB, and replyCursor holds the owner's user row from
     * LOADER_JOB_REPLY. Both are nulled in onLoaderReset.
     */
    private Cursor jobCursor;
    private Cursor replyCursor;
    private Account account;
    /**
     * isOwner, jobStatus and isExpired keep their defaults (false, null, false) until the job row
     * loads. They decide what updateReplyButton shows.
     */
    private boolean isOwner;
    private String jobStatus;
    private boolean isExpired;

    /**
     * DetailListeners receive the job cursor and CursorListeners the reply-loader cursor. Each
     * list is notified only when its cursor has a first row.
     */
    private ArrayList<DetailListener> cursorConsumers = new ArrayList<>();
    private ArrayList<CursorProvider.CursorListener> cursorListeners = new ArrayList<>();

    /**
     * Build a job intent.
     *
     * @param context Context required for intent.
     * @param uri     The URI to load in the view.
     * @return The intent for this job.
     */
    public static Intent createIntent(final Context context, final Uri uri) {
        // The URI's last path segment must be the job id: the job loader appends it to its URI and
        // onToken parses it with ContentUris.parseId for every job API call.
        return new Intent(Intent.ACTION_VIEW, uri, context,
                MessageDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // Binding must come before the toolbar, rating bar and reply button are used below.
        ButterKnife.bind(this);
        api = JeppApiProvider.getApi();

        // setup Toolbar
        setSupportActionBar(mToolbar);
        // setSupportActionBar was just called with the bound toolbar, so an action bar exists
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_message);

        // setup view
        mRating.setListener(this);
        // store the event
        account = AccountHelper.getAccount(this);
        // Records that the job was viewed each time the activity is created. The server's answer
        // is written into the local reply table in onToken.
        notifyAccount(account, ACTION_STORE_EVENT);

        // Create selectedUsers
        if (selectedUserIds == null) {
            // Only created when the state saver has not already restored a list.
            selectedUserIds = new ArrayList<>();
        }

        // No job data is loaded yet, so isOwner is false and jobStatus null. The button is
        // therefore hidden and falls through to the cancel label. onLoadFinished calls this again
        // with real values.
        updateReplyButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracking event
        Tracker t = app.getTracker();
        // A screen-view hit is sent every time the activity comes to the foreground, not only on
        // creation.
        t.setScreenName("Bericht Detail");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Update a job as last seen.
     */
    private void saveLastSeen() {
        final ContentValues values = new ContentValues();
        // The time is stored in whole seconds, the same unit onLoadFinished uses when it compares
        // start_date with the current time.
        values.put("date_last_seen", System.currentTimeMillis() / 1000);

        // The update targets the activity's own data URI, and the handler notifies vJobUri once it
        // completes.
        final AsyncQueryHandler handler = new NotifyingUpdateHandler(getContentResolver());
        handler.startUpdate(ACTION_STORE_EVENT, null, getIntent().getData(), values, null, null);
    }

    @Override
    public void registerListener(DetailListener listener) {
        // A listener added after the job has loaded is not called back immediately. It can read
        // the current cursor through getMessageCursor.
        cursorConsumers.add(listener);
    }

    @Override
    public void unregisterListener(DetailListener listener) {
        cursorConsumers.remove(listener);
    }

    @Override
    public void onReply(Reply reply) {
        // Kept in a field because onToken reads it only after the account round trip. It is
        // replaced by the server's copy on success.
        this.reply = reply;
        // The reply is posted only after a token is delivered back to onToken with
        // ACTION_POST_REPLY.
        notifyAccount(account, ACTION_POST_REPLY);
    }

    @Override
    public Cursor getMessageCursor() {
        return jobCursor;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact, menu);
        favoriteItem = menu.findItem(R.id.menu_favorite);

        // The menu may be created before or after the job loads. This covers a cursor that already
        // exists, and bindContactInfo covers the other order because setFavorite ignores a null
        // favoriteItem.
        if (jobCursor != null) {
            final String columnName = ColumnHelper.prefixedName("user", "is_favorite");
            final int favorite = jobCursor.getInt(jobCursor.getColumnIndex(columnName));
            setFavorite(favorite == 1);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // The checkbox is flipped first because onToken reads favoriteItem.isChecked()
            // to choose between mark and unmark. A non-null favoriteCall means a request is still
            // running, and the tap is ignored.
            if (favoriteCall == null) {
                // This is an optimistic toggle: each failure path in onToken sets it back.
                setFavorite(!item.isChecked());
                processAccount(account, ACTION_POST_FAVORITE);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void registerListener(CursorProvider.CursorListener listener) {
        cursorListeners.add(listener);
    }

    @Override
    public void unregisterListener(CursorProvider.CursorListener listener) {
        cursorListeners.remove(listener);
    }

    @Override
    public Cursor getCursor() {
        // Returns the owner's user row, not a list of replies. It is null before LOADER_JOB_REPLY
        // delivers or after a reset.
        return replyCursor;
    }

    /**
     * Perform the API call belonging to the given action, using the given token.
     */
    @Override
    public void onToken(final String token, final int action) {
        // Every branch starts one asynchronous call. A 403 sends the same action back through
        // notifyAccount to get a new token. Other failures restore local UI state where there is
        // some and show a toast.
        if (action == ACTION_POST_FAVORITE) {
            // The tap already flipped the item, so a checked item means the user asked to mark the
            // favorite.
            if (favoriteItem.isChecked()) {
                favoriteCall = api.markFavorite(getUserId(), AppUtils.tokenHeader(token));
                favoriteCall.enqueue(new retrofit.Callback<BaseObject>() {
                    @Override
                    public void onResponse(final Response<BaseObject> response, final Retrofit retrofit) {
                        if (response.isSuccess()) {
                            // Only favorites can be rated, so the rating bar appears once the
                            // server accepts the mark.
                            setRatingVisible(true);

                            final ContentValues values = new ContentValues();
                            values.put("is_favorite", true);

                            // The local user row changes only after the server confirms, so the
                            // provider does not hold an unconfirmed favorite from this path.
                            final Uri uri = ContentUris.withAppendedId(JeppContentProvider.userUri, getUserId());
                            getContentResolver().update(uri, values, null, null);
                        } else if (response.code() == 403) {
                            notifyAccount(account, action);
                        } else {
                            // Undo the optimistic check and hide the rating bar again.
                            setFavorite(false);
                            setRatingVisible(false);

                            Toast.makeText(MessageDetailActivity.this, R.string.contact_favorite_failed,
                                    Toast.LENGTH_LONG).show();
                        }
                        // Cleared after every response outcome, including a 403, so the menu item
                        // accepts taps again.
                        favoriteCall = null;
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        favoriteCall = null;
                        // On a network failure the checkbox is reverted and the toast explains
                        // why.
                        setFavorite(false);

                        Toast.makeText(MessageDetailActivity.this, R.string.contact_favorite_failed,
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Mirrors the mark branch with opposite values: success hides the rating bar and
                // stores false, and failure re-checks the item.
                favoriteCall = api.unmarkFavorite(getUserId(), AppUtils.tokenHeader(token));
                favoriteCall.enqueue(new retrofit.Callback<BaseObject>() {
                    @Override
                    public void onResponse(final Response<BaseObject> response, final Retrofit retrofit) {
                        if (response.isSuccess()) {
                            setRatingVisible(false);

                            final ContentValues values = new ContentValues();
                            values.put("is_favorite", false);

                            final Uri uri = ContentUris.withAppendedId(JeppContentProvider.userUri, getUserId());
                            getContentResolver().update(uri, values, null, null);
                        } else if (response.code() == 403) {
                            notifyAccount(account, action);
                        } else {
                            setFavorite(true);
                            setRatingVisible(true);

                            Toast.makeText(MessageDetailActivity.this, R.string.contact_unfavorite_failed,
                                    Toast.LENGTH_LONG).show();
                        }
                        favoriteCall = null;
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        favoriteCall = null;
                        setFavorite(true);

                        Toast.makeText(MessageDetailActivity.this, R.string.contact_unfavorite_failed,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (action == ACTION_POST_RATING) {
            // Sends the bar's value at the moment the token arrives. If the user picked again in
            // between, the newer value is sent.
            ratingCall = api.postRating(AppUtils.tokenHeader(token), getUserId(), mRating.getRating());
            ratingCall.enqueue(new retrofit.Callback<BaseObject>() {
                @Override
                public void onResponse(final Response<BaseObject> response, final Retrofit retrofit) {
                    if (response.isSuccess()) {
                        Toast.makeText(MessageDetailActivity.this, R.string.contact_rating_stored, Toast.LENGTH_SHORT)
                                .show();

                        final ContentValues values = new ContentValues();
                        // The same rating goes into the local user row so a reload shows the
                        // stored value.
                        values.put("rating", mRating.getRating());
                        final Uri uri = ContentUris.withAppendedId(JeppContentProvider.userUri, getUserId());
                        getContentResolver().update(uri, values, null, null);
                    } else if (response.code() == 403) {
                        notifyAccount(account, action);
                    } else {
                        Toast.makeText(MessageDetailActivity.this, R.string.contact_rating_failed, Toast.LENGTH_LONG)
                                .show();
                    }
                    ratingCall = null;
                }

                @Override
                public void onFailure(final Throwable t) {
                    ratingCall = null;
                    Toast.makeText(MessageDetailActivity.this, R.string.contact_rating_failed, Toast.LENGTH_LONG)
                            .show();
                }
            });
        } else if (action == ACTION_STORE_EVENT) {
            // Reports that this job was viewed. The server answers with a Reply row, which is
            // upserted locally by its id.
            api.postJobViewed(AppUtils.tokenHeader(token), ContentUris.parseId(getIntent().getData()))
                    .enqueue(new retrofit.Callback<BaseObject<Reply>>() {
                        @Override
                        public void onResponse(final Response<BaseObject<Reply>> response, final Retrofit retrofit) {
                            if (response.isSuccess()) {
                                final Reply r = response.body().result;
                                final ContentValues values = r.getValues();

                                // update a potential temporary reply, otherwise insert the actual reply
                                final UpdateAndInsertHandler handler = new UpdateAndInsertHandler(getContentResolver(),
                                        values);
                                // Only this viewed-event update carries updateBadger=yes to the
                                // provider. The posted-reply update below does not.
                                final Uri uri = ContentUris.withAppendedId(JeppContentProvider.jobReplyUri, r.id)
                                        .buildUpon().appendQueryParameter("updateBadger", "yes")
                                        .build();
                                handler.startUpdate(ACTION_STORE_EVENT, null, uri, values, null, null);
                            } else if (response.code() == 403) {
                                notifyAccount(account, action);
                            }
                        }

                        // Network failures are dropped here. The next onCreate sends the view
                        // event again.
                        @Override
                        public void onFailure(final Throwable t) {

                        }
                    });
        } else if (action == ACTION_POST_REPLY) {
            // reply must already have been set by onReply, because it is read only now, after the
            // token round trip.
            api.postReply(AppUtils.tokenHeader(token), ContentUris.parseId(getIntent().getData()), reply)
                    .enqueue(new retrofit.Callback<BaseObject<Reply>>() {
                        @Override
                        public void onResponse(final Response<BaseObject<Reply>> response, final Retrofit retrofit) {
                            if (response.isSuccess()) {
                                reply = response.body().result;
                                final ContentValues values = reply.getValues();
                                // update a potential temporary reply, otherwise insert the actual reply
                                final UpdateAndInsertHandler handler = new UpdateAndInsertHandler(getContentResolver(),
                                        values);
                                // The server's reply id selects the row to overwrite. Without a
                                // matching row, UpdateAndInsertHandler inserts one.
                                final Uri uri = ContentUris.withAppendedId(JeppContentProvider.jobReplyUri, reply.id);
                                handler.startUpdate(ACTION_STORE_EVENT, null, uri, values, null, null);

                                Toast.makeText(MessageDetailActivity.this, R.string.reply_success, Toast.LENGTH_SHORT)
                                        .show();
                            } else if (response.code() == 403) {
                                notifyAccount(account, action);
                            } else {
                                Toast.makeText(MessageDetailActivity.this, R.string.reply_post_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(final Throwable t) {
                            Toast.makeText(MessageDetailActivity.this, R.string.reply_post_failed_internet,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } else if (action == ACTION_CLOSE_JOB) {
            // Selected row ids are sent as one comma-separated string, e.g. the list [12, 40]
            // becomes "12,40".
            api.closeJob(AppUtils.tokenHeader(token), ContentUris.parseId(getIntent().getData()),
                    Joiner.on(",").join(selectedUserIds))
                    .enqueue(new retrofit.Callback<BaseObject<Job>>() {
                        @Override
                        public void onResponse(final Response<BaseObject<Job>> response, final Retrofit retrofit) {
                            if (response.isSuccess()) {
                                // An HTTP success can still carry success=false in the body. In
                                // that case no local update is made and no success toast is shown.
                                if (response.body().success) {
                                    Toast.makeText(MessageDetailActivity.this, R.string.reply_success, Toast.LENGTH_SHORT)
                                            .show();
                                    final Job job = response.body().result;
                                    final ContentValues values = job.getValues();

                                    // update the job and notify the resolver
                                    final NotifyingUpdateHandler handler = new NotifyingUpdateHandler(getContentResolver());
                                    final Uri uri = ContentUris.withAppendedId(JeppContentProvider.jobUri, job.id);
                                    // Passing a cookie of 0 has no effect, because
                                    // NotifyingUpdateHandler ignores the cookie.
                                    handler.startUpdate(ACTION_STORE_EVENT, 0, uri, values, null, null);
                                }
                                // Requested whether or not the body reported success, so local
                                // reply states catch up with the server either way.
                                SyncAdapter.requestRepliesSync(account);
                            } else if (response.code() == 403) {
                                notifyAccount(account, action);
                            } else {
                                Toast.makeText(MessageDetailActivity.this, R.string.reply_post_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(final Throwable t) {
                            Toast.makeText(MessageDetailActivity.this, R.string.reply_post_failed_internet,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } else if (action == ACTION_CANCEL_JOB) {
            // Same flow as closing, but no user ids are sent.
            api.cancelJob(AppUtils.tokenHeader(token), ContentUris.parseId(getIntent().getData()))
                    .enqueue(new retrofit.Callback<BaseObject<Job>>() {
                        @Override
                        public void onResponse(final Response<BaseObject<Job>> response, final Retrofit retrofit) {
                            if (response.isSuccess()) {
                                if (response.body().success) {
                                    Toast.makeText(MessageDetailActivity.this, R.string.reply_success, Toast.LENGTH_SHORT)
                                            .show();
                                    final Job job = response.body().result;
                                    final ContentValues values = job.getValues();

                                    // update the job and notify the resolver
                                    final NotifyingUpdateHandler handler = new NotifyingUpdateHandler(getContentResolver());
                                    final Uri uri = ContentUris.withAppendedId(JeppContentProvider.jobUri, job.id);
                                    handler.startUpdate(ACTION_STORE_EVENT, 0, uri, values, null, null);
                                }
                                SyncAdapter.requestRepliesSync(account);
                            } else if (response.code() == 403) {
                                notifyAccount(account, action);
                            } else {
                                Toast.makeText(MessageDetailActivity.this, R.string.reply_post_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(final Throwable t) {
                            Toast.makeText(MessageDetailActivity.this, R.string.reply_post_failed_internet,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Get the user id from the loaded job.
     *
     * @return The user id, or 0 when no job is loaded.
     */
    public long getUserId() {
        // Reads from the cursor's current row, which onLoadFinished has moved to the first row.
        // Returns 0 when no job is loaded.
        return jobCursor != null ? jobCursor.getLong(jobCursor.getColumnIndex(
                ColumnHelper.prefixedName("user", "_id"))) : 0;
    }

    /**
     * Show rating bar view.
     *
     * @param ratingVisible Whether or not to show the rating bar;
     */
    public void setRatingVisible(final boolean ratingVisible) {
        // GONE rather than INVISIBLE, so the header takes no space for the hidden bar.
        mRatingLayout.setVisibility(ratingVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The view was closed, finish this activity.
     */
    public void close() {
        finish();
    }

    @Override
    public void onError() {
        // Any error reported through this callback ends the screen.
        close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initLoader reuses an existing loader, so returning to the activity does not start a
        // second job query.
        getSupportLoaderManager().initLoader(LOADER_JOB, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records the last-seen time as the screen is torn down. The update runs asynchronously
        // after this method returns.
        saveLastSeen();
    }

    @Override
    public void onReplyCheckChanged(View itemView, long id, long rowId, boolean isSelected) {
        // rowId is a long that is autoboxed to Long, so remove(Object) is called and removes by
        // value, not by index.
        if (isSelected) selectedUserIds.add(rowId);
        else selectedUserIds.remove(rowId);
        // For an open job, this switches the label between cancel (nothing selected) and assign
        // (one or more selected).
        updateReplyButton();
    }

    @Override
    public void onReplyClick(View itemView, long replyId) {
        // The given id is appended to the user URI, so the contact screen opens the user row with
        // that id.
        startActivity(ContactDetailActivity.createViewIntent(this, ContentUris.withAppendedId(JeppContentProvider.userUri, replyId)));
    }

    @OnClick(R.id.reply_btn)
    public void onReplyClicked(View view) {
        // Only a pending job whose start date has not passed reacts. With nothing selected the tap
        // offers to cancel the job; otherwise it offers to close it for the selected users.
        if ("pending".equals(jobStatus) && !isExpired) {
            if (selectedUserIds.size() == 0) onJobCancelClicked(view);
            else confirmJobClose(view, selectedUserIds);
        }
    }

    public void confirmJobClose(View view, final ArrayList<Long> users) {
        // When called from onReplyClicked, the list passed in is this same field.
        selectedUserIds = users;
        new android.support.v7.app.AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_job_close_title))
            .setMessage(getString(R.string.dialog_job_close_text))
            .setPositiveButton(getString(R.string.job_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Nothing is sent unless the user confirms. selectedUserIds is read later,
                    // when onToken runs the close call.
                    processAccount(account, ACTION_CLOSE_JOB);
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    public void onJobCancelClicked(View view) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_job_cancel_title))
            .setMessage(getString(R.string.dialog_job_cancel_text))
            .setPositiveButton(getString(R.string.job_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling sends no user ids; the server call only needs the job id from the
                    // intent URI.
                    processAccount(account, ACTION_CANCEL_JOB);
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    @Override
    public void onRatePicked(final ProperRatingBar properRatingBar) {
        // Each pick requests a token, and onToken then posts the bar's current value.
        processAccount(account, ACTION_POST_RATING);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Loader<Cursor> loader = null;

        // The job URI is vJobUri plus the job id segment, with the logged-in user's id as a query
        // parameter. For example, job 42 and user 7 give vJobUri/42?userId=7.
        if (id == LOADER_JOB) {
            final AccountManager accountManager = AccountManager.get(this);

            final Uri uri = JeppContentProvider.vJobUri.buildUpon()
                    .appendPath(getIntent().getData().getLastPathSegment())
                    .appendQueryParameter("userId", accountManager.getUserData(account, "nl.sollerex.jepp.key.USER_ID"))
                    .build();
            loader = new CursorLoader(this, uri, null, null, null, null);
        } else if (id == LOADER_JOB_REPLY) {
            // args is never null here, because onLoadFinished always passes the owner bundle when
            // it starts this loader.
            final long owner = args.getLong("owner");
            final Uri uri = ContentUris.withAppendedId(JeppContentProvider.userUri, owner);
            // The user row of the job's owner is loaded. It becomes replyCursor, which the pager's
            // fragments receive.
            loader = new CursorLoader(this, uri, null, null, null, null);
        }

        // Any other loader id gets null.
        return loader;
    }

    /**
     * Fill the contact information header.
     */
    public void bindContactInfo() {
        // Needs exactly one row, with the cursor already on it; onLoadFinished moved it there
        // before calling.
        if (jobCursor != null && jobCursor.getCount() == 1) {
            // String.format prints a null first or last name as the text "null".
            mContactName.setText(String.format("%s %s", jobCursor.getString(jobCursor.getColumnIndex(
                    ColumnHelper.prefixedName("user", "first_name"))), jobCursor.getString(jobCursor.getColumnIndex(
                    ColumnHelper.prefixedName("user", "last_name")))));
            mCompanyName.setText(jobCursor.getString(jobCursor.getColumnIndex(
                    ColumnHelper.prefixedName("user", "company_name"))));

            String logo = AppUtils.apiUrl(jobCursor.getString(jobCursor.getColumnIndex(
                    ColumnHelper.prefixedName("user", "logo"))));
            // The logo is loaded asynchronously with a corner radius of 4 and a margin of 0 from
            // the rounded-corners transformation.
            Glide.with(this)
                    .load(logo)
                    .bitmapTransform(new RoundedCornersTransformation(this, 4, 0))
                    .into(mLogo);

            // The same favorite flag sets both the menu checkbox and whether the rating bar shows,
            // because only favorites can be rated.
            setFavorite(jobCursor.getInt(jobCursor.getColumnIndex(ColumnHelper.prefixedName("user", "is_favorite"))) == 1);
            setRatingVisible(
                    jobCursor.getInt(jobCursor.getColumnIndex(ColumnHelper.prefixedName("user", "is_favorite"))) == 1);
            mRating.setRating(jobCursor.getInt(jobCursor.getColumnIndex(ColumnHelper.prefixedName("user", "rating"))));
        }
    }

    /**
     * Set the favorite item state and icon based on the favorite parameter.
     *
     * @param favorite Whether or not the user is a favorite.
     */
    public void setFavorite(final boolean favorite) {
        // Does nothing until the menu exists; onCreateOptionsMenu then applies the state from the
        // cursor.
        if (favoriteItem != null) {
            favoriteItem.setChecked(favorite);
            // The icon follows the item's checked state as read back after setting it.
            if (favoriteItem.isChecked()) {
                favoriteItem.setIcon(R.drawable.ic_bookmark_checked);
            } else {
                favoriteItem.setIcon(R.drawable.ic_bookmark_normal);
            }
        }
    }

    /**
     * Set the state of the reply button
     */
    private void updateReplyButton() {
        // Visibility is set from ownership first. Only the closed branch overrides it to visible,
        // so guests can see closed-job outcomes.
        mReplyBtn.setVisibility((isOwner) ? View.VISIBLE : View.GONE);
        // The branches are checked in order: expired pending, closed, canceled, then open with no
        // selection or with a selection. For example, a pending job whose start date has passed
        // shows the expired label even if users are selected.
        if ("pending".equals(jobStatus) && isExpired) {
            mReplyBtn.setText(R.string.message_expired);
            mReplyBtn.setBackgroundResource(R.color.disabledButton);
            mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_no, 0, 0, 0);
            AppUtils.tintCompoundDrawable(mReplyBtn, Color.WHITE, 0);
        } else if ("closed".equals(jobStatus)) {
            // jobStatus is only set in onLoadFinished, so when it is "closed" jobCursor is loaded
            // and on its row.
            String jobReply = jobCursor.getString(jobCursor.getColumnIndex
                    (ColumnHelper.prefixedName("job_reply", "job_reply")));
            mReplyBtn.setBackgroundResource(R.color.disabledButton);
            // For a guest, the job_reply column says whether this user's reply was accepted or
            // declined. Owners always get the generic closed label.
            if (!isOwner && "accepted".equals(jobReply)) {
                mReplyBtn.setText(R.string.message_assigned);
                mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_yes, 0, 0, 0);
            } else if (!isOwner && "declined".equals(jobReply)) {
                mReplyBtn.setText(R.string.message_not_assigned);
                mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_no, 0, 0, 0);
            } else {
                mReplyBtn.setText(R.string.message_closed);
                mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_yes, 0, 0, 0);
            }
            AppUtils.tintCompoundDrawable(mReplyBtn, Color.WHITE, 0);
            mReplyBtn.setVisibility(View.VISIBLE);
        } else if ("canceled".equals(jobStatus)) {
            mReplyBtn.setText(R.string.message_cancelled);
            mReplyBtn.setBackgroundResource(R.color.disabledButton);
            mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_no, 0, 0, 0);
            AppUtils.tintCompoundDrawable(mReplyBtn, Color.WHITE, 0);
        } else if (selectedUserIds.size() == 0) {
            // Reached for a pending job that has not started, and for any status value not named
            // above.
            mReplyBtn.setText(R.string.cancel_message);
            mReplyBtn.setBackgroundResource(R.color.disabledButton);
            mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_no, 0, 0, 0);
            AppUtils.tintCompoundDrawable(mReplyBtn, Color.WHITE, 0);
        } else {
            // Only this state uses the accented background, marking the one actionable close.
            mReplyBtn.setText(R.string.assign_message);
            mReplyBtn.setBackgroundResource(R.drawable.btn_accented);
            mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_yes, 0, 0, 0);
            AppUtils.tintCompoundDrawable(mReplyBtn, Color.WHITE, 0);
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        if (loader.getId() == LOADER_JOB) {
            jobCursor = data;
            // An empty job cursor leaves the header, pager and reply button unchanged and notifies
            // nobody.
            if (jobCursor.moveToFirst()) {
                bindContactInfo();

                // set up the reply loader
                final Bundle bundle = new Bundle();
                // The owner id serves two purposes: it is the user row the reply loader opens, and
                // it is compared as text with the logged-in user's id to set isOwner. For example,
                // owner 7 must equal "7".
                final long owner = data.getLong(data.getColumnIndex(
                        ColumnHelper.prefixedName("job", "owner")));
                bundle.putLong("owner", owner);

                // check whether this job was created by the logged in user
                // this determines whether the owner or a guest can view this message
                isOwner = String.valueOf(owner).equals(AccountHelper.getUserId(MessageDetailActivity.this));

                // instantiate the viewpager, with a different number of pages based on ownership
                mPager.setAdapter(new MessageDetailPagerAdapter(getSupportFragmentManager(), isOwner));
                // The tabs mirror the adapter just set, so there are two tabs for owners and three
                // for guests.
                mTabs.setupWithViewPager(mPager);

                jobStatus = jobCursor.getString(jobCursor.getColumnIndex
                        (ColumnHelper.prefixedName("job", "status")));
                // start_date is in seconds, and a start before now marks the job expired. For
                // example, a start of 1000 with now at 1500 gives isExpired true.
                isExpired = jobCursor.getLong(jobCursor.getColumnIndex
                        (ColumnHelper.prefixedName("job", "start_date"))) < (System.currentTimeMillis() / 1000);
                // Refreshes the button with the fresh status. The reply loader is started next,
                // and initLoader keeps an existing loader, so on later job loads the new owner
                // bundle is ignored.
                updateReplyButton();

                // start the loader for fetching the replies
                getSupportLoaderManager().initLoader(LOADER_JOB_REPLY, bundle, this);

                // notify fragments
                for (DetailListener listener : cursorConsumers) {
                    // Listeners receive the cursor already on its first row.
                    listener.onCursorReady(jobCursor);
                }
            }
        } else if (loader.getId() == LOADER_JOB_REPLY) {
            replyCursor = data;
            // An empty user cursor is still stored, but listeners are not told about it.
            if (replyCursor.moveToFirst()) {
                // notify fragments
                for (CursorProvider.CursorListener listener : cursorListeners) {
                    listener.onCursorLoaded(replyCursor);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        if (loader.getId() == LOADER_JOB) {
            // The reference is dropped before the loader closes its cursor, so later reads find
            // null instead of a closed cursor.
            jobCursor = null;
        } else if (loader.getId() == LOADER_JOB_REPLY) {
            replyCursor = null;
        }
    }

    /**
     * Detail fragment pager adapter.
     */
    class MessageDetailPagerAdapter extends FragmentPagerAdapter {

        /**
         * A boolean defining if a pager item should display replies, or a message detail.
         * <p/>
         * Replies: first item = reply list, second item = details
         * <p/>
         * Message: first item = details, second item = contact data, third item = contact info
         */
        boolean hasReplies;

        /**
         * hasReplies receives the isOwner flag from onLoadFinished, so owners get the reply list.
         */
        public MessageDetailPagerAdapter(final FragmentManager fm, final boolean hasReplies) {
            super(fm);
            this.hasReplies = hasReplies;
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment fragment;
            // Page meanings depend on hasReplies, and getPageTitle must use the same order.
            if (position == 0) {
                // The replies URI is vJobRepliesUri plus the same job id segment as the intent
                // URI.
                final Uri uri = JeppContentProvider.vJobRepliesUri.buildUpon()
                        .appendPath(getIntent().getData().getLastPathSegment())
                        .build();
                // The reply list starts from the activity's selectedUserIds list, so restored
                // selections can be shown.
                fragment = hasReplies ? MessageReplyListFragment.newInstance(uri, selectedUserIds) : new MessageDetailFragment();
            } else if (position == 1) {
                fragment = hasReplies ? new MessageDetailFragment() : new ContactPersonalDetailsFragment();
            } else if (position == 2) {
                fragment = new ContactInfoDetailsFragment();
            } else {
                fragment = PlaceholderFragment.newInstance(getPageTitle(position).toString());
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // getCount bounds the positions the pager requests: 0 to 1 for owners and 0 to 2 for
            // guests.
            return hasReplies ? 2 : 3;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Positions past the named pages are titled with their number, e.g. position 3 gives
            // "3".
            return position == 0 ? hasReplies ? getString(R.string.message_title_replies) : getString(R.string.message_title_details) :
                    position == 1 ? hasReplies ? getString(R.string.message_title_details) : getString(R.string.message_title_contact) :
                            position == 2 ? getString(R.string.message_title_info) : "" + position;
        }
    }

    /**
     * Notifying Asynchronous Update/Insert handler. This handler updates a single (job-) reply entry and inserts it
     * when no entry was updated, notifying the resolver afterwards.
     */
    static class UpdateAndInsertHandler extends AsyncQueryHandler {
        /**
         * Held weakly so a queued query does not keep the resolver reachable. It is cleared after
         * the single notification.
         */
        WeakReference<ContentResolver> resolverRef;
        /**
         * The same values serve the update and, if needed, the insert.
         */
        ContentValues values;

        /**
         * Default Constructor. Stores a reference to the content resolver.
         * @param cr The content resolver, required for the notifyChange call.
         */
        public UpdateAndInsertHandler(final ContentResolver cr, final ContentValues values) {
            super(cr);
            this.resolverRef = new WeakReference<>(cr);
            this.values = values;
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // if no record was updated, no temporary record exists
            if (result == 0) {
                // The same token and cookie are passed on. The insert goes to the plain reply
                // table URI, not the id URI the update used.
                startInsert(token, cookie, JeppContentProvider.jobReplyUri, values);
            } else {
                // One or more rows were updated, so no insert is needed and listeners are told
                // right away.
                notifyResolverChanged();
            }
        }

        /**
         * Notify the resolver that the database changed, and clear the reference.
         */
        private void notifyResolverChanged() {
            final ContentResolver resolver = resolverRef.get();
            if (resolver != null) {
                // notifyChange on vJobUri makes loaders watching job views requery. The false
                // argument asks for no network sync.
                resolver.notifyChange(JeppContentProvider.vJobUri, null, false);
            }
            // Clearing means each handler notifies at most once, so a handler serves a single
            // operation.
            resolverRef.clear();
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            // The values are no longer needed once the insert has completed.
            values = null;
            notifyResolverChanged();
        }
    }

    /**
     * Notifying Asynchronous Update handler. This handler updates an entry and notifies the resolver afterwards.
     */
    static class NotifyingUpdateHandler extends AsyncQueryHandler {
        WeakReference<ContentResolver> resolverRef;

        /**
         * Default Constructor. Stores a reference to the content resolver.
         * @param cr The content resolver, required for the notifyChange call.
         */
        public NotifyingUpdateHandler(final ContentResolver cr) {
            super(cr);
            this.resolverRef = new WeakReference<>(cr);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // Notifies even when zero rows were updated. The weak reference follows the same
            // single-use rule as UpdateAndInsertHandler.
            final ContentResolver resolver = resolverRef.get();
            if (resolver != null) {
                resolver.notifyChange(JeppContentProvider.vJobUri, null, false);
            }
            resolverRef.clear();
        }
    }

    /**
     * Implemented by fragments that need the job row. They register through registerListener and
     * are called from onLoadFinished each time the job loader delivers a non-empty cursor.
     */
    public interface DetailListener {
        void onCursorReady(final Cursor data);
    }
}
