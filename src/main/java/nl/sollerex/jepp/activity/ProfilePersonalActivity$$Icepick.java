/*
 * Saves and restores the activity's editableUser and birthDate through an instance-state bundle.
 * Keys are prefixed by the helper's class-name string so they do not collide with other entries.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

public class ProfilePersonalActivity$$Icepick<T extends ProfilePersonalActivity> extends Injector.Object<T> {
    private static final Injector.Helper stateHelper = new Injector.Helper("nl.sollerex.jepp.activity.ProfilePersonalActivity$$Icepick.");

    @Override
    public void restore(T target, Bundle state) {
        // A null bundle, as on a first launch, leaves both fields and the superclass state
        // untouched.
        if (state != null) {
            target.editableUser = stateHelper.getParcelable(state, "mEditableUser");
            target.birthDate = stateHelper.getSerializable(state, "mBirthDate");
            super.restore(target, state);
        }
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        stateHelper.putParcelable(state, "mEditableUser", target.editableUser);
        stateHelper.putSerializable(state, "mBirthDate", target.birthDate);
    }
}
