/*
 * Writes the dialog's checkedCategories list into the saved bundle under a prefixed
 * "mCheckedCategories" key and reads it back on restore. Restore returns early for a null bundle,
 * leaving the field null so that onCreate reads the arguments instead.
 */
package nl.sollerex.jepp.dialog;

import android.os.Bundle;

import icepick.Injector;

public class DrivingLicenseCategoriesDialog$$Icepick<T extends DrivingLicenseCategoriesDialog> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.dialog.DrivingLicenseCategoriesDialog$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.checkedCategories = H.getStringArrayList(state, "mCheckedCategories");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putStringArrayList(state, "mCheckedCategories", target.checkedCategories);
  }
}
