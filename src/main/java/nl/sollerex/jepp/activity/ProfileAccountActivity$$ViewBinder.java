/*
 * Binds the activity's email field and its text-input layout to views looked up by id, and routes
 * clicks on the change-password view to onPasswordChangeClicked. Both lookups are required
 * lookups. unbind clears only the two view fields, so the click listener set on the view stays
 * attached.
 */
package nl.sollerex.jepp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class ProfileAccountActivity$$ViewBinder<T extends ProfileAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mEmail = finder.castView(finder.findRequiredView(source, R.id.email, "field 'mEmail'"), R.id.email, "field 'mEmail'");
    target.mLayoutEmail = finder.castView(finder.findRequiredView(source, R.id.layout_email, "field 'mLayoutEmail'"), R.id.layout_email, "field 'mLayoutEmail'");
    View view = finder.findRequiredView(source, R.id.change_password, "method 'onPasswordChangeClicked'");
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled, so a double tap does not open the reset dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPasswordChangeClicked(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEmail = null;
    target.mLayoutEmail = null;
  }
}
