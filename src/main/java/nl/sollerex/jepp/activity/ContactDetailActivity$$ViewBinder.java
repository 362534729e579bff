/*
 * Binds the contact detail layout's views into the activity's annotated fields and clears them
 * again on unbind.
 */
package nl.sollerex.jepp.activity;

import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class ContactDetailActivity$$ViewBinder<T extends ContactDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a view missing from the layout makes binding fail; the quoted
    // field name is the description passed with the lookup.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.contact_name, "field 'mContactName'");
    target.mContactName = finder.castView(view, R.id.contact_name, "field 'mContactName'");
    view = finder.findRequiredView(source, R.id.company_name, "field 'mCompanyName'");
    target.mCompanyName = finder.castView(view, R.id.company_name, "field 'mCompanyName'");
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.layout_rating, "field 'mRatingLayout'");
    // The rating container is stored without a cast because its field is declared as a plain View.
    target.mRatingLayout = view;
    view = finder.findRequiredView(source, R.id.rating, "field 'mRating'");
    target.mRating = finder.castView(view, R.id.rating, "field 'mRating'");
  }

  @Override public void unbind(T target) {
    // All eight view fields are nulled, so the activity keeps no references to views after unbind.
    target.mToolbar = null;
    target.mContactName = null;
    target.mCompanyName = null;
    target.mLogo = null;
    target.mTabs = null;
    target.mPager = null;
    target.mRatingLayout = null;
    target.mRating = null;
  }
}
