package nl.sollerex.jepp.activity;

import android.os.Bundle;

/**
 * Saves and restores minimumRating and nameFilter under fixed keys that must match in both
 * methods.
 */
public class ContactSelectionActivity$$Icepick<T extends ContactSelectionActivity> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 H = new a.b_2.a_2("nl.sollerex.jepp.activity.ContactSelectionActivity$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    // A null bundle has nothing to restore, so the defaults stay.
    if (state == null) {
      return;
    }
    target.minimumRating = H.b(state, "mMinimumRating");
    target.nameFilter = H.e(state, "mNameFilter");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.a(state, "mMinimumRating", target.minimumRating);
    H.a(state, "mNameFilter", target.nameFilter);
  }
}
