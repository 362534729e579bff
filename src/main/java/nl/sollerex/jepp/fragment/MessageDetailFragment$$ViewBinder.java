/*
 * Connects MessageDetailFragment's view fields to views found by id in the given source, and
 * clears them again. bind looks up each required view, casts it to the field's type and assigns
 * it. The maps button gets no field; it gets a debouncing click listener that calls onMapsClicked
 * instead. unbind nulls every field that bind assigned but leaves the maps button's listener in
 * place.
 */
package nl.sollerex.jepp.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class MessageDetailFragment$$ViewBinder<T extends nl.sollerex.jepp.fragment.MessageDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when source has no view with this id.
    view = finder.findRequiredView(source, R.id.image_pager, "field 'mImagePager'");
    target.mImagePager = finder.castView(view, R.id.image_pager, "field 'mImagePager'");
    view = finder.findRequiredView(source, R.id.image_indicator, "field 'mPagerIndicator'");
    target.mPagerIndicator = finder.castView(view, R.id.image_indicator, "field 'mPagerIndicator'");
    view = finder.findRequiredView(source, R.id.subject, "field 'mSubject'");
    target.mSubject = finder.castView(view, R.id.subject, "field 'mSubject'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.zip_code, "field 'mZipCode'");
    target.mZipCode = finder.castView(view, R.id.zip_code, "field 'mZipCode'");
    view = finder.findRequiredView(source, R.id.house_nr, "field 'mHouseNr'");
    target.mHouseNr = finder.castView(view, R.id.house_nr, "field 'mHouseNr'");
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
    view = finder.findRequiredView(source, R.id.category, "field 'mCategory'");
    target.mCategory = finder.castView(view, R.id.category, "field 'mCategory'");
    view = finder.findRequiredView(source, R.id.sub_categories, "field 'mSubCategories'");
    target.mSubCategories = finder.castView(view, R.id.sub_categories, "field 'mSubCategories'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.reply_btn, "field 'mReplyBtn'");
    target.mReplyBtn = finder.castView(view, R.id.reply_btn, "field 'mReplyBtn'");
    // The description names the method here, because this view only feeds a click handler.
    view = finder.findRequiredView(source, R.id.maps_btn, "method 'onMapsClicked'");
    // The debouncing listener drops taps that follow too closely on an earlier one, so a quick
    // double tap starts the maps intent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        // target is final so this anonymous listener can capture it and reach the fragment later.
        target.onMapsClicked(v);
      }
    });
  }

  /**
   * The fragment's onCursorReady checks mSubject for null to skip its work, so clearing the fields
   * here stops updates while no view exists.
   */
  @Override public void unbind(T target) {
    target.mImagePager = null;
    target.mPagerIndicator = null;
    target.mSubject = null;
    target.mDate = null;
    target.mAddress = null;
    target.mZipCode = null;
    target.mHouseNr = null;
    target.mCity = null;
    target.mCategory = null;
    target.mSubCategories = null;
    target.mDescription = null;
    target.mReplyBtn = null;
  }
}
