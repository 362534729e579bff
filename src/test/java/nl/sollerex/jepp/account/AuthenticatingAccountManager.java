/*
 * addAccount and getAuthToken both wrap the Authenticator's Bundle in an already-finished future
 * through answer, whose callback is posted to the main looper. blockingGetAuthToken returns the
 * token string directly. authToken is the lookup these two token methods share: it prefers a
 * cached token and only then asks the Authenticator. No state is kept between calls, because a new
 * Authenticator is made for each one from the application Robolectric is running.
 */
package nl.sollerex.jepp.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

/**
 * Robolectric's AccountManager, made to ask the app's Authenticator for new accounts and tokens
 * as the platform does, so the account jobs run as on a device: addAccount starts the intent the
 * Authenticator returns, and a token that is not cached comes from Authenticator.getAuthToken.
 */
@Implements(AccountManager.class)
public class AuthenticatingAccountManager extends ShadowAccountManager {

    /**
     * A fresh instance per call, bound to the application of the current test, so nothing carries
     * over from one test to the next.
     */
    private static Authenticator authenticator() {
        return new Authenticator(RuntimeEnvironment.getApplication());
    }

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        try {
            // No response object is passed, so the Authenticator's answer is only what it returns
            // as this Bundle.
            Bundle result = authenticator().addAccount(null, accountType, authTokenType, requiredFeatures, options);
            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            // The intent is started only when there is an activity to start it from; without one,
            // the caller reads KEY_INTENT from the future's Bundle itself.
            if (activity != null && intent != null) {
                activity.startActivity(intent);
            }
            return answer(result, callback);
        } catch (NetworkErrorException e) {
            // A network error is rethrown unchecked, so a test that reaches it fails instead of
            // getting an error Bundle.
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return answer(authToken(account, authTokenType), callback);
    }

    @Implementation
    protected String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure) {
        // Goes through authToken, so a cached token wins. notifyAuthFailure has no effect here,
        // and a Bundle without KEY_AUTHTOKEN, such as one holding KEY_INTENT, yields null.
        return authToken(account, authTokenType).getString(AccountManager.KEY_AUTHTOKEN);
    }

    private Bundle authToken(Account account, String authTokenType) {
        // peekAuthToken reads only the cache; a hit is wrapped in a Bundle shaped like the
        // Authenticator's reply, so callers read both the same way.
        String cached = peekAuthToken(account, authTokenType);
        if (cached != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_AUTHTOKEN, cached);
            return result;
        }
        try {
            // Nothing cached, so the Authenticator decides; AuthenticatorTest shows this may
            // refresh, sign in with the password, return a sign-in intent or return a network
            // error code.
            return authenticator().getAuthToken(null, account, authTokenType, null);
        } catch (NetworkErrorException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finished future, handed to the callback on the main thread. */
    private static AccountManagerFuture<Bundle> answer(final Bundle result, final AccountManagerCallback<Bundle> callback) {
        // cancel always fails and isDone is always true, since the result exists before the future
        // is built; both getResult forms return at once and ignore the timeout.
        final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() {
                return result;
            }

            public Bundle getResult(long timeout, TimeUnit unit) {
                return result;
            }
        };
        if (callback != null) {
            // The callback is posted, not called, so it runs only when the test lets the main
            // looper run, after the caller already holds the future.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.run(future);
                }
            });
        }
        return future;
    }
}
