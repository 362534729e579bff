/*
 * Finds the recycler and the empty-message view by id in the given source, casts them and assigns
 * them to the fragment. unbind nulls both fields.
 */
package nl.sollerex.jepp.fragment;

import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class MessageReplyListFragment$$ViewBinder<T extends nl.sollerex.jepp.fragment.MessageReplyListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.recycler, "field 'mRecycler'");
    // onCreateView hands this view to the adapter right after binding, so a missing id fails there
    // first.
    view = finder.findRequiredView(source, R.id.message_reply_list_empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.message_reply_list_empty, "field 'empty'");
  }

  @Override public void unbind(T target) {
    target.mRecycler = null;
    target.empty = null;
  }
}
