/*
 * Saves OutgoingMessagesPagerFragment's userId into its state Bundle, and restores it from there,
 * under a key prefixed with this class's name, then chains to the superclass injector. restore
 * does nothing when the Bundle is null, as on a first creation.
 */
package nl.sollerex.jepp.fragment;

import android.os.Bundle;

import icepick.Injector;

public class OutgoingMessagesPagerFragment$$Icepick<T extends OutgoingMessagesPagerFragment> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper = new Injector.Helper("nl.sollerex.jepp.fragment.OutgoingMessagesPagerFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.userId = bundleHelper.getString(state, "mUserId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.putString(state, "mUserId", target.userId);
  }
}
