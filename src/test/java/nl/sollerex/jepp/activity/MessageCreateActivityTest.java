/*
 * Exercises MessageCreateActivity end to end against the api from JeppApiProvider. openFromFab
 * reaches the activity as a user does, from MainActivity's FAB. Small helpers type, click, answer
 * dialogs and wait for snackbars, idling the main looper so the UI settles before the next step.
 * The tests post a public job and a private job and check both the server's job list and the
 * content provider. They also repeat the postcode lookup after the screen is recreated, walk every
 * validation message, and send extra tokens while a post runs. Dialog helpers read
 * ShadowDialog.getLatestDialog, so they must follow the order in which dialogs open.
 */
package nl.sollerex.jepp.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.techery.properratingbar.ProperRatingBar;
import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.sync.SyncAdapterTest;

import static nl.sollerex.jepp.StandIn.count;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCreateActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same api the app uses, so the tests can read back what the activity posted.
     */
    private final JeppApi api = JeppApiProvider.getApi();

    /** MainActivity for a signed-in user, its profile loaded; its FAB opens step 1. */
    private MessageCreateActivity openFromFab(AuthResponse auth) throws Exception {
        StandIn.addAccount(app, auth);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> main.app.getUser() != null);
        main.findViewById(R.id.fab).performClick();
        // The FAB only starts an intent; Robolectric does not run started activities, so the test
        // builds the activity from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        final MessageCreateActivity activity = Robolectric.buildActivity(MessageCreateActivity.class, intent).setup().get();
        // More than one category entry means the categories have loaded, which chooseCategory
        // needs before it selects position 1.
        StandIn.await(() -> ((Spinner) activity.findViewById(R.id.category)).getCount() > 1);
        return activity;
    }

    /** Asserts the snackbar shows the message, and waits until it has gone again. */
    private static void snackbar(Activity activity, String message) {
        // Polls up to 60 times, 100 ms of looper time each, so about 6 seconds. It returns early
        // once the message has shown and gone; otherwise it asserts that the last text seen is the
        // message.
        String shown = null;
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            String text = StandIn.snackbar(activity);
            if (text == null && message.equals(shown)) {
                return;
            }
            // A null reading keeps the last text, so a snackbar that has gone is still remembered.
            shown = text == null ? shown : text;
        }
        assertEquals(message, shown);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Idles first, so a dialog opened by the last click exists; the latest dialog is returned,
        // whichever screen opened it.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void chooseCategory(MessageCreateActivity activity, int subcategoryRow) {
        ((Spinner) activity.findViewById(R.id.category)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        click(activity, R.id.sub_categories);
        ListView list = dialog().getListView();
        // performItemClick with the adapter's id ticks the row as a tap would; the positive button
        // then confirms the choice.
        list.performItemClick(null, subcategoryRow, list.getAdapter().getItemId(subcategoryRow));
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private static void setDistance(MessageCreateActivity activity, String km) {
        // The no-limit switch is turned off so the typed distance is used; each dialog() call
        // idles and returns the same latest dialog.
        click(activity, R.id.distance_btn);
        ((SwitchCompat) dialog().findViewById(R.id.no_limit)).setChecked(false);
        ((EditText) dialog().findViewById(R.id.distance)).setText(km);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Expects the step to be refused with this message, and waits until the snackbar has gone, so
     * the next message is read on its own.
     */
    private static void next(MessageCreateActivity activity, String message) {
        click(activity, R.id.next_btn);
        snackbar(activity, message);
    }

    private static void setDate(MessageCreateActivity activity, int year) {
        click(activity, R.id.date);
        // updateDate sets January 1 of the given year, and the positive button applies it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 0, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void pickPicture(MessageCreateActivity activity, int imageId) throws Exception {
        // A real 40 by 30 JPEG in the app's cache, so the activity can open and decode it from its
        // file Uri.
        File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(activity, imageId);
        // The image button starts a picker for a result; the result is handed back by hand, with
        // the file's Uri as its data.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(getMainLooper()).idle();
    }

    /** The job of this title in the user's list from the server, or null. */
    private Job seen(AuthResponse user, String title) throws Exception {
        // Reads only page 0 of the jobs this user can see, so a job on a later page would count as
        // absent.
        for (Job job : api.getJobs(AppUtils.tokenHeader(user.authToken), 0).execute().body().results) {
            if (title.equals(job.title)) {
                return job;
            }
        }
        return null;
    }

    private static void rows(final ContactSelectionActivity selection, final int count) throws Exception {
        // Waits for the adapter count, which includes letter headers as well as contact rows.
        StandIn.await(() -> selection.mRecycler.getAdapter().getItemCount() == count);
    }

    /** A job composed and posted: two photos, the address from the postcode lookup, public within 30 km. */
    @Test
    public void postsAPublicMessageWithTwoPhotos() throws Exception {
        // A second user, whose job list is searched for the public job, so the job's visibility to
        // others is checked.
        AuthResponse worker = StandIn.signUp("worker.public@example.nl", "Wim");
        AuthResponse owner = StandIn.signUp("owner.public@example.nl", "Olga");
        final MessageCreateActivity activity = openFromFab(owner);

        pickPicture(activity, R.id.image_1);
        pickPicture(activity, R.id.image_2);
        type(activity, R.id.title, "Muur metselen");
        type(activity, R.id.description, "Tien meter");
        chooseCategory(activity, 0);
        type(activity, R.id.zip_code, "1234 ac");
        activity.findViewById(R.id.zip_code).requestFocus();
        activity.findViewById(R.id.house_nr).requestFocus(); // leaving the field looks it up
        StandIn.await(() -> text(activity, R.id.address).equals("Kerkweg"));
        type(activity, R.id.house_nr, "5");
        // Moves to step 2, where the title typed in step 1 is still shown.
        click(activity, R.id.next_btn);

        assertEquals("Muur metselen", text(activity, R.id.title));
        // Made public with a 30 km range, the range checked in the provider below.
        click(activity, R.id.public_switch);
        setDistance(activity, "30");
        click(activity, R.id.send_btn);

        StandIn.await(activity::isFinishing);
        assertEquals(app.getString(R.string.message_posted), ShadowToast.getTextOfLatestToast());
        final Job job = seen(worker, "Muur metselen");
        assertEquals(2, job.photos.length);
        // Typed as lower case with a space, the postcode is stored in capitals without the space.
        assertEquals("1234AC", job.postcode);
        // No start date was chosen, so a week ahead is expected: now in seconds plus 7 × 24 × 3600
        // = 604800, within 3700 seconds, just over an hour.
        long weekAhead = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        assertEquals(weekAhead, job.startDate, 3700);
        // The photo rows reach the local provider asynchronously, so their count is awaited, while
        // the categories are counted once.
        StandIn.await(() -> count(JeppContentProvider.jobPhotoUri, "job_id=" + job.id) == 2);
        assertEquals(2, count(JeppContentProvider.jobCategoryUri, "job_id=" + job.id));
        // Where the outgoing list (#6) finds it.
        Uri outgoing = JeppContentProvider.vJobUri.buildUpon().appendQueryParameter("userId", "" + owner.profile.id).build();
        // vJobUri filtered by the owner's userId; exactly one row must match this job, its range
        // and its owner.
        assertEquals(1, count(outgoing, "job__id=" + job.id + " AND job_max_range=30 AND job_owner=" + owner.profile.id));
    }

    /** The first step with the screen turned while the postcode is looked up: the turned screen looks it up again. */
    @Test
    public void theTurnedScreenLooksUpThePostcodeAgain() throws Exception {
        // Only the account is needed; the activity is built directly, without MainActivity's FAB.
        StandIn.addAccount(app, StandIn.signUp("owner.turned@example.nl", "Tom"));
        ActivityController<MessageCreateActivity> controller = Robolectric.buildActivity(MessageCreateActivity.class).setup();
        type(controller.get(), R.id.zip_code, "1234 ac");
        controller.get().findViewById(R.id.zip_code).requestFocus();
        controller.get().findViewById(R.id.house_nr).requestFocus();
        // recreate destroys and rebuilds the activity, as a rotation does; the new instance moves
        // focus again so its own lookup runs.
        final MessageCreateActivity turned = controller.recreate().get();
        turned.findViewById(R.id.zip_code).requestFocus();
        turned.findViewById(R.id.house_nr).requestFocus();
        StandIn.await(() -> text(turned, R.id.address).equals("Kerkweg"));
    }

    /** Contacts picked and the job posted to them: favourites by rating, shown all, searched, all selected; one photo, private. */
    @Test
    public void postsAPrivateMessageToTheChosenContacts() throws Exception {
        AuthResponse owner = StandIn.signUp("owner.private@example.nl", "Olga");
        AuthResponse bram = StandIn.signUp("bram.private@example.nl", "Bram");
        AuthResponse cees = StandIn.signUp("cees.private@example.nl", "Cees");
        StandIn.signUp("dirk.private@example.nl", "Dirk");
        String token = AppUtils.tokenHeader(owner.authToken);
        // The owner marks two favourites and rates them 4 and 2; the fourth user is no favourite
        // and never appears.
        api.markFavorite(bram.profile.id, token).execute();
        api.markFavorite(cees.profile.id, token).execute();
        api.postRating(token, bram.profile.id, 4).execute();
        api.postRating(token, cees.profile.id, 2).execute();
        MessageCreateActivity activity = openFromFab(owner);
        // A sync is run before the contact picker opens, so it has the favourites to list.
        SyncAdapterTest.sync(app, AccountHelper.getAccount(app), 0);

        pickPicture(activity, R.id.image_2);
        type(activity, R.id.title, "Dak repareren");
        type(activity, R.id.description, "Lekkage");
        chooseCategory(activity, 0);
        // The company location is used instead of a typed address, so the posted postcode below is
        // the company's.
        click(activity, R.id.switch_company_location);
        click(activity, R.id.next_btn);
        click(activity, R.id.contacts_btn);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        final ContactSelectionActivity selection = Robolectric.buildActivity(ContactSelectionActivity.class, pick).setup().get();
        rows(selection, 4); // a row and a letter header for each favourite

        Menu menu = selection.mToolbar.getMenu();
        menu.performIdentifierAction(R.id.menu_filter, 0);
        ((ProperRatingBar) dialog().findViewById(R.id.rating)).setRating(3); // at least 3: Bram (4), not Cees (2)
        press(AlertDialog.BUTTON_POSITIVE);
        // A minimum rating of 3 leaves one favourite: its row plus its header make 2.
        rows(selection, 2);
        menu.performIdentifierAction(R.id.menu_filter, 0);
        // The neutral button clears the filter, back to 4 rows.
        press(AlertDialog.BUTTON_NEUTRAL);
        rows(selection, 4);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("ees", false);
        rows(selection, 2);
        // Select all takes only the rows the search still shows, as the checks below show.
        click(selection, R.id.select_all);
        click(selection, R.id.done_btn);

        assertTrue(selection.isFinishing());
        // The picker's own result code and intent are handed back to step 2 by hand.
        shadowOf(activity).receiveResult(pick, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        shadowOf(getMainLooper()).idle();
        click(activity, R.id.send_btn);

        StandIn.await(activity::isFinishing);
        final Job job = seen(cees, "Dak repareren");
        assertEquals("1234AB", job.postcode);
        assertEquals(1, job.photos.length);
        // The contact hidden by the search was not selected and does not see the private job.
        assertNull(seen(bram, "Dak repareren"));
        StandIn.await(() -> count(JeppContentProvider.jobPhotoUri, "job_id=" + job.id) == 1);
    }

    /** Each rule of step 1 and step 2 shows its message; a refused post its own, and stays. */
    @Test
    public void eachBrokenRuleShowsItsMessage() throws Exception {
        // The form starts empty, so each click on next shows the first rule still broken, in the
        // order below.
        MessageCreateActivity activity = openFromFab(StandIn.signUp("owner.rules@example.nl", "Rik"));
        next(activity, "Kies een categorie");
        ((Spinner) activity.findViewById(R.id.category)).setSelection(1);
        next(activity, "Vul een omschrijving in");
        type(activity, R.id.description, "Twee kamers");
        next(activity, "Vul een titel in");
        type(activity, R.id.title, "Schilderen");
        next(activity, "Kies ten minste één subcategorie");
        chooseCategory(activity, 1);
        // A past year breaks the date rule, and a year far ahead passes it, which leaves only the
        // postcode, never typed.
        setDate(activity, 2020);
        next(activity, "De datum ligt in het verleden");
        setDate(activity, 2040);
        next(activity, "Vul een geldige postcode in, bijvoorbeeld 1234 AB");

        // Using the company location gets past the postcode rule.
        click(activity, R.id.switch_company_location);
        click(activity, R.id.next_btn);
        click(activity, R.id.public_switch);
        // A distance of 0 is refused with its own snackbar.
        setDistance(activity, "0");
        snackbar(activity, "Deze afstand is ongeldig.");
        // Public is turned off again, so sending needs chosen contacts.
        click(activity, R.id.public_switch);
        click(activity, R.id.send_btn);
        snackbar(activity, "Uw dient ten minste 1 contact te selecteren.");
        // The refusal is only a snackbar; no toast has been shown.
        assertNull(ShadowToast.getTextOfLatestToast());

        click(activity, R.id.contacts_btn);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An id that matches no signed-up user, handed back as the picker would, lets the post
        // reach the server, which refuses it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("nl.sollerex.jepp.key.USER_IDS", new long[]{999999}));
        shadowOf(getMainLooper()).idle();
        click(activity, R.id.send_btn);
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.message_post_error), ShadowToast.getTextOfLatestToast());
        // A refused post keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    /** Further tokens while the job is sent or its photo is readied send nothing and leave no dialog up. */
    @Test
    public void furtherTokensWhileAPostRunsSendNothing() throws Exception {
        AuthResponse owner = StandIn.signUp("owner.twice@example.nl", "Olga");
        MessageCreateActivity activity = openFromFab(owner);
        File photo = File.createTempFile("photo", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // One image file is set directly and the second left null, so the post has a photo to
        // ready.
        activity.setImages(photo, null);
        // The job is set directly instead of going through the form.
        activity.mJob = SyncAdapterTest.privateJob("Trap schuren");
        List<Runnable> readying = new ArrayList<>();
        // AsyncTasks are queued in readying instead of run, so the test decides when the photo
        // work goes ahead.
        ShadowPausedAsyncTask.overrideExecutor(readying::add);

        // The first token starts the post; its dialog is kept as first.
        activity.onToken(owner.authToken, 1);
        Dialog first = ShadowDialog.getLatestDialog();
        activity.onToken(owner.authToken, 1);
        // A second token arrives while the post runs; the wait ends once a task has been queued.
        StandIn.await(() -> !readying.isEmpty());
        // A third token arrives while the queued task is still held back.
        activity.onToken(owner.authToken, 1);
        // Only the first queued task is run, and the post finishes from it.
        readying.get(0).run();
        StandIn.await(activity::isFinishing);
        // The first dialog is closed, so nothing is left showing.
        assertFalse(first.isShowing());
        // Exactly one job with this title exists on the server, so the extra tokens sent nothing.
        assertEquals(1, Arrays.stream(api.getJobs(AppUtils.tokenHeader(owner.authToken), 0).execute().body().results)
                .filter(job -> "Trap schuren".equals(job.title)).count());
    }
}
