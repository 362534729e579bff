/*
 * Saves and restores ContactSelectionActivity's minimum rating and name filter through a Bundle,
 * so an active search or rating filter survives recreation of the activity.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

public class ContactSelectionActivity$$Icepick<T extends ContactSelectionActivity> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.activity.ContactSelectionActivity$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.minimumRating = H.getInt(state, "mMinimumRating");
    // nameFilter holds the finished SQL LIKE clause rather than the typed text, so restoring it
    // reapplies the search as it was.
    target.nameFilter = H.getString(state, "mNameFilter");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mMinimumRating", target.minimumRating);
    H.putString(state, "mNameFilter", target.nameFilter);
  }
}
