/*
 * Binds the five views of a reply row to the matching fields of ReplyViewHolder by resource ID,
 * and clears them again on unbind.
 */
package nl.sollerex.jepp.adapter.recycler;

import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class MessageReplyRecyclerAdapter$ReplyViewHolder$$ViewBinder<T extends MessageReplyRecyclerAdapter.ReplyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the ID is absent from the layout, and the quoted field name goes
    // into that error message.
    view = finder.findRequiredView(source, R.id.check, "field 'mCheck'");
    // castView converts to the field's type and fails with the same description if the view has
    // another type.
    target.mCheck = finder.castView(view, R.id.check, "field 'mCheck'");
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.contact_name, "field 'mContactName'");
    target.mContactName = finder.castView(view, R.id.contact_name, "field 'mContactName'");
    view = finder.findRequiredView(source, R.id.company_name, "field 'mCompanyName'");
    target.mCompanyName = finder.castView(view, R.id.company_name, "field 'mCompanyName'");
    view = finder.findRequiredView(source, R.id.reason, "field 'mReason'");
    target.mReason = finder.castView(view, R.id.reason, "field 'mReason'");
  }

  /**
   * Nulling the fields lets the holder drop its view references.
   */
  @Override public void unbind(T target) {
    target.mCheck = null;
    target.mLogo = null;
    target.mContactName = null;
    target.mCompanyName = null;
    target.mReason = null;
  }
}
