/*
 * Shows a 24-hour time picker that starts at the hour and minute of a DateTime passed in the
 * arguments, and reports the chosen time to the listener given at creation.
 */
package nl.sollerex.jepp.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import org.joda.time.DateTime;

public class TimePickerFragment extends BaseDialog {
    private TimePickerDialog.OnTimeSetListener listener;
    DateTime time;

    public static TimePickerFragment newInstance(DateTime time,
                                                 TimePickerDialog.OnTimeSetListener listener) {
        TimePickerFragment fragment = new TimePickerFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("datetime", time);
        fragment.setArguments(arguments);
        fragment.setListener(listener);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A time already in the field is kept; otherwise it is read from the arguments, where
        // newInstance stored it under "datetime".
        if (time == null) {
            time = (DateTime) getArguments().getSerializable("datetime");
        }
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the hour and minute of the DateTime are used, and the last argument selects 24-hour
        // display.
        return new TimePickerDialog(getContext(), listener, time.getHourOfDay(), time.getMinuteOfHour(),
                true);
    }
}
