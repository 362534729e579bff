/*
 * Saves the fragment's reply field as a Parcelable under "mReply" and reads it back. restore
 * returns at once on a null bundle, so reply then keeps its current value.
 */
package nl.sollerex.jepp.fragment;

import icepick.Injector;

public class MessageDetailFragment$$Icepick<T extends nl.sollerex.jepp.fragment.MessageDetailFragment> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper =
      new Injector.Helper("nl.sollerex.jepp.fragment.MessageDetailFragment$$Icepick.");

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    bundleHelper.putParcelable(state, "mReply", target.reply);

  }

  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) {
      return;
    }
    // The field is set before super.restore, the reverse of save, which calls super first.
    target.reply = bundleHelper.getParcelable(state, "mReply");

    super.restore(target, state);
  }
}
