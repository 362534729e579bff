/*
 * Binds SearchActivity's mProgressBar to the loading_progress view on bind and clears it on
 * unbind; findRequiredView fails with an exception naming the field if the view is absent.
 */
package nl.sollerex.jepp.activity;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class SearchActivity$$ViewBinder<T extends nl.sollerex.jepp.activity.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.loading_progress, "field 'mProgressBar'");
  }

  @Override public void unbind(final T target) {
    target.mProgressBar = null;
  }
}
