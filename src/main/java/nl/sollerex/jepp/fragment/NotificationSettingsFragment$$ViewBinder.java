/*
 * Wires the notification settings fragment to its layout with Butter Knife. The master switch,
 * seven day switches, two time buttons and the details container are looked up by id and cast into
 * the fragment's fields. The two time buttons also get debounced listeners that open the
 * fragment's time pickers. unbind sets all eleven fields back to null.
 */
package nl.sollerex.jepp.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class NotificationSettingsFragment$$ViewBinder<T extends nl.sollerex.jepp.fragment.NotificationSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted description if the id is missing. castView fails if the
    // view is not of the field's type, so, for example, the day ids must be SwitchCompat views.
    view = finder.findRequiredView(source, R.id.notifications_switch, "field 'mNotifications'");
    target.mNotifications = finder.castView(view, R.id.notifications_switch, "field 'mNotifications'");
    view = finder.findRequiredView(source, R.id.monday, "field 'mMonday'");
    target.mMonday = finder.castView(view, R.id.monday, "field 'mMonday'");
    view = finder.findRequiredView(source, R.id.tuesday, "field 'mTuesday'");
    target.mTuesday = finder.castView(view, R.id.tuesday, "field 'mTuesday'");
    view = finder.findRequiredView(source, R.id.wednesday, "field 'mWednesday'");
    target.mWednesday = finder.castView(view, R.id.wednesday, "field 'mWednesday'");
    view = finder.findRequiredView(source, R.id.thursday, "field 'mThursday'");
    target.mThursday = finder.castView(view, R.id.thursday, "field 'mThursday'");
    view = finder.findRequiredView(source, R.id.friday, "field 'mFriday'");
    target.mFriday = finder.castView(view, R.id.friday, "field 'mFriday'");
    view = finder.findRequiredView(source, R.id.saturday, "field 'mSaturday'");
    target.mSaturday = finder.castView(view, R.id.saturday, "field 'mSaturday'");
    view = finder.findRequiredView(source, R.id.sunday, "field 'mSunday'");
    target.mSunday = finder.castView(view, R.id.sunday, "field 'mSunday'");
    view = finder.findRequiredView(source, R.id.time_from, "field 'mTimeFrom' and method 'onTimeFromClicked'");
    target.mTimeFrom = finder.castView(view, R.id.time_from, "field 'mTimeFrom'");
    // DebouncingOnClickListener ignores a click that comes right after another, so a quick double
    // tap runs the handler only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onTimeFromClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.time_to, "field 'mTimeTo' and method 'onTimeToClicked'");
    target.mTimeTo = finder.castView(view, R.id.time_to, "field 'mTimeTo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onTimeToClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.details_layout, "field 'mDetailsLayout'");
    target.mDetailsLayout = finder.castView(view, R.id.details_layout, "field 'mDetailsLayout'");
  }

  /**
   * Only the fragment's references are cleared; the click listeners stay on the views, which go
   * away with the destroyed hierarchy.
   */
  @Override public void unbind(T target) {
    target.mNotifications = null;
    target.mMonday = null;
    target.mTuesday = null;
    target.mWednesday = null;
    target.mThursday = null;
    target.mFriday = null;
    target.mSaturday = null;
    target.mSunday = null;
    target.mTimeFrom = null;
    target.mTimeTo = null;
    target.mDetailsLayout = null;
  }
}
