/*
 * Stores MessageReplyListFragment's selectedIds list as a Serializable under "mSelectedUserIds"
 * and restores it. The fragment's onCreate falls back to its "ids" argument only while selectedIds
 * is still null.
 */
package nl.sollerex.jepp.fragment;

import icepick.Injector;

public class MessageReplyListFragment$$Icepick<T extends nl.sollerex.jepp.fragment.MessageReplyListFragment> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper =
      new Injector.Helper("nl.sollerex.jepp.fragment.MessageReplyListFragment$$Icepick.");

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    bundleHelper.putSerializable(state, "mSelectedUserIds", target.selectedIds);

  }

  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) {
      return;
    }
    // A null bundle returns above, so in that case selectedIds keeps whatever value it already
    // had.
    target.selectedIds = bundleHelper.getSerializable(state, "mSelectedUserIds");

    super.restore(target, state);
  }
}
