/*
 * Drives the incoming and sent message lists, the job detail screen and the filter screen under
 * Robolectric on jobs posted through JeppApi and brought in by sync, and checks both the views and
 * the rows in JeppContentProvider. Each test calls signUp first, which sets owner and guest and
 * puts one of them on the device. It then posts jobs with that user's token, syncs, and builds
 * MainActivity, then MessageDetailActivity or MessageFilterActivity from the intent the previous
 * screen started. The tab helpers find ViewPager pages by the tag FragmentPagerAdapter gives them,
 * and most checks poll with await because loaders and network calls finish on their own time.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.model.MessageFilter;
import nl.sollerex.jepp.model.Reply;

import static nl.sollerex.jepp.StandIn.value;
import static android.os.Looper.getMainLooper;
import static nl.sollerex.jepp.StandIn.await;
import static nl.sollerex.jepp.sync.SyncAdapterTest.privateJob;
import static nl.sollerex.jepp.StandIn.await;
import static nl.sollerex.jepp.sync.SyncAdapterTest.sync;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The message screens on jobs the sync brought in from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The API calls below all use execute(), so each one has reached the server before the next
     * step runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final JeppApi api = JeppApiProvider.getApi();
    /**
     * Both stay null until signUp runs; answer reads guest.profile.id, so it can only be used
     * after signUp.
     */
    private AuthResponse owner;
    private AuthResponse guest;

    /** Anna posts, Bram receives; the device is signed in as either. */
    private Account signUp(String test, boolean asOwner) throws Exception {
        // The test name prefixes both addresses so every test gets its own pair of accounts; only
        // the chosen one is added to the device, and the other acts only through its token.
        owner = StandIn.signUp(test + ".owner@example.nl", "Anna");
        guest = StandIn.signUp(test + ".guest@example.nl", "Bram");
        return StandIn.addAccount(app, asOwner ? owner : guest);
    }

    private Job post(AuthResponse by, Job job) throws Exception {
        // Returns the job from the response body, and its id keys every later lookup.
        return api.postPrivateJob(AppUtils.tokenHeader(by.authToken), job).execute().body();
    }

    private String answer(Job job, String column) {
        // Reads the guest's reply row from the local provider, so it shows what the app stored,
        // not what the server holds; for job 7 and user 3 the selection is "job_id=7 AND
        // user_id=3".
        return value(JeppContentProvider.jobReplyUri, column, "job_id=" + job.id + " AND user_id=" + guest.profile.id);
    }

    private static Uri uri(Job job) {
        // The same URI is the data of the intent an inbox row starts, which the first test checks.
        return ContentUris.withAppendedId(JeppContentProvider.jobUri, job.id);
    }

    private static View tab(FragmentManager manager, int pager, int position) {
        // Page fragments are tagged "android:switcher:<pager id>:<position>", so a page not yet
        // added gives a null fragment and getView() throws.
        return manager.findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }

    private static View tab(MessageDetailActivity detail, int position) {
        // The detail screen's pager has the id R.id.pager, while the main screen's lists sit in
        // R.id.view_pager, hence the two overloads.
        return tab(detail.getSupportFragmentManager(), R.id.pager, position);
    }

    private static RecyclerView list(FragmentManager pages, int position) {
        return (RecyclerView) tab(pages, R.id.view_pager, position).findViewById(R.id.recycler);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static FragmentManager pages(final MainActivity main, int item) throws Exception {
        // MainActivity adds the fragment in R.id.content_main only after setup, so the lookup
        // below would fail without this wait.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) != null);
        // The incoming list is taken as already showing; any other item is picked from the drawer
        // and the looper is idled so its fragment transaction runs.
        if (item != R.id.nav_incoming_messages) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
            shadowOf(getMainLooper()).idle();
        }
        // The list pages are children of that fragment, so their tabs are found in its child
        // manager, not in the activity's.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main).getChildFragmentManager();
    }

    private static void reply(MessageDetailActivity detail, int option, String reason) {
        // The looper is idled after the click so the dialog exists before ShadowDialog is asked
        // for it.
        tab(detail, 0).findViewById(R.id.reply_btn).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option is picked by its view id; the reason is typed even when the option ignores
        // it, which is why the refused answer passes an empty string.
        dialog.findViewById(option).performClick();
        ((TextView) dialog.findViewById(R.id.other_text)).setText(reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void confirm(MessageDetailActivity detail) {
        // What the confirmed dialog does depends on which replies are ticked: none cancels the
        // job, one assigns it.
        detail.mReplyBtn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A received job opened from its row, its owner marked as favourite and rated, answered. */
    @Test
    public void aGuestOpensAReceivedJobMarksItsOwnerAndReplies() throws Exception {
        // Signed in as the guest, so the owner's job arrives in the inbox.
        Account account = signUp("in", false);
        Job job = post(owner, privateJob("Muur metselen", guest.profile.id));
        // The job gets one image before the sync, so the detail's photo pager later holds exactly
        // one page.
        api.postJobImages(AppUtils.tokenHeader(owner.authToken), job.id, 1, RequestBody.create(MediaType.parse("image"), ProfileScreensTest.PNG)).execute();
        sync(app, account, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentManager pages = pages(main, R.id.nav_incoming_messages);
        await(() -> list(pages, 0).getChildCount() == 1);
        View row = list(pages, 0).getChildAt(0);
        assertEquals("Anna Jansen, Anna BV", text(row, R.id.title));
        // An unread subject is drawn in the accent colour; the value is kept to check that it
        // changes once the job has been viewed.
        final int unread = app.getResources().getColor(R.color.colorAccent);
        assertEquals(unread, ((TextView) row.findViewById(R.id.subject)).getCurrentTextColor());
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(uri(job), next.getData());

        ActivityController<MessageDetailActivity> controller = Robolectric.buildActivity(MessageDetailActivity.class, next).setup();
        final MessageDetailActivity detail = controller.get();
        // The guest's reply row must be present locally as well as the first tab filled, because
        // later steps compare its reply column before and after answering.
        await(() -> text(tab(detail, 0), R.id.sub_categories).length() > 0
                && answer(job, "reply") != null);
        assertEquals("Anna Jansen", detail.mContactName.getText().toString());
        // A guest sees three tabs, while the owner's detail screen has two.
        assertEquals(3, detail.mPager.getAdapter().getCount());
        assertEquals("Bouw", text(tab(detail, 0), R.id.category));
        assertEquals("0612345678", text(tab(detail, 1), R.id.mobile));
        ViewPager photos = (ViewPager) tab(detail, 0).findViewById(R.id.image_pager);
        // Glide loads the photo asynchronously, so both the page count and the drawable's type are
        // polled.
        await(() -> photos.getChildCount() == 1 && ((ImageView) photos.getChildAt(0)).getDrawable() instanceof GlideDrawable);
        tab(detail, 0).findViewById(R.id.maps_btn).performClick();
        // The map intent carries the coordinates with six decimals, once as the position and once
        // in the query labelled with the job title.
        assertEquals("geo:52.205000,5.010000?q=52.205000,5.010000(Muur metselen)", shadowOf(detail).getNextStartedActivity().getDataString());
        // The third tab fills only after it is selected, hence the wait on its categories.
        detail.mPager.setCurrentItem(2);
        await(() -> text(tab(detail, 2), R.id.categories).length() > 0);
        assertEquals("Anna BV", text(tab(detail, 2), R.id.company));
        // Viewed: no longer marked unread.
        await(() -> ((TextView) list(pages, 0).getChildAt(0).findViewById(R.id.subject)).getCurrentTextColor() != unread);

        // Favourite and rating
        final Uri ownerUri = ContentUris.withAppendedId(JeppContentProvider.userUri, owner.profile.id);
        // Marking the owner as favourite stores is_favorite "1" in the owner's user row and shows
        // the rating bar.
        shadowOf(detail).getOptionsMenu().performIdentifierAction(R.id.menu_favorite, 0);
        await(() -> "1".equals(value(ownerUri, "is_favorite", null)));
        assertEquals(View.VISIBLE, detail.mRatingLayout.getVisibility());
        ((ViewGroup) detail.mRating).getChildAt(3).performClick();
        await(() -> "4".equals(value(ownerUri, "rating", null)));
        assertEquals(detail.getString(R.string.contact_rating_stored), getTextOfLatestToast());
        // Toggling again stores "0" and hides the rating bar, so the rating can only be set while
        // the owner is a favourite.
        shadowOf(detail).getOptionsMenu().performIdentifierAction(R.id.menu_favorite, 0);
        await(() -> "0".equals(value(ownerUri, "is_favorite", null)));
        assertEquals(View.GONE, detail.mRatingLayout.getVisibility());

        reply(detail, R.id.option_other, "Pas volgende week");
        await(() -> "other".equals(answer(job, "reply")));
        assertEquals(detail.getString(R.string.reply_success), getTextOfLatestToast());
        assertEquals("Pas volgende week", answer(job, "reason"));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        await(() -> list(pages, 1).getChildCount() == 1 && list(pages, 0).getChildCount() == 0);

        // Cancelled on the server since the sync: a new answer is refused.
        api.cancelJob(AppUtils.tokenHeader(owner.authToken), job.id).execute();
        reply(detail, R.id.option_yes, "");
        await(() -> detail.getString(R.string.reply_post_failed).equals(getTextOfLatestToast()));
        assertEquals("other", answer(job, "reply"));

        // date_last_seen is written only once the detail screen has been destroyed, so the
        // activity is taken through pause, stop and destroy.
        controller.pause().stop().destroy();
        await(() -> value(uri(job), "date_last_seen", null) != null);

        // Opened again once synced: the cancellation shows, not the earlier reply.
        sync(app, account, 0);
        MessageDetailActivity again = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        Fragment details = again.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Waiting until the details fragment has no running loaders keeps the button text from
        // being read before its last load.
        await(() -> text(tab(again, 0), R.id.sub_categories).length() > 0 && !details.getLoaderManager().hasRunningLoaders());
        assertEquals(again.getString(R.string.job_cancelled), text(tab(again, 0), R.id.reply_btn));
    }

    /** The sent list with its counters; a reply picked assigns the job, none cancels. */
    @Test
    public void theOwnerAssignsOneJobAndCancelsAnother() throws Exception {
        // Signed in as the owner, so both jobs appear in the sent list.
        Account account = signUp("out", true);
        Job assigned = post(owner, privateJob("Dak repareren", guest.profile.id));
        Job canceled = post(owner, privateJob("Goot schoonmaken", guest.profile.id));
        Reply yes = new Reply();
        yes.reply = "yes";
        // Only the first job gets an answer; the second has none, which lets its detail screen
        // cancel it.
        api.postReply(AppUtils.tokenHeader(guest.authToken), assigned.id, yes).execute();
        sync(app, account, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentManager pages = pages(main, R.id.nav_outgoing_messages);
        await(() -> list(pages, 0).getChildCount() == 2);
        RecyclerView sent = list(pages, 0);
        // The two rows have no fixed order, so the row is chosen by its subject.
        View row = sent.getChildAt(text(sent.getChildAt(0), R.id.subject).equals("Dak repareren") ? 0 : 1);
        assertEquals("Privé", text(row, R.id.title));
        // The job with one answer shows 1 both as its message count and in its counter.
        assertEquals("1", text(row, R.id.message_count));
        assertEquals("1", text(row, R.id.counter));
        row.performClick();

        final MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> ((RecyclerView) tab(detail, 0).findViewById(R.id.recycler)).getChildCount() == 1);
        // The owner's detail screen has two tabs against the guest's three.
        assertEquals(2, detail.mPager.getAdapter().getCount());
        View reply = ((RecyclerView) tab(detail, 0).findViewById(R.id.recycler)).getChildAt(0);
        assertEquals("Bram Jansen", text(reply, R.id.contact_name));
        // Ticked then unticked leaves no reply chosen, so the button offers to cancel; a third
        // click ticks it again and the button offers to assign.
        reply.findViewById(R.id.check).performClick();
        reply.findViewById(R.id.check).performClick();
        assertEquals(detail.getString(R.string.cancel_message), detail.mReplyBtn.getText().toString());
        reply.findViewById(R.id.check).performClick();
        assertEquals(detail.getString(R.string.assign_message), detail.mReplyBtn.getText().toString());
        confirm(detail);
        await(() -> "closed".equals(value(uri(assigned), "status", null)));
        // Confirming asks for a sync with "what" set to 1 in its extras; sync is then run with 1
        // so the reply is stored locally as "accepted".
        assertEquals(1, ShadowContentResolver.getStatus(account, "nl.sollerex.jepp").syncExtras.getInt("what"));
        sync(app, account, 1);
        assertEquals("accepted", answer(assigned, "job_reply"));

        // The second job is opened through createIntent with its URI instead of a list row; with
        // no reply ticked, confirming cancels it.
        final MessageDetailActivity other = Robolectric.buildActivity(MessageDetailActivity.class,
                MessageDetailActivity.createIntent(app, uri(canceled))).setup().get();
        await(() -> other.mReplyBtn.getVisibility() == View.VISIBLE);
        confirm(other);
        await(() -> "canceled".equals(value(uri(canceled), "status", null)));
    }

    /**
     * Builds an unposted private job for the guest with one category and one subcategory.
     */
    private Job job(String title, String postcode, long category, long subcategory, int days) {
        Job job = privateJob(title, guest.profile.id);
        job.postcode = postcode;
        job.categories = new long[]{category};
        job.subcategories = new long[]{subcategory};
        // Start and end shift by the same number of whole days in seconds, so the period keeps its
        // length; 13 days add 13 × 86400 = 1,123,200.
        job.startDate += days * 24 * 3600;
        job.endDate += days * 24 * 3600;
        return job;
    }

    /** The filter: a trade, a distance and a period moved to start in 15 days (it keeps its week). */
    @Test
    public void theFilterLeavesTheJobsOfATradeNearbyInAPeriod() throws Exception {
        Account account = signUp("filter", false);
        // Of the four jobs only this one is meant to stay: the next one differs in category, the
        // one after in postcode, and the last in its dates.
        post(owner, job("Tegels zetten", "1234AC", 1, 1, 13));
        post(owner, job("Koken", "1234AC", 3, 8, 13));
        post(owner, job("Vloer leggen", "9711AB", 1, 2, 13));
        post(owner, job("Muur voegen", "1234AC", 1, 1, 0));
        sync(app, account, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentManager pages = pages(main, R.id.nav_incoming_messages);
        // getItemCount counts the adapter's rows, not just the laid-out child views.
        await(() -> list(pages, 0).getAdapter().getItemCount() == 4);

        shadowOf(main).clickMenuItem(R.id.menu_filter);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        final MessageFilterActivity filter = Robolectric.buildActivity(MessageFilterActivity.class, started).setup().get();
        await(() -> filter.mCategory.getAdapter().getCount() > 1);
        // Without a category the subcategory button only shows a toast.
        filter.mSubCategoriesButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(filter.getString(R.string.choose_category), getTextOfLatestToast());
        filter.mCategory.setSelection(1);
        filter.mDistance.setText("10");
        filter.mNoPeriod.setChecked(false);
        filter.mDateFrom.performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DateTime from = DateTime.now().plusDays(15);
        // DatePicker months start at 0 while Joda months start at 1, so a date in May is passed as
        // month 4.
        picker.updateDate(from.getYear(), from.getMonthOfYear() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        filter.mDone.performClick();
        // The filter's result intent is delivered to the main screen as it would be after
        // startActivityForResult.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> list(pages, 0).getAdapter().getItemCount() == 1
                && "Tegels zetten".equals(text(list(pages, 0).getChildAt(0), R.id.subject)));

        // The screen turns: the filter stays, and the filter screen opens with it again.
        main.recreate();
        shadowOf(getMainLooper()).idle();
        // recreate builds a new MainActivity instance; StandIn.resumed returns it, and the old
        // reference is not used again.
        MainActivity turned = StandIn.resumed(MainActivity.class);
        shadowOf(turned).clickMenuItem(R.id.menu_filter);
        // The filter passed to the reopened filter screen must give the same selection as the one
        // the filter screen returned.
        assertEquals(((MessageFilter) shadowOf(filter).getResultIntent().getParcelableExtra("nl.sollerex.jepp.key.FILTER")).getSelection(),
                ((MessageFilter) shadowOf(turned).getNextStartedActivityForResult().intent.getParcelableExtra("nl.sollerex.jepp.key.FILTER")).getSelection());
    }

    /** The filter screen started without a filter: subcategories of a category left are not returned with the next one. */
    @Test
    public void theFilterDropsTheSubcategoriesOfACategoryLeft() throws Exception {
        // The sync fills the categories, which the filter screen's spinner needs.
        sync(app, signUp("subfilter", false), 0);
        final MessageFilterActivity filter = Robolectric.buildActivity(MessageFilterActivity.class,
                MessageFilterActivity.createIntent(app, null)).setup().get();
        // More than two entries are needed so both position 1 and position 2 exist.
        await(() -> filter.mCategory.getAdapter().getCount() > 2);
        filter.mCategory.setSelection(1);
        shadowOf(getMainLooper()).idle();
        filter.mSubCategoriesButton.performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks the first subcategory of the category at position 1.
        dialog.getListView().performItemClick(null, 0, dialog.getListView().getAdapter().getItemId(0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Choosing another category must drop the subcategories ticked under the earlier one.
        filter.mCategory.setSelection(2);
        shadowOf(getMainLooper()).idle();
        filter.mDone.performClick();
        shadowOf(getMainLooper()).idle(); // lets the click debouncer take the next click

        MessageFilter result = shadowOf(filter).getResultIntent().getParcelableExtra("nl.sollerex.jepp.key.FILTER");
        // The returned category is the spinner's id at position 2, and it carries no
        // subcategories.
        assertEquals(Long.valueOf(filter.mCategory.getItemIdAtPosition(2)), result.category);
        assertEquals(0, result.subcategories.length);
    }
}
