/*
 * Keeps the activity's pending reply and its list of selected user ids across activity recreation.
 * save writes both fields into the state Bundle under fixed keys, and restore reads them back from
 * the same keys.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

// Generated code from Icepick. Do not modify!
public class MessageDetailActivity$$Icepick<T extends nl.sollerex.jepp.activity.MessageDetailActivity> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.activity.MessageDetailActivity$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no earlier state to restore, so both fields are left untouched.
    if (state == null) {
      return;
    }
    // The keys read here must stay identical to the keys written in save, or the values are
    // silently lost.
    target.reply = H.getParcelable(state, "mReply");
    target.selectedUserIds = H.getSerializable(state, "mSelectedUserIds");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mReply", target.reply);
    H.putSerializable(state, "mSelectedUserIds", target.selectedUserIds);
  }
}
