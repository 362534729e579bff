/*
 * Saves and restores MainActivity's current drawer item id and its started flag in a Bundle. save
 * writes the superclass state first and then both fields. restore returns at once on a null
 * Bundle; otherwise it reads both fields before restoring the superclass state.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

public class MainActivity$$Icepick<T extends MainActivity> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper = new Injector.Helper("nl.sollerex.jepp.activity.MainActivity$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mCurrentMenuItemId = bundleHelper.getInt(state, "mCurrentMenuItemId");
    target.mWasStarted = bundleHelper.getBoolean(state, "mWasStarted");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.putInt(state, "mCurrentMenuItemId", target.mCurrentMenuItemId);
    bundleHelper.putBoolean(state, "mWasStarted", target.mWasStarted);
  }
}
