/*
 * Looks up the required options radio group and other-text field in the given source and stores
 * them in mOptions and mOtherText. Binding fails if either view is missing, and unbind sets both
 * fields back to null.
 */
package nl.sollerex.jepp.dialog;

import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class MessageReplyDialog$$ViewBinder<T extends MessageReplyDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.options, "field 'mOptions'");
    target.mOptions = finder.castView(view, R.id.options, "field 'mOptions'");
    view = finder.findRequiredView(source, R.id.other_text, "field 'mOtherText'");
    target.mOtherText = finder.castView(view, R.id.other_text, "field 'mOtherText'");
  }

  @Override public void unbind(T target) {
    target.mOptions = null;
    target.mOtherText = null;
  }
}
