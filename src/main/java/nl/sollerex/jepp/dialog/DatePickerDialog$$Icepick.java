package nl.sollerex.jepp.dialog;

import android.os.Bundle;

import org.joda.time.DateTime;

/**
 * Saves and restores dateTime under the key "mDateTime". The keys in save and restore must match.
 */
public class DatePickerDialog$$Icepick<T extends DatePickerDialog2> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 H = new a.b_2.a_2("nl.sollerex.jepp.dialog.DatePickerDialog$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // With no saved state, dateTime is left untouched.
    if (state == null) {
      return;
    }
    target.dateTime = (DateTime) H.g(state, "mDateTime");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.a(state, "mDateTime", target.dateTime);
  }
}
