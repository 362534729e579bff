/*
 * Walks Authenticator.getAuthToken through its fallbacks during one account's life: the refresh
 * token, then the stored password, then the sign-in intent, then a network error code. Each stage
 * first invalidates the token from the stage before, so the cache cannot answer. It then breaks
 * the source that stage used, so the next fallback is reached.
 */
package nl.sollerex.jepp.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.activity.LoginActivity;
import nl.sollerex.jepp.api.response.AuthResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

    private static final String TYPE = "nl.sollerex.jepp.auth-token.type";

    @Test
    public void newTokenComesFromTheRefreshTokenThenThePasswordElseTheSignInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthResponse auth = StandIn.signUp("token@example.nl", "Carla");
        Account account = StandIn.addAccount(app, auth);
        AccountManager accountManager = AccountManager.get(app);
        Authenticator authenticator = new Authenticator(app);

        // With the cached token dropped, getAuthToken must go to the server, and the refresh token
        // from sign-up is still valid, so it is used.
        accountManager.invalidateAuthToken(account.type, auth.authToken);
        String refreshed = authenticator.getAuthToken(null, account, TYPE, null).getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(refreshed);
        assertEquals(refreshed, accountManager.peekAuthToken(account, TYPE));
        // A successful refresh also replaces the stored refresh token.
        assertNotEquals(auth.refreshToken, accountManager.getUserData(account, "nl.sollerex.jepp.key.REFRESH_TOKEN"));

        // The refresh token is refused: the stored password signs in.
        accountManager.invalidateAuthToken(account.type, refreshed);
        accountManager.setUserData(account, "nl.sollerex.jepp.key.REFRESH_TOKEN", "onbekend");
        String signedIn = authenticator.getAuthToken(null, account, TYPE, null).getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(signedIn);
        assertNotEquals(refreshed, signedIn);

        // The password is refused too: it is cleared and the sign-in screen asked for.
        accountManager.invalidateAuthToken(account.type, signedIn);
        accountManager.setUserData(account, "nl.sollerex.jepp.key.REFRESH_TOKEN", "onbekend");
        accountManager.setPassword(account, "verkeerd1");
        Bundle rejected = authenticator.getAuthToken(null, account, TYPE, null);
        Intent login = rejected.getParcelable(AccountManager.KEY_INTENT);
        assertNull(rejected.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The intent carries the account's name in KEY_ACCOUNT_NAME.
        assertEquals(account.name, login.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertNull(accountManager.getPassword(account));

        // The server cannot be reached: the caller is told of a network error.
        accountManager.setPassword(account, StandIn.PASSWORD);
        // The password is valid again, so only the unreachable api can make this call fail. The
        // field is private and is replaced through reflection.
        Field api = Authenticator.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(authenticator, StandIn.unreachableApi());
        Bundle failed = authenticator.getAuthToken(null, account, TYPE, null);
        // A network failure comes back as an error code in the Bundle, not as a
        // NetworkErrorException.
        assertEquals(AccountManager.ERROR_CODE_NETWORK_ERROR, failed.getInt(AccountManager.KEY_ERROR_CODE));
    }
}
