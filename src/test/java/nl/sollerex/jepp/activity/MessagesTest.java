package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.model.Reply;

import static android.os.Looper.getMainLooper;
import static nl.sollerex.jepp.sync.SyncAdapterTest.privateJob;
import static nl.sollerex.jepp.sync.SyncAdapterTest.sync;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The message screens (J7-J14), on data the sync brought in from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final JeppApi api = JeppApiProvider.getApi();
    private AuthResponse owner;
    private AuthResponse guest;

    /** Anna (owner) and Bram (guest) sign up; the device is signed in as one of them. */
    private Account signUp(String test, boolean asOwner) throws Exception {
        owner = StandIn.signUp(test + ".owner@example.nl", "Anna");
        guest = StandIn.signUp(test + ".guest@example.nl", "Bram");
        return StandIn.addAccount(app, asOwner ? owner : guest);
    }

    private Job post(AuthResponse by, Job job) throws Exception {
        return api.postPrivateJob(AppUtils.tokenHeader(by.authToken), job).execute().body();
    }

    private String query(Uri uri, String column, String selection) {
        Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, selection, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private static Uri job(Job job) {
        return ContentUris.withAppendedId(JeppContentProvider.jobUri, job.id);
    }

    private static View tab(FragmentManager manager, int pager, int position) {
        return manager.findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }

    private static RecyclerView list(FragmentManager pages, int position) {
        return (RecyclerView) tab(pages, R.id.view_pager, position).findViewById(R.id.recycler);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawer's page fragments, once the incoming messages (or the given item) show. */
    private static FragmentManager pages(final MainActivity main, int item) throws Exception {
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) != null);
        if (item != R.id.nav_incoming_messages) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
            shadowOf(getMainLooper()).idle();
        }
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main).getChildFragmentManager();
    }

    private MessageDetailActivity open(Job job) {
        return Robolectric.buildActivity(MessageDetailActivity.class, MessageDetailActivity.createIntent(app, job(job))).setup().get();
    }

    private static void reply(MessageDetailActivity detail, int option, String reason) {
        tab(detail.getSupportFragmentManager(), R.id.pager, 0).findViewById(R.id.reply_btn).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        ((TextView) dialog.findViewById(R.id.other_text)).setText(reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void confirm(MessageDetailActivity detail) {
        detail.mReplyBtn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** J7, J10, J11: a received job, opened from its row, viewed, answered, then cancelled. */
    @Test
    public void aGuestOpensAReceivedJobAndReplies() throws Exception {
        Account account = signUp("in", false);
        Job job = post(owner, privateJob("Muur metselen", guest.profile.id));
        sync(app, account, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentManager pages = pages(main, R.id.nav_incoming_messages);
        StandIn.await(() -> list(pages, 0).getChildCount() == 1);
        View row = list(pages, 0).getChildAt(0);
        assertEquals("Muur metselen", text(row, R.id.subject));
        assertEquals("Anna Jansen, Anna BV", text(row, R.id.title));
        assertEquals("Teststad", text(row, R.id.location));
        assertEquals(app.getResources().getColor(R.color.colorAccent), ((TextView) row.findViewById(R.id.subject)).getCurrentTextColor());
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(job(job), next.getData());

        ActivityController<MessageDetailActivity> controller = Robolectric.buildActivity(MessageDetailActivity.class, next).setup();
        final MessageDetailActivity detail = controller.get();
        final FragmentManager tabs = detail.getSupportFragmentManager();
        final String mine = "job_id=" + job.id + " AND user_id=" + guest.profile.id;
        StandIn.await(() -> text(tab(tabs, R.id.pager, 0), R.id.sub_categories).length() > 0
                && query(JeppContentProvider.jobReplyUri, "reply", mine) != null);
        assertEquals("Anna Jansen", detail.mContactName.getText().toString());
        assertEquals("Anna BV", detail.mCompanyName.getText().toString());
        assertEquals(3, detail.mPager.getAdapter().getCount());
        assertEquals("Kerkweg", text(tab(tabs, R.id.pager, 0), R.id.address));
        assertEquals("Bouw", text(tab(tabs, R.id.pager, 0), R.id.category));
        assertEquals("0612345678", text(tab(tabs, R.id.pager, 1), R.id.mobile));
        detail.mPager.setCurrentItem(2);
        StandIn.await(() -> text(tab(tabs, R.id.pager, 2), R.id.categories).length() > 0);
        assertEquals("Anna BV", text(tab(tabs, R.id.pager, 2), R.id.company));
        // Viewed, the row is no longer marked unread.
        StandIn.await(() -> ((TextView) list(pages, 0).getChildAt(0).findViewById(R.id.subject)).getCurrentTextColor() == Color.BLACK);

        reply(detail, R.id.option_other, "Pas volgende week");
        StandIn.await(() -> "other".equals(query(JeppContentProvider.jobReplyUri, "reply", mine)));
        assertEquals(detail.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Pas volgende week", query(JeppContentProvider.jobReplyUri, "reason", mine));
        ViewPager incoming = (ViewPager) main.findViewById(R.id.view_pager);
        incoming.setCurrentItem(1);
        StandIn.await(() -> list(pages, 1).getChildCount() == 1 && list(pages, 0).getChildCount() == 0);

        controller.pause().stop().destroy();
        StandIn.await(() -> query(job(job), "date_last_seen", null) != null);
        api.cancelJob(AppUtils.tokenHeader(owner.authToken), job.id).execute();
        sync(app, account, 0);
        incoming.setCurrentItem(2);
        StandIn.await(() -> list(pages, 2).getChildCount() == 1 && list(pages, 1).getChildCount() == 0);
    }

    /** J8, J12: the sent list with its counters; a reply picked assigns the job, none cancels. */
    @Test
    public void theOwnerAssignsOneJobAndCancelsAnother() throws Exception {
        Account account = signUp("out", true);
        Job assigned = post(owner, privateJob("Dak repareren", guest.profile.id));
        Job canceled = post(owner, privateJob("Goot schoonmaken", guest.profile.id));
        Reply yes = new Reply();
        yes.reply = "yes";
        api.postReply(AppUtils.tokenHeader(guest.authToken), assigned.id, yes).execute();
        sync(app, account, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentManager pages = pages(main, R.id.nav_outgoing_messages);
        StandIn.await(() -> list(pages, 0).getChildCount() == 2);
        View row = list(pages, 0).getChildAt(text(list(pages, 0).getChildAt(0), R.id.subject).equals("Dak repareren") ? 0 : 1);
        assertEquals("Privé", text(row, R.id.title));
        assertEquals("1", text(row, R.id.message_count));
        assertEquals("1", text(row, R.id.counter));
        row.performClick();

        final MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final FragmentManager tabs = detail.getSupportFragmentManager();
        StandIn.await(() -> ((RecyclerView) tab(tabs, R.id.pager, 0).findViewById(R.id.recycler)).getChildCount() == 1);
        assertEquals(2, detail.mPager.getAdapter().getCount());
        View reply = ((RecyclerView) tab(tabs, R.id.pager, 0).findViewById(R.id.recycler)).getChildAt(0);
        assertEquals("Bram Jansen", text(reply, R.id.contact_name));
        reply.findViewById(R.id.check).performClick();
        reply.findViewById(R.id.check).performClick();
        assertEquals(detail.getString(R.string.cancel_message), detail.mReplyBtn.getText().toString());
        reply.findViewById(R.id.check).performClick();
        assertEquals(detail.getString(R.string.assign_message), detail.mReplyBtn.getText().toString());
        confirm(detail);
        StandIn.await(() -> "closed".equals(query(job(assigned), "status", null)));
        sync(app, account, 1);
        assertEquals("accepted", query(JeppContentProvider.jobReplyUri, "job_reply", "job_id=" + assigned.id));

        final MessageDetailActivity other = open(canceled);
        StandIn.await(() -> other.mReplyBtn.getVisibility() == View.VISIBLE);
        confirm(other);
        StandIn.await(() -> "canceled".equals(query(job(canceled), "status", null)));
    }

    private Job job(String title, String postcode, long category, long subcategory, int days) {
        Job job = privateJob(title, guest.profile.id);
        job.postcode = postcode;
        job.categories = new long[]{category};
        job.subcategories = new long[]{subcategory};
        job.startDate += days * 24 * 3600;
        job.endDate += days * 24 * 3600;
        return job;
    }

    /** J9: a trade and a distance, then a period moved later (it keeps its week). */
    @Test
    public void theFilterNarrowsTheListByCategoryDistanceAndPeriod() throws Exception {
        Account account = signUp("filter", false);
        post(owner, job("Tegels zetten", "1234AC", 1, 1, 0));
        post(owner, job("Koken", "1234AC", 3, 8, 13));
        post(owner, job("Vloer leggen", "9711AB", 1, 2, 0));
        sync(app, account, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentManager pages = pages(main, R.id.nav_incoming_messages);
        StandIn.await(() -> list(pages, 0).getChildCount() == 3);
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        final MessageFilterActivity filter = Robolectric.buildActivity(MessageFilterActivity.class, started).setup().get();
        StandIn.await(() -> filter.mCategory.getAdapter().getCount() > 1);
        filter.mSubCategoriesButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(filter.getString(R.string.choose_category), ShadowToast.getTextOfLatestToast());
        filter.mCategory.setSelection(1);
        filter.mDistance.setText("10");
        filter.mDone.performClick();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        StandIn.await(() -> list(pages, 0).getChildCount() == 1);
        assertEquals("Tegels zetten", text(list(pages, 0).getChildAt(0), R.id.subject));

        shadowOf(main).clickMenuItem(R.id.menu_filter);
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        final MessageFilterActivity period = Robolectric.buildActivity(MessageFilterActivity.class, started).setup().get();
        StandIn.await(() -> period.mCategory.getSelectedItemPosition() == 1);
        period.mCategory.setSelection(0);
        period.mDistance.setText("");
        period.mNoPeriod.setChecked(false);
        period.mDateFrom.performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DateTime from = DateTime.now().plusDays(15);
        picker.updateDate(from.getYear(), from.getMonthOfYear() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        period.mDone.performClick();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(period).getResultIntent());
        StandIn.await(() -> "Koken".equals(text(list(pages, 0).getChildAt(0), R.id.subject)));
        assertEquals(1, list(pages, 0).getChildCount());
    }

    /** J13, J14: the owner marked as favourite from the header (on a stale token), rated, unmarked. */
    @Test
    public void theHeaderMarksRatesAndUnmarksTheOwner() throws Exception {
        Account account = signUp("fav", false);
        Job job = post(owner, privateJob("Schuur bouwen", guest.profile.id));
        sync(app, account, 0);
        final Uri ownerUri = ContentUris.withAppendedId(JeppContentProvider.userUri, owner.profile.id);

        final MessageDetailActivity detail = open(job);
        StandIn.await(() -> detail.mContactName.getText().length() > 0);
        assertEquals(View.GONE, detail.mRatingLayout.getVisibility());
        AccountManager.get(app).setAuthToken(account, "nl.sollerex.jepp.auth-token.type", "verlopen");
        shadowOf(detail).getOptionsMenu().performIdentifierAction(R.id.menu_favorite, 0);
        StandIn.await(() -> "1".equals(query(ownerUri, "is_favorite", null)));
        assertEquals(View.VISIBLE, detail.mRatingLayout.getVisibility());
        assertArrayEquals(new Long[]{owner.profile.id}, api.getFavorites(AppUtils.tokenHeader(guest.authToken)).execute().body().results);

        ((ViewGroup) detail.mRating).getChildAt(3).performClick();
        StandIn.await(() -> "4".equals(query(ownerUri, "rating", null)));
        assertEquals(detail.getString(R.string.contact_rating_stored), ShadowToast.getTextOfLatestToast());

        shadowOf(detail).getOptionsMenu().performIdentifierAction(R.id.menu_favorite, 0);
        StandIn.await(() -> "0".equals(query(ownerUri, "is_favorite", null)));
        assertEquals(View.GONE, detail.mRatingLayout.getVisibility());
    }

    /** J11, J12 refused: a received and a sent job were cancelled on the server since the sync. */
    @Test
    public void aReplyOrCancelOnAJobCancelledMeanwhileToastsAndChangesNothing() throws Exception {
        Account account = signUp("fail", false);
        Job received = post(owner, privateJob("Kozijn zetten", guest.profile.id));
        Job sent = post(guest, privateJob("Hek plaatsen", owner.profile.id));
        sync(app, account, 0);
        api.cancelJob(AppUtils.tokenHeader(owner.authToken), received.id).execute();
        api.cancelJob(AppUtils.tokenHeader(guest.authToken), sent.id).execute();
        final String mine = "job_id=" + received.id + " AND user_id=" + guest.profile.id;

        final MessageDetailActivity detail = open(received);
        StandIn.await(() -> query(JeppContentProvider.jobReplyUri, "reply", mine) != null);
        reply(detail, R.id.option_yes, "");
        StandIn.await(() -> detail.getString(R.string.reply_post_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new", query(JeppContentProvider.jobReplyUri, "reply", mine));

        ShadowToast.reset();
        final MessageDetailActivity own = open(sent);
        StandIn.await(() -> own.mReplyBtn.getVisibility() == View.VISIBLE);
        confirm(own);
        StandIn.await(() -> own.getString(R.string.reply_post_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pending", query(job(sent), "status", null));
    }
}
