/*
 * Saves MessageListFragment's filter as a Parcelable under "mFilter" and puts it back on restore.
 * restore does nothing when the bundle is null.
 */
package nl.sollerex.jepp.fragment;

import icepick.Injector;

public class MessageListFragment$$Icepick<T extends nl.sollerex.jepp.fragment.MessageListFragment> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper =
      new Injector.Helper("nl.sollerex.jepp.fragment.MessageListFragment$$Icepick.");

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    bundleHelper.putParcelable(state, "mFilter", target.filter);

  }

  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) {
      return;
    }
    // Assigned before super.restore runs, while save calls super before storing.
    target.filter = bundleHelper.getParcelable(state, "mFilter");

    super.restore(target, state);
  }
}
