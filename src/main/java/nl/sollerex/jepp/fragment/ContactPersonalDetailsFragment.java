/*
 * Shows a contact's mobile number and address, read from a Cursor supplied by the host activity,
 * and lets a tap on the mobile field open the dialer. If the host implements CursorProvider, this
 * fragment registers as its listener in onAttach and unregisters in onDetach. onCursorLoaded
 * copies the cursor's current row into the bound views and decides whether a dial intent exists.
 * onStart pulls the host's current cursor, so views created after a load still get filled.
 */
package nl.sollerex.jepp.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.activity.CursorProvider;

public class ContactPersonalDetailsFragment extends BaseFragment implements CursorProvider.CursorListener {

    @Bind(R.id.mobile) EditText mMobile;
    @Bind(R.id.zip_code) EditText mZipCode;
    @Bind(R.id.house_nr) EditText mHouseNr;
    @Bind(R.id.address) EditText mAddress;
    @Bind(R.id.city) EditText mCity;

    /**
     * Set only while attached to a CursorProvider activity and null otherwise, so every use checks
     * it first.
     */
    private CursorProvider host;
    /**
     * Holds the ACTION_DIAL intent for the number currently shown and is rebuilt on each cursor
     * load.
     */
    private Intent dialIntent;

    @OnClick(R.id.mobile) public void onMobileClicked(View button) {
        // Clicks do nothing while no number matching the phone pattern is loaded.
        if (dialIntent != null) {
            startActivity(dialIntent);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        showTitle = false;
        if (activity instanceof CursorProvider) {
            host = (CursorProvider)activity;
            host.registerListener(this);
        }
    }

    @Override
    public void onDetach() {
        if (host != null) {
            host.unregisterListener(this);
            host = null;
        }
        super.onDetach();
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_personal, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (host != null) {
            onCursorLoaded(host.getCursor());
        }
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // A null mMobile means the view is unbound; onStart fills the views again.
        if (cursor != null && mMobile != null) {
            // Values come from whatever row the cursor is on; this method never moves the cursor.
            String mobile = cursor.getString(cursor.getColumnIndex("mobile_phone"));
            mMobile.setText(mobile);
            mZipCode.setText(cursor.getString(cursor.getColumnIndex("zip_code")));
            mHouseNr.setText(cursor.getString(cursor.getColumnIndex("house_number")));
            mAddress.setText(cursor.getString(cursor.getColumnIndex("address")));
            mCity.setText(cursor.getString(cursor.getColumnIndex("city")));
            // Only a valid phone number makes the mobile field open the dialer
            dialIntent = null;
            // A value such as "020 1234567" matches Patterns.PHONE and gets a tel: URI built from
            // it. An empty value or one made of letters leaves dialIntent null.
            if (!TextUtils.isEmpty(mobile) && Patterns.PHONE.matcher(mobile).matches()) {
                dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobile, null));
            }
        }
    }
}
