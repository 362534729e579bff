/*
 * Wraps the platform date picker in a dialog fragment. The initial date comes from the arguments
 * as a Joda DateTime and is held in dateTime. The date the user picks is forwarded to the listener
 * unchanged.
 */
package nl.sollerex.jepp.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import org.joda.time.DateTime;

public class DatePickerDialog2 extends BaseDialog implements DatePickerDialog.OnDateSetListener {
    private DatePickerDialog.OnDateSetListener listener;
    DateTime dateTime;

    public static DatePickerDialog2 newInstance(DateTime date, DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialog2 dialog = new DatePickerDialog2();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument date is read only when nothing has filled the field yet.
        if (dateTime == null) {
            dateTime = (DateTime) getArguments().getSerializable("date");
        }
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Joda months run from 1 to 12, while the platform picker expects 0 to 11, hence the minus
        // one. For example, March 15 is passed as month 2, day 15.
        return new DatePickerDialog(getContext(), this, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month handed on is the picker's zero-based value. Listeners must add one to get a
        // Joda month.
        if (listener != null) {
            listener.onDateSet(view, year, monthOfYear, dayOfMonth);
        }
    }

}
