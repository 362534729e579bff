/*
 * Binds LoginActivity's toolbar and form fields and wires its button clicks at bind time, then
 * clears the view fields on unbind. findRequiredView fails when an id is missing from the layout,
 * and the quoted strings name the field or method for that error.
 */
package nl.sollerex.jepp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

/**
 * Binds the toolbar, the e-mail and password fields and the three button handlers of
 * LoginActivity.
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.mEmail = finder.castView(finder.findRequiredView(source, R.id.email, "field 'mEmail'"), R.id.email, "field 'mEmail'");
        target.mPassword = finder.castView(finder.findRequiredView(source, R.id.password, "field 'mPassword'"), R.id.password, "field 'mPassword'");
        ((View) finder.findRequiredView(source, R.id.login_button, "method 'onLoginClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginClicked(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.password_recovery_button, "method 'onPasswordRecoveryClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPasswordRecoveryClicked(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.register_button, "method 'onRegisterClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRegisterClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared, and the click listeners set in bind stay on their views.
        target.mToolbar = null;
        target.mEmail = null;
        target.mPassword = null;
    }
}
