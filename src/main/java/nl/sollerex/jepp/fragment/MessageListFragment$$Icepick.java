package nl.sollerex.jepp.fragment;

import nl.sollerex.jepp.model.MessageFilter;

/**
 * Keeps filter under the key "mFilter" across recreation. Restore leaves fields untouched when
 * there is no saved state.
 */
public class MessageListFragment$$Icepick<T extends nl.sollerex.jepp.fragment.MessageListFragment> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 bundleHelper =
      new a.b_2.a_2("nl.sollerex.jepp.fragment.MessageListFragment$$Icepick.");

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    bundleHelper.a(state, "mFilter", target.filter);

  }

  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) {
      return;
    }
    target.filter = (MessageFilter) bundleHelper.f(state, "mFilter");

    super.restore(target, state);
  }
}
