/*
 * Binds the activity's views after its layout is inflated. Each required view is looked up by id
 * and cast to its field's type, and reply button clicks are routed to onReplyClicked. unbind nulls
 * the same nine fields so the activity stops holding its views. bind must run before any field is
 * used, which the activity does right after setContentView.
 */
package nl.sollerex.jepp.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import nl.sollerex.jepp.R;

// Generated code from Butter Knife. Do not modify!
public class MessageDetailActivity$$ViewBinder<T extends MessageDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is missing, so a layout without
    // one of these views breaks at bind time and not at first use.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.contact_name, "field 'mContactName'");
    target.mContactName = finder.castView(view, R.id.contact_name, "field 'mContactName'");
    view = finder.findRequiredView(source, R.id.company_name, "field 'mCompanyName'");
    target.mCompanyName = finder.castView(view, R.id.company_name, "field 'mCompanyName'");
    view = finder.findRequiredView(source, R.id.rating, "field 'mRating'");
    target.mRating = finder.castView(view, R.id.rating, "field 'mRating'");
    // mRatingLayout is declared as a plain View, so it is assigned without a cast.
    target.mRatingLayout = finder.findRequiredView(source, R.id.layout_rating, "field 'mRatingLayout'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    // The description names both the field and the click method because both depend on this one
    // view.
    view = finder.findRequiredView(source, R.id.reply_btn, "field 'mReplyBtn' and method 'onReplyClicked'");
    target.mReplyBtn = finder.castView(view, R.id.reply_btn, "field 'mReplyBtn'");
    // DebouncingOnClickListener filters rapid repeated clicks, so one double tap does not open the
    // close or cancel dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onReplyClicked(clickedView);
      }
    });
  }

  /**
   * Only fields are cleared; the click listener stays attached to the view itself.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mLogo = null;
    target.mContactName = null;
    target.mCompanyName = null;
    target.mRating = null;
    target.mRatingLayout = null;
    target.mTabs = null;
    target.mPager = null;
    target.mReplyBtn = null;
  }
}
