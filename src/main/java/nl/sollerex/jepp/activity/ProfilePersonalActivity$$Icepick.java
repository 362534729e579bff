package nl.sollerex.jepp.activity;

import android.os.Bundle;

import nl.sollerex.jepp.model.User;

import org.joda.time.DateTime;

/**
 * Saves editableUser and birthDate into the state bundle under keys prefixed with this class name,
 * and restores them later. A null bundle restores nothing.
 */
public class ProfilePersonalActivity$$Icepick<T extends ProfilePersonalActivity> extends a.b_2.b_3<T> {
    private static final a.b_2.a_2 stateHelper = new a.b_2.a_2("nl.sollerex.jepp.activity.ProfilePersonalActivity$$Icepick.");

    @Override
    public void restore(T target, Bundle state) {
        if (state != null) {
            target.editableUser = (User) stateHelper.f(state, "mEditableUser");
            target.birthDate = (DateTime) stateHelper.g(state, "mBirthDate");
            super.restore(target, state);
        }
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        stateHelper.a(state, "mEditableUser", target.editableUser);
        stateHelper.a(state, "mBirthDate", target.birthDate);
    }
}
