package nl.sollerex.jepp.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.activity.MessageCursorProvider;
import nl.sollerex.jepp.activity.MessageDetailActivity;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.content.query.ColumnHelper;
import nl.sollerex.jepp.dialog.MessageReplyDialog;
import nl.sollerex.jepp.model.Reply;

/**
 * Shows one job from the host's cursor. Fixed fields are filled in onCursorReady, and loaders 0 to 3
 * fill the photos, categories, sub categories and the current user's reply.
 */
public class MessageDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, MessageDetailActivity.DetailListener {

    @Bind(R.id.image_pager)
    ViewPager mImagePager;
    @Bind(R.id.image_indicator)
    CirclePageIndicator mPagerIndicator;
    @Bind(R.id.subject)
    EditText mSubject;
    @Bind(R.id.date)
    EditText mDate;
    @Bind(R.id.address)
    EditText mAddress;
    @Bind(R.id.zip_code)
    EditText mZipCode;
    @Bind(R.id.house_nr)
    EditText mHouseNr;
    @Bind(R.id.city)
    EditText mCity;
    @Bind(R.id.category)
    EditText mCategory;
    @Bind(R.id.sub_categories)
    EditText mSubCategories;
    @Bind(R.id.description)
    EditText mDescription;
    @Bind(R.id.reply_btn)
    Button mReplyBtn;

    /**
     * Set only when the host implements MessageCursorProvider. While it is null, onStart shows
     * nothing.
     */
    private MessageCursorProvider detailHost;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Null until onCursorReady has read a row, so the maps button does nothing before then.
     */
    private Intent mapsIntent;

