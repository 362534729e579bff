/*
 * Looks up the required no-limit switch and distance input in the given source and stores them in
 * mNoLimit and mDistance. Binding fails if either view is missing, and unbind sets both fields
 * back to null.
 */
package nl.sollerex.jepp.dialog;

import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class DistanceDialog$$ViewBinder<T extends DistanceDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_limit, "field 'mNoLimit'");
    target.mNoLimit = finder.castView(view, R.id.no_limit, "field 'mNoLimit'");
    view = finder.findRequiredView(source, R.id.distance, "field 'mDistance'");
    target.mDistance = finder.castView(view, R.id.distance, "field 'mDistance'");
  }

  @Override public void unbind(T target) {
    target.mNoLimit = null;
    target.mDistance = null;
  }
}
