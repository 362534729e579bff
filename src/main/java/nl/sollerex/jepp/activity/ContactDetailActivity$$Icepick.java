/*
 * Saves and restores the activity's account field through its state Bundle under the key mAccount.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.os.Bundle;

import icepick.Injector;

public class ContactDetailActivity$$Icepick<T extends nl.sollerex.jepp.activity.ContactDetailActivity> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("nl.sollerex.jepp.activity.ContactDetailActivity$$Icepick.");
  
  public void restore(T target, android.os.Bundle state) {
    // A null bundle means there is no saved state, so the account field is left as it is and the
    // parent restore is skipped.
    if (state == null) return;
    target.account = ((android.accounts.Account) H.getParcelable(state, "mAccount"));
    super.restore(target, state);
  }
  
  public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mAccount", target.account);
  }
}
