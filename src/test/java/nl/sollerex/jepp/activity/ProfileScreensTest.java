/*
 * Opens each profile screen the way a user reaches it: a new account on the device, MainActivity,
 * the drawer's profile item, then an item in the profile fragment's own menu. signedIn, pick and
 * open build on one another in that order, and the saves are checked through the toast, the
 * snackbar or the user stored in the app. toast resets ShadowToast before acting, so a toast left
 * by an earlier step cannot end its wait. PNG is also used by MessagesTest for a job image.
 */
package nl.sollerex.jepp.activity;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.User;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile menu's screens, each opened from its menu item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the logo's photo is decoded for its preview
public class ProfileScreensTest {

    /** One-pixel PNG images, red and green. */
    static final byte[] PNG = Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
    static final byte[] GREEN_PNG = Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNg+M8AAAICAQB7CYF4AAAAAElFTkSuQmCC");

    /** A new user's MainActivity after the drawer item was picked. */
    public static MainActivity signedIn(int drawerItem) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // System.nanoTime() gives every call its own address, so the tests never share an account.
        StandIn.addAccount(app, StandIn.signUp(System.nanoTime() + "@example.nl", "Piet"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The header's company name appears only once the user has loaded, and the drawer is used
        // after that.
        StandIn.await(() -> main.mCompanyNameView.getText().length() > 0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** MainActivity after the profile menu's item was picked. */
    public static MainActivity pick(int item) throws Exception {
        MainActivity main = signedIn(R.id.nav_profile);
        ((NavigationView) main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView())
                .getMenu().performIdentifierAction(item, 0);
        return main;
    }

    private static <T extends Activity> T open(int item, Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, shadowOf(pick(item)).getNextStartedActivity()).setup().get();
    }

    public static String toast(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        // Polls because the toast comes from an asynchronous save or request, not from the click
        // itself.
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String save(Activity a) throws Exception {
        return toast(() -> shadowOf(a).clickMenuItem(R.id.menu_save));
    }

    private static String saveRefused(Activity a) {
        // A save the form refuses shows a snackbar without any request, so idling the looper once
        // is enough before reading it.
        shadowOf(a).clickMenuItem(R.id.menu_save);
        shadowOf(getMainLooper()).idle();
        return ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    public static void ok(Button button) {
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the button's dialog; where list items are given, ticks them and presses OK. */
    private static <T extends Dialog> T dialog(Activity a, int button, int... ticks) {
        ok((Button) a.findViewById(button));
        // The cast is unchecked; the caller's type must match the dialog the button opens.
        T dialog = (T) ShadowDialog.getLatestDialog();
        for (int tick : ticks) {
            shadowOf(((AlertDialog) dialog).getListView()).performItemClick(tick);
        }
        // Without ticks the dialog is left open for the caller, as with the date picker, which is
        // set and confirmed by hand.
        if (ticks.length > 0) {
            ok(((AlertDialog) dialog).getButton(BUTTON_POSITIVE));
        }
        return dialog;
    }

    /** The personal profile and its logo, after a name the form refuses and a form error from the server. */
    @Test
    public void savesThePersonalProfileAndTheLogo() throws Exception {
        ProfilePersonalActivity a = open(R.id.nav_personal, ProfilePersonalActivity.class);
        // A new user has no birth date, so the button shows its label.
        assertEquals("Piet " + a.getString(R.string.label_birth_date), a.mFirstName.getText() + " " + a.mBirthDateButton.getText());
        // A blank first name is refused by the form before any request.
        a.mFirstName.setText(" ");
        assertEquals("This field is required", saveRefused(a));
        // An empty house number passes the form but not the server, whose message comes back as
        // the toast; it is restored before the real save.
        a.editableUser.houseNumber = "";
        a.mFirstName.setText("Klaas");
        assertEquals("This value should not be blank.", save(a));
        a.editableUser.houseNumber = "1";

        a.mGender.setSelection(2);
        a.mPhone.setText("0201234567");
        a.mDrivingLicense.setChecked(true);
        dialog(a, R.id.driving_license_categories, 2, 2); // ticked and unticked: none
        // Ticking items 2 and 4 yields the categories stored as "B, C".
        dialog(a, R.id.driving_license_categories, 2, 4);
        DatePickerDialog date = dialog(a, R.id.birth_date);
        // Month 4 is zero-based, so the stored date is 1990-05-17.
        date.updateDate(1990, 4, 17);
        ok(date.getButton(BUTTON_POSITIVE));
        a.mVCA.setSelection(2);
        a.mVCAYearSpinner.setSelection(1);
        a.mBHVSpinner.setSelection(3);
        // The expected VCA and BHV values are built from the current year, so the assertion holds
        // in any year.
        int year = DateTime.now().getYear();
        assertEquals(a.getString(R.string.profile_saved), save(a));
        User user = a.app.getUser();
        assertEquals("Klaas m 0201234567 true B, C 1990-05-17 {\"vca\":2,\"year\":\"" + (year + 10) + "\"} " + year,
                user.firstName + " " + user.gender + " " + user.phone + " " + user.drivingLicense + " " + user.categoriesDriversLicense
                + " " + new DateTime(user.dateOfBirth * 1000).toLocalDate() + " " + user.vca + " " + user.bhv);
        // The user is stored in the account after the save, which is polled before the form is
        // checked again.
        StandIn.await(() -> "Klaas".equals(AccountHelper.loadUser(a).firstName));
        assertEquals("Klaas B, C", a.mFirstName.getText() + " " + a.mDrivingLicenseCategories.getText());

        // The camera hands back a photo, which is posted; its path becomes the logo,
        // loaded back from the server. A second logo gets a path of its own and shows.
        String first = sendLogo(a, PNG, Color.RED);
        // The second logo must get a new path; showing green proves the old image was not kept for
        // it.
        assertNotEquals(first, sendLogo(a, GREEN_PNG, Color.GREEN));
    }

    /** Takes the image as the logo's photo and waits until the logo view shows the colour; returns the logo's path. */
    static String sendLogo(ProfilePersonalActivity a, byte[] png, int colour) throws Exception {
        a.findViewById(R.id.fab_camera).performClick();
        // The camera's result carries the photo as a Bitmap under "data".
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(a.getString(R.string.logo_sent), toast(() -> shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo))));
        // Each PNG has a single pixel, so pixel (0, 0) is the whole image; getCurrent() is read
        // because the logo view's drawable may wrap the loaded bitmap.
        StandIn.await(() -> a.mLogoImage.getDrawable() != null && a.mLogoImage.getDrawable().getCurrent() instanceof GlideBitmapDrawable
                && ((GlideBitmapDrawable) a.mLogoImage.getDrawable().getCurrent()).getBitmap().getPixel(0, 0) == colour);
        return a.app.getUser().logo;
    }

    /** The business profile, after a postcode the form refuses and a category without subcategories. */
    @Test
    public void savesTheBusinessProfile() throws Exception {
        ProfileBusinessActivity a = open(R.id.nav_company, ProfileBusinessActivity.class);
        // Category 1 and its subcategory come from the catalogue loaded after the screen opens.
        StandIn.await(() -> a.mCategory.getSelectedItemId() == 1 && "Metselaar".contentEquals(a.mSubCategories.getText()));
        assertEquals("Piet BV 1234AB Dorpsstraat Teststad", a.mCompanyName.getText() + " " + a.mZipCode.getText()
                + " " + a.mAddress.getText() + " " + a.mCity.getText());
        // A postcode starting with 0 is refused by the form.
        a.mZipCode.setText("0123AB");
        assertEquals(a.getString(R.string.form_zip_code_invalid), saveRefused(a));

        a.mCompanyName.setText("Klaas BV");
        // The city is looked up when the postcode field loses focus, so focus moves to the house
        // number after typing.
        a.mZipCode.requestFocus();
        a.mZipCode.setText("3511 ab");
        a.mHouseNr.requestFocus();
        StandIn.await(() -> "Utrecht".contentEquals(a.mCity.getText()));
        a.mHouseNr.setText("12");
        a.mNotes.setText("Ook in het weekend");
        // The category at position 4 starts with no subcategory, so the form refuses to save until
        // one is ticked.
        a.mCategory.setSelection(4);
        StandIn.await(() -> a.getString(R.string.select_subcategories).contentEquals(a.mSubCategories.getText()));
        assertEquals(a.getString(R.string.form_subcategory_select), saveRefused(a));
        dialog(a, R.id.sub_categories, 0);
        assertEquals(a.getString(R.string.profile_saved), save(a));
        User user = a.app.getUser();
        // The postcode typed as "3511 ab" is stored as "3511AB", and the looked-up street and city
        // are saved with it.
        assertEquals("Klaas BV 3511AB 12 Oudegracht Utrecht Ook in het weekend 4 12", user.companyName + " " + user.postcode
                + " " + user.houseNumber + " " + user.address + " " + user.city + " " + user.note + " "
                + user.categories[0] + " " + user.subcategories[0]);
        StandIn.await(() -> "Klaas BV".equals(AccountHelper.loadUser(a).companyName)
                && "Koerier".contentEquals(a.mSubCategories.getText()) && a.mCategory.getSelectedItemId() == 4);
    }

    /** A save the server's gateway refuses keeps the looked-up street and city with the new postcode when the catalogue reloads. */
    @Test
    public void aRefusedBusinessSaveKeepsTheLookedUpAddress() throws Exception {
        Intent intent = shadowOf(pick(R.id.nav_company)).getNextStartedActivity();
        // stop runs in finally so the server from StandIn.gateway is stopped even when an
        // assertion fails.
        HttpServer gateway = StandIn.gateway("");
        try {
            ProfileBusinessActivity a = Robolectric.buildActivity(ProfileBusinessActivity.class, intent).setup().get();
            StandIn.await(() -> "Metselaar".contentEquals(a.mSubCategories.getText()));
            a.mZipCode.requestFocus();
            a.mZipCode.setText("3511 ab");
            a.mHouseNr.requestFocus();
            StandIn.await(() -> "Utrecht".contentEquals(a.mCity.getText()));
            shadowOf(a).clickMenuItem(R.id.menu_save);
            // The save shows a dialog while it runs; its closing marks the end of the refused
            // save.
            StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            a.mCity.setText(""); // filled again from the working copy when the catalogue is stored again
            a.getContentResolver().notifyChange(JeppContentProvider.categoryUri, null);
            StandIn.await(() -> a.mCity.length() > 0);
            // The postcode is still the text as typed, not the "3511AB" a successful save stores.
            assertEquals("3511 ab Oudegracht Utrecht", a.mZipCode.getText() + " " + a.mAddress.getText() + " " + a.mCity.getText());
        } finally {
            StandIn.stop(gateway);
        }
    }

    /** The account screen: its e-mail, and the password change mail. */
    @Test
    public void showsTheEmailAndRequestsAPasswordChange() throws Exception {
        ProfileAccountActivity a = open(R.id.nav_account, ProfileAccountActivity.class);
        assertEquals(a.app.getAccount().name, a.mEmail.getText().toString());
        // With no ticks, dialog returns the confirmation dialog unconfirmed, and the OK press is
        // made inside toast.
        AlertDialog confirm = dialog(a, R.id.change_password);
        assertEquals(a.getString(R.string.password_reset_success), toast(() -> ok(confirm.getButton(BUTTON_POSITIVE))));
    }
}
