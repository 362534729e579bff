/*
 * Binds the five EditText fields of ContactPersonalDetailsFragment to views in its layout and
 * routes clicks on the mobile field to onMobileClicked. Each lookup fails with its quoted
 * description if the view is missing. unbind nulls all five fields but leaves the click listener
 * on the view.
 */
package nl.sollerex.jepp.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class ContactPersonalDetailsFragment$$ViewBinder<T extends ContactPersonalDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mobile, "field 'mMobile' and method 'onMobileClicked'");
    target.mMobile = finder.castView(view, R.id.mobile, "field 'mMobile'");
    // DebouncingOnClickListener filters rapid repeat clicks, then forwards the clicked view to
    // onMobileClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onMobileClicked(clickedView);
      }
    });
    // The mobile view was found with a combined description because it backs both a field and a
    // click method.
    view = finder.findRequiredView(source, R.id.zip_code, "field 'mZipCode'");
    target.mZipCode = finder.castView(view, R.id.zip_code, "field 'mZipCode'");
    view = finder.findRequiredView(source, R.id.house_nr, "field 'mHouseNr'");
    target.mHouseNr = finder.castView(view, R.id.house_nr, "field 'mHouseNr'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
  }

  @Override public void unbind(T target) {
    target.mMobile = null;
    target.mZipCode = null;
    target.mHouseNr = null;
    target.mAddress = null;
    target.mCity = null;
  }
}
