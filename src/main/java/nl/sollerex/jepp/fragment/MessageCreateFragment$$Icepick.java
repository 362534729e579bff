/*
 * Saves the fragment's form choices into a Bundle and reads them back: the chosen category id, the
 * subcategory label and ids, the date, the two picked image files and which image was tapped last.
 * Every key is written by save and read by restore under the same name, with the helper's prefix,
 * so renaming a key in one method means renaming it in the other.
 */
package nl.sollerex.jepp.fragment;

import android.os.Bundle;

import icepick.Injector;

public class MessageCreateFragment$$Icepick<T extends MessageCreateFragment> extends Injector.Object<T> {

    /**
     * The prefix keeps these keys apart from any other entries stored in the same Bundle.
     */
    private static final Injector.Helper bundleHelper = new Injector.Helper("nl.sollerex.jepp.fragment.MessageCreateFragment$$Icepick.");

    @Override
    public void restore(final T target, final Bundle state) {
        // A null state means there is nothing to restore, so the fields keep their defaults; the
        // fragment's onCreate fills the empty subcategory array and the default date when they are
        // still null.
        if (state == null) {
            return;
        }
        target.selectedCategoryId = bundleHelper.getLong(state, "mSelectedCategory");
        target.subcategoryLine = bundleHelper.getString(state, "mSubcategoryLine");
        target.selectedSubcategories = bundleHelper.getLongArray(state, "mSelectedSubcategories");
        target.date = bundleHelper.getSerializable(state, "mDate");
        target.imageFile1 = bundleHelper.getSerializable(state, "mImageFile1");
        target.imageFile2 = bundleHelper.getSerializable(state, "mImageFile2");
        target.clickedImageId = bundleHelper.getInt(state, "mImageClickedId");
        // This class's own fields are read first and the superclass restore runs afterwards, while
        // save below does the reverse.
        super.restore(target, state);
    }

    @Override
    public void save(final T target, final Bundle state) {
        // The superclass state is written first, and then each field under the same key that
        // restore reads.
        super.save(target, state);
        bundleHelper.putLong(state, "mSelectedCategory", target.selectedCategoryId);
        bundleHelper.putString(state, "mSubcategoryLine", target.subcategoryLine);
        bundleHelper.putLongArray(state, "mSelectedSubcategories", target.selectedSubcategories);
        bundleHelper.putSerializable(state, "mDate", target.date);
        bundleHelper.putSerializable(state, "mImageFile1", target.imageFile1);
        bundleHelper.putSerializable(state, "mImageFile2", target.imageFile2);
        bundleHelper.putInt(state, "mImageClickedId", target.clickedImageId);
    }
}
