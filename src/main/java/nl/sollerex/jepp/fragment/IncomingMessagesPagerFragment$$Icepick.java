/*
 * Saves and restores the mUserId of IncomingMessagesPagerFragment in a Bundle, with the helper
 * adding a class-specific key prefix. restore does nothing on a null Bundle, so on a first
 * creation the field stays unset.
 */
package nl.sollerex.jepp.fragment;

import android.os.Bundle;

import icepick.Injector;

public class IncomingMessagesPagerFragment$$Icepick<T extends IncomingMessagesPagerFragment> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper = new Injector.Helper("nl.sollerex.jepp.fragment.IncomingMessagesPagerFragment$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mUserId = bundleHelper.getString(state, "mUserId");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.putString(state, "mUserId", target.mUserId);
  }
}
