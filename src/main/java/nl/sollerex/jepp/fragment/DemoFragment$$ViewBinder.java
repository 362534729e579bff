/*
 * Connects a DemoFragment's title and image fields to the title_text and nexus views of the given
 * source. It throws with the quoted field name when a view is missing, and on unbind it nulls both
 * fields.
 */
package nl.sollerex.jepp.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class DemoFragment$$ViewBinder<T extends DemoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_text, "field 'title'");
    target.title = finder.castView(view, R.id.title_text, "field 'title'");
    view = finder.findRequiredView(source, R.id.nexus, "field 'nexus'");
    target.nexus = finder.castView(view, R.id.nexus, "field 'nexus'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.nexus = null;
  }
}
