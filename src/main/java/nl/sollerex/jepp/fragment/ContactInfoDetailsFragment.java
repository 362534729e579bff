/*
 * Fills a contact's detail fields from a cursor that the host activity provides through
 * CursorProvider, then loads the contact's category and subcategory names with two loaders and
 * shows each as a comma-separated list. The fragment registers with the provider in onAttach and
 * unregisters in onDetach. onCursorLoaded runs both when the provider delivers a cursor and in
 * onStart with the provider's current cursor, so data loaded earlier is still shown. Fields are
 * written only while views are bound.
 */
package nl.sollerex.jepp.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.activity.CursorProvider;
import nl.sollerex.jepp.content.JeppContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        CursorProvider.CursorListener {
    @Bind(R.id.company)
    EditText mCompany;

    @Bind(R.id.categories)
    EditText mCategories;

    @Bind(R.id.sub_categories)
    EditText mSubCategories;

    @Bind(R.id.driving_license_categories)
    EditText mDrivingLicenseCategories;

    @Bind(R.id.vca)
    EditText mVca;

    @Bind(R.id.vca_year)
    EditText mVcaYear;

    @Bind(R.id.bhv)
    EditText mBhv;

    @Bind(R.id.notes)
    EditText mNotes;

    /**
     * Set only when the host implements CursorProvider; otherwise it stays null and no cursor is
     * received.
     */
    private CursorProvider activityListener;

    @Override
    public void onAttach(Context context) {
        showTitle = false;

        super.onAttach(context);

        if (context instanceof CursorProvider) {
            activityListener = (CursorProvider) context;
            activityListener.registerListener(this);
        }
    }

    @Override
    public void onDetach() {
        // Uses the same test as onAttach, so unregistering happens exactly when registering did,
        // and it is done before super.onDetach.
        if (getContext() instanceof CursorProvider) {
            activityListener.unregisterListener(this);
            activityListener = null;
        }

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_info, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activityListener != null) {
            // Pulls the provider's current cursor in case it was delivered before the views
            // existed; a null cursor is ignored.
            onCursorLoaded(activityListener.getCursor());
        }
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onCursorLoaded(Cursor c) {
        // mCompany is null before the view is bound and after unbind, so a cursor arriving at
        // those times is ignored. Values come from the row the cursor is already on; the cursor is
        // not moved.
        if (c != null && mCompany != null) {
            mCompany.setText(c.getString(c.getColumnIndex("company_name")));
            mDrivingLicenseCategories.setText(c.getString(c.getColumnIndex(
                    "driving_license_categories")));

            // Both VCA fields are cleared first so a missing or unreadable certificate does not
            // leave another contact's values in place.
            mVca.setText(null);
            mVcaYear.setText(null);
            // The column holds JSON. A null value or malformed text is caught here, and both
            // fields stay empty because the year is set only after parsing succeeds.
            try {
                JSONObject certificate = new JSONObject(c.getString(c.getColumnIndex(
                        "certificate_vca")));
                mVcaYear.setText(certificate.optString("year"));

                // "vca" is a 1-based index into the vca string array
                int vca = certificate.optInt("vca");
                // Example: {"vca": 2} shows the second entry of the array; 0, a missing key or a
                // value past the end leaves the field empty.
                String[] vcaArray = getResources().getStringArray(R.array.vca);
                if (vca > 0 && vca <= vcaArray.length) {
                    mVca.setText(vcaArray[vca - 1]);
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            mBhv.setText(c.getString(c.getColumnIndex("certificate_bhv")));
            mNotes.setText(c.getString(c.getColumnIndex("note")));

            // Cleared here and set again only when a loader returns at least one row.
            mCategories.setText(null);
            mSubCategories.setText(null);
            Bundle bundle = new Bundle();
            bundle.putLong("userId", c.getLong(c.getColumnIndex("_id")));

            // Loader 0 loads categories and loader 1 loads subcategories for this user id. If a
            // loader with that id already exists, LoaderManager reuses it and ignores the new
            // bundle.
            getLoaderManager().initLoader(0, bundle, this);
            getLoaderManager().initLoader(1, bundle, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 selects the category URI and every other id the subcategory one; the user id is
        // then appended as the last path segment.
        Uri uri = id == 0 ? JeppContentProvider.userCategoryCategoryUri : JeppContentProvider.userCategorySubcategoryUri;

        uri = ContentUris.withAppendedId(uri, args.getLong("userId"));

        return new CursorLoader(getContext(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 0) {
            // Joins the first column of every row with ", ": rows A, B, C give "A, B, C". An empty
            // cursor leaves the field as onCursorLoaded cleared it.
            if (cursor.moveToFirst()) {
                StringBuilder builder = new StringBuilder(cursor.getString(0));

                if (cursor.moveToNext()) {
                    do {
                        builder.append(", ");
                        builder.append(cursor.getString(0));
                    } while (cursor.moveToNext());
                }

                mCategories.setText(builder);
            }
        } else if (loader.getId() == 1) {
            // The same joining for subcategory names, written to mSubCategories.
            if (cursor.moveToFirst()) {
                StringBuilder builder = new StringBuilder(cursor.getString(0));

                if (cursor.moveToNext()) {
                    do {
                        builder.append(", ");
                        builder.append(cursor.getString(0));
                    } while (cursor.moveToNext());
                }

                mSubCategories.setText(builder);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // not used
    }
}
