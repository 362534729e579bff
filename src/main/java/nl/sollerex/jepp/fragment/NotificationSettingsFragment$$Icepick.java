/*
 * Stores the settings fragment's edited user copy and its from and to times in a Bundle and
 * restores them, so unsaved edits outlast recreation. A null bundle leaves the fields as they are,
 * and the parent's state is saved first and restored last.
 */
package nl.sollerex.jepp.fragment;

import icepick.Injector;

public class NotificationSettingsFragment$$Icepick<T extends nl.sollerex.jepp.fragment.NotificationSettingsFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.fragment.NotificationSettingsFragment$$Icepick.");
  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) return;
    target.editableUser = H.getParcelable(state, "mEditableUser");
    target.from = H.getSerializable(state, "mFrom");
    target.to = H.getSerializable(state, "mTo");
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mEditableUser", target.editableUser);
    H.putSerializable(state, "mFrom", target.from);
    H.putSerializable(state, "mTo", target.to);
  }

}
