/*
 * Reads the app's account from the Android AccountManager and fetches auth tokens for it.
 * getUserId reads the user id stored on the first account, and loadUser uses that id to read the
 * user row and its categories from the content provider. requestAuthToken delivers a cached token
 * when one exists and otherwise asks AccountManager, reporting through AuthTokenCallback.
 * refreshAuthToken drops the cached token first, so the request that follows has to fetch a new
 * one.
 */
package nl.sollerex.jepp.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.User;

public class AccountHelper {

    public static Account getAccount(Context context) {
        // With several accounts of this type only the first is used; with none, the method returns
        // null.
        Account[] accounts = AccountManager.get(context).getAccountsByType("nl.sollerex.jepp.account");
        Account account = null;
        if (accounts.length > 0)
            account = accounts[0];

        return account;
    }

    public static String getUserId(Context context) {
        Account account = getAccount(context);

        // Null when no account exists, or when the account has no user id entry.
        return account != null ? AccountManager.get(context).getUserData(account, "nl.sollerex.jepp.key.USER_ID") : null;
    }

    public static User loadUser(Context context) {
        User user = null;
        String userId = getUserId(context);

        if (userId != null) {
            // The user id is appended as the last path segment of the user URI; a null cursor or
            // an empty result leaves user null.
            Cursor c = context.getContentResolver().query(Uri.withAppendedPath(JeppContentProvider.userUri, userId), null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    user = new User(c);

                    // Categories are attached only when the user row was found, and their cursor
                    // is closed here after filling.
                    Cursor category = context.getContentResolver().query(JeppContentProvider.userCategoryUri, null, "user_id=" + userId, null, null);
                    if (category != null) {
                        user.fillCategories(category);
                        category.close();
                    }
                }
                c.close();
            }
        }

        return user;
    }

    public static void requestAuthToken(Activity activity, Account account, final int action, final AuthTokenCallback callback) {
        // peekAuthToken only reads the cache, so a cached token reaches onToken synchronously on
        // the caller's thread.
        String authToken = AccountManager.get(activity).peekAuthToken(account, "nl.sollerex.jepp.auth-token.type");
        if (authToken == null) {
            AccountManager.get(activity).getAuthToken(account, "nl.sollerex.jepp.auth-token.type", null, activity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        // With no handler passed, this callback runs on the main thread; a
                        // cancelled login or an authenticator failure ends in onError.
                        String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                        callback.onToken(token, action);
                    } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                }
            }, null);
        } else {
            callback.onToken(authToken, action);
        }
    }

    public static void refreshAuthToken(Activity activity, Account account, int action, AuthTokenCallback callback) {
        AccountManager accountManager = AccountManager.get(activity);
        // Invalidation takes the account type, not the account; the peeked token leaves the cache,
        // so the following request cannot return it.
        accountManager.invalidateAuthToken("nl.sollerex.jepp.account", accountManager.peekAuthToken(account, "nl.sollerex.jepp.auth-token.type"));

        requestAuthToken(activity, account, action, callback);
    }

    public interface AuthTokenCallback {
        void onToken(String token, int action);

        void onError();
    }
}
