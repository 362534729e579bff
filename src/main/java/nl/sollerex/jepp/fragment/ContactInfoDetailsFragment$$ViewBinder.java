/*
 * Connects the eight EditText fields of ContactInfoDetailsFragment to views found by id in the
 * given source, and clears them again on unbind.
 */
package nl.sollerex.jepp.fragment;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class ContactInfoDetailsFragment$$ViewBinder<T extends ContactInfoDetailsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: the lookup gets the field name to report when an id is absent, and
   * castView converts the view to the field's type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mCompany = finder.castView(finder.findRequiredView(source, R.id.company, "field 'mCompany'"), R.id.company, "field 'mCompany'");
    target.mCategories = finder.castView(finder.findRequiredView(source, R.id.categories, "field 'mCategories'"), R.id.categories, "field 'mCategories'");
    target.mSubCategories = finder.castView(finder.findRequiredView(source, R.id.sub_categories, "field 'mSubCategories'"), R.id.sub_categories, "field 'mSubCategories'");
    target.mDrivingLicenseCategories = finder.castView(finder.findRequiredView(source, R.id.driving_license_categories, "field 'mDrivingLicenseCategories'"), R.id.driving_license_categories, "field 'mDrivingLicenseCategories'");
    target.mVca = finder.castView(finder.findRequiredView(source, R.id.vca, "field 'mVca'"), R.id.vca, "field 'mVca'");
    target.mVcaYear = finder.castView(finder.findRequiredView(source, R.id.vca_year, "field 'mVcaYear'"), R.id.vca_year, "field 'mVcaYear'");
    target.mBhv = finder.castView(finder.findRequiredView(source, R.id.bhv, "field 'mBhv'"), R.id.bhv, "field 'mBhv'");
    target.mNotes = finder.castView(finder.findRequiredView(source, R.id.notes, "field 'mNotes'"), R.id.notes, "field 'mNotes'");
  }

  /**
   * Setting all eight fields to null lets onCursorLoaded detect, through mCompany, that no views
   * are bound and skip filling them.
   */
  @Override public void unbind(T target) {
    target.mCompany = null;
    target.mCategories = null;
    target.mSubCategories = null;
    target.mDrivingLicenseCategories = null;
    target.mVca = null;
    target.mVcaYear = null;
    target.mBhv = null;
    target.mNotes = null;
  }
}
