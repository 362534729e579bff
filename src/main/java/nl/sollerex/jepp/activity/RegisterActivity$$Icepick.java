/*
 * Saves three RegisterActivity fields into a Bundle and reads them back on recreation. Each key is
 * the injector's qualified class name plus a dot, followed by the field name. save writes the
 * parent class's state first. restore runs only for a non-null Bundle and hands over to the parent
 * last.
 */
package nl.sollerex.jepp.activity;

import android.os.Bundle;

import icepick.Injector;

public class RegisterActivity$$Icepick<T extends RegisterActivity> extends Injector.Object<T> {
    private static final Injector.Helper bundleHelper = new Injector.Helper("nl.sollerex.jepp.activity.RegisterActivity$$Icepick.");

    @Override
    public void restore(T target, Bundle inputState) {
        // A first launch passes no Bundle, so the fields keep their initial values.
        if (inputState != null) {
            target.checkedSubCategories = bundleHelper.getLongArray(inputState, "mCheckedSubCategories");
            target.categoryId = bundleHelper.getLong(inputState, "mCategoryId");
            target.subcategoryLine = bundleHelper.getString(inputState, "mSubcategoryLine");
            super.restore(target, inputState);
        }
    }

    @Override
    public void save(T target, Bundle outState) {
        super.save(target, outState);
        bundleHelper.putLongArray(outState, "mCheckedSubCategories", target.checkedSubCategories);
        bundleHelper.putLong(outState, "mCategoryId", target.categoryId);
        bundleHelper.putString(outState, "mSubcategoryLine", target.subcategoryLine);
    }
}
