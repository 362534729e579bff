/*
 * Writes the dialog's reply into the saved bundle under a prefixed "mReply" key and reads it back
 * on restore. A null bundle is skipped, which leaves the field null so that onCreate falls back to
 * the arguments.
 */
package nl.sollerex.jepp.dialog;

import android.os.Bundle;

import icepick.Injector;

public class MessageReplyDialog$$Icepick<T extends MessageReplyDialog> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.dialog.MessageReplyDialog$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.reply = H.getParcelable(state, "mReply");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mReply", target.reply);
  }
}
