package nl.sollerex.jepp.fragment;

import nl.sollerex.jepp.model.Reply;

/**
 * Keeps reply under the key "mReply" across recreation. Restore leaves fields untouched when there
 * is no saved state.
 */
public class MessageDetailFragment$$Icepick<T extends nl.sollerex.jepp.fragment.MessageDetailFragment> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 bundleHelper =
      new a.b_2.a_2("nl.sollerex.jepp.fragment.MessageDetailFragment$$Icepick.");

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    bundleHelper.a(state, "mReply", target.reply);

  }

  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) {
      return;
    }
    target.reply = (Reply) bundleHelper.f(state, "mReply");

    super.restore(target, state);
  }
}
