/*
 * Binds the nine views of a MessageRecyclerAdapter row holder by id and clears them on unbind;
 * bind runs from the holder's constructor through ButterKnife.bind.
 */
package nl.sollerex.jepp.adapter.recycler;

import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class MessageRecyclerAdapter$ViewHolder$$ViewBinder<T extends nl.sollerex.jepp.adapter.recycler.MessageRecyclerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up under its id and cast to the field's type; findRequiredView throws if a
   * view is missing, and the string names the field in that error, so a layout without
   * R.id.counter, for example, fails at bind time rather than later when the field is used.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.favorite, "field 'mFavorite'");
    target.mFavorite = finder.castView(view, R.id.favorite, "field 'mFavorite'");
    view = finder.findRequiredView(source, R.id.subject, "field 'mSubject'");
    target.mSubject = finder.castView(view, R.id.subject, "field 'mSubject'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.location, "field 'mLocation'");
    target.mLocation = finder.castView(view, R.id.location, "field 'mLocation'");
    view = finder.findRequiredView(source, R.id.message_count, "field 'mMessageCount'");
    target.mMessageCount = finder.castView(view, R.id.message_count, "field 'mMessageCount'");
    view = finder.findRequiredView(source, R.id.extra, "field 'mExtra'");
    target.mExtra = finder.castView(view, R.id.extra, "field 'mExtra'");
    view = finder.findRequiredView(source, R.id.counter, "field 'mCounter'");
    target.mCounter = finder.castView(view, R.id.counter, "field 'mCounter'");
  }

  /**
   * Nulls every bound field so the holder keeps no reference to the views after unbinding.
   */
  @Override public void unbind(final T target) {
    target.mImage = null;
    target.mTitle = null;
    target.mFavorite = null;
    target.mSubject = null;
    target.mDate = null;
    target.mLocation = null;
    target.mMessageCount = null;
    target.mExtra = null;
    target.mCounter = null;
  }
}
