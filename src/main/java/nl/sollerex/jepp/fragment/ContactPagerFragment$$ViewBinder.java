/*
 * Wires a ContactPagerFragment to its inflated layout. bind looks up the tabs and pager views,
 * fails with the quoted field name if either is missing, and casts them into the fragment's
 * fields; unbind clears both references.
 */
package nl.sollerex.jepp.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class ContactPagerFragment$$ViewBinder<T extends ContactPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.view_pager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    target.mTabs = null;
    target.mPager = null;
  }
}
