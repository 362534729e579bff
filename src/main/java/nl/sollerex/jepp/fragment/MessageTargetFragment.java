/*
 * Lets the user choose who receives a message and writes that choice into the job held by the host
 * activity. The choice is either a send through the public switch, unlimited or within a radius,
 * or a send to picked contacts. The switch swaps which of the distance and contacts buttons shows.
 * The distance dialog reports back through onDistanceSet and the contact picker through
 * onActivityResult, and each change rewrites the info line. onSendClicked copies distance, noLimit
 * and selectedUserIds into the job and hands control back to the activity.
 */
package nl.sollerex.jepp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nl.sollerex.jepp.BaseApplication;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.activity.ContactSelectionActivity;
import nl.sollerex.jepp.activity.MessageCreateActivity;
import nl.sollerex.jepp.dialog.DistanceDialog;
import nl.sollerex.jepp.model.Job;

public class MessageTargetFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, DistanceDialog.OnDistanceSetListener {
    private BaseApplication app;
    private Job job;
    private MessageCreateActivity activity;

    @Bind(R.id.title)
    EditText mTitle;
    @Bind(R.id.public_switch)
    SwitchCompat mPublicSwitch;
    @Bind(R.id.distance_btn)
    Button mDistanceButton;
    @Bind(R.id.contacts_btn)
    Button mContactsButton;
    @Bind(R.id.info)
    TextView mInfo;

    /**
     * These are the defaults until the dialog or picker reports a value. They are package-private
     * so the state helper in this package can save and restore them.
     */
    int distance = 20;
    boolean noLimit = true;
    long[] selectedUserIds = new long[0];

    public static MessageTargetFragment newInstance() {
        return new MessageTargetFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // activity stays null for any other host, yet onActivityCreated and onSendClicked use it,
        // so the host must be a MessageCreateActivity.
        if (context instanceof MessageCreateActivity) {
            activity = (MessageCreateActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (BaseApplication) getActivity().getApplication();

        // Attach to dialog
        Fragment distanceDialog = getFragmentManager().findFragmentByTag("date");
        if (distanceDialog != null) {
            ((DistanceDialog) distanceDialog).setListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isAdded() && getActivity() != null) {
            // Report screen view
            Tracker mTracker = app.getTracker();
            mTracker.setScreenName("Nieuw Bericht 2");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        job = activity.getJob();

        mTitle.setText(job.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_target_message, container, false);
        ButterKnife.bind(this, view);

        setTitleWithMessage(getString(R.string.message_send_publicly), getString(R.string.message_send_publicly_message), mPublicSwitch);
        setTitleWithMessage(getString(R.string.message_radius_title), getString(R.string.message_radius_text), mDistanceButton);
        setTitleWithMessage(getString(R.string.message_contacts_title), getString(R.string.message_contacts_text), mContactsButton);

        // The listener is set only after binding, so until the first toggle the button
        // visibilities come from the layout, while updateInfoText already reads the switch.
        mPublicSwitch.setOnCheckedChangeListener(this);

        updateInfoText();

        return view;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_new_message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mDistanceButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mContactsButton.setVisibility(isChecked ? View.GONE : View.VISIBLE);

        updateInfoText();
    }

    @OnClick(R.id.distance_btn)
    public void onDistanceClicked(View view) {
        // The current flag and distance seed the dialog, so reopening it shows the last choice.
        DistanceDialog.newInstance(noLimit, distance, this).show(getFragmentManager(), "date");
    }

    @OnClick(R.id.contacts_btn)
    public void onContactsClicked(View view) {
        // Request code 9 must match the check in onActivityResult, and the current selection goes
        // along in the intent.
        startActivityForResult(ContactSelectionActivity.newIntent(getContext(), selectedUserIds), 9);
    }

    @OnClick(R.id.send_btn)
    public void onSendClicked(View view) {
        // Example: public with noLimit false and distance 20 sets maxRange 20, clears targetUsers
        // and notifies with 1, while public with noLimit sets maxRange 0. Private with three ids
        // sets targetUsers, sets maxRange to null and notifies with 0. Private with no ids only
        // shows the warning and leaves the job untouched.
        if (!mPublicSwitch.isChecked()) {
            if (selectedUserIds.length == 0) {
                Snackbar.make(mPublicSwitch, "Uw dient ten minste 1 contact te selecteren.", Snackbar.LENGTH_LONG).show();
            } else {
                job.targetUsers = selectedUserIds;
                job.maxRange = null;
                activity.notifyAccount(AccountHelper.getAccount(getContext()), 0);
            }
        } else {
            if (noLimit) {
                job.maxRange = 0;
            } else {
                job.maxRange = distance;
            }
            job.targetUsers = null;
            activity.notifyAccount(AccountHelper.getAccount(getContext()), 1);
        }
    }

    public void setTitleWithMessage(String title, String message, TextView view) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        ssb.append('\n');
        ssb.append(message);
        // Only the title's characters are enlarged. For a five-character title the span covers 0
        // to 5, leaving the newline and the message at normal size.
        ssb.setSpan(new RelativeSizeSpan(1.2f), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(ssb);
    }

    @Override
    public void onDistanceSet(boolean noLimit, int newDistance) {
        // Example: (false, 0) shows the invalid-distance warning and keeps the old distance, yet
        // noLimit still becomes false, so the info line reports that old radius. With noLimit
        // true, the distance is left alone.
        if (!noLimit) {
            if (newDistance < 1) {
                Snackbar.make(mPublicSwitch, "Deze afstand is ongeldig.", Snackbar.LENGTH_SHORT).show();
            } else {
                this.distance = newDistance;
            }
        }

        this.noLimit = noLimit;

        updateInfoText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code or a cancelled picker leaves the selection as it was. An OK result
        // replaces it wholly, and an empty one warns at once, just as sending would.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            selectedUserIds = data.getLongArrayExtra("nl.sollerex.jepp.key.USER_IDS");
            updateInfoText();

            if (selectedUserIds.length == 0) {
                Snackbar.make(mPublicSwitch, "Uw dient ten minste 1 contact te selecteren.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    public void updateInfoText() {
        // Reads the bound switch and info view, so it must run only while the view exists. The
        // private text counts the ids, giving 3 for three selected contacts.
        if (mPublicSwitch.isChecked()) {
            if (noLimit) {
                mInfo.setText("Dit bericht wordt verstuurd aan iedereen binnen de geselecteerde subcategorieen.");
            } else {
                mInfo.setText(String.format("Dit bericht wordt verstuurd aan iedereen binnen een straal van %d kilometer van het adres.", distance));
            }
        } else {
            mInfo.setText(String.format("Dit bericht wordt aan de %d geselecteerde contacten gestuurd.", selectedUserIds.length));
        }
    }
}
