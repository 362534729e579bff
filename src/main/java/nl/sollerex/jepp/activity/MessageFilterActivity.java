/*
 * Lets the user edit a message filter and hands it back to the caller. The category spinner, the
 * subcategory dialog and the two date pickers change the filter in place as they are used.
 * Distance, the no-period switch and the final category are read only when done is pressed, which
 * returns the filter with RESULT_OK and closes the screen. Categories arrive asynchronously from a
 * cursor loader, and the stored category is selected again once they do.
 */
package nl.sollerex.jepp.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Joiner;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.adapter.CategoryAdapter;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.dialog.DatePickerDialog2;
import nl.sollerex.jepp.dialog.SubCategoryDialog;
import nl.sollerex.jepp.model.MessageFilter;

public class MessageFilterActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
	CompoundButton.OnCheckedChangeListener, SubCategoryDialog.OnItemsSelectedListener {

	@Bind(R.id.category) Spinner mCategory;
	@Bind(R.id.sub_categories) Button mSubCategoriesButton;

	@Bind(R.id.no_period) SwitchCompat mNoPeriod;
	@Bind(R.id.layout_period) View mPeriodLayout;

	@Bind(R.id.distance) EditText mDistance;

	@Bind(R.id.date_from) Button mDateFrom;
	@Bind(R.id.date_till) Button mDateTill;

	@Bind(R.id.done_btn) Button mDone;

	private CategoryAdapter categoryAdapter;

	/**
	 * Working copy of the filter that every handler edits. It is package-private because the state
	 * saver in this package reads and writes it directly.
	 */
	MessageFilter mFilter;

	/**
	 * The same extra key carries the filter in here and back out in the result from onDoneClicked.
	 */
	public static Intent createIntent(Context context, MessageFilter filter) {
		Intent intent = new Intent(context, MessageFilterActivity.class);
		intent.putExtra("nl.sollerex.jepp.key.FILTER", filter);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_message_filter);
		ButterKnife.bind(this);

		// A filter already set before this point is kept and the intent is only the fallback. An
		// intent without a filter starts from an empty one.
		if (mFilter == null) {
			mFilter = getIntent().getParcelableExtra("nl.sollerex.jepp.key.FILTER");
			if (mFilter == null) {
				mFilter = new MessageFilter();
			}
		}

		// The adapter's first row is the all-categories label, so position 0 means no category
		// throughout this class.
		categoryAdapter = new CategoryAdapter(getString(R.string.all_categories));

		// The listener is attached before setChecked, so a stored no-period value of true fires it
		// and hides the date range at once.
		mNoPeriod.setOnCheckedChangeListener(this);
		mNoPeriod.setChecked(mFilter.infinitePeriod);

		// Loader 0 is the only loader; its cursor reaches onLoadFinished, which fills the spinner.
		getSupportLoaderManager().initLoader(0, null, this);

		// Dialogs still showing after a recreation are found by the tag they were shown with and
		// given listeners tied to this instance.
		Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("nl.sollerex.jepp.tag.dialog.SUBCATEGORY");
		if (dialogFragment != null) {
			((SubCategoryDialog) dialogFragment).setListener(this);
		}

		dialogFragment = getSupportFragmentManager().findFragmentByTag("nl.sollerex.jepp.tag.dialog.DATE_FROM");
		if (dialogFragment != null) {
			((DatePickerDialog2) dialogFragment).setListener(new DateFromListener());
		}

		dialogFragment = getSupportFragmentManager().findFragmentByTag("nl.sollerex.jepp.tag.dialog.DATE_TILL");
		if (dialogFragment != null) {
			((DatePickerDialog2) dialogFragment).setListener(new DateTillListener());
		}

		if (mFilter.subcategoriesDisplay != null) {
			mSubCategoriesButton.setText(mFilter.subcategoriesDisplay);
		}

		// A distance of zero or less leaves the field empty, which onDoneClicked reads back as no
		// distance limit.
		if (mFilter.distanceInKm > 0) {
			mDistance.setText(String.valueOf(mFilter.distanceInKm));
		}

		updateDateButtons();

		mCategory.setAdapter(categoryAdapter);
		mCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// A different category invalidates the chosen subcategories. mFilter.category
				// follows each picked category but the label row, which has no subcategories;
				// onDoneClicked sets it from the spinner at the end.
				if (mFilter.category != null && id != mFilter.category) {
					mFilter.subcategories = new long[0];
					mFilter.subcategoriesDisplay = null;
					mSubCategoriesButton.setText(R.string.filter_subcategories);
				}
				if (position != 0) {
					mFilter.category = id;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		Tracker mTracker = app.getTracker();
		mTracker.setScreenName("Filter Berichten");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@OnClick(R.id.sub_categories)
	public void onSubcategoriesClicked(View view) {
		// Position 0 is the label row, which has no subcategories, so the user is asked to pick a
		// category first.
		if (mCategory.getSelectedItemPosition() == 0) {
			Toast.makeText(MessageFilterActivity.this, R.string.choose_category, Toast.LENGTH_SHORT).show();
		} else {
			// The dialog gets the current selection and this activity as its listener; its tag
			// lets onCreate reconnect it.
			SubCategoryDialog.newInstance(mCategory.getSelectedItemId(), mFilter.subcategories, MessageFilterActivity.this)
				.show(getSupportFragmentManager(), "nl.sollerex.jepp.tag.dialog.SUBCATEGORY");
		}
	}

	@OnClick(R.id.done_btn)
	public void onDoneClicked(View button) {
		Intent result = new Intent();

		// The spinner decides the final category: position 0 stores null, and any other row stores
		// its id.
		if (mCategory.getSelectedItemPosition() != 0) {
			mFilter.category = mCategory.getSelectedItemId();
		} else {
			mFilter.category = null;
		}

		// Empty text means no limit with distance 0. "25" gives 25 km with a limit. "0" parses to
		// 0 and is again treated as no limit.
		mFilter.infiniteDistance = mDistance.getText().toString().length() == 0;
		if (mDistance.getText().toString().length() > 0) {
			int oldDistance = mFilter.distanceInKm;
			try {
				mFilter.distanceInKm = Integer.parseInt(mDistance.getText().toString());
				mFilter.infiniteDistance = mFilter.distanceInKm == 0;
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		} else {
			mFilter.distanceInKm = 0;
		}

		mFilter.infinitePeriod = mNoPeriod.isChecked();

		result.putExtra("nl.sollerex.jepp.key.FILTER", mFilter);
		setResult(RESULT_OK, result);
		finish();
	}

	@OnClick(R.id.date_from)
	public void onDateFromClicked(View view) {
		// The picker opens on the current start; onCreate gives it a fresh listener if the dialog
		// outlives this activity.
		DatePickerDialog2.newInstance(mFilter.from, new DateFromListener())
				.show(getSupportFragmentManager(), "nl.sollerex.jepp.tag.dialog.DATE_FROM");
	}

	@OnClick(R.id.date_till)
	public void onDateTillClicked(View view) {
		DatePickerDialog2.newInstance(mFilter.till, new DateTillListener())
				.show(getSupportFragmentManager(), "nl.sollerex.jepp.tag.dialog.DATE_TILL");
	}

	class DateFromListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			// Moving the start date keeps the length of the period
			long duration = mFilter.till.getMillis() - mFilter.from.getMillis();
			// DatePicker months start at 0 and withDate counts them from 1, so picking March
			// arrives as 2 and is passed on as 3.
			mFilter.from = mFilter.from.withDate(year, month + 1, day);
			// For example, a 7-day period moved to start later still spans 7 days, because till
			// moves by the same amount.
			mFilter.till = mFilter.from.plus(duration);
			updateDateButtons();
		}
	}

	class DateTillListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			mFilter.till = mFilter.till.withDate(year, month + 1, day);
			updateDateButtons();
		}
	}

	/**
	 * Empty: this screen has no use for the token or error callbacks.
	 */
	@Override
	public void onToken(String token, int action) {

	}

	@Override
	public void onError() {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads all columns of every category, ordered by _id.
		return new CursorLoader(this, JeppContentProvider.categoryUri, null, null, null, "_id");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		categoryAdapter.swapCursor(data);
		if (mFilter.category != null) {
			// The stored category id can only be turned into a spinner position after the cursor
			// has arrived.
			mCategory.setSelection(categoryAdapter.getPositionForId(mFilter.category));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		categoryAdapter.swapCursor(null);
	}

	@Override
	public void onSubCategoriesSelected(long[] items, String[] names) {
		mFilter.subcategories = items;

		// An empty choice restores the default button label and clears the text kept for
		// recreation. Otherwise the names are joined, so "A" and "B" give "A, B".
		if (items.length == 0) {
			mFilter.subcategoriesDisplay = null;
			mSubCategoriesButton.setText(R.string.filter_subcategories);
		} else {
			mFilter.subcategoriesDisplay = Joiner.on(", ").join(names);
			mSubCategoriesButton.setText(mFilter.subcategoriesDisplay);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (compoundButton.getId() == R.id.no_limit) {
			mDistance.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		} else if (compoundButton.getId() == R.id.no_period) {
			// Turning no-period on hides the date range and relabels the switch; turning it off
			// shows the range again.
			mPeriodLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			mNoPeriod.setText(isChecked ? getString(R.string.all_periods) : getString(R.string.choose_period));
		}
	}

	private void updateDateButtons() {
		// Both bounds must be set, because each label string receives that bound's millisecond
		// value to format.
		mDateFrom.setText(getString(R.string.filter_date_from, mFilter.from.getMillis()));
		mDateTill.setText(getString(R.string.filter_date_to, mFilter.till.getMillis()));
	}

}
