package nl.sollerex.jepp.dialog;

import android.os.Bundle;

import nl.sollerex.jepp.model.Reply;

/**
 * Saves and restores reply under the key "mReply". The keys in save and restore must match.
 */
public class MessageReplyDialog$$Icepick<T extends MessageReplyDialog> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 H = new a.b_2.a_2("nl.sollerex.jepp.dialog.MessageReplyDialog$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // With no saved state, reply is left untouched.
    if (state == null) {
      return;
    }
    target.reply = (Reply) H.f(state, "mReply");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.a(state, "mReply", target.reply);
  }
}
