/*
 * Runs a registration form: Saripaar annotations on the bound fields describe each check, a
 * spinner fed by a cursor loader picks the main category, and a dialog picks its subcategories.
 * Leaving the zip field starts an asynchronous postcode lookup, which fills street and city and
 * stores the result that submission requires. Save validates the fields in @Order sequence, then
 * copies the form into a User and sends it to the register endpoint. A successful reply finishes
 * the activity with e-mail and password as its result. The chosen category, subcategory ids and
 * their label survive recreation.
 */
package nl.sollerex.jepp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Joiner;
import com.google.gson.JsonParseException;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;
import com.mobsandgeeks.saripaar.annotation.Select;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.adapter.CategoryAdapter;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.CheckZipCode;
import nl.sollerex.jepp.api.response.RegisterResponse;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.dialog.SubCategoryDialog;
import nl.sollerex.jepp.model.User;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RegisterActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        AdapterView.OnItemSelectedListener, Validator.ValidationListener, SubCategoryDialog.OnItemsSelectedListener {
    @NotEmpty(messageResId = R.string.form_company_name_empty, trim = true)
    @Order(1)
    @Bind(R.id.company_name)
    EditText mCompanyName;
    @Bind(R.id.layout_company_name)
    TextInputLayout mLayoutCompanyName;

    @NotEmpty(messageResId = R.string.form_first_name_empty, trim = true)
    @Order(3)
    @Bind(R.id.first_name)
    EditText mFirstName;
    @Bind(R.id.layout_first_name)
    TextInputLayout mLayoutFirstName;

    @NotEmpty(messageResId = R.string.form_last_name_empty, trim = true)
    @Order(4)
    @Bind(R.id.last_name)
    EditText mLastName;
    @Bind(R.id.layout_last_name)
    TextInputLayout mLayoutLastName;

    /**
     * The pattern accepts four digits with no leading zero, an optional space, then two letters:
     * "1234 ab" and "1234AB" pass, "0123 AB" and "1234 A" fail. checkZipCode repeats this exact
     * expression, so a change here must be made there too.
     */
    @NotEmpty(messageResId = R.string.form_zip_code_invalid, trim = true)
    @Order(5)
    @Pattern(messageResId = R.string.form_zip_code_invalid, regex = "\\A([1-9]\\d{3}) ?([a-zA-Z]{2})\\z")
    @Bind(R.id.zip_code)
    EditText mZipCode;
    @Bind(R.id.layout_zip_code)
    TextInputLayout mLayoutZipCode;

    @NotEmpty(messageResId = R.string.form_house_nr_empty, trim = true)
    @Order(6)
    @Bind(R.id.house_nr)
    EditText mHouseNr;
    @Bind(R.id.layout_house_nr)
    TextInputLayout mLayoutHouseNr;

    /**
     * Street and city have no error message of their own. The zip lookup fills them and clears
     * them when a new lookup starts, so until it answers they fail this check.
     */
    @NotEmpty(trim = true)
    @Order(7)
    @Bind(R.id.address)
    EditText mAddress;
    @Bind(R.id.layout_address)
    TextInputLayout mLayoutAddress;

    @NotEmpty(trim = true)
    @Order(8)
    @Bind(R.id.city)
    EditText mCity;
    @Bind(R.id.layout_city)
    TextInputLayout mLayoutCity;

    @Order(9)
    @Pattern(messageResId = R.string.form_mobile_invalid, regex = "(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])")
    @Bind(R.id.mobile)
    EditText mMobile;
    @Bind(R.id.layout_mobile)
    TextInputLayout mLayoutMobile;

    @NotEmpty
    @Email(messageResId = R.string.form_email_invalid)
    @Order(10)
    @Bind(R.id.email)
    EditText mEmail;
    @Bind(R.id.layout_email)
    TextInputLayout mLayoutEmail;

    @Select(messageResId = R.string.form_category_select)
    @Order(11)
    @Bind(R.id.category)
    Spinner mCategory;

    @Order(14)
    @Password(messageResId = R.string.form_password_invalid, min = 8, scheme = Password.Scheme.ALPHA_NUMERIC)
    @Bind(R.id.password)
    EditText mPassword;
    @Bind(R.id.layout_password)
    TextInputLayout mLayoutPassword;

    @Order(15)
    @ConfirmPassword(messageResId = R.string.form_password_no_match)
    @Bind(R.id.password_2)
    EditText mPassword2;
    @Bind(R.id.layout_password_2)
    TextInputLayout mLayoutPassword2;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.scroll_view)
    NestedScrollView mScrollView;
    @Bind(R.id.save)
    Button mSave;
    @Bind(R.id.sub_categories)
    Button mSubCategories;
    @Bind(R.id.tos_link)
    TextView mTOSLink;

    /**
     * These three fields stay package-private because the state injector in this package reads and
     * writes them directly. categoryId holds the spinner row id last handled by onItemSelected.
     */
    long categoryId;
    /**
     * Starts empty rather than null, so the length checks in onCreate and onValidationSucceeded
     * need no null test.
     */
    long[] checkedSubCategories = new long[]{};
    String subcategoryLine;

    private CategoryAdapter categoryAdapter;
    private User user;
    private Validator validator;
    private CheckZipCode zipResult;
    private JeppApi jeppApi;
    private Call<CheckZipCode> zipCall;
    private int registrationStep;
    private FocusListener focusListener = new FocusListener();
    /**
     * Set once any zip lookup has answered, success or not; it lets onValidationSucceeded tell an
     * unknown postcode from one never looked up.
     */
    private boolean zipChecked;
    /**
     * Armed by the first back press and cleared by a delayed task two seconds later.
     */
    boolean backPressArmed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTOSLink.setMovementMethod(LinkMovementMethod.getInstance());

        jeppApi = JeppApiProvider.getApi();

        mSave.setOnClickListener(this);
        mZipCode.setOnFocusChangeListener(focusListener);
        mSubCategories.setOnClickListener(this);

        categoryAdapter = new CategoryAdapter(this);
        mCategory.setAdapter(categoryAdapter);

        Intent intent = getIntent();
        String action = intent.getAction();
        // The validator and the User exist only when the activity was started with this action,
        // and the save button's click handler relies on the validator.
        if ("nl.sollerex.jepp.intent.action.REGISTER".equals(action)) {
            initValidator(intent);
        }

        // On recreation the button label is rebuilt from subcategoryLine, one of the fields the
        // Icepick injector keeps, while subcategories are chosen.
        if (savedInstanceState != null && checkedSubCategories.length > 0) {
            mSubCategories.setText(subcategoryLine);
        }
        // Reconnects a subcategory dialog that the fragment manager restored after recreation, so
        // its selection reaches this new instance.
        attachSubCategoryListener();

        // Create categories loader
        getSupportLoaderManager().initLoader(-1, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker tracker = app.getTracker();
        tracker.setScreenName("Registreren");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Attached after creation and state restore. The spinner still reports its initial
        // selection, but onItemSelected keeps the restored subcategories when that id equals the
        // restored categoryId.
        mCategory.setOnItemSelectedListener(this);
    }

    private void attachSubCategoryListener() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("nl.sollerex.jepp.tag.dialog.SUBCATEGORY");
        if (frag instanceof SubCategoryDialog) {
            ((SubCategoryDialog) frag).setListener(this);
        }
    }

    /**
     * Resets the step counter, starts an empty User that onValidationSucceeded fills in, and sets
     * up IMMEDIATE validation with this activity receiving the outcome.
     */
    private void initValidator(Intent intent) {
        registrationStep = 0;
        user = new User();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.title_register);
        }

        validator = new Validator(this);
        validator.setValidationMode(Validator.Mode.IMMEDIATE);
        validator.setValidationListener(this);
    }

    public void checkZipCode() {
        // Only a value matching the field's own pattern is sent; anything else leaves the previous
        // street, city and result untouched.
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("\\A([1-9]\\d{3}) ?([a-zA-Z]{2})\\z");
        Matcher matcher = pattern.matcher(mZipCode.getText());

        if (matcher.matches()) {
            // The optional space is dropped: "1234 ab" is sent as "1234ab", with letter case
            // unchanged.
            String zip = matcher.group(1) + matcher.group(2);
            if (zipCall != null) {
                // An earlier lookup still on its way must not fill in its street and city.
                zipCall.cancel();
            }
            zipCall = jeppApi.checkZipCode(zip);
            // Clearing the result and both fields first means a submit before the answer arrives
            // fails on the empty street or city, or on the missing zip result.
            zipResult = null;
            mAddress.setText("");
            mCity.setText("");

            zipCall.enqueue(new Callback<CheckZipCode>() {
                @Override
                public void onResponse(Response<CheckZipCode> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        zipResult = response.body();
                        mAddress.setText(zipResult.data.street);
                        mCity.setText(zipResult.data.city);
                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.form_zip_code_unknown, Toast.LENGTH_LONG).show();
                    }
                    // Set for error replies too, so a submit after a rejected postcode shows the
                    // unknown message instead of the not-checked one.
                    zipChecked = true;
                }

                @Override
                public void onFailure(Throwable t) {
                    // A transport failure only prints its trace. zipResult stays null and
                    // zipChecked keeps its value, so a later submit reports the postcode as
                    // unknown or not checked.
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only a change of id resets the subcategories. If categoryId 3 was restored and the
        // spinner reports id 3 again, the checked ids stay; picking id 5 empties them and resets
        // the button label.
        if (categoryId != id) {
            categoryId = id;
            // Reset subcategory
            checkedSubCategories = new long[]{};
            mSubCategories.setText(R.string.select_subcategories);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending lookup keeps its callback from writing into the views of a
        // destroyed activity.
        if (zipCall != null) {
            zipCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onToken(String token, int action) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mSave.getId()) {
            validator.validate();
        } else if (v.getId() == mSubCategories.getId()) {
            // Id 0 is treated as no main category chosen, so the dialog opens only for a real
            // category and receives the currently checked ids.
            if (mCategory.getSelectedItemId() == 0) {
                Snackbar.make(mScrollView, R.string.choose_main_category, Snackbar.LENGTH_SHORT).show();
            } else {
                SubCategoryDialog dialog = SubCategoryDialog.newInstance(mCategory.getSelectedItemId(), checkedSubCategories, this);
                dialog.show(getSupportFragmentManager(), "nl.sollerex.jepp.tag.dialog.SUBCATEGORY");
            }
        }
    }

    @Override
    public void onSubCategoriesSelected(long[] checkedIds, String[] names) {
        checkedSubCategories = checkedIds;
        if (names.length > 0) {
            subcategoryLine = Joiner.on(", ").join(names);
            mSubCategories.setText(subcategoryLine);
        } else {
            mSubCategories.setText(R.string.select_subcategories);
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Submission needs a successful postcode lookup even when every field passed; zipChecked
        // only picks which message explains its absence.
        if (zipResult == null) {
            if (zipChecked) {
                Snackbar.make(mScrollView, R.string.form_zip_code_unknown, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(mScrollView, R.string.form_zip_code_not_checked, Snackbar.LENGTH_SHORT).show();
            }
            return;
        }

        if (checkedSubCategories.length == 0) {
            Snackbar.make(mScrollView, R.string.form_subcategory_select, Snackbar.LENGTH_SHORT).show();
        } else {
            user.companyName = mCompanyName.getText().toString();
            user.firstName = mFirstName.getText().toString();
            user.lastName = mLastName.getText().toString();
            user.postcode = mZipCode.getText().toString();
            user.houseNumber = mHouseNr.getText().toString();
            user.mobilePhone = mMobile.getText().toString();
            user.emailAddress = mEmail.getText().toString();
            user.password = mPassword.getText().toString();
            user.categories = new long[]{mCategory.getSelectedItemId()};
            user.subcategories = checkedSubCategories;
            Call<RegisterResponse> registerCall = jeppApi.register(user);
            // The button stays disabled until the request ends, so a second tap cannot send a
            // duplicate registration; every failure path below enables it again.
            mSave.setEnabled(false);
            registerCall.enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Response<RegisterResponse> response, Retrofit retrofit) {
                    String errorMsg;
                    if (response.isSuccess()) {
                        if (response.body().success) {
                            // The caller gets RESULT_OK with the e-mail under "authAccount", the
                            // key AccountManager.KEY_ACCOUNT_NAME names, plus the password.
                            Intent result = new Intent();
                            result.putExtra("authAccount", user.emailAddress);
                            result.putExtra("password", user.password);
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            // A 2xx reply can still report failure through its success flag; the
                            // reply's own error text is shown, or the generic message if it has
                            // none.
                            errorMsg = response.body().getError();
                            if (errorMsg == null) {
                                errorMsg = getString(R.string.error_unknown);
                            }
                            Snackbar.make(mScrollView, errorMsg, Snackbar.LENGTH_SHORT).show();
                            mSave.setEnabled(true);
                        }
                    } else {
                        // Http error
                        errorMsg = getString(R.string.error_unknown);
                        // The generic message is set before parsing, so it survives when reading
                        // or parsing the error body throws.
                        try {
                            // A non-2xx reply may carry the same JSON shape in its error body; it
                            // is parsed with the shared Gson instance from the API provider.
                            RegisterResponse registerResponse = JeppApiProvider.getGson().fromJson(response.errorBody().string(), RegisterResponse.class);
                            errorMsg = registerResponse != null ? registerResponse.getError() : null;
                            if (errorMsg == null) {
                                errorMsg = getString(R.string.error_unknown);
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                        Snackbar.make(mScrollView, errorMsg, Snackbar.LENGTH_SHORT).show();
                        mSave.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    mSave.setEnabled(true);
                    Snackbar.make(mScrollView, R.string.no_internet, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // IMMEDIATE mode returns the failure of the first field in @Order sequence, so only that
        // field gets focus and only the message of its first failed rule is shown. If focus moves
        // away from the zip field this way, a new lookup starts.
        ValidationError firstError = errors.get(0);
        firstError.getView().requestFocus();
        Snackbar.make(mScrollView, firstError.getFailedRules().get(0).getMessage(this), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s arms and shows the toast, and a second press at 1.5 s leaves. A
        // second press at 2.5 s instead arms again.
        if (registrationStep == 0) {
            if (backPressArmed) {
                super.onBackPressed();
            } else {
                backPressArmed = true;
                Toast.makeText(this, R.string.press_back_twice, Toast.LENGTH_SHORT).show();
                // Disarm after 2sec
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressArmed = false;
                    }
                }, 2000);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id -1 is the category list sorted by _id. Any other id is taken as a category id and
        // queries its subcategories sorted by name, though this class starts only loader -1.
        if (id == -1) {
            return new CursorLoader(this, JeppContentProvider.categoryUri, null, null, null, "_id");
        }
        String selection = "category_id=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        return new CursorLoader(this, JeppContentProvider.subcategoryUri, null, selection, selectionArgs, "name");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == -1) {
            categoryAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == -1) {
            categoryAdapter.swapCursor(null);
        }
    }

    /**
     * Starts the postcode lookup each time the zip field loses focus, including when validation
     * moves focus elsewhere.
     */
    private class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                checkZipCode();
            }
        }
    }
}
