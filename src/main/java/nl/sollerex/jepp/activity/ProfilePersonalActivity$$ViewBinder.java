/*
 * Connects the profile activity's widgets in a layout source to its fields and routes three clicks
 * to its handlers. bind looks up each view by id as a required view and casts it to the field's
 * declared type before storing it. For the categories button, the birth-date button and the camera
 * button, it also attaches a debouncing click listener that calls the matching activity method.
 * unbind later clears the same eleven fields that bind filled. The description strings name the
 * field or method that an error about a missing id or a wrong type refers to.
 */
package nl.sollerex.jepp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class ProfilePersonalActivity$$ViewBinder<T extends ProfilePersonalActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // castView gets the id and description again, so a wrong view type is reported against the
        // same field as a missing view would be.
        target.mFirstName = finder.castView(finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'"), R.id.first_name, "field 'mFirstName'");
        target.mLastName = finder.castView(finder.findRequiredView(source, R.id.last_name, "field 'mLastName'"), R.id.last_name, "field 'mLastName'");
        target.mGender = finder.castView(finder.findRequiredView(source, R.id.gender, "field 'mGender'"), R.id.gender, "field 'mGender'");
        target.mPhone = finder.castView(finder.findRequiredView(source, R.id.phone, "field 'mPhone'"), R.id.phone, "field 'mPhone'");
        // This view is both a field and a click target, so it is looked up once into a local
        // variable and used for both purposes.
        View view = finder.findRequiredView(source, R.id.driving_license_categories, "field 'mDrivingLicenseCategories' and method 'onDrivingLicenseCategoriesClicked'");
        target.mDrivingLicenseCategories = finder.castView(view, R.id.driving_license_categories, "field 'mDrivingLicenseCategories'");
        // The debouncing listener drops rapid repeat taps before calling doClick, so one quick
        // double tap opens only one categories dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDrivingLicenseCategoriesClicked(v);
            }
        });
        target.mVCA = finder.castView(finder.findRequiredView(source, R.id.vca, "field 'mVCA'"), R.id.vca, "field 'mVCA'");
        target.mVCAYearSpinner = finder.castView(finder.findRequiredView(source, R.id.vca_year, "field 'mVCAYearSpinner'"), R.id.vca_year, "field 'mVCAYearSpinner'");
        target.mBHVSpinner = finder.castView(finder.findRequiredView(source, R.id.bhv, "field 'mBHVSpinner'"), R.id.bhv, "field 'mBHVSpinner'");
        // The local variable is reused for the birth-date button, which is also both a field and a
        // click target.
        view = finder.findRequiredView(source, R.id.birth_date, "field 'mBirthDateButton' and method 'onBirthDateClicked'");
        target.mBirthDateButton = finder.castView(view, R.id.birth_date, "field 'mBirthDateButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBirthDateClicked(v);
            }
        });
        target.mDrivingLicense = finder.castView(finder.findRequiredView(source, R.id.driving_license, "field 'mDrivingLicense'"), R.id.driving_license, "field 'mDrivingLicense'");
        target.mLogoImage = finder.castView(finder.findRequiredView(source, R.id.image, "field 'mLogoImage'"), R.id.image, "field 'mLogoImage'");
        ((View) finder.findRequiredView(source, R.id.fab_camera, "method 'onCameraClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            // The camera button has no field; it is looked up only to attach this listener, which
            // is why unbind does not list it.
            @Override
            public void doClick(View v) {
                target.onCameraClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared here; the listeners attached in bind are not removed.
        target.mFirstName = null;
        target.mLastName = null;
        target.mGender = null;
        target.mPhone = null;
        target.mDrivingLicenseCategories = null;
        target.mVCA = null;
        target.mVCAYearSpinner = null;
        target.mBHVSpinner = null;
        target.mBirthDateButton = null;
        target.mDrivingLicense = null;
        target.mLogoImage = null;
    }
}
