/*
 * Finds the list and fast-scroller views by id in the given source and assigns them, cast to the
 * field types, to the fragment's two fields; unbind sets both back to null.
 */
package nl.sollerex.jepp.fragment;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class ContactFragment$$ViewBinder<T extends ContactFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mRecycler = finder.castView(finder.findRequiredView(source, R.id.list, "field 'mRecycler'"), R.id.list, "field 'mRecycler'");
    target.mFastScroller = finder.castView(finder.findRequiredView(source, R.id.fast_scroller, "field 'mFastScroller'"), R.id.fast_scroller, "field 'mFastScroller'");
  }

  @Override public void unbind(T target) {
    target.mRecycler = null;
    target.mFastScroller = null;
  }
}
