/*
 * Lets a signed-in user edit their business profile and send it to the server. On create a loader
 * reads all categories; when they arrive fillForm copies the stored user into editableUser and the
 * fields, and starts a second loader that turns the chosen subcategory ids into a names line on
 * the button. Leaving the zip field looks up street and city. A successful save reloads the form
 * from the user the server returns.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Joiner;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Pattern;
import com.mobsandgeeks.saripaar.annotation.Select;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.adapter.CategoryAdapter;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.BaseObject;
import nl.sollerex.jepp.api.response.CheckZipCode;
import nl.sollerex.jepp.api.response.FormErrorResponse;
import nl.sollerex.jepp.content.CategorySaveHandler;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.dialog.SubCategoryDialog;
import nl.sollerex.jepp.model.User;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Business-profile edit screen. Saving runs in this order: field validation, a subcategory check,
 * processAccount, then onToken with a token.
 */
public class ProfileBusinessActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener, Validator.ValidationListener, SubCategoryDialog.OnItemsSelectedListener {
	@NotEmpty(messageResId = R.string.form_company_name_empty, trim = true)
	@Bind(R.id.company_name)
	EditText mCompanyName;
	@Bind(R.id.layout_company_name)
	TextInputLayout mLayoutCompanyName;
	/**
	 * Accepts four digits not starting with 0 and two letters, with one optional space between,
	 * e.g. '1234 AB' or '1234ab'; lookupZipCode matches the same pattern.
	 */
	@NotEmpty(trim = true)
	@Pattern(regex = "\\A([1-9]\\d{3}) ?([a-zA-Z]{2})\\z", messageResId = R.string.form_zip_code_invalid)
	@Bind(R.id.zip_code)
	EditText mZipCode;
	@Bind(R.id.layout_zip_code)
	TextInputLayout mLayoutZipCode;
	@NotEmpty(trim = true, messageResId = R.string.form_house_nr_empty)
	@Bind(R.id.house_nr)
	EditText mHouseNr;
	@Bind(R.id.layout_house_nr)
	TextInputLayout mLayoutHouseNr;
	@Bind(R.id.address)
	EditText mAddress;
	@Bind(R.id.layout_address)
	TextInputLayout mLayoutAddress;
	@Bind(R.id.city)
	EditText mCity;
	@Bind(R.id.layout_city)
	TextInputLayout mLayoutCity;
	/**
	 * Optional '+digits' prefix, optional '(digits)' group, then digits, spaces, dots or dashes
	 * starting and ending with a digit, e.g. '+31 (0)6-1234 5678'.
	 */
	@Bind(R.id.mobile)
	@Pattern(regex = "(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])", messageResId = R.string.form_mobile_invalid)
	EditText mMobile;
	@Bind(R.id.category)
	@Select(messageResId = R.string.form_category_select)
	Spinner mCategory;
	@Bind(R.id.sub_categories)
	Button mSubCategories;
	@Bind(R.id.notes)
	EditText mNotes;
	@Bind(R.id.layout_notes)
	TextInputLayout mLayoutNotes;
	/**
	 * Working copy of the signed-in user; null until fillForm runs and again right after a
	 * successful save.
	 */
	User editableUser;
	String subcategoryLine;
	private ProgressDialog progressDialog;
	private Account account;
	private CategoryAdapter categoryAdapter;
	private Validator validator;
	private JeppApi api;
	private Call<BaseObject<User>> updateCall;
	private Call<CheckZipCode> zipCodeCall;
	/**
	 * Last successful zip lookup; cleared before each new request, so it stays null while one is
	 * pending or after a failed one.
	 */
	private CheckZipCode zipCodeResult;
	private FocusLostListener focusListener = new FocusLostListener();

