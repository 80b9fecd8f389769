package com.evnotor.cameraendoscop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evnotor.cameraendoscop.activities.LanguageActivity;
import com.evnotor.cameraendoscop.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunOpensLanguagePicker() {
        Screens.reset();
        Activity splash = Screens.launch();
        Screens.idle(2600);
        assertTrue(splash.isFinishing());
        assertEquals(LanguageActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("en", new PrefsManager(splash).getLanguage());
    }
}
