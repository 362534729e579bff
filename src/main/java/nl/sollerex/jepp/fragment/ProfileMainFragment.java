/*
 * Shows the profile menu as a NavigationView whose entries open the personal, company and account
 * screens or the feedback screen, or start a logout. A logout shows a cancelable progress dialog
 * and sets loggingOut so further menu taps are ignored. It then asks AccountManager to remove the
 * account, with this fragment as the callback. When removal finishes, run() clears local data,
 * resets the app's user and recreates the activity, then dismisses the dialog and clears the flag.
 */
package nl.sollerex.jepp.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.BadgeUpdater;
import nl.sollerex.jepp.BaseApplication;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.activity.ProfileAccountActivity;
import nl.sollerex.jepp.activity.ProfileBusinessActivity;
import nl.sollerex.jepp.activity.ProfilePersonalActivity;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.gcm.GcmUtils;
import nl.sollerex.jepp.sync.SyncPreferences;

public class ProfileMainFragment extends BaseFragment implements AccountManagerCallback<Boolean>, NavigationView.OnNavigationItemSelectedListener {

    @Bind(R.id.nav_view)
    NavigationView mNavView;

    private ProgressDialog logoutDialog;
    private boolean loggingOut;
    /**
     * Kept when a logout starts, since run() may come after the screen was left (the dialog can be
     * cancelled), when getActivity() is null.
     */
    private BaseApplication app;

    public static ProfileMainFragment newInstance() {
        ProfileMainFragment fragment = new ProfileMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_profile, container, false);
        ButterKnife.bind(this, view);

        mNavView.setNavigationItemSelectedListener(this);
        int color = getResources().getColor(R.color.colorPrimary);
        AppUtils.tintTitle(mNavView.getMenu().findItem(R.id.menu_header_data), color);
        AppUtils.tintTitle(mNavView.getMenu().findItem(R.id.menu_header_feedback), color);
        AppUtils.tintTitle(mNavView.getMenu().findItem(R.id.menu_header_logout), color);

        return view;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // While a logout is running, every selection is ignored but still reported as handled by
        // returning true.
        if (!loggingOut) {
            if (id == R.id.nav_personal) {
                startActivity(ProfilePersonalActivity.newIntent(getContext()));

            } else if (id == R.id.nav_company) {
                startActivity(ProfileBusinessActivity.newIntent(getContext()));

            } else if (id == R.id.nav_account) {
                startActivity(ProfileAccountActivity.newIntent(getContext()));

            } else if (id == R.id.nav_feedback) {
                AppUtils.openSuggestion(getActivity());

            } else if (id == R.id.nav_logout) {
                // The dialog is cancelable, so the user can leave it before run() arrives;
                // loggingOut stays set until run() resets it.
                logoutDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
                logoutDialog.setMessage(getString(R.string.title_logout));
                logoutDialog.setTitle(R.string.title_logout);
                logoutDialog.setCancelable(true);
                logoutDialog.show();

                // The flag must be set before logout(), because with no account run() is called
                // synchronously from there and clears the flag at its end. Setting it afterwards
                // would leave it stuck at true.
                loggingOut = true;

                logout();
            }
        }

        return true;
    }

    private void logout() {
        // getActivity() has to be non-null here; logout() is only called from a menu tap while the
        // view is shown.
        app = (BaseApplication) getActivity().getApplication();
        Account account = AccountHelper.getAccount(getActivity());
        // Without an account nothing is removed, and run() is called at once.
        if (account != null) {
            AccountManager am = (AccountManager) getActivity().getSystemService(Context.ACCOUNT_SERVICE);
            // No Handler is passed, so AccountManager calls run() on the main thread.
            am.removeAccount(account, this, null);
        } else {
            run(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view goes to analytics only while the fragment is attached.
        if (isAdded() && getActivity() != null) {
            BaseApplication application = (BaseApplication) getActivity().getApplication();
            Tracker tracker = application.getTracker();
            tracker.setScreenName("Profiel Menu");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_profile);
    }

    /**
     * Runs once account removal finishes, or with a null future when there was no account. It wipes
     * stored sync times, user and job rows, the app's user and notifications, then recreates the
     * activity for the logged-out state; a screen left meanwhile shows the sign-in on its next
     * resume instead.
     */
    @Override
    public void run(AccountManagerFuture<Boolean> future) {
        // The future's result is never read, so the cleanup below runs the same whether or not the
        // removal succeeded.
        ContentResolver resolver = app.getContentResolver();

        SyncPreferences.clearSyncTimes(app);
        resolver.delete(JeppContentProvider.userUri, null, null);
        resolver.delete(JeppContentProvider.jobUri, null, null);

        BadgeUpdater.updateBadge(app);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        GcmUtils.setSynched(app, false);
        // The next sign-in loads its own user, as a first sign-in does.
        app.setUser(null);
        app.refreshCatalog();

        if (getActivity() != null) {
            getActivity().recreate();
        }

        // The dialog is closed and loggingOut cleared only after the cleanup, so the menu ignores
        // taps until then.
        logoutDialog.cancel();
        loggingOut = false;
    }
}
