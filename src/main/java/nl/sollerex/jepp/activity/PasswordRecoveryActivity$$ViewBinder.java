/*
 * Binds the password recovery screen. The email field and toolbar go into activity fields, while
 * the send and register buttons are looked up only to forward their debounced clicks to
 * onSendClicked and onRegisterClicked. unbind clears the two fields, since the buttons have no
 * fields.
 */
package nl.sollerex.jepp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class PasswordRecoveryActivity$$ViewBinder<T extends PasswordRecoveryActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		target.mEmail = finder.castView(finder.findRequiredView(source, R.id.email, "field 'mEmail'"), R.id.email, "field 'mEmail'");
		target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
		View view;
		// The button views share one local variable because they are not stored in fields.
		view = finder.findRequiredView(source, R.id.send_button, "method 'onSendClicked'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSendClicked(v);
			}
		});
		view = finder.findRequiredView(source, R.id.register_button, "method 'onRegisterClicked'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onRegisterClicked(v);
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.mEmail = null;
		target.mToolbar = null;
	}
}
