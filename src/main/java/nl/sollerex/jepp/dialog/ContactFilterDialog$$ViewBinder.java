/*
 * Looks up the required rating view in the given source and stores it in the dialog's mRatingBar.
 * Binding fails if no view with that id exists, and unbind sets the field back to null.
 */
package nl.sollerex.jepp.dialog;

import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class ContactFilterDialog$$ViewBinder<T extends ContactFilterDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rating, "field 'mRatingBar'");
    target.mRatingBar = finder.castView(view, R.id.rating, "field 'mRatingBar'");
  }

  @Override public void unbind(T target) {
    target.mRatingBar = null;
  }
}
