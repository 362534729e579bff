package nl.sollerex.jepp.activity;

import android.os.Bundle;

import nl.sollerex.jepp.model.User;

/**
 * Saves and restores editableUser so unsaved edits survive recreation. Both sides must use the
 * same "mEditableUser" key.
 */
public class ProfileAccountActivity$$Icepick<T extends ProfileAccountActivity> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 bundleHelper = new a.b_2.a_2("nl.sollerex.jepp.activity.ProfileAccountActivity$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state != null) {
      target.editableUser = (nl.sollerex.jepp.model.User) bundleHelper.f(state, "mEditableUser");
      super.restore(target, state);
    }
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.a(state, "mEditableUser", target.editableUser);
  }
}
