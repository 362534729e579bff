package nl.sollerex.jepp.fragment;

/**
 * Writes distance, noLimit and selectedUserIds into the state bundle and reads them back under the
 * same keys.
 */
public class MessageTargetFragment$$Icepick<T extends nl.sollerex.jepp.fragment.MessageTargetFragment> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 H = new a.b_2.a_2("nl.sollerex.jepp.fragment.MessageTargetFragment$$Icepick.");
  @Override public void restore(T target, android.os.Bundle state) {
    // With no saved state, the field defaults stay in place.
    if (state == null) return;
    target.distance = H.b(state, "mDistance");
    target.noLimit = H.a(state, "mNoLimit");
    target.selectedUserIds = H.d(state, "mSelectedUserIds");
    // Superclass state is restored after this class's fields and saved before them.
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    // The key names must stay identical to those read in restore.
    H.a(state, "mDistance", target.distance);
    H.a(state, "mNoLimit", target.noLimit);
    H.a(state, "mSelectedUserIds", target.selectedUserIds);
  }

}
