/*
 * Collects an email address and asks the server to reset its password. Send runs the annotation
 * rules on the email field, and the reset call is made only when they pass. A successful reply
 * returns the address with RESULT_OK and closes the screen, while failures appear in a snackbar.
 * If contacts access is granted, the device owner's profile email addresses are loaded as
 * autocomplete suggestions. The register button opens registration instead and passes its result
 * straight through.
 */
package nl.sollerex.jepp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.ArrayList;
import java.util.List;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.BaseList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PasswordRecoveryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, Validator.ValidationListener {

	@Bind(R.id.toolbar) Toolbar mToolbar;

	/**
	 * The validator checks both rules on send, and each failing rule carries its own message
	 * string.
	 */
	@Email(messageResId = R.string.form_valid_email)
	@NotEmpty(messageResId = R.string.form_empty_email)
	@Bind(R.id.email) AutoCompleteTextView mEmail;

	private Validator validator;

	private JeppApi api;

	/**
	 * The most recent reset request, kept so that a new send can cancel it and callbacks can tell
	 * whether they are still current.
	 */
	private Call<BaseList> resetCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_recovery);

		api = JeppApiProvider.getApi();

		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.title_password_recovery);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Starts the contacts loader now only if permission is already held; otherwise
		// onRequestPermissionsResult retries after a grant.
		loadEmailSuggestions();

		validator = new Validator(this);
		validator.setValidationListener(this);
		AppUtils.tintCompoundDrawable(mEmail, Color.WHITE, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Tracker mTracker = app.getTracker();
		mTracker.setScreenName("Wachtwoord vergeten");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@OnClick(R.id.send_button)
	public void onSendClicked(View button) {
		validator.validate();
	}

	@OnClick(R.id.register_button)
	public void onRegisterClicked(View button) {
		// onActivityResult matches request code 1 to forward a registration.
		startActivityForResult(new Intent("nl.sollerex.jepp.intent.action.REGISTER", null, getApplicationContext(),
			RegisterActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful registration is passed on to the caller with result code 1
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(1, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadEmailSuggestions() {
		if (checkContactsPermission()) {
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public void onToken(String token, int action) {

	}

	@Override
	public void onError() {

	}

	private boolean checkContactsPermission() {
		// Below Android 6.0 permissions are granted at install, so true is returned without a
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				// When the system advises a rationale, the request waits until the user taps OK on
				// a snackbar that stays until it is dismissed.
				if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
					Snackbar.make(mEmail, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
						.setAction(android.R.string.ok, new View.OnClickListener() {
							@Override
							@TargetApi(Build.VERSION_CODES.M)
							public void onClick(View view) {
								requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
							}
						}).show();
				} else {
					requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
				}
				// false means no loader has started yet; the answer arrives in
				// onRequestPermissionsResult under request code 0.
				return false;
			}
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 0) {
			// Only a single granted result restarts the loading; a denial leaves the field without
			// suggestions.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadEmailSuggestions();
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Reads the email rows of the device owner's profile, with the primary address first.
		return new CursorLoader(this,
			Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
				ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
			EmailQuery.projection,
			ContactsContract.Contacts.Data.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
			ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		List<String> emails = new ArrayList<>();
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop adds nothing
		// and an empty suggestion list is shown.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column 0 is the email address, the first entry of the projection.
			emails.add(cursor.getString(0));
			cursor.moveToNext();
		}

		showEmailSuggestions(emails);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	private void showEmailSuggestions(List<String> emailAddressCollection) {
		ArrayAdapter<String> adapter =
			new ArrayAdapter<>(PasswordRecoveryActivity.this,
				android.R.layout.simple_dropdown_item_1line, emailAddressCollection);

		mEmail.setAdapter(adapter);
	}

	private interface EmailQuery {
		String[] projection = {
			ContactsContract.CommonDataKinds.Email.DATA,
			ContactsContract.Contacts.Data.IS_PRIMARY,
		};
	}

	@Override
	public void onValidationSucceeded() {
		// A send while an earlier request is pending cancels that request, so only the newest
		// reply is handled.
		if (resetCall != null) {
			resetCall.cancel();
		}

		resetCall = api.resetPassword(mEmail.getText().toString());
		// The callback keeps its own call so it can compare it with resetCall later.
		final Call<BaseList> call = resetCall;
		resetCall.enqueue(new Callback<BaseList>() {
			@Override
			public void onResponse(Response<BaseList> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					// An HTTP success can still carry a refusal in the body, and its message is
					// shown as it is.
					if (response.body().success) {
						Intent data = new Intent();
						data.putExtra("authAccount", mEmail.getText().toString());
						setResult(RESULT_OK, data);
						finish();
					} else {
						showSnackbar(response.body().message);
					}
				} else {
					showSnackbar(getString(R.string.reset_password_failed));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// A call cancelled by a newer send failed for that reason, not for the network.
				if (call == resetCall) {
					showSnackbar(getString(R.string.no_internet));
				}
			}
		});
	}

	private void showSnackbar(String message) {
		Snackbar.make(mEmail, message, Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Only the first error's first failed rule is shown. mEmail is the only annotated field,
		// so that error concerns it.
		ValidationError error = errors.get(0);
		Rule<?> firstRule = error.getFailedRules().get(0);

		showSnackbar(firstRule.getMessage(this));
	}
}
