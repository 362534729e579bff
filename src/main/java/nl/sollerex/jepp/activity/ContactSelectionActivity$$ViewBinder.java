/*
 * Binds the selection screen's toolbar, select-all check box and recycler view into the activity's
 * fields. It wires the done button straight to onDoneClicked without keeping a field for it.
 * unbind clears only the three stored fields.
 */
package nl.sollerex.jepp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

public class ContactSelectionActivity$$ViewBinder<T extends ContactSelectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.select_all, "field 'mSelectAll'");
    target.mSelectAll = finder.castView(view, R.id.select_all, "field 'mSelectAll'");
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.recycler, "field 'mRecycler'");
    // No field is assigned here because only the done button's click handler is bound, which is
    // also why unbind skips it.
    view = finder.findRequiredView(source, R.id.done_btn, "method 'onDoneClicked'");
    // Debouncing suppresses quick repeated taps, so the result is set and the activity finished
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDoneClicked(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mSelectAll = null;
    target.mRecycler = null;
  }
}
