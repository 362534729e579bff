/*
 * Icepick state helper for TimePickerFragment. save writes the time field into the Bundle after
 * the superclass's entries, and restore reads it back before the superclass restores its own.
 */
package nl.sollerex.jepp.dialog;

import android.os.Bundle;

import icepick.Injector;

/**
 * Saves and restores time under the key "mDateTime". The keys in save and restore must match.
 */
public class TimePickerFragment$$Icepick<T extends TimePickerFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.dialog.TimePickerFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // With no saved state, time is left untouched.
    if (state == null) {
      return;
    }
    // Read before the superclass restores, which is the reverse of save, where the value is
    // written after it.
    target.time = H.getSerializable(state, "mDateTime");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    // time travels as a Serializable, so its type must implement Serializable.
    H.putSerializable(state, "mDateTime", target.time);
  }
}
