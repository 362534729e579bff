package nl.sollerex.jepp.fragment;

/**
 * Writes editableUser, from and to into the state bundle and reads them back under the same keys.
 */
public class NotificationSettingsFragment$$Icepick<T extends nl.sollerex.jepp.fragment.NotificationSettingsFragment> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 H = new a.b_2.a_2("nl.sollerex.jepp.fragment.NotificationSettingsFragment$$Icepick.");
  @Override public void restore(T target, android.os.Bundle state) {
    // With no saved state, the fields stay null, and updateViews copies the user again.
    if (state == null) return;
    target.editableUser = (nl.sollerex.jepp.model.User) H.f(state, "mEditableUser");
    target.from = (org.joda.time.DateTime) H.g(state, "mFrom");
    target.to = (org.joda.time.DateTime) H.g(state, "mTo");
    // Superclass state is restored after this class's fields and saved before them.
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    // The key names must stay identical to those read in restore.
    H.a(state, "mEditableUser", target.editableUser);
    H.a(state, "mFrom", target.from);
    H.a(state, "mTo", target.to);
  }

}
