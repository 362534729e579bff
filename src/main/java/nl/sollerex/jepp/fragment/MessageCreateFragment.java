/*
 * Runs the first step of creating a job message. It is a form for category, subcategories, title,
 * description, location, start date and two photos. Categories reach the spinner through a cursor
 * loader. Subcategories, the date and the photos come back through a dialog, a date picker and an
 * image chooser, and each callback writes a field that the Icepick state class saves and restores
 * across recreation. The location is either the user's own postcode or a typed zip code that is
 * checked through an API lookup. Next runs the Saripaar annotation checks, then the extra checks
 * in onValidationSucceeded, copies the values into the activity's Job and replaces this screen
 * with MessageTargetFragment.
 */
package nl.sollerex.jepp.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Joiner;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Select;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.sollerex.jepp.BaseApplication;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.activity.MessageCreateActivity;
import nl.sollerex.jepp.adapter.CategoryAdapter;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.CheckZipCode;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.dialog.DatePickerDialog2;
import nl.sollerex.jepp.dialog.SubCategoryDialog;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.model.User;

import org.joda.time.DateTime;

import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MessageCreateFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        Validator.ValidationListener, SubCategoryDialog.OnItemsSelectedListener {

    /**
     * With default selection 0, validation fails while the spinner still shows its first row, the
     * same row that onSubcategoriesClicked treats as no choice.
     */
    @Select(defaultSelection = 0, messageResId = R.string.form_category_select)
    @Bind(R.id.category) Spinner mCategory;
    @Bind(R.id.sub_categories) Button mSubCategories;
    /**
     * Because trim is on, input made only of whitespace counts as empty.
     */
    @NotEmpty(messageResId = R.string.form_description_empty, trim = true)
    @Bind(R.id.description) EditText mDescription;
    @NotEmpty(messageResId = R.string.form_title_empty, trim = true)
    @Bind(R.id.title) EditText mTitle;
    @Bind(R.id.address) EditText mAddress;
    @Bind(R.id.city) EditText mCity;
    @Bind(R.id.date) Button mDateButton;
    @Bind(R.id.image_1) ImageView mImage1;
    @Bind(R.id.image_2) ImageView mImage2;
    @Bind(R.id.zip_code) EditText mZipCode;
    @Bind(R.id.house_nr) EditText mHouseNr;
    @Bind(R.id.switch_company_location) SwitchCompat mCompanyLocationSwitch;
    @Bind(R.id.address_container) View mAddressContainer;

    private FocusListener focusListener = new FocusListener();
    private JeppApi api;
    /**
     * Holds the last lookup that was started, so a newer lookup can cancel it.
     */
    private Call<CheckZipCode> zipCodeCall;
    private CheckZipCode zipCodeResult;
    private CategoryAdapter categoryAdapter;
    /**
     * These fields are package-private so the state class in the same package can read and write
     * them.
     */
    long selectedCategoryId;
    long[] selectedSubcategories;
    String subcategoryLine;
    DateTime date;
    File imageFile1;
    File imageFile2;
    /**
     * Holds the resource id of the image that was tapped last, so the chooser result knows which
     * slot to fill.
     */
    int clickedImageId;

    private MessageCreateActivity activity;
    private Validator validator;
    private Job job;
    private BaseApplication app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The later uses of activity assume that the host is a MessageCreateActivity.
        if (context instanceof MessageCreateActivity) {
            activity = (MessageCreateActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = JeppApiProvider.getApi();
        app = (BaseApplication) getActivity().getApplication();
        // Defaults are set only when the field is still null, so a value that is already present
        // is kept.
        if (selectedSubcategories == null) {
            selectedSubcategories = new long[0];
        }
        if (date == null) {
            // The default start date is one week from now.
            date = DateTime.now().plusWeeks(1);
        }
        categoryAdapter = new CategoryAdapter(getContext());
        validator = new Validator(this);
        validator.setValidationListener(this);
        // A date dialog can survive a rotation under the tag "date", so its listener is pointed at
        // this new instance and onDateSet updates the current fields.
        Fragment f = getFragmentManager().findFragmentByTag("date");
        if (null != f) {
            DatePickerDialog2 dialog = (DatePickerDialog2) f;
            dialog.setListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Job is shared with the activity, and onValidationSucceeded writes into it directly.
        job = activity.getJob();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_message, container, false);

        ButterKnife.bind(this, root);

        // Leaving the zip code field starts the address lookup.
        mZipCode.setOnFocusChangeListener(focusListener);
        // Loader id 0 is the only id handled by the three loader callbacks below.
        getLoaderManager().initLoader(0, null, this);
        mCategory.setAdapter(categoryAdapter);
        // Puts the spinner back on the category whose id was saved, before the listener is
        // attached below.
        mCategory.setSelection(categoryAdapter.getPositionForId(selectedCategoryId));
        mCategory.setOnItemSelectedListener(this);
        mDateButton.setText(getString(R.string.job_date, date.getMillis()));
        if (imageFile1 != null) {
            loadImage(mImage1, imageFile1);
        }
        if (imageFile2 != null) {
            loadImage(mImage2, imageFile2);
        }
        if (!TextUtils.isEmpty(subcategoryLine)) {
            mSubCategories.setText(subcategoryLine);
        }
        mCompanyLocationSwitch.setOnCheckedChangeListener(this);

        return root;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked switch means the company location is used, so the address fields are hidden.
        mAddressContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    private void loadImage(ImageView view, File file) {
        Glide.with(this).load(file).fitCenter().into(view);
    }

    @OnClick(R.id.sub_categories)
    public void onSubcategoriesClicked(View view) {
        // Position 0 is the spinner's no-category row, and subcategories can only be chosen after
        // a real category.
        if (mCategory.getSelectedItemPosition() == 0) {
            showSnackbar(mCategory, getString(R.string.choose_category));
        } else {
            SubCategoryDialog
                    .newInstance(mCategory.getSelectedItemId(), selectedSubcategories, this)
                    .show(getFragmentManager(), "nl.sollerex.jepp.tag.dialog.SUBCATEGORY");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A repeat selection of the same id, such as the spinner re-reporting a restored category
        // after rotation, keeps the chosen subcategories. A different category clears them,
        // because they belonged to the old one.
        if (selectedCategoryId != id) {
            selectedCategoryId = id;
            selectedSubcategories = new long[0];
            mSubCategories.setText(R.string.select_subcategories);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @OnClick(R.id.date)
    public void onDateClicked(View view) {
        // The tag "date" is the one onCreate looks for to reattach the listener.
        DatePickerDialog2.newInstance(date, this).show(getFragmentManager(), "date");
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePicker months count from 0 while Joda counts from 1, so a month of 0 becomes January
        // (1). withDate keeps the time of day of the current value.
        date = date.withDate(year, month + 1, dayOfMonth);
        mDateButton.setText(getString(R.string.job_date, date.getMillis()));
    }

    @OnClick({ R.id.image_1, R.id.image_2 })
    public void onImageClicked(View view) {
        // The id is stored before the chooser opens because the result arrives later in
        // onActivityResult.
        clickedImageId = view.getId();
        EasyImage.openChooser(this, getString(R.string.choose_or_take_photo));
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_new_message);
    }

    @OnClick(R.id.next_btn)
    public void onNextClicked(View view) {
        // The outcome arrives through onValidationSucceeded or onValidationFailed.
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        // The extra checks run in order, and the first one that fails shows its message and stops.
        if (selectedSubcategories.length == 0) {
            showSnackbar(mSubCategories, getString(R.string.form_subcategory_select));
        } else if (date.isBeforeNow()) {
            showSnackbar(mSubCategories, getString(R.string.form_date_in_past));
        } else {
            if (mCompanyLocationSwitch.isChecked()) {
                User user = app.getUser();
                // The company location uses the postcode and house number stored on the current
                // user.
                job.postcode = user.postcode;
                job.houseNumber = user.houseNumber;
            } else {
                // The address field is filled only by a successful zip lookup and is cleared when
                // each lookup starts, so an empty address means the zip code did not resolve.
                if (TextUtils.isEmpty(mAddress.getText().toString())) {
                    showSnackbar(mAddress, getString(R.string.form_zip_code_invalid));
                    return;
                }
                // The zip code is stored as the user typed it, for example "1234 ab", not in the
                // joined form "1234ab" that was sent to the lookup.
                job.postcode = mZipCode.getText().toString();
                job.houseNumber = mHouseNr.getText().toString();
            }
            activity.setImages(imageFile1, imageFile2);
            job.title = mTitle.getText().toString();
            // Times are stored in whole seconds, and the end date is always 10 days after the
            // start: a start of 1,700,000,000 gives an end of 1,700,864,000.
            job.startDate = date.getMillis() / 1000;
            job.endDate = date.plusDays(10).getMillis() / 1000;
            job.description = mDescription.getText().toString();
            // Only the one category chosen in the spinner is sent.
            job.categories = new long[] { selectedCategoryId };
            job.subcategories = selectedSubcategories;
            // The replace is added to the back stack, so Back returns to this form with its view
            // rebuilt from the saved fields.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, MessageTargetFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking is sent only while the fragment is attached to an activity.
        if (isAdded() && getActivity() != null) {
            Tracker tracker = app.getTracker();
            tracker.setScreenName("Nieuw Bericht 1");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first error and its first failed rule are shown.
        showSnackbar(errors.get(0).getView(), errors.get(0).getFailedRules().get(0).getMessage(getContext()));
    }

    private void showSnackbar(View view, String message) {
        Snackbar.make(mTitle, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EasyImage checks whether the result belongs to its chooser and then calls one of the
        // callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Exception error, EasyImage.ImageSource source) {
                // no-op
            }

            @Override
            public void onImagePicked(File file, EasyImage.ImageSource source) {
                // The tapped image id decides which slot receives the file, and any other id
                // leaves both slots unchanged.
                if (clickedImageId == R.id.image_1) {
                    imageFile1 = file;
                    loadImage(mImage1, file);
                } else if (clickedImageId == R.id.image_2) {
                    imageFile2 = file;
                    loadImage(mImage2, file);
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source) {
                // Deletes any file returned by EasyImage.lastlyTakenButCanceledPhoto.
                File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getContext());
                // The call returns null when no photo was left behind.
                if (photoFile != null) {
                    photoFile.delete();
                }
            }
        });
    }

    public void lookupZipCode() {
        // The pattern accepts the whole input only when it is four digits not starting with 0, an
        // optional single space and two letters. For example, "1234 ab" gives groups "1234" and
        // "ab", which are joined to "1234ab", while "0123AB" does not match and starts no lookup.
        Matcher matcher = Pattern.compile("\\A([1-9]\\d{3}) ?([a-zA-Z]{2})\\z").matcher(mZipCode.getText());
        if (matcher.matches()) {
            String zipCode = matcher.group(1) + matcher.group(2);

            // An earlier lookup still under way is dropped, so its answer cannot overwrite this one.
            if (zipCodeCall != null) {
                zipCodeCall.cancel();
            }
            // The previous result and the address fields are cleared before the new request, so an
            // old street cannot stay on screen while the new answer is pending.
            zipCodeCall = api.checkZipCode(zipCode);
            zipCodeResult = null;
            mAddress.setText("");
            mCity.setText("");

            zipCodeCall.enqueue(new Callback<CheckZipCode>() {
                @Override
                public void onResponse(Response<CheckZipCode> response, Retrofit retrofit) {
                    // A null mAddress means the screen was left or turned while the lookup ran.
                    if (response.isSuccess() && mAddress != null) {
                        // The field is set only after a successful response, and the street and
                        // city come from its data.
                        zipCodeResult = response.body();
                        mAddress.setText(zipCodeResult.data.street);
                        mCity.setText(zipCodeResult.data.city);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // On failure the address stays empty, which later blocks Next with the invalid
                    // zip code message.
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding sets the view fields to null, and the pending lookup callback checks mAddress
        // for exactly that.
        ButterKnife.unbind(this);
    }

    @Override
    public void onSubCategoriesSelected(long[] values, String[] names) {
        // An empty names array produces an empty line, so the button falls back to its prompt
        // text. Two names such as "A" and "B" produce "A, B".
        selectedSubcategories = values;
        subcategoryLine = Joiner.on(", ").join(names);
        if (TextUtils.isEmpty(subcategoryLine)) {
            mSubCategories.setText(R.string.select_subcategories);
        } else {
            mSubCategories.setText(subcategoryLine);
        }
    }

    private class FocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                lookupZipCode();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An id other than 0 returns a null loader.
        Loader<Cursor> cursorLoader = null;
        switch (id) {
            case 0:
                cursorLoader = new CursorLoader(getContext(), JeppContentProvider.categoryUri, null, null, null, "_id");
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // The new cursor is handed to the spinner's adapter.
                categoryAdapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 0:
                // The adapter lets go of the cursor when the loader resets, so it does not keep
                // using a cursor that is being closed.
                categoryAdapter.swapCursor(null);
                break;
        }
    }
}
