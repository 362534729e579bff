package nl.sollerex.jepp.activity;

import android.os.Bundle;

import nl.sollerex.jepp.model.User;

/**
 * Keeps editableUser and subcategoryLine across recreation. The keys in save and restore must
 * match.
 */
public class ProfileBusinessActivity$$Icepick<T extends ProfileBusinessActivity> extends a.b_2.b_3<T> { private static final a.b_2.a_2 H = new a.b_2.a_2("nl.sollerex.jepp.activity.ProfileBusinessActivity$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null state is a fresh start. The fields stay as they are, so fillForm copies the user from
    // the app.
    if (state == null) return;
    target.editableUser = (User) H.f(state, "mEditableUser");
    target.subcategoryLine = H.e(state, "mSubcategoryLine");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.a(state, "mEditableUser", target.editableUser);
    H.a(state, "mSubcategoryLine", target.subcategoryLine);
  } }
