/*
 * Looks up PlaceholderFragment's placeholder text view by id in its inflated view, requiring it to
 * exist, and nulls the field on unbind.
 */
package nl.sollerex.jepp.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class PlaceholderFragment$$ViewBinder<T extends PlaceholderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.placeholder, "field 'mPlaceholder'");
    target.mPlaceholder = finder.castView(view, R.id.placeholder, "field 'mPlaceholder'");
  }

  @Override public void unbind(T target) {
    target.mPlaceholder = null;
  }
}
