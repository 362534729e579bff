/*
 * Finds the filter screen's category spinner, subcategories button and done button in the given
 * source and stores them in the activity's fields. It also routes clicks on the two buttons to
 * their handlers. unbind clears the three fields again.
 */
package nl.sollerex.jepp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class ContactFilterActivity$$ViewBinder<T extends ContactFilterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A view missing from the layout makes this lookup fail, and the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.category, "field 'mCategory'");
    target.mCategory = finder.castView(view, R.id.category, "field 'mCategory'");
    view = finder.findRequiredView(source, R.id.sub_categories, "field 'mSubCategoriesButton' and method 'onSubcategoriesClicked'");
    target.mSubCategoriesButton = finder.castView(view, R.id.sub_categories, "field 'mSubCategoriesButton'");
    // The debouncing listener swallows rapid repeated clicks, so a double tap opens the
    // subcategory dialog once instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubcategoriesClicked(clicked);
      }
    });
    // The done button is both stored and given a click handler, so the same view object serves the
    // field and the listener.
    view = finder.findRequiredView(source, R.id.done_btn, "field 'mDone' and method 'onDoneClicked'");
    target.mDone = finder.castView(view, R.id.done_btn, "field 'mDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDoneClicked(clicked);
      }
    });
  }

  /**
   * Nulling the fields drops the activity's references to the views once they are unbound.
   */
  @Override
  public void unbind(T target) {
    target.mCategory = null;
    target.mSubCategoriesButton = null;
    target.mDone = null;
  }
}