	public static Intent newIntent(Context context) {
		return new Intent(context, ProfileBusinessActivity.class);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Comparing with the stored id keeps a selection callback for the category fillForm
		// already set from clearing the subcategories; only a real change resets them. categories
		// must hold at least one entry.
		if (editableUser.categories[0] != id) {
			editableUser.categories[0] = id;
			editableUser.subcategories = new long[0];
			mSubCategories.setText(R.string.select_subcategories);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tracker t = app.getTracker();
		t.setScreenName("Profiel Bedrijf");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an account the screen closes at once; later methods rely on account, api and the
		// views being set.
		account = app.getAccount();
		if (account == null) {
			finish();
			return;
		}
		api = JeppApiProvider.getApi();
		setContentView(R.layout.activity_profile_business);
		ButterKnife.bind(this);
		categoryAdapter = new CategoryAdapter(this);
		mCategory.setAdapter(categoryAdapter);
		validator = new Validator(this);
		validator.setValidationListener(this);
		// Loader -1 reads all categories; its result calls fillForm, so the form is filled only
		// once the spinner has rows to select.
		getSupportLoaderManager().initLoader(-1, null, this);
	}

	private void fillForm() {
		if (editableUser == null) { // not restored from saved state, or reset after saving
			editableUser = User.copyOf(app.getUser());
		}
		// Detached while the form is refilled and attached again at the end, so focus changes
		// during the refill start no zip lookup, which would clear address and city.
		mZipCode.setOnFocusChangeListener(null);
		mCompanyName.setText(editableUser.companyName);
		mZipCode.setText(editableUser.postcode);
		mHouseNr.setText(editableUser.houseNumber);
		mAddress.setText(editableUser.address);
		mCity.setText(editableUser.city);
		mNotes.setText(editableUser.note);
		mMobile.setText(editableUser.mobilePhone);
		mCategory.setSelection(categoryAdapter.getPositionForId(editableUser.categories[0]));
		Bundle args = new Bundle();
		args.putLongArray("ids", editableUser.subcategories);
		// Destroying first makes initLoader start a fresh loader with these ids; initLoader alone
		// would reuse an existing loader 1 with its old arguments.
		getSupportLoaderManager().destroyLoader(1);
		getSupportLoaderManager().initLoader(1, args, this);
		mZipCode.setOnFocusChangeListener(focusListener);
		mCategory.setOnItemSelectedListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == R.id.menu_save) {
			// The dialog is cancelled on each path that ends the save: failed validation, no
			// subcategory, and either server callback.
			progressDialog = ProgressDialog.show(this, "Opslaan", "Uw Bedrijfsgegevens worden opgeslagen");
			validator.validate();
			result = true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@OnClick(R.id.sub_categories)
	public void onSubcategoriesClicked(View v) {
		SubCategoryDialog.newInstance(mCategory.getSelectedItemId(), editableUser.subcategories, this).show(getSupportFragmentManager(), "nl.sollerex.jepp.tag.dialog.SUBCATEGORY");
	}

	public void lookupZipCode() {
		// E.g. '1234 ab' gives groups '1234' and 'ab', sent as '1234ab'; text that does not match
		// starts no request.
		Matcher matcher = java.util.regex.Pattern.compile("\\A([1-9]\\d{3}) ?([a-zA-Z]{2})\\z").matcher(mZipCode.getText());
		if (matcher.matches()) {
			String fullZip = matcher.group(1) + matcher.group(2);
			if (zipCodeCall != null) {
				// An earlier lookup still on its way must not fill in its address and city.
				zipCodeCall.cancel();
			}
			zipCodeCall = api.checkZipCode(fullZip);
			// Address and city are emptied before the request, so a failed or unsuccessful lookup
			// leaves them blank instead of showing values for an older zip.
			zipCodeResult = null;
			mAddress.setText("");
			mCity.setText("");
			zipCodeCall.enqueue(new Callback<CheckZipCode>() {
				@Override
				public void onResponse(Response<CheckZipCode> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						zipCodeResult = response.body();
						mAddress.setText(zipCodeResult.data.street);
						mCity.setText(zipCodeResult.data.city);
					}
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
				}
			});
		}
	}

	@Override
	public void onToken(String token, int action) {
		editableUser.mobilePhone = mMobile.getText().toString();
		editableUser.companyName = mCompanyName.getText().toString();
		editableUser.postcode = mZipCode.getText().toString();
		editableUser.houseNumber = mHouseNr.getText().toString();
		editableUser.address = mAddress.getText().toString();
		editableUser.city = mCity.getText().toString();
		// The category stored is the spinner's current row id, as a one-entry array.
		editableUser.categories = new long[]{mCategory.getSelectedItemId()};
		editableUser.note = mNotes.getText().toString();
		// Blank-out password and e-mail address
		editableUser.password = null;
		editableUser.emailAddress = null;
		// Subcategories are not read from the form here; onSubCategoriesSelected and
		// onItemSelected keep editableUser.subcategories current.
		updateCall = api.updateProfile(AppUtils.tokenHeader(token), editableUser);
		updateCall.enqueue(new Callback<BaseObject<User>>() {
			@Override
			public void onResponse(Response<BaseObject<User>> response, Retrofit retrofit) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				if (response.isSuccess()) {
					// A 2xx body can still report failure through success; in that case only the
					// dialog closes.
					if (response.body().success) {
						Toast.makeText(ProfileBusinessActivity.this, R.string.profile_saved, Toast.LENGTH_SHORT)
								.show();
						app.setUser(response.body().result);
						new CategorySaveHandler(getContentResolver(), response.body().result).startUpdate(0, null,
								ContentUris.withAppendedId(JeppContentProvider.userUri, response.body().result.id),
								app.getUser().getContentValues(), null, null);
						// Clearing editableUser makes fillForm copy the newly saved user instead
						// of keeping the edited copy.
						editableUser = null;
						fillForm();
					}
				} else {
					// 400 carries form errors whose message is shown; 403 passes the account to
					// notifyAccount; any other status only closes the dialog.
					if (response.code() == 400) {
						try {
							FormErrorResponse error = FormErrorResponse.getInstance(response);
							Toast.makeText(ProfileBusinessActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(ProfileBusinessActivity.this, R.string.profile_save_failed, Toast.LENGTH_SHORT)
									.show();
						}
					} else if (response.code() == 403) {
						notifyAccount(account, 0);
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(ProfileBusinessActivity.this, R.string.profile_save_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onError() {
		finish();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader = null;
		// -1 queries all categories ordered by _id; 1 joins the strings prefixLongs builds from
		// the ids with ' OR ' as the selection. Empty ids, or any other loader id, return null.
		if (id == -1) {
			cursorLoader = new CursorLoader(this, JeppContentProvider.categoryUri, null, null, null, "_id");
		} else if (id == 1) {
			Joiner joiner = Joiner.on(" OR ");
			String[] idQueries = AppUtils.prefixLongs("_id=", args.getLongArray("ids"));
			if (idQueries.length > 0) {
				String query = joiner.join(idQueries);
				cursorLoader = new CursorLoader(this, JeppContentProvider.subcategoryUri, null, query, null, "_id");
			}
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == -1) {
			categoryAdapter.swapCursor(data);
			fillForm();
		} else if (loader.getId() == 1) {
			// An empty cursor leaves the button text unchanged; otherwise each row's name is
			// stored at its cursor position and the names are joined with ', ', e.g. 'A, B'.
			if (data.moveToFirst()) {
				String[] list = new String[data.getCount()];
				do {
					list[data.getPosition()] = data.getString(data.getColumnIndex("name"));
				} while (data.moveToNext());
				subcategoryLine = Joiner.on(", ").join(list);
				mSubCategories.setText(subcategoryLine);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onValidationSucceeded() {
		// Subcategories are checked here, not by an annotation, because they live in editableUser
		// rather than in a form field.
		if (editableUser.subcategories.length == 0) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			Snackbar.make(mAddress, R.string.form_subcategory_select, Snackbar.LENGTH_SHORT)
					.show();
		} else {
			processAccount(account, 0);
		}
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		// Only the first failed rule of the first failing field is shown.
		Snackbar.make(mAddress, errors.get(0)
						.getFailedRules()
						.get(0)
						.getMessage(this),
				Snackbar.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onSubCategoriesSelected(long[] subcategories, String[] names) {
		editableUser.subcategories = subcategories;
		// An empty selection restores the prompt text and leaves subcategoryLine at its previous
		// value.
		if (names.length > 0) {
			subcategoryLine = Joiner.on(", ").join(names);
			mSubCategories.setText(subcategoryLine);
		} else {
			mSubCategories.setText(R.string.select_subcategories);
		}
	}

	private class FocusLostListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only losing focus triggers the lookup, so typing in the zip field starts no request
			// until the user moves on.
			if (!hasFocus) {
				lookupZipCode();
			}
		}
	}
}
