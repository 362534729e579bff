/*
 * Shows the signed-in user's email on an account screen, lets the user ask for a password-reset
 * mail, and sends profile updates to the server. onCreate closes the screen when the app has no
 * account; otherwise it sets up the validator and API and fills the email field from editableUser.
 * editableUser is kept across recreation by the Icepick state helper. Validation success calls
 * processAccount(account, 0). onToken with action 0 sends the update; on success it replaces the
 * app user, writes it to the content provider and redisplays it.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import java.io.IOException;
import java.util.List;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.BaseList;
import nl.sollerex.jepp.api.response.BaseObject;
import nl.sollerex.jepp.api.response.FormErrorResponse;
import nl.sollerex.jepp.content.CategorySaveHandler;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.User;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ProfileAccountActivity extends BaseActivity implements Validator.ValidationListener {

    @Bind(R.id.email)
    EditText mEmail;
    @Bind(R.id.layout_email)
    TextInputLayout mLayoutEmail;

    /**
     * Package-private so the generated state and view helpers can assign it. A null value means
     * showProfile rebuilds it from the app's current user.
     */
    User editableUser;
    private Account account;
    private Validator validator;
    private JeppApi api;
    /**
     * Holds the latest update request, so a new save can cancel one still pending.
     */
    private Call<BaseObject<User>> updateCall;
    /**
     * Kept in a field because the reset callbacks, which run later, must cancel it.
     */
    private ProgressDialog progressDialog;

    public static Intent newIntent(Context context) {
        return new Intent(context, ProfileAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_account);

        // Must come before showProfile, which writes to mEmail.
        ButterKnife.bind(this);

        // Prepare data
        account = app.getAccount();
        // finish() only schedules the close, so without an account it returns at once.
        if (account == null) {
            finish();
            return;
        }
        // The listener is this activity, so validation results arrive in onValidationSucceeded and
        // onValidationFailed below.
        validator = new Validator(this);
        validator.setValidationListener(this);
        api = JeppApiProvider.getApi();

        showProfile();
    }

    private void showProfile() {

        // After a restore, the saved editableUser is non-null and is shown as is. Only a first
        // start, or a reset to null after a save, takes User.copyOf of the app user.
        if (editableUser == null) {
            editableUser = User.copyOf(app.getUser());
        }

        mEmail.setText(editableUser.emailAddress);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, so coming back to the screen records another screen view.
        Tracker tracker = app.getTracker();
        tracker.setScreenName("Profiel Account");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @OnClick(R.id.change_password)
    public void onPasswordChangeClicked(View v) {
        // Only the OK button starts the reset request; cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_password_reset_title))
                .setMessage(getString(R.string.dialog_password_reset_text, editableUser.emailAddress))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        progressDialog = ProgressDialog.show(ProfileAccountActivity.this, "Laden", "Wachtwoord wijzigen");

                        api.resetPassword(editableUser.emailAddress).enqueue(new Callback<BaseList>() {

                            @Override
                            public void onResponse(Response<BaseList> response, Retrofit retrofit) {
                                if (progressDialog != null) {
                                    progressDialog.cancel();
                                }
                                // isSuccess is true for any 2xx status. Any other status, such as
                                // 404, gets the longer failure toast.
                                if (response.isSuccess()) {
                                    Toast.makeText(ProfileAccountActivity.this, R.string.password_reset_success,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ProfileAccountActivity.this, R.string.password_reset_failed,
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                if (progressDialog != null) {
                                    progressDialog.cancel();
                                }
                                Toast.makeText(ProfileAccountActivity.this, R.string.password_reset_failed_internet,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onToken(String token, int action) {
        // An action of 0 is the only case that sends an update. Any other action does nothing
        // here.
        if (action == 0) {
            editableUser.emailAddress = mEmail.getText().toString();
            // Remove not needed fields
            editableUser.password = null;
            editableUser.emailAddress = null;

            // Cancelling the previous call keeps at most one update from this screen in flight.
            if (updateCall != null) {
                updateCall.cancel();
            }
            updateCall = api.updateProfile(AppUtils.tokenHeader(token), editableUser);
            updateCall.enqueue(new Callback<BaseObject<User>>() {
                @Override
                public void onResponse(Response<BaseObject<User>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        // A 2xx reply whose body reports success as false shows nothing and keeps
                        // the form as it was.
                        if (response.body().success) {
                            Toast.makeText(ProfileAccountActivity.this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
                            // Cleared so that showProfile below builds a new copy from the user
                            // that app.setUser has just stored.
                            editableUser = null;
                            // Update the user in the app
                            app.setUser(response.body().result);
                            // update user
                            CategorySaveHandler handler = new CategorySaveHandler(getContentResolver(), response.body().result);
                            // The uri is userUri with the returned id appended. For an id of 42 it
                            // ends in "/42", and that row gets the stored user's content values.
                            handler.startUpdate(0, null,
                                    ContentUris.withAppendedId(JeppContentProvider.userUri, response.body().result.id),
                                    app.getUser().getContentValues(), null, null);

                            showProfile();
                        }
                    } else {
                        // A 403 hands the account back through notifyAccount with action 0. A 400
                        // tries to parse form errors. Any other non-2xx code shows nothing.
                        if (response.code() == 403) {
                            // Auth failed
                            notifyAccount(account, 0);
                        } else if (response.code() == 400) {
                            // Validation failed
                            FormErrorResponse formErrorResponse = null;
                            try {
                                formErrorResponse = FormErrorResponse.getInstance(response);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A toast appears only when no form error could be read, either
                            // because parsing returned null or because it threw an IOException.
                            if (formErrorResponse == null) {
                                Toast.makeText(ProfileAccountActivity.this, R.string.profile_save_failed, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Shows the same save-failed message as an unreadable 400 reply.
                    Toast.makeText(ProfileAccountActivity.this, R.string.profile_save_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onError() {
        finish();
    }

    @Override
    public void onValidationSucceeded() {
        // Passes action 0, the one value onToken turns into an update request.
        processAccount(account, 0);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
    }
}
