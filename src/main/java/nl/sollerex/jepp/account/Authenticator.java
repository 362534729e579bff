/*
 * Account authenticator that AccountManager calls to add the app's account and to produce auth
 * tokens. Adding an account returns an intent for LoginActivity that carries the authenticator
 * response. getAuthToken uses a cached token when present; otherwise it calls the JeppApi
 * synchronously, first with the refresh token and then with the stored password, and saves each
 * new token pair through storeTokens. editProperties, confirmCredentials, getAuthTokenLabel,
 * updateCredentials and hasFeatures all return null.
 */
package nl.sollerex.jepp.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import nl.sollerex.jepp.DebugLog;
import nl.sollerex.jepp.activity.LoginActivity;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;

import retrofit.Call;
import retrofit.Response;

public class Authenticator extends AbstractAccountAuthenticator {

    private Context context;
    /**
     * Used for every token, password and user-data read and write on the accounts this class
     * serves.
     */
    private AccountManager accountManager;

    private JeppApi api;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
        this.accountManager = AccountManager.get(this.context);

        api = JeppApiProvider.getApi();
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // AccountManager starts the returned intent; the response object and the account type
        // travel in its extras.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        String authToken;

        Bundle bundle = new Bundle();

        // peekAuthToken reads the cache; TextUtils.isEmpty treats both a null and an empty value
        // as missing.
        authToken = accountManager.peekAuthToken(account, authTokenType);

        // First try the stored refresh token, then fall back to the stored password
        if (TextUtils.isEmpty(authToken)) {
            DebugLog.log("Refreshing the token");
            String refreshToken = accountManager.getUserData(account, "nl.sollerex.jepp.key.REFRESH_TOKEN");
            String deviceId = accountManager.getUserData(account, "nl.sollerex.jepp.key.DEVICE_ID");

            // execute blocks the current thread until the server answers or the request fails.
            Call<AuthResponse> call = api.refreshToken(refreshToken, deviceId);
            try {
                Response<AuthResponse> resp = call.execute();
                // The token is accepted only when the HTTP call succeeds and the body's success
                // flag is set; any other outcome, including an IOException, leaves authToken
                // empty, so the password attempt below runs.
                if (resp.isSuccess() && resp.body().success) {
                    authToken = resp.body().authToken;
                    storeTokens(account, resp.body());

                    // Together these three keys form the successful result that AccountManager
                    // hands back to the caller.
                    bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                    bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(authToken)) {
            DebugLog.log("Trying to log in without user intervention");
            // getPassword may return null once an earlier rejected login has cleared the password
            // below.
            String password = accountManager.getPassword(account);
            String deviceId = accountManager.getUserData(account, "nl.sollerex.jepp.key.DEVICE_ID");

            Call<AuthResponse> call = api.auth(account.name, password, deviceId);
            try {
                Response<AuthResponse> resp = call.execute();
                // A non-2xx response returns a bundle holding neither token nor intent, an
                // IOException one holding a network error; the stored password is kept.
                if (resp.isSuccess()) {
                    if (resp.body().success) {
                        authToken = resp.body().authToken;
                        storeTokens(account, resp.body());

                        bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    } else {
                        DebugLog.log("Logging in failed, password cleared.");
                        // Clearing the password stops later silent attempts from resending
                        // credentials the server rejected; the returned intent makes
                        // AccountManager show LoginActivity for this account name.
                        accountManager.clearPassword(account);

                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);

                        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On this path the error code and the exception message are the only keys placed
                // in the bundle.
                bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
                bundle.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());
            }
        }

        return bundle;
    }

    /**
     * The refresh token goes into user data and the access token into the token cache under the
     * app's fixed token type, so the next peekAuthToken finds it.
     */
    private void storeTokens(Account account, AuthResponse response) {
        accountManager.setUserData(account, "nl.sollerex.jepp.key.REFRESH_TOKEN", response.refreshToken);
        accountManager.setAuthToken(account, "nl.sollerex.jepp.auth-token.type", response.authToken);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        return null;
    }
}
