/*
 * Shows one contact, loaded from the content URI in the launching intent, and lets the user
 * favorite and rate it. A CursorLoader reads the row; onLoadFinished fills the header views, sets
 * the favorite icon and the rating bar, and passes the cursor to every registered CursorListener.
 * Favorite taps and rating picks go to processAccount with action 0 or 1. onToken then sends the
 * matching API request, writes an accepted value back to the contact row, and on failure restores
 * the earlier screen state.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.BaseObject;
import nl.sollerex.jepp.fragment.ContactInfoDetailsFragment;
import nl.sollerex.jepp.fragment.ContactPersonalDetailsFragment;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ContactDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, io.techery.properratingbar.RatingListener, CursorProvider {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.company_name)
    TextView mCompanyName;
    @Bind(R.id.contact_name)
    TextView mContactName;
    @Bind(R.id.logo)
    ImageView mLogo;
    @Bind(R.id.tabs)
    TabLayout mTabs;
    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.layout_rating)
    View mRatingLayout;
    @Bind(R.id.rating)
    ProperRatingBar mRating;

    /**
     * Package-private so the state saver can write it; it comes from saved state or, in onStart,
     * is set to the first account of the app's type.
     */
    Account account;
    /**
     * Null until a row has loaded and again after the loader resets; getCursor returns it to
     * listeners.
     */
    private Cursor cursor;
    /**
     * The favorite menu item; it stays null until the menu is created, and setFavoriteState
     * tolerates that.
     */
    private MenuItem favoriteItem;
    private JeppApi api;
    private Call<BaseObject> favoriteCall;
    private Call<BaseObject> ratingCall;
    /**
     * Listeners registered through CursorProvider; each one is told when a contact row arrives.
     */
    private ArrayList<CursorListener> cursorListeners = new ArrayList<>();

    /**
     * The URI becomes the intent data and must end in the numeric contact id, because getContactId
     * parses its last segment.
     */
    public static Intent createViewIntent(Context context, Uri contactUri) {
        return new Intent(Intent.ACTION_VIEW, contactUri, context, ContactDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // Binding needs the inflated layout, so it has to follow setContentView.
        ButterKnife.bind(this);

        api = JeppApiProvider.getApi();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPager.setAdapter(new ContactPagerAdapter(getSupportFragmentManager()));
        // The tabs take their count and titles from the pager adapter, so the adapter must be set
        // before setupWithViewPager.
        mTabs.setupWithViewPager(mPager);

        mRating.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker tracker = app.getTracker();
        tracker.setScreenName("Contact Detail");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loader id 0 reads the intent URI; on a restart the existing loader is reused and its
        // last cursor is delivered again.
        getSupportLoaderManager().initLoader(0, null, this);

        // The account may already have been restored from saved state; otherwise the first account
        // of the type is taken, and with none it stays null.
        if (account == null) {
            Account[] accounts = AccountManager.get(this).getAccountsByType("nl.sollerex.jepp.account");
            if (accounts.length > 0)
                account = accounts[0];
        }
    }

    public long getContactId() {
        // A URI whose last path segment is 42 yields 42.
        return ContentUris.parseId(getIntent().getData());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact, menu);
        favoriteItem = menu.findItem(R.id.menu_favorite);
        // The menu can be created after the load has finished, so the favorite state is applied
        // here from the loaded row as well as in onLoadFinished.
        if (cursor != null) {
            setFavoriteState(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void setFavoriteState(boolean state) {
        // Calls made before the menu exists are dropped; the state is applied later from the
        // cursor.
        if (favoriteItem != null) {
            favoriteItem.setChecked(state);
            favoriteItem.setIcon(favoriteItem.isChecked() ? R.drawable.ic_bookmark_checked : R.drawable.ic_bookmark_normal);
        }
    }

    public void setRatingVisible(boolean visible) {
        mRatingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // The icon toggles at once. The request callbacks revert it on failure. Only one
            // favorite request runs at a time, and favoriteCall is cleared on every callback path;
            // a tap while one runs is ignored.
            if (favoriteCall == null) {
                setFavoriteState(!item.isChecked());
                // Action 0 is the favorite code. onToken reads the checked state after it has been
                // flipped, so an unchecked item tapped once becomes checked and sends a mark
                // request.
                processAccount(account, 0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void registerListener(CursorListener listener) {
        cursorListeners.add(listener);
    }

    @Override
    public void unregisterListener(CursorListener listener) {
        cursorListeners.remove(listener);
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    // action 0 toggles the favorite state, action 1 posts the rating
    @Override
    public void onToken(String token, final int action) {
        if (action == 0) {
            // Checked means the tap asked to add the favorite, because the icon was flipped before
            // the request was made.
            if (favoriteItem.isChecked()) {
                favoriteCall = api.markFavorite(getContactId(), AppUtils.tokenHeader(token));
                favoriteCall.enqueue(new Callback<BaseObject>() {
                    @Override
                    public void onResponse(Response<BaseObject> response, Retrofit retrofit) {
                        if (response.isSuccess()) {
                            setRatingVisible(true);

                            ContentValues values = new ContentValues();
                            values.put("is_favorite", true);
                            // The accepted value is written to the contact row through the intent
                            // URI, so the stored state matches the icon.
                            getContentResolver().update(getIntent().getData(), values, null, null);
                        } else if (response.code() == 403) {
                            // A 403 goes to notifyAccount with the same action, and the icon keeps
                            // its optimistic state on this path.
                            notifyAccount(account, action);
                        } else {
                            // Any other status undoes the optimistic toggle: the icon goes back to
                            // unchecked and the rating row is hidden again.
                            setFavoriteState(false);
                            setRatingVisible(false);

                            Toast.makeText(ContactDetailActivity.this, R.string.contact_favorite_failed, Toast.LENGTH_LONG).show();
                        }

                        favoriteCall = null;
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        favoriteCall = null;
                        setFavoriteState(false);
                        Toast.makeText(ContactDetailActivity.this, R.string.contact_favorite_failed, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                favoriteCall = api.unmarkFavorite(getContactId(), AppUtils.tokenHeader(token));
                favoriteCall.enqueue(new Callback<BaseObject>() {
                    @Override
                    public void onResponse(Response<BaseObject> response, Retrofit retrofit) {
                        if (response.isSuccess()) {
                            // Rating is shown only for favorites, so removing the favorite hides
                            // the rating row.
                            setRatingVisible(false);

                            ContentValues values = new ContentValues();
                            values.put("is_favorite", false);
                            getContentResolver().update(getIntent().getData(), values, null, null);
                        } else if (response.code() == 403) {
                            notifyAccount(account, action);
                        } else {
                            setFavoriteState(true);
                            setRatingVisible(true);

                            Toast.makeText(ContactDetailActivity.this, R.string.contact_unfavorite_failed, Toast.LENGTH_LONG).show();
                        }

                        favoriteCall = null;
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        favoriteCall = null;
                        setFavoriteState(true);
                        Toast.makeText(ContactDetailActivity.this, R.string.contact_unfavorite_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (action == 1) {
            // The value sent is the rating bar's value at the moment the token arrives.
            ratingCall = api.postRating(AppUtils.tokenHeader(token), getContactId(), mRating.getRating());
            ratingCall.enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Response<BaseObject> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        Toast.makeText(ContactDetailActivity.this, R.string.contact_rating_stored, Toast.LENGTH_SHORT).show();
                        // Only an accepted rating is saved to the contact row; after a failure the
                        // bar keeps its value on screen, but that value is not stored.
                        ContentValues values = new ContentValues();
                        values.put("rating", mRating.getRating());
                        getContentResolver().update(getIntent().getData(), values, null, null);
                    } else if (response.code() == 403) {
                        notifyAccount(account, action);
                    } else {
                        Toast.makeText(ContactDetailActivity.this, R.string.contact_rating_failed, Toast.LENGTH_LONG).show();
                    }
                    ratingCall = null;
                }

                @Override
                public void onFailure(Throwable t) {
                    ratingCall = null;
                    Toast.makeText(ContactDetailActivity.this, R.string.contact_rating_failed, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onError() {
        // Without a token no request can be made, so the screen is closed.
        finish();
    }

    @Override
    public void onRatePicked(ProperRatingBar properRatingBar) {
        // Action 1 tells onToken to post the rating.
        processAccount(account, 1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the intent URI with all columns; only the first row is used as the contact.
        return new CursorLoader(this, getIntent().getData(), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Cleared first, so an empty result leaves no cursor for getCursor or a later menu
        // creation; the header views then keep whatever they showed before.
        cursor = null;

        if (data.moveToFirst()) {
            // Joins the first and last name with a space, so Ada and Lee give Ada Lee; a null part
            // is printed as null.
            String name = String.format("%s %s",
                    data.getString(data.getColumnIndex("first_name")),
                    data.getString(data.getColumnIndex("last_name")));

            mContactName.setText(name);
            mToolbar.setTitle(name);

            mCompanyName.setText(data.getString(data.getColumnIndex("company_name")));

            // AppUtils.apiUrl turns the stored logo value into a URL. The placeholder image covers
            // loading, a failed load and a null model, and the corners are rounded with radius 10
            // and no margin.
            Glide.with(this).load(AppUtils.apiUrl(data.getString(data.getColumnIndex("logo"))))
                    .placeholder(R.drawable.logo_none)
                    .error(R.drawable.logo_none)
                    .fallback(R.drawable.logo_none)
                    .bitmapTransform(new RoundedCornersTransformation(this, 10, 0))
                    .into(mLogo);

            // Assigned before the listeners run, so getCursor returns this same cursor during
            // their callbacks.
            cursor = data;

            for (CursorListener listener : cursorListeners)
                listener.onCursorLoaded(cursor);

            // An is_favorite value of 1 both checks the menu item and shows the rating row; any
            // other value unchecks the item and hides the row.
            setFavoriteState(data.getInt(data.getColumnIndex("is_favorite")) == 1);
            setRatingVisible(data.getInt(data.getColumnIndex("is_favorite")) == 1);

            mRating.setRating(data.getInt(data.getColumnIndex("rating")));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close the old cursor, so the reference is dropped.
        cursor = null;
    }

    /**
     * Supplies the tabs: ContactPersonalDetailsFragment at position 0 and
     * ContactInfoDetailsFragment at position 1, with titles taken from string resources.
     */
    class ContactPagerAdapter extends FragmentPagerAdapter {
        public ContactPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem creates a new fragment; FragmentPagerAdapter calls it only when no fragment
            // for that position exists yet.
            if (position == 0) {
                return new ContactPersonalDetailsFragment();
            } else if (position == 1) {
                return new ContactInfoDetailsFragment();
            }

            return new Fragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.contact_title_contact);
            } else if (position == 1) {
                return getString(R.string.contact_title_info);
            } else if (position == 2) {
                return getString(R.string.contact_title_messages);
            }

            return position + "";
        }
    }
}
