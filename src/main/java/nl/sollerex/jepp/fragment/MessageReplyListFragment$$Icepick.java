package nl.sollerex.jepp.fragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keeps selectedIds across recreation, so in onCreate the restored list wins over the arguments.
 */
public class MessageReplyListFragment$$Icepick<T extends nl.sollerex.jepp.fragment.MessageReplyListFragment> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 bundleHelper =
      new a.b_2.a_2("nl.sollerex.jepp.fragment.MessageReplyListFragment$$Icepick.");

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    // ArrayList is Serializable, so the cast always holds.
    bundleHelper.a(state, "mSelectedUserIds", (Serializable) target.selectedIds);

  }

  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) {
      return;
    }
    target.selectedIds = (ArrayList<Long>) bundleHelper.g(state, "mSelectedUserIds");

    super.restore(target, state);
  }
}
