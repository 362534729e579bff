/*
 * Writes the activity's mFilter into a saved-state Bundle under the key "mFilter" and reads it
 * back; restore does nothing for a null bundle, and both directions also run the superclass step.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

public class MessageFilterActivity$$Icepick<T extends MessageFilterActivity> extends Injector.Object<T> {
	private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.activity.MessageFilterActivity$$Icepick.");

	@Override
	public void restore(T target, Bundle state) {
		if (state == null) { return; }
		target.mFilter = H.getParcelable(state, "mFilter");
		super.restore(target, state);
	}

	@Override
	public void save(T target, Bundle state) {
		super.save(target, state);
		H.putParcelable(state, "mFilter", target.mFilter);
	}
}
