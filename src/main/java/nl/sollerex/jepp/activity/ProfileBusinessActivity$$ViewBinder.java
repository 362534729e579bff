/*
 * Wires the business-profile screen's views into the activity. bind looks up each required view by
 * its layout id, casts it into the matching field, and puts a debounced click handler on the
 * subcategory button; unbind sets every bound field back to null. bind must run after the layout
 * is set, because each lookup is required and fails when its id is not in the view tree.
 */
package nl.sollerex.jepp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class ProfileBusinessActivity$$ViewBinder<T extends nl.sollerex.jepp.activity.ProfileBusinessActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed to each lookup and cast names the target field and is used only
   * in the error raised when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.company_name, "field 'mCompanyName'");
    target.mCompanyName = finder.castView(view, R.id.company_name, "field 'mCompanyName'");
    view = finder.findRequiredView(source, R.id.layout_company_name, "field 'mLayoutCompanyName'");
    target.mLayoutCompanyName = finder.castView(view, R.id.layout_company_name, "field 'mLayoutCompanyName'");
    view = finder.findRequiredView(source, R.id.zip_code, "field 'mZipCode'");
    target.mZipCode = finder.castView(view, R.id.zip_code, "field 'mZipCode'");
    view = finder.findRequiredView(source, R.id.layout_zip_code, "field 'mLayoutZipCode'");
    target.mLayoutZipCode = finder.castView(view, R.id.layout_zip_code, "field 'mLayoutZipCode'");
    view = finder.findRequiredView(source, R.id.house_nr, "field 'mHouseNr'");
    target.mHouseNr = finder.castView(view, R.id.house_nr, "field 'mHouseNr'");
    view = finder.findRequiredView(source, R.id.layout_house_nr, "field 'mLayoutHouseNr'");
    target.mLayoutHouseNr = finder.castView(view, R.id.layout_house_nr, "field 'mLayoutHouseNr'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.layout_address, "field 'mLayoutAddress'");
    target.mLayoutAddress = finder.castView(view, R.id.layout_address, "field 'mLayoutAddress'");
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
    view = finder.findRequiredView(source, R.id.layout_city, "field 'mLayoutCity'");
    target.mLayoutCity = finder.castView(view, R.id.layout_city, "field 'mLayoutCity'");
    view = finder.findRequiredView(source, R.id.mobile, "field 'mMobile'");
    target.mMobile = finder.castView(view, R.id.mobile, "field 'mMobile'");
    view = finder.findRequiredView(source, R.id.category, "field 'mCategory'");
    target.mCategory = finder.castView(view, R.id.category, "field 'mCategory'");
    // The subcategory button is looked up once to serve both the field and the click method, so
    // its description names both.
    view = finder.findRequiredView(source, R.id.sub_categories, "field 'mSubCategories' and method 'onSubcategoriesClicked'");
    target.mSubCategories = finder.castView(view, R.id.sub_categories, "field 'mSubCategories'");
    // DebouncingOnClickListener ignores a further click until its reset has run on the main
    // thread, so a quick double tap opens the subcategory dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubcategoriesClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.notes, "field 'mNotes'");
    target.mNotes = finder.castView(view, R.id.notes, "field 'mNotes'");
    view = finder.findRequiredView(source, R.id.layout_notes, "field 'mLayoutNotes'");
    target.mLayoutNotes = finder.castView(view, R.id.layout_notes, "field 'mLayoutNotes'");
  }

  /**
   * Nulls each view field so the activity stops referring to the views; the click listener set in
   * bind is not removed here.
   */
  @Override public void unbind(T target) {
    target.mCompanyName = null;
    target.mLayoutCompanyName = null;
    target.mZipCode = null;
    target.mLayoutZipCode = null;
    target.mHouseNr = null;
    target.mLayoutHouseNr = null;
    target.mAddress = null;
    target.mLayoutAddress = null;
    target.mCity = null;
    target.mLayoutCity = null;
    target.mMobile = null;
    target.mCategory = null;
    target.mSubCategories = null;
    target.mNotes = null;
    target.mLayoutNotes = null;
  }
}
