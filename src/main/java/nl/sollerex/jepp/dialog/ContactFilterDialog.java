/*
 * Dialog that lets the user choose a rating to filter by and reports the choice through a
 * listener. OK passes the rating bar's value, and the neutral button asks to show all. Cancel
 * matches neither branch in onClick, so it reports nothing. The starting rating travels in the
 * fragment arguments.
 */
package nl.sollerex.jepp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import butterknife.Bind;

import io.techery.properratingbar.ProperRatingBar;

import nl.sollerex.jepp.R;

public class ContactFilterDialog extends BaseDialog implements DialogInterface.OnClickListener {
    @Bind(R.id.rating)
    ProperRatingBar mRatingBar;

    /**
     * Kept only in this field and not in saved state, so after recreation it stays null until
     * setListener is called again.
     */
    private OnFilterListener listener;

    public static ContactFilterDialog newInstance(int rating, OnFilterListener listener) {
        ContactFilterDialog dialog = new ContactFilterDialog();
        Bundle args = new Bundle();
        args.putInt("rating", rating);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.dialog_filter_title))
                .setView(R.layout.dialog_contact_filter)
                .setMessage(getString(R.string.dialog_filter_rating_text))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setNeutralButton(getString(R.string.show_all), this)
                .create();

        // The dialog is shown first because AlertDialog installs its content, including the layout
        // passed to setView, only when it is created for display. Calling findViewById before that
        // would give null.
        dialog.show();

        mRatingBar = (ProperRatingBar) dialog.findViewById(R.id.rating);

        // The argument rating is applied only on first creation. After recreation the rating bar
        // is left as restored.
        if (savedInstanceState == null) {
            mRatingBar.setRating(getArguments().getInt("rating"));
        }

        return dialog;
    }

    public void setListener(OnFilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener every button is ignored.
        if (listener != null) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                listener.onRatingSelected(mRatingBar.getRating());
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                listener.onShowAll();
            }
        }
    }

    public interface OnFilterListener {
        void onRatingSelected(int rating);

        void onShowAll();
    }
}
