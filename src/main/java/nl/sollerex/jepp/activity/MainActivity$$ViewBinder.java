/*
 * Binds MainActivity's three drawer-header views (the logo image and the company and contact name
 * labels) from the given source. Each is looked up by id as a required view and cast to its
 * field's type, with the field name used as the label. unbind sets the same three fields back to
 * null.
 */
package nl.sollerex.jepp.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'mContactLogo'");
    target.mContactLogo = finder.castView(view, R.id.imageView, "field 'mContactLogo'");
    view = finder.findRequiredView(source, R.id.company_name, "field 'mCompanyNameView'");
    target.mCompanyNameView = finder.castView(view, R.id.company_name, "field 'mCompanyNameView'");
    view = finder.findRequiredView(source, R.id.contact_name, "field 'mContactNameView'");
    target.mContactNameView = finder.castView(view, R.id.contact_name, "field 'mContactNameView'");
  }

  @Override public void unbind(T target) {
    target.mContactLogo = null;
    target.mCompanyNameView = null;
    target.mContactNameView = null;
  }
}
