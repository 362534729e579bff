/*
 * Saves and restores the activity's editableUser and subcategoryLine in a Bundle under fixed keys,
 * so the edited profile and the subcategory text survive recreation; restore does nothing for a
 * null bundle.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

public class ProfileBusinessActivity$$Icepick<T extends ProfileBusinessActivity> extends Injector.Object<T> { private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.activity.ProfileBusinessActivity$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.editableUser = H.getParcelable(state, "mEditableUser");
    target.subcategoryLine = H.getString(state, "mSubcategoryLine");
    // Fields are read before the superclass restore runs, while save calls the superclass first.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mEditableUser", target.editableUser);
    H.putString(state, "mSubcategoryLine", target.subcategoryLine);
  } }
