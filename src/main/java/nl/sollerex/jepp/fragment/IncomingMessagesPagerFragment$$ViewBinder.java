/*
 * Finds the tabs and view_pager views in the source and assigns them to mTabs and mViewPager of
 * IncomingMessagesPagerFragment. It fails with the named field if a view is missing or has the
 * wrong type. unbind sets both fields to null.
 */
package nl.sollerex.jepp.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class IncomingMessagesPagerFragment$$ViewBinder<T extends IncomingMessagesPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mTabs = null;
    target.mViewPager = null;
  }
}
