package nl.sollerex.jepp.fragment;

import android.accounts.Account;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.activity.ContactDetailActivity;
import nl.sollerex.jepp.activity.ContactFilterActivity;
import nl.sollerex.jepp.activity.MainActivity;
import nl.sollerex.jepp.adapter.CategoryAdapter;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.sync.SyncAdapterTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The rows of a contact list as shown: section letters and "first last" names. */
    static List<String> rows(ContactFragment fragment) {
        RecyclerView.Adapter adapter = fragment.mRecycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(fragment.mRecycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = (TextView) holder.itemView.findViewById(R.id.contact_name);
            rows.add((name == null ? (TextView) holder.itemView : name).getText().toString());
        }
        return rows;
    }

    /** Opens the contacts from the drawer of the signed-in user and returns the pager. */
    static ContactPagerFragment openContacts(MainActivity activity) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_contacts, 0);
        shadowOf(getMainLooper()).idle();
        return (ContactPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    static ContactFragment tab(ContactPagerFragment pager, int position) {
        for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.getTag().endsWith(":" + position)) {
                return (ContactFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    /** A signed-up contact in the given trade, marked as favourite by viewer if given. */
    static long contact(String email, String firstName, long category, long subcategory, AuthResponse viewer) throws Exception {
        AuthResponse contact = StandIn.signUp(email, firstName);
        contact.profile.categories = new long[]{category};
        contact.profile.subcategories = new long[]{subcategory};
        JeppApiProvider.getApi().updateProfile(AppUtils.tokenHeader(contact.authToken), contact.profile).execute();
        if (viewer != null) {
            JeppApiProvider.getApi().markFavorite(contact.profile.id, AppUtils.tokenHeader(viewer.authToken)).execute();
        }
        return contact.profile.id;
    }

    /** J15: the synced contacts but oneself, by first name under letter sections; a row opens the contact. */
    @Test
    public void theContactsItemListsTheSyncedContactsAndARowOpensOne() throws Exception {
        AuthResponse me = StandIn.signUp("me.list@example.nl", "Xaviera");
        long ubbo = StandIn.signUp("ubbo.list@example.nl", "Ubbo").profile.id;
        StandIn.signUp("ulrike.list@example.nl", "ulrike");
        StandIn.signUp("valentijn.list@example.nl", "Valentijn");
        Account account = StandIn.addAccount(app, me);
        SyncAdapterTest.sync(app, account, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ContactFragment all = tab(openContacts(activity), 0);
        StandIn.await(() -> rows(all).contains("Valentijn Jansen"));

        List<String> rows = rows(all);
        assertFalse(rows.contains("Xaviera Jansen"));
        int u = rows.indexOf("Ubbo Jansen");
        assertEquals(Arrays.asList("U", "Ubbo Jansen", "ulrike Jansen", "V", "Valentijn Jansen"), rows.subList(u - 1, u + 4));

        RecyclerView.ViewHolder holder = all.mRecycler.getAdapter().createViewHolder(all.mRecycler, 1);
        all.mRecycler.getAdapter().bindViewHolder(holder, u);
        holder.itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("content://nl.sollerex.jepp/user/" + ubbo, next.getDataString());
    }

    /** Runs the shown tab's filter item: a category id, then (if not 0) one of its subcategory ids. */
    private void filter(MainActivity activity, long categoryId, long subcategory) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        final ContactFilterActivity filter = Robolectric.buildActivity(ContactFilterActivity.class, started.intent).setup().get();
        final Spinner category = (Spinner) filter.findViewById(R.id.category);
        StandIn.await(() -> category.getCount() > 1);
        if (subcategory == 0) {
            filter.findViewById(R.id.sub_categories).performClick();
            assertEquals(filter.getString(R.string.choose_category), ShadowToast.getTextOfLatestToast());
            shadowOf(getMainLooper()).idle();
        }
        category.setSelection(((CategoryAdapter) category.getAdapter()).getPositionForId(categoryId));
        if (subcategory != 0) {
            filter.findViewById(R.id.sub_categories).performClick();
            shadowOf(getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = dialog.getListView();
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getAdapter().getItemId(i) == subcategory) {
                    list.performItemClick(null, i, subcategory);
                }
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        filter.findViewById(R.id.done_btn).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /** J16: the filter's category, then its subcategory, narrow both tabs; favourites stay favourites only. */
    @Test
    public void theFilterNarrowsBothTabsAndTheFavouritesStayFavourites() throws Exception {
        AuthResponse me = StandIn.signUp("me.filter@example.nl", "Yvonne");
        contact("quinten.filter@example.nl", "Quinten", 1, 1, me);
        contact("roos.filter@example.nl", "Roos", 1, 2, me);
        contact("tess.filter@example.nl", "Tess", 1, 2, null);
        contact("wim.filter@example.nl", "Wim", 3, 8, me);
        Account account = StandIn.addAccount(app, me);
        SyncAdapterTest.sync(app, account, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactPagerFragment pager = openContacts(activity);
        final ContactFragment all = tab(pager, 0);
        final ContactFragment favourites = tab(pager, 1);
        StandIn.await(() -> rows(all).contains("Tess Jansen"));
        // The favourites tab loads once it is chosen; the filter below is run from it.
        pager.mTabs.getTabAt(1).select();
        StandIn.await(() -> rows(favourites).contains("Wim Jansen"));
        assertFalse(rows(favourites).contains("Tess Jansen"));

        // Bouw; the subcategories button first asks for a category.
        filter(activity, 1, 0);
        StandIn.await(() -> !rows(all).contains("Wim Jansen") && !rows(favourites).contains("Wim Jansen"));
        assertTrue(rows(all).containsAll(Arrays.asList("Quinten Jansen", "Roos Jansen", "Tess Jansen")));
        assertTrue(rows(favourites).containsAll(Arrays.asList("Quinten Jansen", "Roos Jansen")));
        assertFalse(rows(favourites).contains("Tess Jansen"));

        // Bouw, Timmerman.
        filter(activity, 1, 2);
        StandIn.await(() -> !rows(all).contains("Quinten Jansen") && !rows(favourites).contains("Quinten Jansen"));
        assertTrue(rows(all).containsAll(Arrays.asList("Roos Jansen", "Tess Jansen")));
        assertEquals(Arrays.asList("R", "Roos Jansen"), rows(favourites));
    }
}
