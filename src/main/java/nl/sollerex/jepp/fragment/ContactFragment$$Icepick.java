/*
 * Writes the fragment's filter into a Bundle and reads it back, under a key prefixed with this
 * class's full name.
 */
package nl.sollerex.jepp.fragment;

import android.os.Bundle;

import icepick.Injector;

public class ContactFragment$$Icepick<T extends ContactFragment> extends Injector.Object<T> {
  private static final Injector.Helper HELPER = new Injector.Helper("nl.sollerex.jepp.fragment.ContactFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so filter keeps its value and the superclass restore
    // is skipped too.
    if (state == null) return;
    target.filter = HELPER.getParcelable(state, "mFilter");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    HELPER.putParcelable(state, "mFilter", target.filter);
  }
}
