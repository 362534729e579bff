/*
 * Connects RegisterActivity's widget fields to the views of its inflated layout and later drops
 * those references. bind looks up each resource id in the given source, casts the found view to
 * the field's declared type and assigns it. unbind sets the same fields back to null. The two
 * methods must stay in step: a field bound here but left out of unbind keeps its view reachable
 * after unbinding.
 */
package nl.sollerex.jepp.activity;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

/**
 * The type bound on T lets the binder write the package-private widget fields of RegisterActivity,
 * or of any subclass, directly.
 */
public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * A required lookup fails with an exception when its id is absent from the layout, and the
     * description string names the field in that exception. Binding then stops at that line
     * instead of leaving the field null. The cast step reports the field the same way when the
     * view found has a different type than the field declares.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // onCreate calls ButterKnife.bind right after setContentView, so every id looked up here
        // belongs to the already inflated activity_register layout.
        target.mScrollView = finder.castView(finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'"), R.id.scroll_view, "field 'mScrollView'");
        target.mCompanyName = finder.castView(finder.findRequiredView(source, R.id.company_name, "field 'mCompanyName'"), R.id.company_name, "field 'mCompanyName'");
        target.mLayoutCompanyName = finder.castView(finder.findRequiredView(source, R.id.layout_company_name, "field 'mLayoutCompanyName'"), R.id.layout_company_name, "field 'mLayoutCompanyName'");
        target.mFirstName = finder.castView(finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'"), R.id.first_name, "field 'mFirstName'");
        target.mLayoutFirstName = finder.castView(finder.findRequiredView(source, R.id.layout_first_name, "field 'mLayoutFirstName'"), R.id.layout_first_name, "field 'mLayoutFirstName'");
        target.mLastName = finder.castView(finder.findRequiredView(source, R.id.last_name, "field 'mLastName'"), R.id.last_name, "field 'mLastName'");
        target.mLayoutLastName = finder.castView(finder.findRequiredView(source, R.id.layout_last_name, "field 'mLayoutLastName'"), R.id.layout_last_name, "field 'mLayoutLastName'");
        target.mZipCode = finder.castView(finder.findRequiredView(source, R.id.zip_code, "field 'mZipCode'"), R.id.zip_code, "field 'mZipCode'");
        target.mLayoutZipCode = finder.castView(finder.findRequiredView(source, R.id.layout_zip_code, "field 'mLayoutZipCode'"), R.id.layout_zip_code, "field 'mLayoutZipCode'");
        target.mHouseNr = finder.castView(finder.findRequiredView(source, R.id.house_nr, "field 'mHouseNr'"), R.id.house_nr, "field 'mHouseNr'");
        target.mLayoutHouseNr = finder.castView(finder.findRequiredView(source, R.id.layout_house_nr, "field 'mLayoutHouseNr'"), R.id.layout_house_nr, "field 'mLayoutHouseNr'");
        target.mAddress = finder.castView(finder.findRequiredView(source, R.id.address, "field 'mAddress'"), R.id.address, "field 'mAddress'");
        target.mLayoutAddress = finder.castView(finder.findRequiredView(source, R.id.layout_address, "field 'mLayoutAddress'"), R.id.layout_address, "field 'mLayoutAddress'");
        target.mCity = finder.castView(finder.findRequiredView(source, R.id.city, "field 'mCity'"), R.id.city, "field 'mCity'");
        target.mLayoutCity = finder.castView(finder.findRequiredView(source, R.id.layout_city, "field 'mLayoutCity'"), R.id.layout_city, "field 'mLayoutCity'");
        target.mMobile = finder.castView(finder.findRequiredView(source, R.id.mobile, "field 'mMobile'"), R.id.mobile, "field 'mMobile'");
        target.mLayoutMobile = finder.castView(finder.findRequiredView(source, R.id.layout_mobile, "field 'mLayoutMobile'"), R.id.layout_mobile, "field 'mLayoutMobile'");
        target.mEmail = finder.castView(finder.findRequiredView(source, R.id.email, "field 'mEmail'"), R.id.email, "field 'mEmail'");
        target.mLayoutEmail = finder.castView(finder.findRequiredView(source, R.id.layout_email, "field 'mLayoutEmail'"), R.id.layout_email, "field 'mLayoutEmail'");
        // The category field is a Spinner rather than an EditText; castView takes its target type
        // from the field, so the same pattern serves every widget type here.
        target.mCategory = finder.castView(finder.findRequiredView(source, R.id.category, "field 'mCategory'"), R.id.category, "field 'mCategory'");
        target.mPassword = finder.castView(finder.findRequiredView(source, R.id.password, "field 'mPassword'"), R.id.password, "field 'mPassword'");
        target.mLayoutPassword = finder.castView(finder.findRequiredView(source, R.id.layout_password, "field 'mLayoutPassword'"), R.id.layout_password, "field 'mLayoutPassword'");
        target.mPassword2 = finder.castView(finder.findRequiredView(source, R.id.password_2, "field 'mPassword2'"), R.id.password_2, "field 'mPassword2'");
        target.mLayoutPassword2 = finder.castView(finder.findRequiredView(source, R.id.layout_password_2, "field 'mLayoutPassword2'"), R.id.layout_password_2, "field 'mLayoutPassword2'");
        target.mTOSLink = finder.castView(finder.findRequiredView(source, R.id.tos_link, "field 'mTOSLink'"), R.id.tos_link, "field 'mTOSLink'");
        target.mSubCategories = finder.castView(finder.findRequiredView(source, R.id.sub_categories, "field 'mSubCategories'"), R.id.sub_categories, "field 'mSubCategories'");
        target.mSave = finder.castView(finder.findRequiredView(source, R.id.save, "field 'mSave'"), R.id.save, "field 'mSave'");
        // The toolbar has to be bound here before onCreate passes it to setSupportActionBar.
        target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    }

    /**
     * Clears every reference assigned in bind so the activity no longer holds its views; after
     * this any use of the widget fields sees null.
     */
    @Override
    public void unbind(T target) {
        target.mScrollView = null;
        target.mCompanyName = null;
        target.mLayoutCompanyName = null;
        target.mFirstName = null;
        target.mLayoutFirstName = null;
        target.mLastName = null;
        target.mLayoutLastName = null;
        target.mZipCode = null;
        target.mLayoutZipCode = null;
        target.mHouseNr = null;
        target.mLayoutHouseNr = null;
        target.mAddress = null;
        target.mLayoutAddress = null;
        target.mCity = null;
        target.mLayoutCity = null;
        target.mMobile = null;
        target.mLayoutMobile = null;
        target.mEmail = null;
        target.mLayoutEmail = null;
        target.mCategory = null;
        target.mPassword = null;
        target.mLayoutPassword = null;
        target.mPassword2 = null;
        target.mLayoutPassword2 = null;
        target.mTOSLink = null;
        target.mSubCategories = null;
        target.mSave = null;
        target.mToolbar = null;
    }
}
