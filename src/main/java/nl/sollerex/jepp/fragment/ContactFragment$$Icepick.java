package nl.sollerex.jepp.fragment;

import android.os.Bundle;

import nl.sollerex.jepp.model.ContactFilter;

/**
 * Keeps ContactFragment.filter across saved state under the "mFilter" key. Restore does nothing
 * when there is no state bundle.
 */
public class ContactFragment$$Icepick<T extends ContactFragment> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 HELPER = new a.b_2.a_2("nl.sollerex.jepp.fragment.ContactFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.filter = (ContactFilter) HELPER.f(state, "mFilter");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    HELPER.a(state, "mFilter", target.filter);
  }
}
