package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.os.Bundle;

/**
 * Saves and restores the account field under "mAccount", so a recreated activity keeps its chosen
 * account.
 */
public class ContactDetailActivity$$Icepick<T extends nl.sollerex.jepp.activity.ContactDetailActivity> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 H = new a.b_2.a_2("nl.sollerex.jepp.activity.ContactDetailActivity$$Icepick.");
  
  public void restore(T target, android.os.Bundle state) {
    // No saved state on a first launch leaves the account untouched.
    if (state == null) return;
    target.account = ((android.accounts.Account) H.f(state, "mAccount"));
    super.restore(target, state);
  }
  
  public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.a(state, "mAccount", target.account);
  }
}
