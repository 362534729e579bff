package nl.sollerex.jepp.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

/**
 * Binds the eight EditText fields by id, and each one is required. unbind nulls them all, and
 * onCursorLoaded relies on this: its mCompany null check skips filling views after the view is
 * destroyed.
 */
public class ContactInfoDetailsFragment$$ViewBinder<T extends ContactInfoDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mCompany = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.company, "field 'mCompany'"), R.id.company, "field 'mCompany'");
    target.mCategories = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.categories, "field 'mCategories'"), R.id.categories, "field 'mCategories'");
    target.mSubCategories = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.sub_categories, "field 'mSubCategories'"), R.id.sub_categories, "field 'mSubCategories'");
    target.mDrivingLicenseCategories = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.driving_license_categories, "field 'mDrivingLicenseCategories'"), R.id.driving_license_categories, "field 'mDrivingLicenseCategories'");
    target.mVca = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.vca, "field 'mVca'"), R.id.vca, "field 'mVca'");
    target.mVcaYear = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.vca_year, "field 'mVcaYear'"), R.id.vca_year, "field 'mVcaYear'");
    target.mBhv = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.bhv, "field 'mBhv'"), R.id.bhv, "field 'mBhv'");
    target.mNotes = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.notes, "field 'mNotes'"), R.id.notes, "field 'mNotes'");
  }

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
