/*
 * Base for the app's activities: onCreate caches the application object and the AccountManager,
 * then restores Icepick-annotated state, which onSaveInstanceState writes back. The activity
 * passes itself as AccountHelper's token callback, so subclasses implement onToken and onError,
 * and start a token request with processAccount or a refresh with notifyAccount.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import nl.sollerex.jepp.BaseApplication;
import nl.sollerex.jepp.account.AccountHelper;

public abstract class BaseActivity extends AppCompatActivity implements AccountHelper.AuthTokenCallback {
    protected BaseApplication app;
    protected AccountManager accountManager;

    /**
     * Subclasses must call this before using app or accountManager, which stay null until it runs.
     */
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication) getApplication();
        accountManager = AccountManager.get(this);

        icepick.Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        icepick.Icepick.saveInstanceState(this, outState);
    }

    protected void processAccount(final Account account, final int type) {
        AccountHelper.requestAuthToken(this, account, type, this);
    }

    public void notifyAccount(final Account account, final int type) {
        AccountHelper.refreshAuthToken(this, account, type, this);
    }
}
