/*
 * Dialog for choosing a maximum distance or no limit at all. Turning the switch on hides the
 * number field, and OK hands both values to the listener. Initial values come from the arguments.
 * Cancel has no click handler, so it reports nothing.
 */
package nl.sollerex.jepp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class DistanceDialog extends BaseDialog implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.no_limit)
    SwitchCompat mNoLimit;
    @Bind(R.id.distance)
    EditText mDistance;

    private OnDistanceSetListener listener;

    public static DistanceDialog newInstance(boolean noLimit, int maxDistance, OnDistanceSetListener listener) {
        DistanceDialog dialog = new DistanceDialog();
        Bundle args = new Bundle();
        args.putBoolean("noLimit", noLimit);
        args.putInt("distance", maxDistance);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View distanceView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_distance, null);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(distanceView)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .setTitle(getString(R.string.max_radius))
                .create();

        // Views are bound from the inflated layout rather than from the dialog, so the fields can
        // be used right away without showing the dialog.
        ButterKnife.bind(this, distanceView);

        // The listener is attached before the initial setChecked below. That way, applying the
        // stored value also hides or shows the distance field.
        mNoLimit.setOnCheckedChangeListener(this);

        // On recreation the views keep their restored state, so the arguments are applied only the
        // first time.
        if (savedInstanceState == null) {
            mNoLimit.setChecked(getArguments().getBoolean("noLimit"));
            mDistance.setText(String.valueOf(getArguments().getInt("distance")));
        }

        return dialog;
    }

    public void setListener(OnDistanceSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mDistance.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // The argument distance is the fallback. Example: with an argument of 25, typing "40"
            // gives 40, while an empty or non-numeric entry such as "4x" gives 25.
            int maxDistance = getArguments().getInt("distance");
            try {
                maxDistance = Integer.parseInt(mDistance.getText().toString());
            } catch (NumberFormatException ignored) {
                // keep the initial distance
            }
            // The parsed or fallback distance is passed whether or not the switch is checked.
            listener.onDistanceSet(mNoLimit.isChecked(), maxDistance);
        }
    }

    public interface OnDistanceSetListener {
        void onDistanceSet(boolean noLimit, int maxDistance);
    }
}
