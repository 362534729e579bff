/*
 * Tests the contact screens on users created through StandIn and brought into the local database
 * by a sync, with Robolectric driving MainActivity, the contact pager and its tabs, the filter
 * screen, search and the contact detail screen. contact() creates and fills in a user on the
 * server and can mark it as someone's favourite, and openContacts() signs in, syncs and opens the
 * contacts item. The fields account, main and pager are set there and read by tab(), tap() and the
 * tests. Rows are read by binding the list adapter's view holders directly, so they don't depend
 * on layout. One test checks SectionedAdapter's position mapping on its own, and the search test
 * uses a SearchManager shadow so the searchable in the manifest is found.
 */
package nl.sollerex.jepp.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.activity.ContactDetailActivity;
import nl.sollerex.jepp.activity.ContactFilterActivity;
import nl.sollerex.jepp.activity.MainActivity;
import nl.sollerex.jepp.activity.SearchActivity;
import nl.sollerex.jepp.adapter.CategoryAdapter;
import nl.sollerex.jepp.adapter.SectionedAdapter;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.ContactFilter;
import nl.sollerex.jepp.model.User;
import nl.sollerex.jepp.sync.SyncAdapterTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact screens, on contacts the sync brought in from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    /** Robolectric's SearchManager, made to read a searchable from the manifest as the platform does. */
    @Implements(SearchManager.class)
    public static class ManifestSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws PackageManager.NameNotFoundException {
            Application app = RuntimeEnvironment.getApplication();
            // Reads the activity's meta-data with GET_META_DATA and builds the SearchableInfo from
            // it; an unknown component throws NameNotFoundException.
            return SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;
    private MainActivity main;
    private ContactPagerFragment pager;

    /** A contact in trade Bouw with the subcategories (1 Metselaar, 2 Timmerman); favouriteOf marks it. */
    private static User contact(String name, AuthResponse favouriteOf, long... subcategories) throws Exception {
        // The contact signs itself up and updates its own profile with its own token, so the sync
        // later sees complete profiles.
        AuthResponse contact = StandIn.signUp(name + ".contact@example.nl", name);
        User user = contact.profile;
        user.subcategories = subcategories;
        user.categoriesDriversLicense = "B, C";
        user.vca = "{\"vca\":2,\"year\":\"2019\"}";
        user.bhv = "2020";
        user.note = "Ook in het weekend";
        // Only sends the update; the returned User is the local object with the fields set above,
        // not the server's reply.
        JeppApiProvider.getApi().updateProfile(AppUtils.tokenHeader(contact.authToken), user).execute();
        if (favouriteOf != null) {
            // The mark is made with the other user's token, which makes this contact a favourite
            // of that user only.
            JeppApiProvider.getApi().markFavorite(user.id, AppUtils.tokenHeader(favouriteOf.authToken)).execute();
        }
        return user;
    }

    /** Signs in as me, syncs and opens the drawer's contacts item. */
    private void openContacts(AuthResponse me) {
        account = StandIn.addAccount(app, me);
        // Syncs before the activity is built, so the contact list has rows as soon as it loads.
        SyncAdapterTest.sync(app, account, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_contacts, 0);
        // Idles so the fragment transaction started by the drawer item is committed before the
        // pager is looked up in content_main.
        shadowOf(getMainLooper()).idle();
        pager = (ContactPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Chooses the tab as a person does (the favourites tab loads only then). */
    private ContactFragment tab(int position) {
        pager.mTabs.getTabAt(position).select();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the page for that tab once it exists.
        return (ContactFragment) pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static View row(ContactFragment list, int position) {
        RecyclerView.Adapter adapter = list.mRecycler.getAdapter();
        // Creating and binding a holder directly gives the row for any position, including rows
        // the RecyclerView never laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list.mRecycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Section letters and names, as shown. */
    private static List<String> rows(ContactFragment list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.mRecycler.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            View name = row.findViewById(R.id.contact_name);
            // Section headers have no contact_name view, so the row itself is taken as the
            // TextView holding the letter.
            rows.add(((TextView) (name == null ? row : name)).getText().toString());
        }
        return rows;
    }

    private Intent tap(ContactFragment list, String name) {
        // The name must be shown: indexOf gives -1 otherwise, and the row lookup fails.
        row(list, rows(list).indexOf(name)).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private String rating(User user) {
        // Reads the stored rating of one user; gives null when the user has no row.
        Cursor cursor = app.getContentResolver().query(JeppContentProvider.userUri, new String[]{"rating"}, "_id=" + user.id, null, null);
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    /** The contacts but oneself, by first name under letter sections; a row opens the contact. */
    @Test
    public void theContactsItemListsTheContactsAndARowOpensOne() throws Exception {
        User ubbo = contact("Ubbo", null, 1);
        contact("ulrike", null, 1);
        contact("Valentijn", null, 1);
        // Sign-in comes after the contacts are created, so the sync brings all of them in.
        openContacts(StandIn.signUp("xaviera@example.nl", "Xaviera"));
        ContactFragment all = tab(0);
        StandIn.await(() -> rows(all).contains("Valentijn Jansen"));

        assertFalse(rows(all).contains("Xaviera Jansen"));
        int u = rows(all).indexOf("Ubbo Jansen");
        // Sorting ignores case, so "ulrike" comes under U right after "Ubbo"; u - 1 is the U
        // header, and the five rows run up to the first V contact.
        assertEquals(Arrays.asList("U", "Ubbo Jansen", "ulrike Jansen", "V", "Valentijn Jansen"), rows(all).subList(u - 1, u + 4));
        Intent next = tap(all, "Ubbo Jansen");
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        // The row opens the detail screen for the contact's user URI, built from the id the server
        // gave it.
        assertEquals("content://nl.sollerex.jepp/user/" + ubbo.id, next.getDataString());
    }

    /** The filter from the favourites tab: subcategories need a category; the result narrows each tab by its rule. */
    @Test
    public void theFilterNarrowsBothTabsAndTheFavouritesStayFavourites() throws Exception {
        AuthResponse me = StandIn.signUp("yvonne@example.nl", "Yvonne");
        // Quinten and Roos are favourites of me with subcategories 1 and 2; Tess is not a
        // favourite and has subcategory 2.
        contact("Quinten", me, 1);
        contact("Roos", me, 2);
        contact("Tess", null, 2);
        openContacts(me);
        ContactFragment all = tab(0);
        StandIn.await(() -> rows(all).contains("Tess Jansen"));
        // Selecting the favourites tab last makes the filter below start from it, and loads that
        // tab.
        ContactFragment favourites = tab(1);

        shadowOf(main).clickMenuItem(R.id.menu_filter);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ContactFilterActivity filter = Robolectric.buildActivity(ContactFilterActivity.class, started.intent).setup().get();
        Spinner category = (Spinner) filter.findViewById(R.id.category);
        StandIn.await(() -> category.getCount() > 1);
        filter.findViewById(R.id.sub_categories).performClick();
        // Without a category, the subcategory button only shows a toast and opens no dialog.
        assertEquals(filter.getString(R.string.choose_category), ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        // Chooses category id 1 by its id rather than its position, since the spinner's order
        // depends on its entries.
        category.setSelection(((CategoryAdapter) category.getAdapter()).getPositionForId(1));
        filter.findViewById(R.id.sub_categories).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 3, 2); // Timmerman, the 4th by name
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        filter.findViewById(R.id.done_btn).performClick();
        // The filter's result is handed to MainActivity by hand, as Robolectric delivers no
        // results on its own.
        shadowOf(main).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // With subcategory 2 as the filter, Quinten (subcategory 1) leaves both tabs, and
        // favourites keeps only Roos, while all keeps Roos and Tess.
        StandIn.await(() -> !rows(all).contains("Quinten Jansen") && rows(favourites).equals(Arrays.asList("R", "Roos Jansen")));
        assertTrue(rows(all).containsAll(Arrays.asList("Roos Jansen", "Tess Jansen")));

        // The screen turns: the filter stays.
        main.recreate();
        shadowOf(getMainLooper()).idle();
        // recreate replaces the activity, so the new MainActivity instance and its pager are
        // looked up again.
        main = StandIn.resumed(MainActivity.class);
        pager = (ContactPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        ContactFragment turned = tab(0);
        StandIn.await(() -> rows(turned).contains("Tess Jansen"));
        assertFalse(rows(turned).contains("Quinten Jansen"));
    }

    /** Headers at 0 and 3 (flat 0 and 4): the wrapped adapter's changes reach the list at their flat rows, the headers with the last and first items. */
    @Test
    public void theSectionsReportTheWrappedChangesAtTheirRows() {
        // A one-element array, so the anonymous adapter reads the current count; it is set before
        // each notify so the count matches what the notification says.
        final int[] size = {6};
        RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return size[0]; }
        };
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new GridLayoutManager(app, 1));
        // Sections at wrapped positions 0 and 3 give the flat list A, 0, 1, 2, B, 3, 4, 5: eight
        // rows, with B at flat 4.
        SectionedAdapter sectioned = new SectionedAdapter(app, R.layout.section, R.id.section_text, list, wrapped);
        sectioned.setSections(new SectionedAdapter.Section[]{new SectionedAdapter.Section(0, "A"), new SectionedAdapter.Section(3, "B")});
        final List<String> seen = new ArrayList<>();
        sectioned.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeChanged(int start, int count) { seen.add("changed " + start + " " + count); }
            public void onItemRangeInserted(int start, int count) { seen.add("inserted " + start + " " + count); }
            public void onItemRangeRemoved(int start, int count) { seen.add("removed " + start + " " + count); }
        });

        // Wrapped items 2 and 3 are flat 3 and 5, with header B at 4 between them, so the change
        // reaches the list as one range: start 3, count 3.
        wrapped.notifyItemRangeChanged(2, 2);
        size[0] = 0;
        // Removing all six items also removes both headers, so eight flat rows are reported; the
        // insert below reports eight in the same way.
        wrapped.notifyItemRangeRemoved(0, 6);
        size[0] = 6;
        wrapped.notifyItemRangeInserted(0, 6);
        assertEquals(Arrays.asList("changed 3 3", "removed 0 8", "inserted 0 8"), seen);
    }

    /** The filter screen started without a filter: subcategories of a category left are not returned with the next one. */
    @Test
    public void theFilterDropsTheSubcategoriesOfACategoryLeft() throws Exception {
        // Sync first, so the category spinner fills from the local data.
        SyncAdapterTest.sync(app, StandIn.addAccount(app, StandIn.signUp("zeger@example.nl", "Zeger")), 0);
        ContactFilterActivity filter = Robolectric.buildActivity(ContactFilterActivity.class, ContactFilterActivity.newIntent(app, null)).setup().get();
        Spinner category = (Spinner) filter.findViewById(R.id.category);
        // More than two entries, so positions 1 and 2 both exist and hold different categories.
        StandIn.await(() -> category.getCount() > 2);
        category.setSelection(1);
        shadowOf(getMainLooper()).idle();
        filter.findViewById(R.id.sub_categories).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the first subcategory of the category at position 1, using the id its adapter
        // gives.
        dialog.getListView().performItemClick(null, 0, dialog.getListView().getAdapter().getItemId(0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Moving to another category must drop the subcategory checked under the previous one.
        category.setSelection(2);
        shadowOf(getMainLooper()).idle();
        filter.findViewById(R.id.done_btn).performClick();
        shadowOf(getMainLooper()).idle(); // lets the click debouncer take the next click

        ContactFilter result = shadowOf(filter).getResultIntent().getParcelableExtra("nl.sollerex.jepp.key.FILTER");
        // The result keeps the category chosen last and an empty, not null, subcategory array.
        assertEquals(Long.valueOf(category.getItemIdAtPosition(2)), result.category);
        assertEquals(0, result.subcategories.length);
    }

    /** The search item suggests names, a suggestion opens its contact, a query lists the matches. */
    @Test
    @Config(shadows = ManifestSearchManager.class)
    public void theSearchItemSuggestsNamesAndListsTheMatches() throws Exception {
        User isolde = contact("Isolde", null, 1);
        contact("Ismay", null, 1);
        // Suggestions are only asked for in a shown window; Robolectric's windows are not, unless told.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        openContacts(StandIn.signUp("isola@example.nl", "Isola"));
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        // Expands the search item, so its view takes the query and asks for suggestions.
        menu.performIdentifierAction(R.id.menu_search, 0);
        // Not submitted, so only suggestions are asked for; "iso" matches Isolde's first name but
        // not Ismay's.
        search.setQuery("iso", false);
        StandIn.await(() -> search.getSuggestionsAdapter().getCursor() != null);
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount()); // not oneself, Isola
        suggestions.moveToFirst();
        assertEquals("Isolde Jansen", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        ((AutoCompleteTextView) search.findViewById(android.support.v7.appcompat.R.id.search_src_text))
                .getOnItemClickListener().onItemClick(null, null, 0, 0);
        SearchActivity viewing = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("content://nl.sollerex.jepp/user/" + isolde.id, shadowOf(viewing).getNextStartedActivity().getDataString());
        assertTrue(viewing.isFinishing());

        // Submitted, so SearchActivity gets the query and shows its own contact list with the
        // matches.
        search.setQuery("olde Jan", true); // spans first and last name
        SearchActivity searching = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ContactFragment found = (ContactFragment) searching.getSupportFragmentManager().findFragmentById(R.id.content_main);
        StandIn.await(() -> rows(found).contains("Isolde Jansen"));
        assertFalse(rows(found).contains("Ismay Jansen"));
    }

    /** A row opens the contact, whose mobile dials; favourite and rating reach server and list. */
    @Test
    public void aRowOpensTheContactWhoseFavouriteItemAndRatingReachTheServer() throws Exception {
        // Subcategories 2 and 1 are given in that order, and the detail screen shows them by name.
        User heleen = contact("Heleen", null, 2, 1);
        openContacts(StandIn.signUp("gijs@example.nl", "Gijs"));
        ContactFragment all = tab(0);
        StandIn.await(() -> rows(all).contains("Heleen Jansen"));
        ContactFragment favourites = tab(1);
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, tap(all, "Heleen Jansen")).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        View screen = toolbar.getRootView();
        // Categories and subcategories load after the screen opens; waiting until neither is empty
        // makes the texts below final.
        StandIn.await(() -> !texts(screen, R.id.categories, R.id.sub_categories).contains(""));

        assertEquals("Heleen Jansen", toolbar.getTitle());
        assertEquals(Arrays.asList("Heleen Jansen", "Heleen BV", "0612345678", "1234AB", "1", "Dorpsstraat", "Teststad"),
                texts(screen, R.id.contact_name, R.id.company_name, R.id.mobile, R.id.zip_code, R.id.house_nr, R.id.address, R.id.city));
        assertEquals(Arrays.asList("Heleen BV", "Bouw", "Metselaar, Timmerman", "B, C", "VCA VOL", "2019", "2020", "Ook in het weekend"),
                texts(screen, R.id.company, R.id.categories, R.id.sub_categories, R.id.driving_license_categories, R.id.vca,
                        R.id.vca_year, R.id.bhv, R.id.notes));
        activity.findViewById(R.id.mobile).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Tapping the mobile number opens the dialer with it and does not call.
        assertEquals(Arrays.asList(Intent.ACTION_DIAL, "tel:0612345678"), Arrays.asList(dial.getAction(), dial.getDataString()));

        View rating = activity.findViewById(R.id.layout_rating);
        // The rating is hidden until the contact is a favourite.
        assertEquals(View.GONE, rating.getVisibility());
        // A stale token: the first request's 403 gets a new one, and it is sent again.
        AccountManager.get(app).setAuthToken(account, "nl.sollerex.jepp.auth-token.type", "verlopen");
        toolbar.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        // The favourite is checked against the list tab, which updates only once the server and
        // the local data have it.
        StandIn.await(() -> rows(favourites).contains("Heleen Jansen"));
        assertTrue(toolbar.getMenu().findItem(R.id.menu_favorite).isChecked());
        assertEquals(View.VISIBLE, rating.getVisibility());
        ((ViewGroup) activity.findViewById(R.id.rating)).getChildAt(3).performClick();
        // Child 3 is the fourth rating control, and its click stores rating "4" for this contact
        // in the local user table.
        StandIn.await(() -> "4".equals(rating(heleen)));
        assertEquals(activity.getString(R.string.contact_rating_stored), ShadowToast.getTextOfLatestToast());
        toolbar.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        StandIn.await(() -> !rows(favourites).contains("Heleen Jansen"));
        // Removing the favourite hides the rating again.
        assertEquals(View.GONE, rating.getVisibility());
    }

    /** Favourite without a network: the favourite item falls back to what the server holds. */
    @Test
    public void aFavouriteTheServerNeverGotIsUndone() throws Exception {
        User karel = contact("Karel", null, 1);
        // Karel is not a favourite of Lotte, so the menu item starts unchecked.
        account = StandIn.addAccount(app, StandIn.signUp("lotte@example.nl", "Lotte"));
        SyncAdapterTest.sync(app, account, 0);
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, ContactDetailActivity.createViewIntent(
                app, ContentUris.withAppendedId(JeppContentProvider.userUri, karel.id))).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        StandIn.await(() -> "Karel Jansen".equals(toolbar.getTitle()));
        MenuItem favourite = toolbar.getMenu().findItem(R.id.menu_favorite);
        // Reflection swaps the activity's private api field, switching between the working API and
        // one whose requests fail, without any other change.
        Field api = ContactDetailActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        // The working API object is kept so it can be put back for the middle step.
        Object online = api.get(activity);
        Object offline = StandIn.unreachableApi();

        api.set(activity, offline);
        toolbar.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        StandIn.await(() -> activity.getString(R.string.contact_favorite_failed).equals(ShadowToast.getTextOfLatestToast()));
        // When the request fails, the menu item goes back to unchecked, as the server never stored
        // the favourite.
        assertFalse(favourite.isChecked());
        api.set(activity, online);
        toolbar.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        // The stored flag shows that the server accepted the mark and the local row was updated
        // before the last step.
        StandIn.await(() -> "1".equals(StandIn.value(JeppContentProvider.userUri, "is_favorite", "_id=" + karel.id)));
        api.set(activity, offline);
        toolbar.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        StandIn.await(() -> activity.getString(R.string.contact_unfavorite_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed removal leaves the item checked, matching the favourite the server still holds.
        assertTrue(favourite.isChecked());
    }
}
