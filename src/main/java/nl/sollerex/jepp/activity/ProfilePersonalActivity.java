/*
 * Lets the signed-in user edit personal profile data and a profile photo, then sends them to the
 * API. onCreate binds the views and builds the year spinners, then populateFields fills the form
 * from editableUser, a copy of the app's user. Saving runs validation: onValidationSucceeded
 * copies the form into editableUser and calls processAccount with code 0. A photo from the camera
 * calls processAccount with code 1 instead. onToken uses the same codes to run the profile update
 * or the photo upload, then stores the result in the app user and the content provider, clears
 * editableUser and refills the form.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.IOException;
import java.util.List;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.BaseObject;
import nl.sollerex.jepp.api.response.FormErrorResponse;
import nl.sollerex.jepp.content.CategorySaveHandler;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.content.SimpleQueryHandler;
import nl.sollerex.jepp.dialog.DatePickerDialog2;
import nl.sollerex.jepp.dialog.DrivingLicenseCategoriesDialog;
import nl.sollerex.jepp.model.User;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ProfilePersonalActivity extends BaseActivity
        implements DatePickerDialog.OnDateSetListener, Validator.ValidationListener,
        DrivingLicenseCategoriesDialog.OnCategoriesSelectedListener {

    /**
     * Needs no extras, because the activity reads the account and the user from app itself.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ProfilePersonalActivity.class);
    }

    /**
     * Used only by the save flow: opened on the save menu tap and cancelled by validation failure,
     * by either update callback, or by onError.
     */
    private ProgressDialog progressDialog;
    private Validator validator;
    private JeppApi api;

    /**
     * Read once in onCreate; when it is null the activity finishes before any view is bound, so
     * the other methods assume it is set.
     */
    private Account account;
    /**
     * Kept as fields so populateFields can match stored year strings against their items.
     */
    private ArrayAdapter<String> vcaYearAdapter;
    private ArrayAdapter<String> bhvAdapter;

    /**
     * trim = true makes a name made only of spaces fail validation.
     */
    @Bind(R.id.first_name) @NotEmpty(trim = true) EditText mFirstName;
    @Bind(R.id.last_name) @NotEmpty(trim = true) EditText mLastName;
    @Bind(R.id.gender) MaterialSpinner mGender;
    @Bind(R.id.phone) EditText mPhone;
    @Bind(R.id.driving_license_categories) Button mDrivingLicenseCategories;
    @Bind(R.id.vca) MaterialSpinner mVCA;
    @Bind(R.id.vca_year) MaterialSpinner mVCAYearSpinner;
    @Bind(R.id.bhv) MaterialSpinner mBHVSpinner;
    @Bind(R.id.birth_date) Button mBirthDateButton;
    @Bind(R.id.driving_license) SwitchCompat mDrivingLicense;
    @Bind(R.id.image) ImageView mLogoImage;

    /**
     * Package-visible so the state helper can save and restore it; populateFields copies the app
     * user only while this is still null, so restored edits are kept.
     */
    User editableUser;
    /**
     * Stays null until a date is loaded or picked; only a non-null value is written into
     * dateOfBirth on save.
     */
    DateTime birthDate;

    /**
     * Kept so that a new save can cancel an update that is still pending.
     */
    private Call<BaseObject<User>> updateProfileCall;
    private Call<BaseObject<String>> uploadLogoCall;
    /**
     * Set in onImagePicked before processAccount is called with code 1; onToken's upload branch
     * sends it.
     */
    private RequestBody logoBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = app.getAccount();
        // Returning early skips setContentView, so no view field is ever bound in this case.
        if (account == null) {
            finish();
            return;
        }

        // Bind View
        setContentView(R.layout.activity_profile_personal);
        // Must come after setContentView; everything below uses the bound views.
        ButterKnife.bind(this);

        // Init form validation
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Init vca year spinner adapter
        vcaYearAdapter = buildYearAdapter(10);
        mVCAYearSpinner.setAdapter(vcaYearAdapter);

        // Init bhv spinner adapter
        bhvAdapter = buildYearAdapter(2);
        mBHVSpinner.setAdapter(bhvAdapter);

        // Create api
        api = JeppApiProvider.getApi();

        // Set listeners
        Fragment f = getSupportFragmentManager().findFragmentByTag("nl.sollerex.jepp.tag.LICENSE_CATEGORIES");
        // A dialog still showing when the activity is recreated holds the old activity as its
        // listener; handing it this instance routes its result here. These tags must match the
        // ones used in the show calls.
        if (f != null) {
            ((DrivingLicenseCategoriesDialog) f).setListener(this);
        }

        f = getSupportFragmentManager().findFragmentByTag("nl.sollerex.jepp.tag.BIRTH_DATE");
        if (f != null) {
            ((DatePickerDialog2) f).setListener(this);
        }

        // Runs after both adapters exist, because it searches them for stored year strings.
        populateFields();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reports one screen view under this screen name to the analytics tracker.
        Tracker t = app.getTracker();
        t.setScreenName("Profiel Persoonlijk");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The progress dialog is opened before validation starts, so that later paths can cancel
        // it.
        if (item.getItemId() == R.id.menu_save) {
            progressDialog = ProgressDialog.show(this, "Opslaan", "Uw persoonlijke gegevens worden opgeslagen");
            validateForm();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @OnClick(R.id.fab_camera)
    public void onCameraClicked(View v) {
        // The captured photo comes back through onActivityResult.
        EasyImage.openCamera(this);
    }

    private void validateForm() {
        validator.validate();
    }

    /**
     * Fills every widget from editableUser. It first copies the app user when editableUser is
     * null, which is the case on a fresh start and after each successful save or upload.
     */
    private void populateFields() {
        if (editableUser == null) {
            editableUser = User.copyOf(app.getUser());
        }

        mFirstName.setText(editableUser.firstName);
        mLastName.setText(editableUser.lastName);

        // "f" maps to position 1 and "m" to position 2; any other value, or null, leaves the
        // spinner at position 0, the no-choice state.
        if (editableUser.gender != null) {
            switch (editableUser.gender) {
                case "m":
                    mGender.setSelection(2);
                    break;
                case "f":
                    mGender.setSelection(1);
                    break;
            }
        }

        if (editableUser.dateOfBirth != null) {
            // dateOfBirth holds seconds, so it is scaled to milliseconds; for example 86400
            // becomes 86400000, one day after the epoch.
            birthDate = DateTime.now();
            birthDate = birthDate.withMillis(editableUser.dateOfBirth * 1000);
            mBirthDateButton.setText(org.joda.time.format.DateTimeFormat.mediumDate().print(birthDate));
        }

        mPhone.setText(editableUser.phone);

        // A null or empty category string shows the hint text instead.
        if (TextUtils.isEmpty(editableUser.categoriesDriversLicense)) {
            mDrivingLicenseCategories.setText(R.string.hint_driving_license_categories);
        } else {
            mDrivingLicenseCategories.setText(editableUser.categoriesDriversLicense);
        }

        if (editableUser.bhv != null) {
            // The spinner position is the adapter index plus one, because position 0 is the
            // unselected state. A stored year not found in the list leaves the spinner unselected.
            for (int index = 0; index < bhvAdapter.getCount(); index++) {
                if (editableUser.bhv.equals(bhvAdapter.getItem(index))) {
                    mBHVSpinner.setSelection(index + 1);
                    break;
                }
            }
        }

        if (editableUser.vca != null) {
            try {
                // vca holds JSON such as {"vca":2,"year":"<year>"}. The vca number is already a
                // spinner position, so it gets no offset. Malformed JSON or a missing key is
                // logged and skips the rest of this block.
                JSONObject vca = new JSONObject(editableUser.vca);
                int vcaIndex = vca.getInt("vca");
                String vcaYear = vca.getString("year");

                mVCA.setSelection(vcaIndex);

                for (int index = 0; index < vcaYearAdapter.getCount(); index++) {
                    if (vcaYear.equals(vcaYearAdapter.getItem(index))) {
                        mVCAYearSpinner.setSelection(index + 1);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mDrivingLicense.setChecked(editableUser.drivingLicense);
        // AppUtils.apiUrl builds the address of the stored logo; Glide loads it with full disk
        // caching and center-crops it to fill the view.
        Glide.with(this).load(AppUtils.apiUrl(editableUser.logo)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(mLogoImage);
    }

    /**
     * Returns yearRange + 1 year strings, newest first, from yearRange years ahead down to the
     * current year. For yearRange 2 the items are the current year plus two, the current year plus
     * one, and the current year.
     */
    private ArrayAdapter<String> buildYearAdapter(int yearRange) {
        String[] years = new String[yearRange + 1];
        DateTime date = DateTime.now().plusYears(yearRange);
        for (int index = 0; index < years.length; index++) {
            years[index] = String.valueOf(date.year().get());
            date = date.minusYears(1);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @OnClick(R.id.driving_license_categories)
    public void onDrivingLicenseCategoriesClicked(View v) {
        // The dialog starts with the current category string preselected and reports back through
        // onCategoriesSelected; the tag lets onCreate reattach it after recreation.
        DrivingLicenseCategoriesDialog.newInstance(editableUser.categoriesDriversLicense, this)
            .show(getSupportFragmentManager(), "nl.sollerex.jepp.tag.LICENSE_CATEGORIES");
    }

    @Override
    public void onCategoriesSelected(String categories) {
        editableUser.categoriesDriversLicense = categories;
        if (TextUtils.isEmpty(categories)) {
            mDrivingLicenseCategories.setText(R.string.hint_driving_license_categories);
        } else {
            mDrivingLicenseCategories.setText(editableUser.categoriesDriversLicense);
        }
    }

    @OnClick(R.id.birth_date)
    public void onBirthDateClicked(View v) {
        // Defaults to now so the picker has a starting date and onDateSet always has a DateTime to
        // adjust.
        if (birthDate == null) {
            birthDate = DateTime.now();
        }
        DatePickerDialog2.newInstance(birthDate, this)
                .show(getSupportFragmentManager(), "nl.sollerex.jepp.tag.BIRTH_DATE");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months run 0 to 11 and Joda months 1 to 12, hence the +1: month 0 becomes
        // January. withDate keeps the existing time of day and time zone.
        birthDate = birthDate.withDate(year, month + 1, day);
        mBirthDateButton.setText(org.joda.time.format.DateTimeFormat.mediumDate().print(birthDate));
    }

    @Override
    public void onValidationSucceeded() {
        editableUser.firstName = mFirstName.getText().toString();
        editableUser.lastName = mLastName.getText().toString();

        // Position 0 means no choice, so the stored gender is left as it is.
        if (mGender.getSelectedItemPosition() != 0) {
            editableUser.gender = mGender.getSelectedItemPosition() == 1 ? "f" : "m";
        }

        if (birthDate != null) {
            editableUser.dateOfBirth = birthDate.getMillis();
        }

        editableUser.phone = mPhone.getText().toString();

        // Position 0 means no BHV year was picked, so the stored value is kept.
        if (mBHVSpinner.getSelectedItemPosition() > 0) {
            editableUser.bhv = (String) mBHVSpinner.getSelectedItem();
        }

        if (birthDate != null) {
            // dateOfBirth is stored in seconds, matching the factor of 1000 in populateFields; for
            // example 86400000 ms becomes 86400.
            editableUser.dateOfBirth = birthDate.getMillis() / 1000L;
        }

        // The VCA JSON is rebuilt only when both a type and a year are chosen; otherwise the
        // previous string is kept. The vca value stored is the raw spinner position, which
        // populateFields passes straight back to setSelection.
        if (mVCA.getSelectedItemPosition() > 0 && mVCAYearSpinner.getSelectedItemPosition() > 0) {
            JSONObject vca = new JSONObject();
            try {
                vca.putOpt("vca", mVCA.getSelectedItemPosition());
                vca.put("year", mVCAYearSpinner.getSelectedItem());
                editableUser.vca = vca.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        editableUser.password = null;
        editableUser.emailAddress = null;

        editableUser.drivingLicense = mDrivingLicense.isChecked();

        // Code 0 selects the profile-update branch in onToken.
        processAccount(account, 0);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Only the first failed rule of the first error is shown, anchored to the last-name field.
        Snackbar.make(mLastName, errors.get(0).getFailedRules().get(0).getMessage(this), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage handles the camera result; errors and cancellation do nothing and leave the
        // current photo in place.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {

            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source) {
                // The photo is shown right away, before the upload finishes; code 1 then selects
                // the upload branch in onToken.
                mLogoImage.setImageURI(Uri.fromFile(imageFile));
                logoBody = RequestBody.create(MediaType.parse("image/png"), imageFile);
                processAccount(account, 1);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source) {

            }
        });
    }

    @Override
    public void onToken(String token, int requestCode) {
        if (requestCode == 0) {
            // Cancelling a pending update means only the response to the newest save is handled.
            if (updateProfileCall != null) {
                updateProfileCall.cancel();
            }

            updateProfileCall = api.updateProfile(AppUtils.tokenHeader(token), editableUser);
            updateProfileCall.enqueue(new Callback<BaseObject<User>>() {
                @Override
                public void onResponse(Response<BaseObject<User>> response, Retrofit retrofit) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }

                    // A successful HTTP status whose body has success false closes the dialog but
                    // shows nothing and leaves the form as it is.
                    if (response.isSuccess()) {
                        if (response.body().success) {
                            // The server's user becomes the app user and is written to the
                            // provider row for its id. Clearing editableUser then makes
                            // populateFields rebuild the form from that user.
                            app.setUser(response.body().result);

                            new CategorySaveHandler(getContentResolver(), response.body().result)
                                    .startUpdate(0,
                                            null,
                                            ContentUris.withAppendedId(JeppContentProvider.userUri, app.getUser().id),
                                            app.getUser().getContentValues(),
                                            null,
                                            null);

                            editableUser = null;
                            populateFields();
                            Toast.makeText(ProfilePersonalActivity.this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
                        }
                    } else if (response.code() == 400) {
                        try {
                            FormErrorResponse res = FormErrorResponse.getInstance(response);
                            Toast.makeText(ProfilePersonalActivity.this, res.getError(), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfilePersonalActivity.this, R.string.profile_save_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else if (response.code() == 403) {
                        // A 403 is passed to notifyAccount with the same code 0; other statuses
                        // end without a message.
                        notifyAccount(account, 0);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    Toast.makeText(ProfilePersonalActivity.this, R.string.profile_save_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (requestCode == 1) {
            uploadLogoCall = api.postImage(AppUtils.tokenHeader(token), logoBody);

            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(getString(R.string.dialog_logo_title));
            dialog.setMessage(getString(R.string.dialog_logo_text));
            dialog.setIndeterminate(true);
            dialog.setMax(1);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Any dismissal, whether by the user or by the callbacks below, calls cancel on the
            // upload call.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    uploadLogoCall.cancel();
                }
            });
            dialog.show();

            uploadLogoCall.enqueue(new Callback<BaseObject<String>>() {
                @Override
                public void onResponse(Response<BaseObject<String>> response, Retrofit retrofit) {
                    dialog.dismiss();

                    if (response.isSuccess()) {
                        // Clearing editableUser makes populateFields reload from the app user, so
                        // unsaved form edits are replaced by the stored values.
                        editableUser = null;
                        app.getUser().logo = response.body().result;

                        // Only the logo column of the user's provider row is updated.
                        ContentValues values = new ContentValues();
                        values.put("logo", response.body().result);

                        new SimpleQueryHandler(getContentResolver())
                                .startUpdate(0,
                                        null,
                                        ContentUris.withAppendedId(JeppContentProvider.userUri, app.getUser().id),
                                        values, null, null);

                        populateFields();
                        Toast.makeText(ProfilePersonalActivity.this, R.string.logo_sent, Toast.LENGTH_SHORT).show();
                    } else if (response.code() == 400) {
                        Toast.makeText(ProfilePersonalActivity.this, R.string.logo_send_failed, Toast.LENGTH_SHORT).show();
                    } else if (response.code() == 403) {
                        // A 403 is passed to notifyAccount with code 1, the upload's code.
                        notifyAccount(account, 1);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(ProfilePersonalActivity.this, R.string.logo_send_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onError() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        finish();
    }
}
