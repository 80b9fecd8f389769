/*
 * Robolectric tests that reach the home screen the way a user does, through Screens.home(), and
 * then drive it: the USB status row under attach and detach broadcasts, each card's target screen,
 * native ad visibility, premium behaviour, the runtime permission request, and the rating dialog
 * shown when home comes back to the front. Screens.reset() runs before each test.
 * getNextStartedActivity removes the intent it returns, so each check sees only what the click
 * before it started.
 */
package com.evnotor.cameraendoscop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.evnotor.cameraendoscop.activities.CameraTypeActivity;
import com.evnotor.cameraendoscop.activities.GalleryActivity;
import com.evnotor.cameraendoscop.activities.HomeActivity;
import com.evnotor.cameraendoscop.activities.PaywallActivity;
import com.evnotor.cameraendoscop.activities.SettingsActivity;
import com.evnotor.cameraendoscop.activities.UsbCameraActivity;
import com.evnotor.cameraendoscop.utils.PrefsManager;
import com.evnotor.cameraendoscop.utils.RatingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J5 home and J6 rating. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() { Screens.reset(); }

    /**
     * Clicks the view, then returns the class name of the screen it started, or null when it
     * started nothing.
     */
    private static String opened(Activity home, int card) {
        home.findViewById(card).performClick();
        return Screens.nextName(home);
    }

    private static String status(Activity home) {
        return ((TextView) home.findViewById(R.id.tvUsbStatus)).getText().toString();
    }

    /**
     * Reads the rating flag straight from the helper's preferences; it is false while the key was
     * never written.
     */
    private static boolean rated() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(RatingHelper.PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(RatingHelper.KEY_RATED, false);
    }

    @Test
    public void statusRowFollowsCameraAndTestButton() {
        Activity home = Screens.home();
        assertEquals(home.getString(R.string.camera_no_device), status(home));
        UsbDevice camera = Screens.camera();
        // Attached without permission, yet the row reads connected, so the status follows the
        // device type, not the grant.
        Screens.attach(camera, false);
        assertEquals(home.getString(R.string.camera_connected), status(home));
        assertEquals(home.getColor(R.color.colorSuccess), ((TextView) home.findViewById(R.id.tvUsbStatus)).getCurrentTextColor());
        // A class 8 mass-storage device; attaching and removing it must leave the camera's status
        // as it was.
        UsbInterface storage = new UsbInterface(0, 0, "Storage", 8, 6, 80);
        storage.setEndpoints(new Parcelable[0]);
        UsbDevice flashDrive = Screens.device("/dev/bus/usb/001/003", 0, storage);
        Screens.attach(flashDrive, false);
        Screens.detach(flashDrive);
        assertEquals(home.getString(R.string.camera_connected), status(home));
        Screens.detach(camera);
        assertEquals(home.getString(R.string.camera_no_device), status(home));

        // The camera is listed without a broadcast, so only the test button's rescan can update
        // the row, and it toasts the result.
        shadowOf(Screens.usb()).addOrUpdateUsbDevice(camera, false);
        home.findViewById(R.id.cardTest).performClick();
        assertEquals(home.getString(R.string.camera_connected), Screens.toast());
        assertEquals(home.getString(R.string.camera_connected), status(home));
    }

    @Test
    public void cardsOpenTheirScreensWhenNoInterstitialLoaded() {
        Activity home = Screens.home();
        Screens.idle(100); // the interstitials' loads fail
        // With no interstitial loaded, each click starts its screen at once; Preview and Tools
        // both open the USB camera screen.
        assertEquals(CameraTypeActivity.class.getName(), opened(home, R.id.cardConnect));
        assertEquals(UsbCameraActivity.class.getName(), opened(home, R.id.cardPreview));
        assertEquals(GalleryActivity.class.getName(), opened(home, R.id.cardGallery));
        assertEquals(UsbCameraActivity.class.getName(), opened(home, R.id.cardTools));
        assertEquals(SettingsActivity.class.getName(), opened(home, R.id.btnSettings));
        home.findViewById(R.id.btnPro).performClick();
        Intent pro = shadowOf(home).getNextStartedActivity();
        assertEquals(PaywallActivity.class.getName(), pro.getComponent().getClassName());
        // The extra tells the paywall it came from home, where its close button only finishes.
        assertTrue(pro.getBooleanExtra("from_home", false));
    }

    @Test
    public void nativeAdFrameHidesWhenNoAdLoads() {
        Activity home = Screens.home();
        Screens.idle(100);
        assertEquals(View.GONE, home.findViewById(R.id.nativeAdContainer).getVisibility());
    }

    @Test
    public void premiumUserGetsNoAdAndProToast() {
        // Premium is set before the flow, so the paywall finishes at once and Screens.home skips
        // the close button.
        new PrefsManager(RuntimeEnvironment.getApplication()).setPremium(true);
        Activity home = Screens.home();
        assertEquals(View.GONE, home.findViewById(R.id.nativeAdContainer).getVisibility());
        // For premium users the Pro button starts nothing and toasts instead, while the cards
        // still open their screens.
        assertNull(opened(home, R.id.btnPro));
        assertEquals(home.getString(R.string.already_pro), Screens.toast());
        assertEquals(CameraTypeActivity.class.getName(), opened(home, R.id.cardConnect));
    }

    @Test
    public void asksRuntimePermissions() {
        // Opened directly, without the permission grant that Screens.home makes, so home asks for
        // permissions; Robolectric records that request as a started activity.
        Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        // A cancelled request answers with no results: nothing was granted.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("Some permissions denied", Screens.toast());
    }

    // ── J6 rating ──

    /** Home opens Settings and the user comes back. */
    private static Dialog ratingAfterReturn(Activity home) {
        // The Settings intent is consumed but never opened; home is only paused and brought back.
        opened(home, R.id.btnSettings);
        Screens.resume(home);
        // Null when no dialog has been shown since the last reset.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratingShowsOnReturnOnlyUntilRated() {
        Activity home = Screens.home();
        // The first arrival at home shows no rating dialog; it appears only after a return.
        assertNull(ShadowDialog.getLatestDialog());
        Dialog dialog = ratingAfterReturn(home);
        assertTrue(dialog.isShowing());
        // Not now closes the dialog without marking it rated, so it would show again on a later
        // return.
        dialog.findViewById(R.id.btnNotNow).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(rated());

        // Four stars count as a high rating: the app is marked rated and the Play Store listing
        // opens through its market link.
        dialog.findViewById(R.id.star4).performClick();
        assertTrue(rated());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.evnotor.cameraendoscop", store.getDataString());

        // Clearing the recorded dialogs means a null below proves no new dialog was shown after
        // rating.
        ShadowDialog.reset();
        assertNull(ratingAfterReturn(home));
    }

    @Test
    public void highRatingFallsBackToWebListing() {
        Activity home = Screens.home();
        Dialog dialog = ratingAfterReturn(home);
        // With activity checks on, a start with no matching handler fails, so the market link
        // cannot open, and the registered https browser receives the listing instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("browser", "browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // Three stars still count as high and lead to the store.
        dialog.findViewById(R.id.star3).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("https://"));
        assertTrue(rated());
    }

    @Test
    public void lowRatingSubmitThanks() {
        Activity home = Screens.home();
        Dialog dialog = ratingAfterReturn(home);
        View submit = dialog.findViewById(R.id.btnSubmitRating);
        // Submit stays hidden until a low rating is chosen.
        assertEquals(View.GONE, submit.getVisibility());
        dialog.findViewById(R.id.star2).performClick();
        assertEquals(View.VISIBLE, submit.getVisibility());
        // Picking two stars only reveals submit; rating is recorded and the dialog closed only
        // when submit is pressed.
        assertFalse(rated());
        assertNull(shadowOf(home).getNextStartedActivity());
        submit.performClick();
        assertEquals(home.getString(R.string.rating_thanks), Screens.toast());
        assertTrue(rated());
        assertFalse(dialog.isShowing());
    }
}
