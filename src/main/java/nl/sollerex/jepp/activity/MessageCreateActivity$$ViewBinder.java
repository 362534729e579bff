/*
 * Binds MessageCreateActivity's toolbar and content container from the given source by id, casting
 * each view to its field's type. Both views are required, and unbind sets both fields back to
 * null.
 */
package nl.sollerex.jepp.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class MessageCreateActivity$$ViewBinder<T extends MessageCreateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.content_main, "field 'mContentMain'");
    target.mContentMain = finder.castView(view, R.id.content_main, "field 'mContentMain'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mContentMain = null;
  }
}
