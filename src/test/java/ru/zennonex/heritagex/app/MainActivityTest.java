/*
 * Robolectric tests of MainActivity's start-up and lookup flows against the test backend. They
 * cover account registration from a device account, the access refresh on resume, recognition of
 * camera and gallery photos, typed place lookups with confirmation, choosing among candidates,
 * clarification by location, and the paywall. Photos are single-colour bitmaps, and the tests rely
 * on the particular answer each colour produces. Dialog steps are chained by waiting for a dialog
 * newer than the one just used.
 */
package ru.zennonex.heritagex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.zennonex.heritagex.app.TestSupport.*;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import ru.zennonex.heritagex.app.model.AccessInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Some tests take the backend down; bringing it back up after every test keeps a failing test
     * from leaving it down for the rest.
     */
    @After
    public void backendUp() {
        backend().setDown(false);
    }

    @Test
    public void deviceAccountIsRegisteredAndAccessRefreshedOnResume() throws Exception {
        backend();
        // With GET_ACCOUNTS granted and one device account present, the account id is taken from
        // that account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("Traveller@Example.com", "com.google"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        await(() -> text(activity, R.id.access_status).length() > 0);

        String id = "android-" + UUID.nameUUIDFromBytes("com.google:traveller@example.com".getBytes(StandardCharsets.UTF_8));
        assertEquals(id, HeritageXApp.getInstance().getPrefManager().getAccountId());
        AccessInfo access = api().getAccess(id).execute().body();
        // The expected status is built from the access state fetched directly from the server.
        assertEquals(activity.getString(R.string.access_active, access.getUntilDisplay()), text(activity, R.id.access_status));
        assertEquals(activity.getString(R.string.settings_tariff), text(activity, R.id.tariffs_button));
        // All the main buttons are enabled once access is known.
        for (int button : new int[]{R.id.camera_button, R.id.gallery_button, R.id.tariffs_button, R.id.settings_button}) {
            assertTrue(activity.findViewById(button).isEnabled());
        }

        // Tariff 4 is bought on the server after the status is already shown; only the pause and
        // resume cycle makes the activity read the access again and show unlimited.
        buyTariff(id, 4);
        controller.pause().resume();
        await(() -> text(activity, R.id.access_status).equals(activity.getString(R.string.access_unlimited)));
    }

    @Test
    public void languageOfTheServerReplacesTheLocalOne() throws Exception {
        // The account is registered on the server with English first; starting the activity then
        // replaces the locally saved language with it.
        registeredAccount("en");
        startMain();
        assertEquals("en", HeritageXApp.getInstance().getPrefManager().getLanguage());
    }

    @Test
    public void failedRegistrationShowsErrorAndIsRetriedWhenNotReady() {
        backend().setDown(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account permission is denied while the backend is down, so the registration attempt
        // ends in the register error.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_DENIED});
        await(() -> text(activity, R.id.status_text).equals(activity.getString(R.string.account_register_error)));

        backend().setDown(false);
        // The backend is back but the account is still unregistered: the first ask is refused as
        // not ready, registration is retried until the access status appears, and a second ask
        // then reaches the confirmation.
        AlertDialog ask = askPlace(activity, "Петергоф");
        assertEquals(activity.getString(R.string.account_not_ready), text(activity, R.id.status_text));
        await(() -> text(activity, R.id.access_status).length() > 0);
        askPlace(activity, "Петергоф");
        assertTrue(message(awaitDialog(ask)).contains("Петергоф"));
    }

    @Test
    public void cameraPhotoIsRecognisedAndConfirmedIntoTheGuide() {
        MainActivity activity = startMain();
        takePhoto(activity, 0xC83228);

        AlertDialog confirmation = awaitDialog(null);
        assertTrue(message(confirmation).contains("Казанский кремль"));
        // Accepting the confirmation starts the guide with the lookup answer.
        click(confirmation, AlertDialog.BUTTON_POSITIVE);
        Intent guide = awaitStarted(activity, GuideActivity.class);
        assertTrue(guide.getStringExtra("response_data").contains("Казанский кремль"));
        // The camera's bitmap is passed on as a base64 JPEG data URL.
        assertTrue(guide.getStringExtra("image_url").startsWith("data:image/jpeg;base64,"));
    }

    @Test
    public void cameraWithoutPermissionOrCameraAppShowsStatus() {
        MainActivity activity = startMain();
        // The camera button asks for the permission first; denying it shows the denial status.
        activity.findViewById(R.id.camera_button).performClick();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.camera_permission_denied), text(activity, R.id.status_text));

        // With the permission granted but no activity that handles the capture intent, the status
        // reports that no camera is available.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.camera_button).performClick();
        assertEquals(activity.getString(R.string.camera_not_available), text(activity, R.id.status_text));
    }

    @Test
    public void galleryImageIsRecognisedAndClarifiedByLocation() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.gallery_button).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick changes nothing: no status is shown and no dialog opens.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.status_text).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        Uri uri = Uri.parse("content://gallery/photo/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 800×600 single-colour PNG is registered as the content of the picked URI, so the
        // activity reads it through the content resolver and, as the end of the test shows, sends
        // it on as JPEG.
        Bitmap.createScaledBitmap(solid(0x285AC8), 800, 600, false).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        activity.findViewById(R.id.gallery_button).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        AlertDialog confirmation = awaitDialog(null);
        assertTrue(message(confirmation).contains("Мечеть Кул-Шариф"));
        // After a photo, the negative button offers clarification instead of another candidate;
        // pressing it opens a separate location dialog.
        assertEquals(activity.getString(R.string.no_clarify), confirmation.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(confirmation, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog location = dialog();
        assertNotSame(confirmation, location);
        input(location).setText("Петергоф");
        // The typed location drives the lookup in place of the recognised place.
        click(location, AlertDialog.BUTTON_POSITIVE);
        Intent guide = awaitStarted(activity, GuideActivity.class);
        assertTrue(guide.getStringExtra("response_data").contains("Петергоф"));
        assertTrue(guide.getStringExtra("image_url").startsWith("data:image/jpeg;base64,"));
    }

    @Test
    public void lowProbabilityOpensLocationDialogThatNeedsInput() {
        MainActivity activity = startMain();
        // This colour gives a low-probability answer, so the location dialog opens at once instead
        // of a confirmation.
        takePhoto(activity, 0x30A040);

        AlertDialog location = awaitDialog(null);
        assertEquals(activity.getString(R.string.low_probability), text(activity, R.id.status_text));
        // An empty location is refused: the dialog stays open and the field shows the hint as its
        // error.
        click(location, AlertDialog.BUTTON_POSITIVE);
        assertTrue(location.isShowing());
        assertEquals(activity.getString(R.string.location_hint), input(location).getError().toString());

        input(location).setText("Казанский кремль");
        click(location, AlertDialog.BUTTON_POSITIVE);
        assertFalse(location.isShowing());
        assertTrue(awaitStarted(activity, GuideActivity.class).getStringExtra("response_data").contains("Казанский кремль"));
    }

    @Test
    public void askedPlaceIsConfirmedOrReportedNotFound() {
        MainActivity activity = startMain();
        // An empty ask is rejected locally with a status message.
        AlertDialog ask = askPlace(activity, "");
        assertEquals(activity.getString(R.string.ask_place_empty), text(activity, R.id.status_text));

        // An unknown place reopens the ask dialog with a not-found status.
        askPlace(activity, "Атлантида");
        AlertDialog again = awaitDialog(ask);
        assertEquals(activity.getString(R.string.ask_place_not_found), text(activity, R.id.status_text));
        // Lower-case input is still found, and the confirmation shows the place's own spelling
        // with its location in brackets.
        input(again).setText("петергоф");
        click(again, AlertDialog.BUTTON_POSITIVE);
        AlertDialog confirmation = awaitDialog(again);
        assertTrue(message(confirmation).contains("Петергоф (Санкт-Петербург, Россия)"));
        click(confirmation, AlertDialog.BUTTON_POSITIVE);
        Intent guide = awaitStarted(activity, GuideActivity.class);
        assertTrue(guide.getStringExtra("response_data").contains("Петергоф"));
        // A typed lookup has no photo, so no image_url extra is sent.
        assertNull(guide.getStringExtra("image_url"));
    }

    @Test
    public void ambiguousPlaceOffersCandidatesAndLooksUpTheChosenOne() {
        MainActivity activity = startMain();
        AlertDialog ask = askPlace(activity, "Казань");
        AlertDialog confirmation = awaitDialog(ask);
        // For an ambiguous name, the negative button offers other candidates and opens a list of
        // them.
        assertEquals(activity.getString(R.string.choose_other), confirmation.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(confirmation, AlertDialog.BUTTON_NEGATIVE);

        AlertDialog picker = dialog();
        ListView list = picker.getListView();
        // Row 1 holds the second candidate as name, city and country.
        assertEquals("Мечеть Кул-Шариф, Казань, Россия", list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog chosen = awaitDialog(picker);
        // Choosing a candidate looks it up and confirms it; this confirmation offers clarification
        // instead of another choice.
        assertTrue(message(chosen).startsWith("Это Мечеть Кул-Шариф"));
        assertEquals(activity.getString(R.string.no_clarify), chosen.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void spentQuotaOpensPaywallThatLeadsToTariffs() throws Exception {
        MainActivity activity = startMain();
        // The quota is spent on the server after start, so the next ask gets the paywall dialog
        // instead of a confirmation, while the buttons stay enabled.
        spendQuota(HeritageXApp.getInstance().getPrefManager().getAccountId());
        AlertDialog paywall = awaitDialog(askPlace(activity, "Петергоф"));
        assertEquals(activity.getString(R.string.paywall_message), message(paywall));
        assertTrue(activity.findViewById(R.id.camera_button).isEnabled());
        click(paywall, AlertDialog.BUTTON_POSITIVE);
        awaitStarted(activity, TariffsActivity.class);
    }

    /** Opens the ask-place dialog, types the text and sends it; returns the dialog. */
    private static AlertDialog askPlace(MainActivity activity, String text) {
        // Remembered so that the wait below picks up the ask dialog opened by this click, not an
        // earlier one.
        Dialog previous = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.ask_place_button).performClick();
        AlertDialog ask = awaitDialog(previous);
        input(ask).setText(text);
        click(ask, AlertDialog.BUTTON_POSITIVE);
        return ask;
    }

    /** Grants the camera, registers a camera app and returns its photo of one colour. */
    private static void takePhoto(MainActivity activity, int rgb) {
        // By default Robolectric resolves no activity for the capture intent, so a camera
        // component and an intent filter are registered to make the camera button launch it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        activity.findViewById(R.id.camera_button).performClick();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The result carries the bitmap in the data extra, where a camera app puts its thumbnail.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", solid(rgb)));
    }

    private static Bitmap solid(int rgb) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // The high byte is forced to 0xFF so the colour is fully opaque: 0xC83228 becomes
        // 0xFFC83228.
        bitmap.eraseColor(0xFF000000 | rgb);
        return bitmap;
    }
}
