/*
 * Robolectric tests that drive the camera-type list, the gallery, the settings screen and the
 * native ad views through their UI. The @Before method calls Screens.reset() before every test.
 * Most tests then click a card on the home screen, follow the activity it starts and click views,
 * checking stored preferences, toasts, visibility and the intents that are launched. Gallery tests
 * write photos and videos into the media store before or after the gallery opens. Ad binding is
 * checked with a NativeAd subclass that returns fixed texts and an icon.
 */
package com.evnotor.cameraendoscop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotor.cameraendoscop.activities.GalleryActivity;
import com.evnotor.cameraendoscop.activities.LanguageActivity;
import com.evnotor.cameraendoscop.activities.PaywallActivity;
import com.evnotor.cameraendoscop.activities.SettingsActivity;
import com.evnotor.cameraendoscop.activities.UsbCameraActivity;
import com.evnotor.cameraendoscop.ads.NativeAdHelper;
import com.evnotor.cameraendoscop.utils.MediaStoreHelper;
import com.evnotor.cameraendoscop.utils.PrefsManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** J7 camera types, J12 gallery, J13 settings, and the native ad binding. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() { Screens.reset(); }

    /**
     * A fresh PrefsManager on the application context, so each call reads what the screens stored
     * rather than a cached copy held by the test.
     */
    private static PrefsManager prefs() { return new PrefsManager(RuntimeEnvironment.getApplication()); }

    /**
     * Generic helper: the caller's variable type picks T, and the cast happens unchecked inside
     * Screens.follow, so a wrong type only fails where the result is first used as T.
     */
    private static <T extends Activity> T openFromHome(int card) {
        Activity home = Screens.home();
        // The click must start exactly the activity the caller expects, because follow opens
        // whatever home started next.
        home.findViewById(card).performClick();
        return Screens.follow(home);
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ── J7 camera types ──

    @Test
    public void cameraTypeTapStoresItAndOpensCamera() {
        Activity types = openFromHome(R.id.cardConnect);
        RecyclerView rv = types.findViewById(R.id.recyclerCameraTypes);
        // Seven camera types are listed, and position 2 is the one expected to be stored as
        // "Borescope".
        assertEquals(7, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Borescope", prefs().getSelectedCameraType());
        assertEquals("Selected: Borescope", Screens.toast());
        // The checkmark is read only after queued work has run, since the adapter redraws the
        // chosen row after the click.
        Screens.idle(0);
        ImageView check = rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgSelected);
        assertEquals(R.drawable.ic_check_circle, shadowOf(check.getDrawable()).getCreatedFromResId());
        // Selection does not close the list at once: it finishes only after a delay that fits
        // within the 600 passed to idle below.
        assertFalse(types.isFinishing());
        Screens.idle(600);
        assertTrue(types.isFinishing());
        assertEquals(UsbCameraActivity.class.getName(),
                shadowOf(types).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraTypeAdFrameHidesWhenNoAdLoads() {
        // No ad is ever delivered here, because AdLoader.loadAd only posts a failed load with a
        // no-fill code.
        Activity types = openFromHome(R.id.cardConnect);
        // Lets the posted failure callback run, so the screen can hide its ad frame.
        Screens.idle(100);
        assertEquals(View.GONE, types.findViewById(R.id.nativeAdContainer).getVisibility());
    }

    /**
     * NativeAd subclass with fixed headline, body, call to action and a green ColorDrawable icon,
     * so the bound views can be compared against known values.
     */
    private static class TestAd extends NativeAd {
        boolean destroyed;
        @Override public String getHeadline() { return "Headline"; }
        @Override public String getBody() { return "Body"; }
        @Override public String getCallToAction() { return "Install"; }
        @Override public Image getIcon() {
            return new Image() { @Override public Drawable getDrawable() { return new ColorDrawable(0xFF00FF00); } };
        }
        @Override public void destroy() { destroyed = true; }
    }

    @Test
    public void nativeAdsBindIntoBothLayouts() {
        // Home only provides a themed Activity context for inflating the ad layouts.
        Activity home = Screens.home();
        // Runs the same checks once for the big layout and once for the small one.
        for (boolean big : new boolean[]{true, false}) {
            FrameLayout container = new FrameLayout(home);
            // The container starts GONE, so seeing VISIBLE afterwards proves that populating shows
            // it.
            container.setVisibility(View.GONE);
            if (big) NativeAdHelper.populateBig(container, new TestAd(), home);
            else NativeAdHelper.populateSmall(container, new TestAd(), home);
            assertEquals(View.VISIBLE, container.getVisibility());
            // Exactly one child means each populate call adds a single inflated ad view.
            assertEquals(1, container.getChildCount());
            View ad = container.getChildAt(0);
            assertEquals("Headline", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
            assertEquals("Body", ((TextView) ad.findViewById(R.id.ad_body)).getText().toString());
            assertEquals("Install", ((TextView) ad.findViewById(R.id.ad_call_to_action)).getText().toString());
            // The icon must be the drawable returned by TestAd.getIcon, which is a ColorDrawable.
            assertTrue(((ImageView) ad.findViewById(R.id.ad_icon)).getDrawable() instanceof ColorDrawable);
            assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_icon).getVisibility());
        }
    }

    // ── J12 gallery ──

    private static Uri savePhoto() {
        // Saves an 8x8 bitmap through MediaStoreHelper.saveImage and returns the new entry's Uri.
        return MediaStoreHelper.saveImage(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 90);
    }

    @Test
    public void galleryListsNewestFirstAndOpensItems() {
        Uri first = savePhoto();
        ContentValues older = new ContentValues();
        // DATE_ADDED is stored in seconds, hence the division by 1000; moving the first photo back
        // 60 seconds makes the second save strictly newer.
        older.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - 60);
        RuntimeEnvironment.getApplication().getContentResolver().update(first, older, null, null);
        Uri second = savePhoto();
        GalleryActivity gallery = openFromHome(R.id.cardGallery);
        RecyclerView rv = gallery.findViewById(R.id.recyclerView);
        // The photo grid has three columns.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.layoutEmpty).getVisibility());
        // Position 0 must be the newer second photo, which proves the newest-first order; position
        // 1 is the older first.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(second, view.getData());
        // The view intent carries an explicit JPEG MIME type along with the entry's Uri.
        assertEquals("image/jpeg", view.getType());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(first, shadowOf(gallery).getNextStartedActivity().getData());
    }

    @Test
    public void galleryVideosTabAndEmptyState() {
        // The gallery opens with no media, so the empty view shows and the list is hidden.
        GalleryActivity gallery = openFromHome(R.id.cardGallery);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.recyclerView).getVisibility());
        // Saved now: Robolectric's media provider keeps photos and videos in one table.
        Uri video = MediaStoreHelper.createVideoEntry(gallery);
        MediaStoreHelper.finalizeVideo(gallery, video);
        TabLayout tabs = gallery.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Runs the reload that selecting the videos tab queues before the list is read.
        Screens.idle(0);
        RecyclerView rv = gallery.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(video, view.getData());
        // Videos open with the "video/mp4" type, where photos use "image/jpeg".
        assertEquals("video/mp4", view.getType());
    }

    @Test
    public void galleryLongPressDeletes() {
        savePhoto();
        GalleryActivity gallery = openFromHome(R.id.cardGallery);
        RecyclerView rv = gallery.findViewById(R.id.recyclerView);
        // A long press on the only photo asks for confirmation before anything is deleted.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this photo?", shadowOf(ask).getMessage().toString());
        // Confirming runs the delete; the toast and the return of the empty view follow only after
        // queued work runs.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        assertEquals("Deleted", Screens.toast());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.layoutEmpty).getVisibility());
        // The media store itself must be empty, not just the list on screen.
        assertTrue(MediaStoreHelper.getSavedImages(gallery).isEmpty());
    }

    // ── J13 settings ──

    private static AlertDialog latestDialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    @Test
    public void resolutionAndQualityPickersStoreAndShowChoice() {
        // Stored before the screen opens, so the value text and the picker's checked row come from
        // preferences.
        prefs().setResolution(1280, 720);
        SettingsActivity settings = openFromHome(R.id.btnSettings);
        assertEquals("1280 x 720", text(settings, R.id.tvResolutionValue));
        settings.findViewById(R.id.settingResolution).performClick();
        AlertDialog dialog = latestDialog();
        // 1280 x 720 is row 3 of the resolution list, and picking row 4 stores 1920 x 1080 as
        // width and height separately.
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(4);
        Screens.idle(0);
        assertEquals(1920, prefs().getResW());
        assertEquals(1080, prefs().getResH());
        assertEquals("1920 x 1080", text(settings, R.id.tvResolutionValue));

        settings.findViewById(R.id.settingQuality).performClick();
        dialog = latestDialog();
        // Row 3 is checked by default; picking row 1 stores quality 70 and shows it as "70%".
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(1);
        Screens.idle(0);
        assertEquals(70, prefs().getPhotoQuality());
        assertEquals("70%", text(settings, R.id.tvQualityValue));

        // A new camera screen reads the chosen resolution from preferences, so the setting reaches
        // the camera.
        Activity camera = Screens.open(new Intent(settings, UsbCameraActivity.class));
        assertEquals("1920 x 1080", text(camera, R.id.tvResolution));
    }

    @Test
    public void darkModeLanguageHelpRatePrivacyAndGoPro() {
        SettingsActivity settings = openFromHome(R.id.btnSettings);
        settings.findViewById(R.id.switchDarkMode).performClick();
        assertTrue(prefs().isDarkMode());
        // The switch both stores dark mode and applies it app-wide through AppCompatDelegate.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Screens.reset();

        settings.findViewById(R.id.settingLanguage).performClick();
        Intent language = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK | CLEAR_TASK, so the language picker starts a new
        // task in place of the current one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, language.getFlags());

        settings.findViewById(R.id.settingHowToUse).performClick();
        String help = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        // The help text must contain both the first and the fifth step strings in the app's
        // language.
        for (int step : new int[]{R.string.how_to_step_1, R.string.how_to_step_5}) {
            assertTrue(help.contains(settings.getString(step)));
        }

        settings.findViewById(R.id.settingRate).performClick();
        // The rate dialog is identified by its star1 view being present.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.star1) != null);

        settings.findViewById(R.id.settingPrivacy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy entry opens an https address in a viewer.
        assertTrue(privacy.getDataString().startsWith("https://"));

        settings.findViewById(R.id.settingGoPro).performClick();
        Intent pro = shadowOf(settings).getNextStartedActivity();
        assertEquals(PaywallActivity.class.getName(), pro.getComponent().getClassName());
        // The paywall is opened with from_home set to true.
        assertTrue(pro.getBooleanExtra("from_home", false));
    }

    @Test
    public void goProIsALabelForPremiumUsers() {
        prefs().setPremium(true);
        SettingsActivity settings = openFromHome(R.id.btnSettings);
        View goPro = settings.findViewById(R.id.settingGoPro);
        // For premium users the first child of the Go Pro row shows the already-pro text.
        assertEquals(settings.getString(R.string.already_pro_enjoy),
                ((TextView) ((android.view.ViewGroup) goPro).getChildAt(0)).getText().toString());
        // The row is no longer clickable, so premium users cannot open the paywall from it.
        assertFalse(goPro.isClickable());
    }
}
