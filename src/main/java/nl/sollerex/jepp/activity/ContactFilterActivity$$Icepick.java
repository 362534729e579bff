/*
 * Saves and restores the filter field of a ContactFilterActivity through a Bundle, under the key
 * "mFilter" joined to the helper's class-name prefix.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

import nl.sollerex.jepp.model.ContactFilter;

public class ContactFilterActivity$$Icepick<T extends ContactFilterActivity> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.activity.ContactFilterActivity$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so filter keeps its value and onCreate then takes it
    // from the intent extra.
    if (state == null) {
      return;
    }
    target.filter = (ContactFilter) H.getParcelable(state, "mFilter");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mFilter", target.filter);
  }
}
