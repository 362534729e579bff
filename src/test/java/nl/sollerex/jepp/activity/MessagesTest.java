package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

import static nl.sollerex.jepp.sync.SyncAdapterTest.privateJob;
import static nl.sollerex.jepp.sync.SyncAdapterTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final JeppApi api = JeppApiProvider.getApi();

    private static Fragment page(FragmentManager manager, int pager, int position) {
        return manager.findFragmentByTag("android:switcher:" + pager + ":" + position);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private String query(Uri uri, String column, String selection) {
        Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, selection, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** J7, J10, J11: a guest's received job, opened from its row, viewed and answered. */
    @Test
    public void aGuestOpensAReceivedJobAndReplies() throws Exception {
        AuthResponse owner = StandIn.signUp("owner.in@example.nl", "Anna");
        AuthResponse guest = StandIn.signUp("guest.in@example.nl", "Bram");
        final Account account = StandIn.addAccount(app, guest);
        final Job job = api.postPrivateJob(AppUtils.tokenHeader(owner.authToken), privateJob("Muur metselen", guest.profile.id)).execute().body();
        sync(app, account, 0);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) != null);
        final FragmentManager pages = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getChildFragmentManager();
        StandIn.await(() -> ((RecyclerView) page(pages, R.id.view_pager, 0).getView().findViewById(R.id.recycler)).getChildCount() == 1);
        View row = ((RecyclerView) page(pages, R.id.view_pager, 0).getView().findViewById(R.id.recycler)).getChildAt(0);
        assertEquals("Muur metselen", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        assertEquals("Anna Jansen, Anna BV", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Teststad", ((TextView) row.findViewById(R.id.location)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.colorAccent), ((TextView) row.findViewById(R.id.subject)).getCurrentTextColor());
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentUris.withAppendedId(JeppContentProvider.jobUri, job.id), next.getData());

        ActivityController<MessageDetailActivity> controller = Robolectric.buildActivity(MessageDetailActivity.class, next).setup();
        final MessageDetailActivity detail = controller.get();
        final FragmentManager tabs = detail.getSupportFragmentManager();
        final Uri replies = JeppContentProvider.jobReplyUri;
        final String mine = "job_id=" + job.id + " AND user_id=" + guest.profile.id;
        StandIn.await(() -> detail.mContactName.getText().length() > 0 && query(replies, "reply", mine) != null
                && text(page(tabs, R.id.pager, 0), R.id.sub_categories).length() > 0);
        assertEquals("Anna Jansen", detail.mContactName.getText().toString());
        assertEquals("Anna BV", detail.mCompanyName.getText().toString());
        assertEquals("new", query(replies, "reply", mine));
        assertEquals(3, detail.mPager.getAdapter().getCount());
        Fragment details = page(tabs, R.id.pager, 0);
        assertEquals("Muur metselen", text(details, R.id.subject));
        assertEquals("Kerkweg", text(details, R.id.address));
        assertEquals("Bouw", text(details, R.id.category));
        assertEquals("0612345678", text(page(tabs, R.id.pager, 1), R.id.mobile));
        detail.mPager.setCurrentItem(2);
        StandIn.await(() -> page(tabs, R.id.pager, 2) != null && text(page(tabs, R.id.pager, 2), R.id.categories).length() > 0);
        assertEquals("Anna BV", text(page(tabs, R.id.pager, 2), R.id.company));

        details.getView().findViewById(R.id.reply_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.option_other).performClick();
        ((TextView) dialog.findViewById(R.id.other_text)).setText("Pas volgende week");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> "other".equals(query(replies, "reply", mine)));
        assertEquals(detail.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Pas volgende week", query(replies, "reason", mine));

        controller.pause().stop().destroy();
        final Uri jobUri = ContentUris.withAppendedId(JeppContentProvider.jobUri, job.id);
        StandIn.await(() -> query(jobUri, "date_last_seen", null) != null);
    }
}
