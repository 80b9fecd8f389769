/*
 * Robolectric tests for the first-run path: the splash screen, the language picker and the
 * onboarding pages up to the paywall. The splash is given the device locale through
 * Locale.setDefault, and the test waits until it starts the picker, then checks the language that
 * was stored. In the picker, a click moves the check mark and Continue stores the choice and opens
 * onboarding in that language. Onboarding is paged with Next, Skip and Back, all of which must
 * lead to the paywall.
 */
package com.evnotor.cameraendoscop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evnotor.cameraendoscop.activities.LanguageActivity;
import com.evnotor.cameraendoscop.activities.OnBoardingActivity;
import com.evnotor.cameraendoscop.activities.PaywallActivity;
import com.evnotor.cameraendoscop.utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** J1 start, J2 language, J3 onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() { Screens.reset(); }

    @Test
    public void firstRunStoresSupportedDeviceLanguageAndOpensPicker() {
        // French is a supported language, so it is stored as "fr" before the picker opens.
        Locale.setDefault(Locale.FRENCH);
        long start = SystemClock.uptimeMillis();
        Activity splash = Screens.launch();
        // Polls in 50 ms steps until the splash starts something, giving up after 5000 ms, so the
        // elapsed time measures the splash delay.
        while (shadowOf(splash).peekNextStartedActivity() == null && SystemClock.uptimeMillis() - start < 5000) {
            Screens.idle(50);
        }
        // The splash must stay for at least 2500 ms.
        assertTrue(SystemClock.uptimeMillis() - start >= 2500);
        assertTrue(splash.isFinishing());
        assertEquals(LanguageActivity.class.getName(), Screens.nextName(splash));
        assertEquals("fr", new PrefsManager(splash).getLanguage());
    }

    @Test
    public void unsupportedDeviceLanguageIsNotStored() {
        // Japanese is not among the supported languages, so the stored language stays empty while
        // the picker still opens.
        Locale.setDefault(Locale.JAPANESE);
        Activity splash = Screens.launch();
        // 2600 is just past the 2500 ms minimum splash delay.
        Screens.idle(2600);
        assertEquals(LanguageActivity.class.getName(), Screens.nextName(splash));
        assertEquals("", new PrefsManager(splash).getLanguage());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        Activity splash = Screens.launch();
        // Finishing and destroying the splash before its delay ends must stop the delayed start,
        // so nothing opens after 2600 ms.
        splash.finish();
        Screens.destroy(splash);
        Screens.idle(2600);
        assertNull(Screens.nextName(splash));
    }

    @Test
    public void pickerPreselectsDeviceLanguageAndContinueOpensOnboardingInChoice() {
        Locale.setDefault(Locale.FRENCH);
        Activity splash = Screens.launch();
        Screens.idle(2600);
        LanguageActivity picker = Screens.follow(splash);
        RecyclerView rv = picker.findViewById(R.id.recyclerLanguages);
        // Six languages are listed; the device's French is preselected at position 2 and position
        // 0 is not checked.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgCheck).getVisibility());
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCheck).getVisibility());

        rv.findViewHolderForAdapterPosition(1).itemView.performClick(); // Arabic
        Screens.idle(0);
        // Only one row shows the check: selecting Arabic clears it from French.
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgCheck).getVisibility());
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgCheck).getVisibility());

        picker.findViewById(R.id.btnContinue).performClick();
        PrefsManager prefs = new PrefsManager(picker);
        assertEquals("ar", prefs.getLanguage());
        // Continue stores both the code and the flag that a language was chosen.
        assertTrue(prefs.isLanguageSelected());
        assertTrue(picker.isFinishing());
        OnBoardingActivity onboarding = Screens.follow(picker);
        // Onboarding runs with the chosen locale applied to its resources, so the title comes from
        // the Arabic strings and the window lays out right to left.
        assertEquals("ar", onboarding.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("وصّل المنظار", ((TextView) onboarding.findViewById(R.id.tvOnBoardingTitle)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, onboarding.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void onboardingPagesThroughToPaywall() {
        OnBoardingActivity onboarding = Screens.onboarding();
        ViewPager2 pager = onboarding.findViewById(R.id.viewPager);
        TextView next = onboarding.findViewById(R.id.btnNext);
        View skip = onboarding.findViewById(R.id.btnSkip);
        // Four pages: each Next moves one page (to 1, 2 and 3), with idle(500) letting the page
        // change settle before it is read.
        for (int page = 1; page < 4; page++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            Screens.idle(500);
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page, Next reads "Get started" and Skip becomes INVISIBLE, which keeps its
        // space in the layout, unlike GONE.
        assertEquals("Get started", next.getText().toString());
        assertEquals(View.INVISIBLE, skip.getVisibility());
        next.performClick();
        assertEquals(PaywallActivity.class.getName(), Screens.nextName(onboarding));
    }

    @Test
    public void skipAndBackOpenPaywall() {
        OnBoardingActivity onboarding = Screens.onboarding();
        onboarding.findViewById(R.id.btnSkip).performClick();
        assertEquals(PaywallActivity.class.getName(), Screens.nextName(onboarding));

        onboarding = Screens.onboarding();
        // Back does not return to the picker; it finishes onboarding and opens the paywall.
        onboarding.onBackPressed();
        assertTrue(onboarding.isFinishing());
        assertEquals(PaywallActivity.class.getName(), Screens.nextName(onboarding));
    }
}
