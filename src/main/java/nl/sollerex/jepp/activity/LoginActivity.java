/*
 * Collects an e-mail and password, checks them with the Saripaar annotations, sends them to the
 * auth endpoint and, on success, stores the account, tokens and profile before finishing. Control
 * runs from the login button to validator.validate(), then onValidationSucceeded, signIn,
 * addAccount and finish(), and every failure along the way becomes a snackbar. When the account
 * manager starts it, the authenticator response is kept and answered exactly once in finish().
 * Answers from the recovery and registration screens re-enter the same signIn path.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.sync.SyncAdapter;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Signs in with e-mail and password and adds the account, for the Authenticator's add-account
 * and rejected-password intents. It links to password recovery and registration, and signs in
 * with the registration they hand back.
 */
public class LoginActivity extends BaseActivity implements Validator.ValidationListener {

    /**
     * Request codes for the two child screens. onActivityResult treats both the same and reads
     * only the extras.
     */
    private static final int REQUEST_PASSWORD_RECOVERY = 1;
    private static final int REQUEST_REGISTER = 2;

    @Bind(R.id.toolbar) Toolbar mToolbar;

    @Email(messageResId = R.string.form_valid_email)
    @NotEmpty(messageResId = R.string.form_empty_email)
    @Bind(R.id.email) EditText mEmail;

    @NotEmpty(messageResId = R.string.form_empty_password)
    @Bind(R.id.password) EditText mPassword;

    /**
     * Checks the annotated fields, with this activity set as its listener in onCreate.
     */
    private Validator validator;

    /**
     * Present only when the account manager started this screen, and cleared after it is answered.
     */
    private AccountAuthenticatorResponse authenticatorResponse;
    /**
     * Set only after a successful sign-in. finish() uses its presence to choose between success
     * and cancelled.
     */
    private Bundle result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_login);

        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            // Tells the waiting caller that the request is still in progress while the user fills
            // in the form.
            authenticatorResponse.onRequestContinued();
        }
        // Set when the Authenticator asks for the password of an account again.
        mEmail.setText(getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

        validator = new Validator(this);
        validator.setValidationListener(this);

        // The welcome demo shows at the first start, until DemoActivity is closed and sets the flag.
        if (!getSharedPreferences("demo", MODE_PRIVATE).getBoolean("demo", false)) {
            startActivity(new Intent(this, DemoActivity.class));
        }
    }

    @OnClick(R.id.login_button)
    public void onLoginClicked(View button) {
        // The outcome arrives in onValidationSucceeded or onValidationFailed.
        validator.validate();
    }

    @OnClick(R.id.password_recovery_button)
    public void onPasswordRecoveryClicked(View button) {
        startActivityForResult(new Intent(this, PasswordRecoveryActivity.class), REQUEST_PASSWORD_RECOVERY);
    }

    @OnClick(R.id.register_button)
    public void onRegisterClicked(View button) {
        startActivityForResult(new Intent("nl.sollerex.jepp.intent.action.REGISTER", null, this,
                RegisterActivity.class), REQUEST_REGISTER);
    }

    /**
     * A registration comes back as RESULT_OK from RegisterActivity, or as result code 1 from
     * PasswordRecoveryActivity, with the new account's e-mail and password; a password reset as
     * RESULT_OK with the e-mail only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code, such as RESULT_CANCELED (0), or missing data leaves the form as it is.
        if (data == null || (resultCode != RESULT_OK && resultCode != 1)) {
            return;
        }
        mEmail.setText(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        String password = data.getStringExtra(AccountManager.KEY_PASSWORD);
        // Without a password only the e-mail is filled in, and the user types the new password
        // before signing in.
        if (password != null) {
            mPassword.setText(password);
            // Reads back the field it just set, so the sign-in uses the same e-mail that is shown.
            signIn(mEmail.getText().toString(), password);
        }
    }

    @Override
    public void onValidationSucceeded() {
        signIn(mEmail.getText().toString(), mPassword.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first failing rule of the first field is shown.
        Rule<?> firstRule = errors.get(0).getFailedRules().get(0);
        showSnackbar(firstRule.getMessage(this));
    }

    private void signIn(final String email, final String password) {
        // The device model also serves as the device id stored with the account.
        final String deviceName = Build.MODEL;

        JeppApiProvider.getApi().auth(email, password, deviceName).enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Response<AuthResponse> response, Retrofit retrofit) {
                // A 2xx answer can still carry success false, in which case the server's message
                // is shown. A non-2xx answer gets the general failure text.
                if (response.isSuccess() && response.body().success) {
                    addAccount(email, password, deviceName, response.body());
                } else if (response.isSuccess()) {
                    showSnackbar(response.body().message);
                } else {
                    showSnackbar(getString(R.string.login_failed));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Every failure reported here is shown as the no-internet message.
                showSnackbar(getString(R.string.no_internet));
            }
        });
    }

    /**
     * Adds the account with its password, which the Authenticator signs in with again, its tokens,
     * the device name and the user id, and stores the user's profile row, which MainActivity reads.
     */
    private void addAccount(String email, String password, String deviceName, AuthResponse auth) {
        Account account = new Account(email, "nl.sollerex.jepp.account");
        // addAccountExplicitly returns false when the account already exists, as when a rejected
        // password is entered again. In that case only the stored password is replaced.
        if (!accountManager.addAccountExplicitly(account, password, null)) {
            accountManager.setPassword(account, password);
        }
        // The token and user data are written in both branches, so an existing account gets the
        // new values.
        accountManager.setAuthToken(account, "nl.sollerex.jepp.auth-token.type", auth.authToken);
        accountManager.setUserData(account, "nl.sollerex.jepp.key.REFRESH_TOKEN", auth.refreshToken);
        accountManager.setUserData(account, "nl.sollerex.jepp.key.DEVICE_ID", deviceName);
        accountManager.setUserData(account, "nl.sollerex.jepp.key.USER_ID", String.valueOf(auth.profile.id));

        getContentResolver().bulkInsert(JeppContentProvider.userUri, new ContentValues[]{auth.profile.getContentValues()});
        try {
            // A failure to write the contact rows is only printed, and the sign-in still
            // completes.
            getContentResolver().applyBatch("nl.sollerex.jepp", SyncAdapter.contactOperations(auth.profile));
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

        // The same bundle goes to the account manager caller in finish() and, as extras, to a
        // startActivityForResult caller.
        result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, auth.authToken);
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }

    private void showSnackbar(String message) {
        Snackbar.make(mEmail, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Answers the Authenticator's caller: the account, or cancelled when none was added.
     */
    @Override
    public void finish() {
        // result stays null when the user leaves without signing in, and the caller then receives
        // an error with the cancelled code.
        if (authenticatorResponse != null) {
            if (result != null) {
                authenticatorResponse.onResult(result);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that a second finish() call does not answer the caller twice.
            authenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public void onToken(String token, int action) {

    }

    @Override
    public void onError() {

    }
}