    /**
     * Package-private so the generated state saver can store and restore it across recreation.
     */
    Reply reply;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If host activity implements a cursor provider, register a new detail listener
        // so the fields in this view will be updated when the cursor changes
        if (context instanceof MessageCursorProvider) {
            detailHost = (MessageCursorProvider) context;
            detailHost.registerListener(this);
        }
    }

    @Override
    public void onDetach() {
        // Unregister the listener from the cursor provider
        if (detailHost != null) {
            detailHost.unregisterListener(this);
            detailHost = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle = false;

        // Initialise the pager adapter with a listener for clicks on images
        pagerAdapter = new ImagePagerAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the pager's current item, not the clicked view, so it relies on the tapped
                // page being the current page.
                String url = pagerAdapter.getImageUrl(mImagePager.getCurrentItem());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_details, container, false);
        ButterKnife.bind(this, v);
        mImagePager.setAdapter(pagerAdapter);
        // The indicator needs the pager to already have its adapter, so this must follow
        // setAdapter.
        mPagerIndicator.setViewPager(mImagePager);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reattach listener to potentially open MessageReplyDialog after device rotation
        Fragment replyDialog = getFragmentManager().findFragmentByTag("replyDialog");
        if (replyDialog != null) {
            ((MessageReplyDialog) replyDialog).setListener((MessageReplyDialog.OnReplyListener) getActivity());
        }
    }

    @OnClick(R.id.maps_btn)
    public void onMapsClicked(View v) {
        if (mapsIntent != null) {
            startActivity(mapsIntent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (detailHost != null) {
            // By onStart the views are bound, so the host's current cursor can be shown straight
            // away.
            onCursorReady(detailHost.getMessageCursor());
        }
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields. onCursorReady checks mSubject to skip work while no view
        // exists.
        ButterKnife.unbind(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every id needs args holding "jobId". Any id other than 0 to 3 yields null.
        Loader<Cursor> loader = null;
        if (id == 0) {
            // The job image loader is loading the job images for the ImagePagerAdapter
            loader = new CursorLoader(getContext(), JeppContentProvider.jobPhotoUri, null,
                    "job_id=?", new String[]{String.valueOf(args.getLong("jobId"))}, "photo_idx"); // photo_idx indicates the order

        } else if (id == 1) {
            // The job category loader is loading the main categories of the job
            loader = new CursorLoader(getContext(), ContentUris.withAppendedId(JeppContentProvider.jobCategoryCategoryUri, args.getLong("jobId")),
                    null, null, null, null);

        } else if (id == 2) {
            // The job categories loader is loading the sub categories of the job
            loader = new CursorLoader(getContext(), ContentUris.withAppendedId(JeppContentProvider.jobCategorySubcategoryUri, args.getLong("jobId")),
                    null, null, null, null);
        } else if (id == 3) {
            // The reply loader is loading the reply of the current user to the job
            loader = new CursorLoader(getContext(), JeppContentProvider.jobReplyUri, null,
                    "job_id=? AND user_id=?", new String[]{String.valueOf(args.getLong("jobId")), AccountHelper.getUserId(getContext())}, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 0) {
            // Job image loader: load the cursor into pagerAdapter or, if empty, hide pager
            if (data.moveToFirst()) {
                mImagePager.setVisibility(View.VISIBLE);
                pagerAdapter.swapCursor(data);
            } else {
                mImagePager.setVisibility(View.GONE);
            }
        } else if (loader.getId() == 1) {
            // Job category loader: comma separate categories in EditText
            if (data.moveToFirst()) {
                // Rows "A", "B", "C" become "A, B, C". With no rows the field keeps its previous
                // text.
                String categories = data.getString(0);
                while (data.moveToNext()) {
                    categories += ", " + data.getString(0);
                }
                mCategory.setText(categories);
            }
        } else if (loader.getId() == 2) {
            // Job categories loader: comma separate sub categories in EditText
            if (data.moveToFirst()) {
                String subCategories = data.getString(0);
                while (data.moveToNext()) {
                    subCategories += ", " + data.getString(0);
                }
                mSubCategories.setText(subCategories);
            }
        } else if (loader.getId() == 3) {
            // Reply loader: build Reply model from cursor and handle button text/drawable
            if (data.moveToFirst()) {
                // Replaces the Reply built in onCursorReady. A reply value other than null, "new", "no",
                // "yes" or "other" leaves the button text as it was.
                reply = new Reply(data);
                // Only an open job, whose button onCursorReady left clickable, shows the reply; a
                // closed, cancelled or expired job keeps its status.
                if (!mReplyBtn.isClickable()) {
                    return;
                }

                if (reply.reply == null || "new".equals(reply.reply)) {
                    mReplyBtn.setText(R.string.reply);
                    mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_bubble, 0, 0, 0);
                } else {

                    switch (reply.reply) {
                        case "no":
                            mReplyBtn.setText(R.string.denied);
                            mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
                            break;
                        case "yes":
                            mReplyBtn.setText(R.string.accepted);
                            mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                            break;
                        case "other":
                            mReplyBtn.setText(R.string.other);
                            mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_reply_other_white, 0, 0, 0);
                            break;
                    }

                }
                AppUtils.tintCompoundDrawable(mReplyBtn, Color.WHITE, 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the image loader's cursor is held past the callback. The other loaders copy their
        // values out.
        if (loader.getId() == 0) {
            pagerAdapter.swapCursor(null);
        }
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        // Cleared first, so a missing row or unbound view leaves the maps button inert.
        mapsIntent = null;
        // The host may call this at any time. A null mSubject means the view is not bound yet or
        // is already unbound.
        if (cursor != null && cursor.moveToFirst() && mSubject != null) {
            long jobId = cursor.getLong(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "_id")));
            String owner = cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "owner")));
            Bundle bundle = new Bundle();
            bundle.putLong("jobId", jobId);

            // Construct a new Reply to find the last reply with the current job and current user
            if (reply == null) {
                // The user id must be numeric, or parseLong throws.
                reply = new Reply(jobId, Long.parseLong(AccountHelper.getUserId(getContext())));
            }

            // Load related data
            getLoaderManager().initLoader(0, bundle, this);
            getLoaderManager().initLoader(1, bundle, this);
            getLoaderManager().initLoader(2, bundle, this);
            getLoaderManager().initLoader(3, bundle, this);

            mSubject.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "title"))));
            mAddress.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "address"))));
            mZipCode.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "zip_code"))));
            mHouseNr.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "house_nr"))));
            mCity.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "city"))));
            mDescription.setText(cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "description"))));

            // start_date is stored in seconds, and %t needs milliseconds. For example, 86400
            // becomes 86400000 ms, shown as "2 Jan 1970" in a UTC time zone. The time zone and
            // month name follow the device defaults.
            mDate.setText(String.format("%1$te %1$tb %1$tY", cursor.getLong(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "start_date"))) * 1000)); // Convert UTC in seconds to formatted string

            // Prepare intent to show maps with location of job.
            // Since the longitude and latitude can be very long, the %f is specified to limit it to 6 numbers after zero
            mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    String.format(Locale.US, "geo:%1$f,%2$f?q=%1$f,%2$f(%3$s)",
                            cursor.getDouble(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "latitude"))),
                            cursor.getDouble(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "longitude"))),
                            cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "title"))))));


            String status = cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "status")));
            // This local shadows the reply field. It holds the job_reply column from the host
            // cursor, for example "accepted".
            String reply = cursor.getString(cursor.getColumnIndex(ColumnHelper.prefixedName("job_reply", "job_reply")));
            // Both sides are in seconds. A start exactly at the current second already counts as
            // expired.
            boolean expired = cursor.getLong(cursor.getColumnIndex(ColumnHelper.prefixedName("job", "start_date"))) <= System.currentTimeMillis() / 1000;


            // Check job status
            mReplyBtn.setOnClickListener(null);
            mReplyBtn.setClickable(false);
            if ("closed".equals(status)) {
                // Job status is closed
                if ("accepted".equals(reply)) {
                    // Status is closed and you are the accepted candidate
                    mReplyBtn.setBackgroundResource(R.drawable.btn_accented);
                    mReplyBtn.setText(R.string.accepted);
                    mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_yes, 0, 0, 0);
                } else {
                    // Status is closed and you have not been chosen
                    mReplyBtn.setBackgroundResource(R.color.disabledButton);
                    mReplyBtn.setText(R.string.denied);
                    mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_no, 0, 0, 0);
                }
            } else if ("canceled".equals(status)) {
                // Status is canceled
                mReplyBtn.setBackgroundResource(R.color.disabledButton);
                mReplyBtn.setText(R.string.job_cancelled);
                mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_no, 0, 0, 0);
            } else if (expired) {
                // Status is neither closed nor canceled, but it's expired, handling like denied
                mReplyBtn.setBackgroundResource(R.color.disabledButton);
                mReplyBtn.setText(R.string.job_expired);
                mReplyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reply_no, 0, 0, 0);
            } else {
                // Status is neither closed nor canceled, user can reply to job
                mReplyBtn.setOnClickListener(MessageDetailFragment.this);
                mReplyBtn.setClickable(true);
            }
            // Runs after every branch, so whichever drawable was just set is tinted white.
            AppUtils.tintCompoundDrawable(mReplyBtn, Color.WHITE, 0);

            // Hide reply button for your own jobs
            mReplyBtn.setVisibility(owner.equals(AccountHelper.getUserId(getContext())) ? View.GONE : View.VISIBLE);

            // Hide reply button for closed jobs
            if ("closed".equals(status)) {
                mReplyBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mReplyBtn.getId()) {
            // Create fragment to reply
            MessageReplyDialog.newInstance(reply, (MessageReplyDialog.OnReplyListener) getActivity())
                    .show(getFragmentManager(), "replyDialog");
        }
    }

    /**
     * Adapter to show a photo gallery.
     */
    class ImagePagerAdapter extends PagerAdapter {

        /**
         * One listener is shared by every page. It tells pages apart through the pager's current
         * item.
         */
        View.OnClickListener clickListener;
        private Cursor cursor;

        public ImagePagerAdapter(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * The old cursor is returned, not closed. The loader manages the cursors it delivers.
         */
        public Cursor swapCursor(Cursor cursor) {
            Cursor old = this.cursor;
            this.cursor = cursor;
            notifyDataSetChanged();
            return old;
        }

        /**
         * Moves the shared cursor. The position must be below getCount.
         */
        public String getImageUrl(int position) {
            cursor.moveToPosition(position);
            return AppUtils.apiUrl(cursor.getString(cursor.getColumnIndex("url")));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            Glide.with(container.getContext()).load(getImageUrl(position)).into(image);
            // The page view itself is returned as the page key, which isViewFromObject relies on.
            container.addView(image);
            image.setOnClickListener(clickListener);
            return image;
        }

        // Removes the page view from the pager
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // A null cursor, before loading or after a reset, gives zero pages.
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
