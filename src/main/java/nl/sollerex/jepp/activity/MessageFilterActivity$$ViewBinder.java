/*
 * Connects the filter screen's layout to its activity. bind looks up each view by id, stores it in
 * the matching activity field, and routes clicks on the subcategory, date-from, date-till and done
 * buttons to the activity's handlers; unbind clears those fields again. bind must run after the
 * layout is set, because every lookup is required.
 */
package nl.sollerex.jepp.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class MessageFilterActivity$$ViewBinder<T extends MessageFilterActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// The text argument only names the field or method in the error raised when a required
		// view is missing or has the wrong type.
		target.mCategory = finder.castView(finder.findRequiredView(source, R.id.category, "field 'mCategory'"), R.id.category, "field 'mCategory'");
		View view;
		view = finder.findRequiredView(source, R.id.sub_categories, "field 'mSubCategoriesButton' and method 'onSubcategoriesClicked'");
		target.mSubCategoriesButton = finder.castView(view, R.id.sub_categories, "field 'mSubCategoriesButton'");
		// The debouncing listener lets one click through and drops repeats that arrive before it
		// has been handled, so a double tap does not open two dialogs.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSubcategoriesClicked(v);
			}
		});
		target.mNoPeriod = finder.castView(finder.findRequiredView(source, R.id.no_period, "field 'mNoPeriod'"), R.id.no_period, "field 'mNoPeriod'");
		target.mDistance = finder.castView(finder.findRequiredView(source, R.id.distance, "field 'mDistance'"), R.id.distance, "field 'mDistance'");
		view = finder.findRequiredView(source, R.id.date_from, "field 'mDateFrom' and method 'onDateFromClicked'");
		target.mDateFrom = finder.castView(view, R.id.date_from, "field 'mDateFrom'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onDateFromClicked(v);
			}
		});
		view = finder.findRequiredView(source, R.id.date_till, "field 'mDateTill' and method 'onDateTillClicked'");
		target.mDateTill = finder.castView(view, R.id.date_till, "field 'mDateTill'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onDateTillClicked(v);
			}
		});
		view = finder.findRequiredView(source, R.id.done_btn, "field 'mDone' and method 'onDoneClicked'");
		target.mDone = finder.castView(view, R.id.done_btn, "field 'mDone'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onDoneClicked(v);
			}
		});
		target.mPeriodLayout = finder.findRequiredView(source, R.id.layout_period, "field 'mPeriodLayout'");
	}

	@Override
	public void unbind(T target) {
		// Only the fields are cleared; the click listeners stay attached to the views, and those
		// listeners still hold the activity.
		target.mCategory = null;
		target.mSubCategoriesButton = null;
		target.mNoPeriod = null;
		target.mDistance = null;
		target.mDateFrom = null;
		target.mDateTill = null;
		target.mDone = null;
		target.mPeriodLayout = null;
	}
}
