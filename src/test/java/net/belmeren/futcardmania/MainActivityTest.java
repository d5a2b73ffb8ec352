/*
 * Robolectric tests that drive MainActivity only through its views, dialogs, permission answers
 * and the media it stores. Before each test the static MainActivity.isPermissionGranted is reset,
 * a fake media store provider is registered and the activity is set up fresh. Helpers click or
 * press, then idle the main looper so posted work has run before any assertion. A saved card is
 * read back from the cache file media1, because the fake provider maps inserted id n to the file
 * media<n>. Permission answers are dispatched as the framework dispatches them.
 */
package net.belmeren.futcardmania;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

/** One test a job of MainActivity, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The share test expects the stream Uri to equal this: the external images table plus id 1,
     * which is the fake provider's first insert.
     */
    private static final Uri IMAGE = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
    private MainActivity activity;

    /** Stands in for the phone's media store: inserted image n is the file media<n> in the cache folder. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Per provider instance and starting at 0; registration in start() gives each test a new
         * instance, so ids restart at 1.
         */
        private int inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Pre-increment makes the first id 1, which matches IMAGE and the media1 file that
            // save() decodes.
            return ContentUris.withAppendedId(uri, ++inserted);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string goes through parseMode, so a write mode such as "w" creates the
            // cache file, and the later decodeFile can read what the activity wrote.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Reports one changed row for any update without storing anything.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void start() {
        // The flag is static and outlives the previous test's activity, so it is cleared before
        // the next activity is built.
        MainActivity.isPermissionGranted = false;
        // Registered before the activity is built, so resolver calls made during or after setup
        // reach this fake provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Unchecked cast to whatever type the caller asks for; a wrong type only fails where the
     * result is used.
     */
    private <T> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Idling runs work the click posted, such as dialogs, toasts and ads, before the test inspects
     * them.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private static int shownResId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static NumberPicker picker(AlertDialog dialog) {
        return dialog.findViewById(R.id.dialog_number_picker);
    }

    /** Moves the wheel as a finger does: the value changes and the listener hears of it. */
    private static void scroll(AlertDialog dialog, int value) {
        NumberPicker picker = picker(dialog);
        // Read before setValue; afterwards the old value is gone.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private AlertDialog open(int id) {
        click(id);
        // The click just showed a dialog, so the latest alert dialog is that one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers the storage request as the system does; no results is an interrupted request. */
    private void answerPermission(int... grantResults) {
        // Each call pops the next recorded start from its queue, so later reads such as the share
        // test's chooser see what the activity starts after this answer.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).getNextStartedActivityForResult();
        // A null Intent is how an interrupted request arrives; otherwise the extras carry the one
        // permission and its result.
        Intent answer = grantResults.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grantResults);
        // Request code 1 matches the code the start test asserts; this who-string routes the
        // result to the activity's permission callback.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
    }

    private void tapWithGrant(int button) {
        // The grant goes first, so the button sees permission when clicked.
        answerPermission(PERMISSION_GRANTED);
        click(button);
    }

    private Bitmap save() {
        tapWithGrant(R.id.buttonSave);
        // media1 is the first insert's file; decodeFile gives null if nothing was written there.
        return BitmapFactory.decodeFile(new File(activity.getCacheDir(), "media1").getPath());
    }

    private String statTitles() {
        // Each title is followed by a space, so the six stat titles read for example "PAC SHO PAS
        // DRI DEF PHY ".
        String titles = "";
        for (int id : new int[]{R.id.textViewPacTitle, R.id.textViewShoTitle, R.id.textViewPasTitle,
                R.id.textViewDriTitle, R.id.textViewDefTitle, R.id.textViewPhyTitle}) titles += text(id) + " ";
        return titles;
    }

    private static void assertColourNear(int expected, int actual) {
        // Each channel may differ by at most 15, so expected red 200 passes for an actual 215 and
        // fails for 216; the failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void startShowsFirstDesignLocaleFlagAndAsksForStorage() {
        assertEquals("1/90", text(R.id.textViewPage));
        assertEquals(R.drawable.fut_0, shownResId(view(R.id.imageViewCard)));
        // The default test locale gives the US flag.
        assertEquals(R.drawable.flag_us, shownResId(view(R.id.imageViewFlag)));
        assertEquals("Ad banner", text(R.id.adView));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void permissionDenialAndEmptyAnswerShowToastGrantLetsSaveRender() {
        answerPermission(PERMISSION_DENIED);
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        // Resetting clears the first toast, so the next assertion proves the empty answer raised
        // its own toast.
        ShadowToast.reset();
        answerPermission();
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        tapWithGrant(R.id.buttonSave);
        assertEquals("Your FUT card is successfully saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arrowsBrowseDesignsWithWrapAround() {
        click(R.id.imageButtonRight);
        assertEquals("2/90", text(R.id.textViewPage));
        assertEquals(R.drawable.fut_1, shownResId(view(R.id.imageViewCard)));
        assertEquals(Color.rgb(85, 70, 43), this.<TextView>view(R.id.textViewPac).getCurrentTextColor());
        click(R.id.imageButtonLeft);
        // Two left taps from design 2 go to 1 and then wrap to 90.
        click(R.id.imageButtonLeft);
        assertEquals("90/90", text(R.id.textViewPage));
        assertEquals(R.drawable.fut_89, shownResId(view(R.id.imageViewCard)));
    }

    @Test
    public void interstitialShowsOnThirdTapThenEveryTenth() {
        for (int tap = 1; tap <= 13; tap++) {
            click(R.id.imageButtonRight);
            // Expected count: none after taps 1 and 2, one after taps 3 to 12, two after tap 13;
            // shown dialogs stay counted after they are closed, so the tenth tap after the first
            // ad adds the second.
            assertEquals("after tap " + tap, tap < 3 ? 0 : tap < 13 ? 1 : 2, ShadowDialog.getShownDialogs().size());
            // Closing the first ad dismisses it and fires its dismiss listener before the taps go
            // on.
            if (tap == 3) press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        }
    }

    @Test
    public void statPickerWritesLiveDoneKeepsCancelRestores() {
        int[] ids = {R.id.textViewQ, R.id.textViewPac, R.id.textViewSho, R.id.textViewPas, R.id.textViewDri, R.id.textViewDef, R.id.textViewPhy};
        String[] titles = {"Rating", "Pace", "Shooting", "Passing", "Dribbling", "Defending", "physical"};
        for (int i = 0; i < ids.length; i++) {
            AlertDialog dialog = open(ids[i]);
            assertEquals(titles[i], shadowOf(dialog).getTitle());
            // Each stat dialog is cancelled so the next click opens a fresh one.
            press(dialog, AlertDialog.BUTTON_NEGATIVE);
        }
        String before = text(R.id.textViewPac);
        AlertDialog dialog = open(R.id.textViewPac);
        assertEquals(10, picker(dialog).getMinValue());
        assertEquals(99, picker(dialog).getMaxValue());
        assertEquals(Integer.parseInt(before), picker(dialog).getValue());
        // Scrolling writes to the card at once, before any button is pressed.
        scroll(dialog, 10);
        assertEquals("10", text(R.id.textViewPac));
        // The negative button puts back the value the dialog opened with.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(before, text(R.id.textViewPac));
        dialog = open(R.id.textViewPac);
        scroll(dialog, 99);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("99", text(R.id.textViewPac));
    }

    @Test
    public void positionPickerSwitchesKeeperTitlesAndCancelRestores() {
        AlertDialog dialog = open(R.id.textViewPos);
        // The wheel opens at index 13, which later shows as "ST", out of 15 positions.
        assertEquals(13, picker(dialog).getValue());
        assertEquals(15, picker(dialog).getDisplayedValues().length);
        scroll(dialog, 0);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("GK", text(R.id.textViewPos));
        // Index 0, GK, swaps the six stat titles for the keeper set.
        assertEquals("DIV HAN KIC REF SPD POS ", statTitles());
        dialog = open(R.id.textViewPos);
        scroll(dialog, 5);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("LWB", text(R.id.textViewPos));
        assertEquals("PAC SHO PAS DRI DEF PHY ", statTitles());
        dialog = open(R.id.textViewPos);
        scroll(dialog, 13);
        assertEquals("ST", text(R.id.textViewPos));
        // The live write of ST is undone by the negative button, back to LWB.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("LWB", text(R.id.textViewPos));
        dialog = open(R.id.textViewPos);
        scroll(dialog, 0);
        // Cancelling the dialog, unlike the negative button, keeps the live value: GK stays and
        // the keeper titles return.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("GK", text(R.id.textViewPos));
        assertEquals("DIV HAN KIC REF SPD POS ", statTitles());
    }

    @Test
    public void countryPickerListsEveryCountryByNameFlagFollowsAndIsDrawn() {
        AlertDialog dialog = open(R.id.imageViewFlag);
        String[] names = picker(dialog).getDisplayedValues();
        // One entry per ISO country code.
        assertEquals(Locale.getISOCountries().length, names.length);
        // Names must be in non-decreasing order, as Country sorts by display name.
        for (int i = 1; i < names.length; i++) assertTrue(names[i - 1].compareTo(names[i]) <= 0);
        // Found by the display name of the DE locale, so the index does not depend on the test
        // locale's spelling.
        int germany = java.util.Arrays.asList(names).indexOf(new Locale("", "DE").getDisplayCountry());
        scroll(dialog, germany);
        // The flag follows the wheel while scrolling.
        assertEquals(R.drawable.flag_de, shownResId(view(R.id.imageViewFlag)));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        int flagColour = BitmapFactory.decodeResource(activity.getResources(), R.drawable.flag_de).getPixel(2, 2);
        // A pixel near the top left of the flag drawable must appear, within the colour tolerance,
        // at this point of the saved card.
        assertColourNear(flagColour, save().getPixel(455, 842));
        dialog = open(R.id.imageViewFlag);
        // Reopening starts the wheel at the confirmed country, not at index 0.
        assertEquals(germany, picker(dialog).getValue());
        scroll(dialog, 0);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(R.drawable.flag_de, shownResId(view(R.id.imageViewFlag)));
    }

    @Test
    public void nameIsDrawnCentred() {
        this.<TextView>view(R.id.editNameText).setText("HH");
        Bitmap card = save();
        int left = card.getWidth(), right = 0;
        // Rows 1325 to 1354 are scanned for dark pixels, red below 128, taking the leftmost and
        // rightmost.
        for (int y = 1325; y < 1355; y++) {
            for (int x = 0; x < card.getWidth(); x++) {
                if (Color.red(card.getPixel(x, y)) < 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // Text wider than 100 pixels, with its midpoint within 5 pixels of the middle; on a 1622
        // wide card, left 700 and right 922 give 811, exactly centred.
        assertTrue(left + " " + right, right - left > 100 && Math.abs((left + right) / 2 - card.getWidth() / 2) < 6);
    }

    @Test
    public void pickedPhotoIsShownAndDrawnUnreadableOneShowsError() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A single pixel PNG with a known colour, so exact and near matches can both be
            // checked.
            Bitmap.createBitmap(new int[]{Color.rgb(200, 30, 160)}, 1, 1, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answerPermission(PERMISSION_GRANTED);
        click(R.id.imageViewFoto);
        // The photo click starts a pick for result; its intent is taken here and answered below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // The file Uri is answered as a successful pick, as the system picker would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap shown = ((BitmapDrawable) this.<ImageView>view(R.id.imageViewFoto).getDrawable()).getBitmap();
        assertEquals(Color.rgb(200, 30, 160), shown.getPixel(0, 0));
        // After scaling, the photo's colour must appear near this point of the saved card.
        assertColourNear(Color.rgb(200, 30, 160), save().getPixel(1163, 897));

        File notImage = new File(activity.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("no picture".getBytes());
        }
        click(R.id.imageViewFoto);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        // The file decodes to no bitmap, and the resulting error message is shown as the toast.
        assertEquals("Not an image: " + Uri.fromFile(notImage), ShadowToast.getTextOfLatestToast());
        // The same bitmap object is still shown, so a failed pick leaves the earlier photo.
        assertEquals(shown, ((BitmapDrawable) this.<ImageView>view(R.id.imageViewFoto).getDrawable()).getBitmap());
    }

    @Test
    public void saveStoresFullCardWithGrantOtherwiseAsksAgain() {
        answerPermission(PERMISSION_DENIED);
        // Kept so the save click below can be seen to make a new request.
        ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        click(R.id.buttonSave);
        assertNotSame(atStart, shadowOf(activity).getLastRequestedPermission());
        // Without a grant, nothing is inserted into the media store.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        Bitmap card = save();
        // The saved card is 1622 by 2160 pixels.
        assertEquals(1622, card.getWidth());
        assertEquals(2160, card.getHeight());
        assertEquals("Your FUT card is successfully saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "fr")
    public void saveWithoutFlagDrawableShowsError() {
        tapWithGrant(R.id.buttonSave);
        assertEquals("An Error, Try Again Later!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsStoredImageThroughChooser() {
        tapWithGrant(R.id.buttonShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        // The shared stream is the Uri the fake provider returned for the saved card.
        assertEquals(IMAGE, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
