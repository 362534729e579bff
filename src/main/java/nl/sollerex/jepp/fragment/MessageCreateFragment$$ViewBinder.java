/*
 * Wires MessageCreateFragment's view fields to the views of an inflated layout and sends clicks on
 * four of those views (both images, the date button and the subcategory button) to fragment
 * methods, plus one more on the next button. bind must run before the fragment touches any of
 * these fields, and unbind sets every bound field back to null. The fragment calls
 * ButterKnife.bind in onCreateView and ButterKnife.unbind in onDestroyView, which pair with these
 * two methods.
 */
package nl.sollerex.jepp.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class MessageCreateFragment$$ViewBinder <T extends MessageCreateFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is looked up in source by id; where a field and a click method both use the same
     * view, one lookup serves both.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A required view that is missing from the layout makes bind fail, and the quoted text
        // names the field and method in the error.
        view = finder.findRequiredView(source, R.id.image_1, "field 'mImage1' and method 'onImageClicked'");
        // castView converts the found view to the field's declared type, and the description names
        // the field if the types do not match.
        target.mImage1 = finder.castView(view, R.id.image_1, "field 'mImage1'");
        // A debouncing listener lets rapid repeated taps reach the handler only once, so one tap
        // cannot open two choosers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onImageClicked(p0);
            }
        });
        // Both images share onImageClicked, and the fragment tells them apart by the clicked
        // view's id.
        view = finder.findRequiredView(source, R.id.image_2, "field 'mImage2' and method 'onImageClicked'");
        target.mImage2 = finder.castView(view, R.id.image_2, "field 'mImage2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onImageClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.date, "field 'mDateButton' and method 'onDateClicked'");
        target.mDateButton = finder.castView(view, R.id.date, "field 'mDateButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onDateClicked(p0);
            }
        });
        // Views that only need a field and no click handler are found and cast in a single
        // expression.
        target.mZipCode = finder.castView(finder.findRequiredView(source, R.id.zip_code, "field 'mZipCode'"), R.id.zip_code, "field 'mZipCode'");
        target.mHouseNr = finder.castView(finder.findRequiredView(source, R.id.house_nr, "field 'mHouseNr'"), R.id.house_nr, "field 'mHouseNr'");
        target.mAddress = finder.castView(finder.findRequiredView(source, R.id.address, "field 'mAddress'"), R.id.address, "field 'mAddress'");
        target.mCity = finder.castView(finder.findRequiredView(source, R.id.city, "field 'mCity'"), R.id.city, "field 'mCity'");
        target.mCategory = finder.castView(finder.findRequiredView(source, R.id.category, "field 'mCategory'"), R.id.category, "field 'mCategory'");
        view = finder.findRequiredView(source, R.id.sub_categories, "field 'mSubCategories' and method 'onSubcategoriesClicked'");
        target.mSubCategories = finder.castView(view, R.id.sub_categories, "field 'mSubCategories'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onSubcategoriesClicked(p0);
            }
        });
        target.mDescription = finder.castView(finder.findRequiredView(source, R.id.description, "field 'mDescription'"), R.id.description, "field 'mDescription'");
        target.mTitle = finder.castView(finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
        target.mCompanyLocationSwitch = finder.castView(finder.findRequiredView(source, R.id.switch_company_location, "field 'mCompanyLocationSwitch'"), R.id.switch_company_location, "field 'mCompanyLocationSwitch'");
        // No cast is needed here because the field is declared as a plain View.
        target.mAddressContainer = finder.findRequiredView(source, R.id.address_container, "field 'mAddressContainer'");
        // The next button gets a click handler but has no field, so unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.next_btn, "method 'onNextClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onNextClicked(p0);
            }
        });
    }

    /**
     * Only the field references are cleared; the click listeners go away with the views they were
     * set on.
     */
    @Override public void unbind(T target) {
        target.mImage1 = null;
        target.mImage2 = null;
        target.mDateButton = null;
        target.mZipCode = null;
        target.mHouseNr = null;
        target.mAddress = null;
        target.mCity = null;
        target.mCategory = null;
        target.mSubCategories = null;
        target.mDescription = null;
        target.mTitle = null;
        target.mCompanyLocationSwitch = null;
        target.mAddressContainer = null;
    }
}
