package nl.sollerex.jepp.dialog;

import android.os.Bundle;

/**
 * Saves and restores checkedCategories under the key "mCheckedCategories", so ticks made in the
 * dialog survive recreation.
 */
public class DrivingLicenseCategoriesDialog$$Icepick<T extends DrivingLicenseCategoriesDialog> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 H = new a.b_2.a_2("nl.sollerex.jepp.dialog.DrivingLicenseCategoriesDialog$$Icepick.");

  /**
   * With no saved state, checkedCategories is left untouched.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.checkedCategories = (java.util.ArrayList<java.lang.String>) H.h(state, "mCheckedCategories");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.a(state, "mCheckedCategories", target.checkedCategories);
  }
}
