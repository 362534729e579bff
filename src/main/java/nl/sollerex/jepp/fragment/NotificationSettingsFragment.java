/*
 * Edits the signed-in user's notification preferences: a master switch, one switch per weekday,
 * and a from and to time. Edits go into editableUser, a copy of the application's user that
 * updateViews creates when missing and then displays. The time pickers write into this copy at
 * once, while the day switches are read into it only when saving. The save menu item asks for an
 * auth token, onToken sends the copy to the server, and a successful reply becomes the
 * application's user. updateCall is non-null while a save is in flight and blocks a second one.
 */
package nl.sollerex.jepp.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nl.sollerex.jepp.BaseApplication;
import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.BaseObject;
import nl.sollerex.jepp.dialog.TimePickerFragment;
import nl.sollerex.jepp.model.User;

import org.joda.time.DateTime;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NotificationSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, AccountHelper.AuthTokenCallback {
    private BaseApplication app;

    @Bind(R.id.notifications_switch)
    SwitchCompat mNotifications;
    @Bind(R.id.monday)
    SwitchCompat mMonday;
    @Bind(R.id.tuesday)
    SwitchCompat mTuesday;
    @Bind(R.id.wednesday)
    SwitchCompat mWednesday;
    @Bind(R.id.thursday)
    SwitchCompat mThursday;
    @Bind(R.id.friday)
    SwitchCompat mFriday;
    @Bind(R.id.saturday)
    SwitchCompat mSaturday;
    @Bind(R.id.sunday)
    SwitchCompat mSunday;
    @Bind(R.id.time_from)
    Button mTimeFrom;
    @Bind(R.id.time_to)
    Button mTimeTo;
    @Bind(R.id.details_layout)
    LinearLayout mDetailsLayout;

    /**
     * These fields are package-private so the state helper can restore them. A restored
     * editableUser keeps unsaved edits, because updateViews copies the app user only when the
     * field is null.
     */
    User editableUser;
    DateTime from;
    DateTime to;

    private JeppApi api;
    /**
     * Stays non-null from the send until a reply or failure is handled, and also stays set while a
     * token is refreshed after a 403.
     */
    private Call<BaseObject<User>> updateCall;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true);

        app = (BaseApplication) getActivity().getApplication();
        api = JeppApiProvider.getApi();

        // Attach to dialogs
        Fragment timeFromDialog = getFragmentManager().findFragmentByTag("timeFrom");
        if (timeFromDialog != null) {
            ((TimePickerFragment) timeFromDialog).setListener(fromListener);
        }
        Fragment timeToDialog = getFragmentManager().findFragmentByTag("timeTo");
        if (timeToDialog != null) {
            ((TimePickerFragment) timeToDialog).setListener(toListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker reports only while the fragment is attached to an activity.
        if (isAdded() && getActivity() != null) {
            // Tracker
            Tracker mTracker = app.getTracker();
            mTracker.setScreenName("Instellingen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);

        mNotifications.setOnCheckedChangeListener(this);

        updateViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // A press during a save does nothing but still counts as handled. onToken ignores the
            // action value 0 passed here.
            if (updateCall == null) {
                AccountHelper.requestAuthToken(getActivity(), AccountHelper.getAccount(getContext()), 0, this);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateViews() {
        if (editableUser == null) {
            // Edits go to a copy, and the application's user is replaced only by the server's
            // reply.
            editableUser = User.copyOf(app.getUser());
        }

        // Both times are rebuilt from the stored strings on today's date, with seconds and millis
        // set to 0, and these become the pickers' start values.
        from = DateTime.now().withTime(AppUtils.parseHour(editableUser.enableNotificationsFrom), AppUtils.parseMinute(editableUser.enableNotificationsFrom), 0, 0);
        to = DateTime.now().withTime(AppUtils.parseHour(editableUser.enableNotificationsTo), AppUtils.parseMinute(editableUser.enableNotificationsTo), 0, 0);

        // When the state changes, this fires onCheckedChanged, which was registered before
        // updateViews ran and repeats this visibility and flag.
        mNotifications.setChecked(editableUser.enableNotifications);
        mDetailsLayout.setVisibility(editableUser.enableNotifications ? View.VISIBLE : View.GONE);

        mMonday.setChecked(editableUser.enableNotificationsMonday);
        mTuesday.setChecked(editableUser.enableNotificationsTuesday);
        mWednesday.setChecked(editableUser.enableNotificationsWednesday);
        mThursday.setChecked(editableUser.enableNotificationsThursday);
        mFriday.setChecked(editableUser.enableNotificationsFriday);
        mSaturday.setChecked(editableUser.enableNotificationsSaturday);
        mSunday.setChecked(editableUser.enableNotificationsSunday);

        // The stored time text fills the placeholder of the format string.
        mTimeFrom.setText(getString(R.string.notifications_time_from, editableUser.enableNotificationsFrom));
        mTimeTo.setText(getString(R.string.notifications_time_to, editableUser.enableNotificationsTo));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.time_from)
    public void onTimeFromClicked(View v) {
        // The picker starts at the last chosen or stored time, and its tag lets onCreate find the
        // dialog again after recreation.
        TimePickerFragment.newInstance(from, fromListener).show(getFragmentManager(), "timeFrom");
    }

    @OnClick(R.id.time_to)
    public void onTimeToClicked(View v) {
        TimePickerFragment.newInstance(to, toListener).show(getFragmentManager(), "timeTo");
    }

    /**
     * Example: picking 9:05 stores "09:05", since %tR formats as 24-hour HH:MM in the default time
     * zone. Only the button shows it: updateViews would put back the day switches not yet saved.
     */
    private TimePickerDialog.OnTimeSetListener fromListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // withTime keeps the date set in updateViews and changes only the hour and minute,
            // with seconds and millis set to 0.
            from = from.withTime(hourOfDay, minute, 0, 0);
            editableUser.enableNotificationsFrom = String.format("%tR", from.getMillis());
            mTimeFrom.setText(getString(R.string.notifications_time_from, editableUser.enableNotificationsFrom));
        }
    };
    private TimePickerDialog.OnTimeSetListener toListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            to = to.withTime(hourOfDay, minute, 0, 0);
            editableUser.enableNotificationsTo = String.format("%tR", to.getMillis());
            mTimeTo.setText(getString(R.string.notifications_time_to, editableUser.enableNotificationsTo));
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the master switch is registered, so the day switches reach editableUser only in
        // onToken.
        if (buttonView.getId() == R.id.notifications_switch) {
            mDetailsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            editableUser.enableNotifications = isChecked;
        }
    }

    @Override
    public void onToken(String token, int action) {
        editableUser.emailAddress = null;
        editableUser.enableNotifications = mNotifications.isChecked();
        editableUser.enableNotificationsMonday = mMonday.isChecked();
        editableUser.enableNotificationsTuesday = mTuesday.isChecked();
        editableUser.enableNotificationsWednesday = mWednesday.isChecked();
        editableUser.enableNotificationsThursday = mThursday.isChecked();
        editableUser.enableNotificationsFriday = mFriday.isChecked();
        editableUser.enableNotificationsSaturday = mSaturday.isChecked();
        editableUser.enableNotificationsSunday = mSunday.isChecked();

        updateCall = api.updateProfile(AppUtils.tokenHeader(token), editableUser);
        updateCall.enqueue(new Callback<BaseObject<User>>() {
            @Override
            public void onResponse(Response<BaseObject<User>> response, Retrofit retrofit) {
                // On success, the server's user replaces the app user and the copy is dropped, so
                // the views show the saved data. The screen may have been left meanwhile: then the
                // toasts still show through the application, and there are no views to update.
                if (response.isSuccess()) {
                    User newUserData = response.body().result;
                    app.setUser(newUserData);
                    editableUser = null;
                    Toast.makeText(app, R.string.settings_saved, Toast.LENGTH_SHORT).show();
                    if (getView() != null) {
                        updateViews();
                    }
                    updateCall = null;
                } else if (response.code() == 403 && getView() != null) {
                    // A 403 while the screen is shown asks for a fresh token with this fragment as
                    // the callback, and updateCall stays set meanwhile. A 403 after the screen is
                    // left ends in the failure toast below.
                    AccountHelper.refreshAuthToken(getActivity(), AccountHelper.getAccount(getContext()), 0, NotificationSettingsFragment.this);
                } else {
                    Toast.makeText(app, R.string.settings_save_failed, Toast.LENGTH_SHORT).show();
                    updateCall = null;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request lands here, and clearing updateCall lets the user press save
                // again.
                Toast.makeText(app, R.string.settings_save_failed, Toast.LENGTH_SHORT).show();
                updateCall = null;
            }
        });
    }

    @Override
    public void onError() {
        // A token error closes the whole host activity rather than only this screen.
        getActivity().finish();
    }
}
