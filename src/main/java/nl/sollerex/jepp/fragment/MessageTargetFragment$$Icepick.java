/*
 * Saves the target fragment's distance, no-limit flag and selected user ids into a Bundle and
 * reads them back, so these choices survive recreation. save writes the parent's state first,
 * restore reads it last, and both use the same three keys.
 */
package nl.sollerex.jepp.fragment;

import icepick.Injector;

public class MessageTargetFragment$$Icepick<T extends nl.sollerex.jepp.fragment.MessageTargetFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.fragment.MessageTargetFragment$$Icepick.");
  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) return;
    target.distance = H.getInt(state, "mDistance");
    target.noLimit = H.getBoolean(state, "mNoLimit");
    target.selectedUserIds = H.getLongArray(state, "mSelectedUserIds");
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.putInt(state, "mDistance", target.distance);
    H.putBoolean(state, "mNoLimit", target.noLimit);
    H.putLongArray(state, "mSelectedUserIds", target.selectedUserIds);
  }

}
