/*
 * Saves and restores MessageCreateActivity's draft job as a Parcelable and its two image files as
 * Serializables, so a recreated screen keeps the draft and the chosen photos. save writes the
 * superclass state first. restore returns at once on a null Bundle, leaving all three fields as
 * they are; otherwise it reads the three fields and then the superclass state.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

import java.io.File;

import nl.sollerex.jepp.model.Job;

public class MessageCreateActivity$$Icepick<T extends MessageCreateActivity> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper = new Injector.Helper("nl.sollerex.jepp.activity.MessageCreateActivity$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mJob = (Job) bundleHelper.getParcelable(state, "mJob");
    target.mImage1 = (File) bundleHelper.getSerializable(state, "mImage1");
    target.mImage2 = (File) bundleHelper.getSerializable(state, "mImage2");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.putParcelable(state, "mJob", target.mJob);
    bundleHelper.putSerializable(state, "mImage1", target.mImage1);
    bundleHelper.putSerializable(state, "mImage2", target.mImage2);
  }
}
