/*
 * Saves the activity's editableUser as a Parcelable under the key "mEditableUser" in the state
 * Bundle. Restore reads it back only when a Bundle is given, so a fresh start leaves the field
 * untouched.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

public class ProfileAccountActivity$$Icepick<T extends ProfileAccountActivity> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper = new Injector.Helper("nl.sollerex.jepp.activity.ProfileAccountActivity$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state != null) {
      target.editableUser = bundleHelper.getParcelable(state, "mEditableUser");
      super.restore(target, state);
    }
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.putParcelable(state, "mEditableUser", target.editableUser);
  }
}
