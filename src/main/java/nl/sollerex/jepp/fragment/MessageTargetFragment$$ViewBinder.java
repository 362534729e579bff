/*
 * Binds the message target fragment to its inflated layout with Butter Knife. Each required view
 * is looked up by id and cast into the matching field, and three buttons get debounced click
 * listeners that forward to the fragment's handlers. unbind clears the five view fields so the
 * fragment holds no views once its own view is gone.
 */
package nl.sollerex.jepp.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class MessageTargetFragment$$ViewBinder<T extends nl.sollerex.jepp.fragment.MessageTargetFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so the layout must
    // contain every id used here.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.public_switch, "field 'mPublicSwitch'");
    target.mPublicSwitch = finder.castView(view, R.id.public_switch, "field 'mPublicSwitch'");
    view = finder.findRequiredView(source, R.id.distance_btn, "field 'mDistanceButton' and method 'onDistanceClicked'");
    target.mDistanceButton = finder.castView(view, R.id.distance_btn, "field 'mDistanceButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onDistanceClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.contacts_btn, "field 'mContactsButton' and method 'onContactsClicked'");
    target.mContactsButton = finder.castView(view, R.id.contacts_btn, "field 'mContactsButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onContactsClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.info, "field 'mInfo'");
    target.mInfo = finder.castView(view, R.id.info, "field 'mInfo'");
    // The send button gets only a listener and no field, so unbind has nothing to clear for it.
    // DebouncingOnClickListener drops a second click that comes right after the first.
    view = finder.findRequiredView(source, R.id.send_btn, "method 'onSendClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onSendClicked(clickedView);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mPublicSwitch = null;
    target.mDistanceButton = null;
    target.mContactsButton = null;
    target.mInfo = null;
  }
}
