/*
 * Looks up ProfileMainFragment's navigation view by id in its inflated view, requiring it to
 * exist, and nulls the field on unbind so the destroyed view isn't held.
 */
package nl.sollerex.jepp.fragment;

import android.support.design.widget.NavigationView;
import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class ProfileMainFragment$$ViewBinder<T extends ProfileMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nav_view, "field 'mNavView'");
    target.mNavView = finder.castView(view, R.id.nav_view, "field 'mNavView'");
  }

  @Override public void unbind(T target) {
    target.mNavView = null;
  }
}
