/*
 * Runs the app's main screen: a navigation drawer that swaps the fragment in the content area, and
 * a header that shows the signed-in user. On each resume, loadAccount either starts the system
 * add-account flow, finishing the screen if that flow fails, or reads the stored user id and calls
 * showUser. showUser shows the cached user, or loads one from the account and also requests a
 * fresh profile; onToken fetches that profile with a token and, on success, stores it and calls
 * showUser again. mCurrentMenuItemId and mWasStarted are kept across recreation through
 * MainActivity$$Icepick.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.BadgeUpdater;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.content.CategorySaveHandler;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.fragment.ContactFragment;
import nl.sollerex.jepp.fragment.ContactPagerFragment;
import nl.sollerex.jepp.fragment.IncomingMessagesPagerFragment;
import nl.sollerex.jepp.fragment.MessageListFragment;
import nl.sollerex.jepp.fragment.NotificationSettingsFragment;
import nl.sollerex.jepp.fragment.OutgoingMessagesPagerFragment;
import nl.sollerex.jepp.fragment.ProfileMainFragment;
import nl.sollerex.jepp.gcm.GcmUtils;
import nl.sollerex.jepp.model.User;
import nl.sollerex.jepp.sync.SyncAdapter;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ContactFragment.OnContactSelectedListener, MessageListFragment.ItemClickListener {

    /**
     * These three fields are bound from the drawer header view in onCreate, not from the activity
     * layout, so they can be used only after that bind.
     */
    @Bind(R.id.imageView)
    ImageView mContactLogo;

    @Bind(R.id.company_name)
    TextView mCompanyNameView;

    @Bind(R.id.contact_name)
    TextView mContactNameView;

    /**
     * Id of the drawer item last chosen; onBackPressed compares it with the incoming-messages
     * item. The state saver reads and writes it directly.
     */
    int mCurrentMenuItemId;

    /**
     * False until showUser first shows a user; while it is false, showUser opens incoming messages
     * and requests a full sync, then sets it.
     */
    boolean mWasStarted;
    private Account account;
    private JeppApi api;
    private NavigationView navigationView;
    private ContentLoadingProgressBar loadingProgress;
    private FloatingActionButton fab;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        BadgeUpdater.updateBadge(this);
        JeppContentProvider.backupDatabase();

        api = JeppApiProvider.getApi();

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Opens the message-compose screen; onNavigationItemSelected makes the button visible only
        // for the two message lists.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MessageCreateActivity.class));
            }
        });

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        loadingProgress = (ContentLoadingProgressBar) findViewById(R.id.loading_progress);

        // Binds the header fields. It must come after setContentView and the drawer lookup, and
        // before any showUser call, because showUser writes into these views.
        ButterKnife.bind(this, navigationView.getHeaderView(0));

        // The drawer's section headers get their titles tinted with the primary color.
        int color = getResources().getColor(R.color.colorPrimary);
        AppUtils.tintTitle(navigationView.getMenu().findItem(R.id.header_messages), color);
        AppUtils.tintTitle(navigationView.getMenu().findItem(R.id.header_contacts), color);
        AppUtils.tintTitle(navigationView.getMenu().findItem(R.id.header_jepp), color);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(
                        this,
                        drawer,
                        toolbar,
                        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows the drawer opening and closing, and syncState sets its toolbar icon
        // to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the account is looked up again each time the screen comes back,
        // for instance after the add-account flow.
        loadAccount();

        // Push registration starts only when checkPlayServices reports true.
        if (GcmUtils.checkPlayServices(this)) {
            GcmUtils.startRegistration(this);
        }
    }

    /**
     * With no app account, starts the system add-account flow for this app's account type, passing
     * this activity so the flow can show its own screens; with an account, shows its user.
     */
    public void loadAccount() {
        account = AccountHelper.getAccount(this);
        if (account == null) {
            AccountManager accountManager = AccountManager.get(this);
            accountManager.addAccount("nl.sollerex.jepp.account",
                    "nl.sollerex.jepp.auth-token.type", null, null, this,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                // getResult throws if the flow was cancelled or failed, and the
                                // screen then closes because it has no account to work with.
                                future.getResult();
                            } catch (OperationCanceledException | IOException
                                    | AuthenticatorException exception) {
                                exception.printStackTrace();
                                finish();
                            }
                        }
                    },
                    null);
        } else {
            AccountManager accountManager = AccountManager.get(this);
            // The user id kept in the account's user data; onToken rewrites it after each
            // successful profile fetch.
            userId = accountManager.getUserData(account, "nl.sollerex.jepp.key.USER_ID");
            showUser();
        }
    }

    /**
     * With no user cached in app, loads the one stored with the account and also requests a fresh
     * profile, so a stored copy is shown at once while the fetch runs.
     */
    private void showUser() {
        User user = app.getUser();
        if (user == null) {
            app.setUser(AccountHelper.loadUser(this));
            user = app.getUser();
            requestProfile();
        }
        if (user != null) {
            // onToken shows this bar while the profile loads; it is hidden once a user is
            // available.
            loadingProgress.hide();

            // The same drawable is used while loading, for a null URL and on a load error.
            Glide.with(this).load(AppUtils.apiUrl(user.logo))
                    .fallback(R.drawable.logo_none)
                    .placeholder(R.drawable.logo_none)
                    .error(R.drawable.logo_none)
                    .into(mContactLogo);
            // First and last name are joined by one space, e.g. "Ann" and "Lee" become "Ann Lee".
            mContactNameView.setText(String.format("%s %s", user.firstName, user.lastName));
            mCompanyNameView.setText(user.companyName);

            // First display only: opening incoming messages already requests an expedited sync,
            // and a full sync is requested on top of it.
            if (!mWasStarted) {
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_incoming_messages));
                SyncAdapter.requestFullSync(account);
                mWasStarted = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending logo load into the header image before the activity is torn down.
        Glide.clear(mContactLogo);
        super.onDestroy();
    }

    private void requestProfile() {
        // Passes 0 as the what code; onToken in this class does not branch on it.
        processAccount(account, 0);
    }

    /**
     * Back first closes an open drawer. Otherwise, any other section returns to incoming messages,
     * and only from incoming messages does back leave the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (mCurrentMenuItemId != R.id.nav_incoming_messages) {
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_incoming_messages));
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Stored before the branches, so even an id with no branch becomes the current item and
        // gets checked.
        mCurrentMenuItemId = id;
        navigationView.setCheckedItem(mCurrentMenuItemId);

        // The fragment currently in the content area; only the profile case uses it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Each section replaces the content fragment. The two message sections show the compose
        // button and request a sync; the others hide the button.
        if (id == R.id.nav_incoming_messages) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, new IncomingMessagesPagerFragment())
                    .commit();
            fab.setVisibility(View.VISIBLE);
            // The sync starts right away, without the usual delay.
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
            settingsBundle.putInt("what", 0);
            ContentResolver.requestSync(AccountHelper.getAccount(getApplicationContext()),
                    "nl.sollerex.jepp", settingsBundle);
        } else if (id == R.id.nav_outgoing_messages) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, new OutgoingMessagesPagerFragment())
                    .commit();
            fab.setVisibility(View.VISIBLE);
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
            settingsBundle.putInt("what", 0);
            ContentResolver.requestSync(AccountHelper.getAccount(getApplicationContext()),
                    "nl.sollerex.jepp", settingsBundle);
        } else if (id == R.id.nav_contacts) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, new ContactPagerFragment())
                    .commit();
            fab.setVisibility(View.GONE);
        } else if (id == R.id.nav_profile) {
            // Profile is replaced only when it is not already showing, so choosing it again keeps
            // the existing profile fragment and its state.
            if (!(fragment instanceof ProfileMainFragment)) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, ProfileMainFragment.newInstance())
                        .commit();
            }
            fab.setVisibility(View.GONE);
        } else if (id == R.id.nav_settings) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, new NotificationSettingsFragment())
                    .commit();
            fab.setVisibility(View.GONE);
        }

        // Whatever item was chosen, the drawer closes and the options menu is rebuilt for the new
        // section; returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        supportInvalidateOptionsMenu();

        return true;
    }

    @Override
    public void onToken(String token, int what) {
        // The token goes into the request header; what is not used here.
        Call<User> profileCall = api.getProfile(AppUtils.tokenHeader(token));
        loadingProgress.show();

        profileCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Response<User> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    User me = response.body();
                    app.setUser(me);
                    // Writes the fetched user into its local row through an async update, at the
                    // user URI with the id appended, e.g. id 42 gives userUri/42.
                    new CategorySaveHandler(getContentResolver(), me)
                            .startUpdate(0, null, ContentUris.withAppendedId(JeppContentProvider.userUri,
                                    me.id), me.getContentValues(), null, null);
                    userId = String.valueOf(me.id);

                    AccountManager am = AccountManager.get(getApplicationContext());
                    // Stores the id as a string in the account, where loadAccount reads it the
                    // next time the screen resumes.
                    am.setUserData(account, "nl.sollerex.jepp.key.USER_ID", userId);
                    // Replaces the user in app with what loadUser returns from the account, then
                    // redraws the header.
                    app.setUser(AccountHelper.loadUser(MainActivity.this));
                    showUser();
                } else {
                    // Login Error
                    if (response.code() == 403) {
                        // On a 403 answer, hands the account to notifyAccount with code 0.
                        notifyAccount(account, 0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On a network failure, hides the bar and shows a no-connection toast; a user
                // already on screen stays there.
                loadingProgress.hide();
                Toast.makeText(MainActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onError() {
        // An error ends the screen.
        finish();
    }

    @Override
    public void onContactClick(long contactId, View view) {
        // Opens contact detail for the user row whose id is appended to the user URI.
        startActivity(ContactDetailActivity.createViewIntent(this,
                ContentUris.withAppendedId(JeppContentProvider.userUri, contactId)));
    }

    @Override
    public void onItemClick(View view, long id) {
        // List ids are job row ids, so the detail URI is the job URI with that id appended.
        startActivity(MessageDetailActivity.createIntent(this,
                ContentUris.withAppendedId(JeppContentProvider.jobUri, id)));
    }
}
