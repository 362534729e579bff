/*
 * Looks up OutgoingMessagesPagerFragment's tab layout and view pager by id in its inflated view
 * and assigns them to its fields; findRequiredView throws if either view is absent. unbind nulls
 * both fields, so the fragment no longer holds views from a destroyed layout.
 */
package nl.sollerex.jepp.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class OutgoingMessagesPagerFragment$$ViewBinder<T extends OutgoingMessagesPagerFragment> implements ButterKnife.ViewBinder<T> {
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
