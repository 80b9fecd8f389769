package com.evnotor.cameraendoscop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README): the launcher from the manifest, then each screen that
 * opens by itself, printed in turn. Not a test; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity screen = Screens.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        Screens.idle(5000);
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Screens.open(next);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            Screens.idle(5000);
        }
    }
}
