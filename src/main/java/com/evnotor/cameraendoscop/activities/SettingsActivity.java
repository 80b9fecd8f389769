/*
 * Builds the settings screen, where each row reads or writes a value in PrefsManager. Resolution
 * and photo quality are picked from fixed lists in single-choice dialogs; each pick is saved and
 * its label updated at once. The dark-mode switch saves the flag and applies the night mode. The
 * other rows open the language screen in a fresh task, a help dialog, the rating dialog, the
 * privacy page, or the paywall.
 */
package com.evnotor.cameraendoscop.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.utils.PrefsManager;
import com.evnotor.cameraendoscop.utils.RatingHelper;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class SettingsActivity extends BaseActivity {

    private PrefsManager prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = new PrefsManager(this);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        TextView tvResValue = findViewById(R.id.tvResolutionValue);
        TextView tvQualValue = findViewById(R.id.tvQualityValue);

        // Labels start from the stored values, with quality shown as the number plus "%".
        tvResValue.setText(prefs.getResString());
        tvQualValue.setText(prefs.getPhotoQuality() + "%");

        // Resolution
        findViewById(R.id.settingResolution).setOnClickListener(v -> {
            // resolutions and sizes are parallel arrays, so both must keep the same length and
            // order.
            String[] resolutions = {"320 x 240", "640 x 480", "800 x 600", "1280 x 720", "1920 x 1080"};
            int[][] sizes = {{320,240},{640,480},{800,600},{1280,720},{1920,1080}};
            // Only the width is compared. A stored width of 1280 preselects index 3, and a width
            // not in the list keeps the default index 1 (640 x 480).
            int currentIdx = 1;
            for (int i = 0; i < sizes.length; i++) {
                if (sizes[i][0] == prefs.getResW()) { currentIdx = i; }
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_resolution)
                    .setSingleChoiceItems(resolutions, currentIdx, (d, which) -> {
                        // which indexes both arrays, so the saved size and the shown label always
                        // come from the same row.
                        prefs.setResolution(sizes[which][0], sizes[which][1]);
                        tvResValue.setText(resolutions[which]);
                        d.dismiss();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });

        // Photo Quality
        findViewById(R.id.settingQuality).setOnClickListener(v -> {
            String[] qualities = {"50%", "70%", "85%", "90%", "100%"};
            int[] values = {50, 70, 85, 90, 100};
            // A stored quality outside the list, such as 75, preselects 90% (index 3) while the
            // label still reads "75%".
            int currentIdx = 3;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == prefs.getPhotoQuality()) { currentIdx = i; }
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_quality)
                    .setSingleChoiceItems(qualities, currentIdx, (d, which) -> {
                        prefs.setPhotoQuality(values[which]);
                        tvQualValue.setText(qualities[which]);
                        d.dismiss();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });

        // Dark Mode toggle
        SwitchMaterial switchDark = findViewById(R.id.switchDarkMode);
        switchDark.setChecked(prefs.isDarkMode());
        switchDark.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The preference is saved before the mode is applied, so the stored value and the
            // active theme agree.
            prefs.setDarkMode(isChecked);
            AppCompatDelegate.setDefaultNightMode(isChecked
                    ? AppCompatDelegate.MODE_NIGHT_YES
                    : AppCompatDelegate.MODE_NIGHT_NO);
        });

        // Language
        findViewById(R.id.settingLanguage).setOnClickListener(v -> {
            Intent intent = new Intent(this, LanguageActivity.class);
            // NEW_TASK with CLEAR_TASK removes the whole back stack, this screen included, so
            // LanguageActivity becomes the root of a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        // How to use
        findViewById(R.id.settingHowToUse).setOnClickListener(v -> {
            // The five steps are joined by blank lines into one dialog message.
            String message = getString(R.string.how_to_step_1) + "\n\n"
                    + getString(R.string.how_to_step_2) + "\n\n"
                    + getString(R.string.how_to_step_3) + "\n\n"
                    + getString(R.string.how_to_step_4) + "\n\n"
                    + getString(R.string.how_to_step_5);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_how_to_use)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        });

        // Rate app
        findViewById(R.id.settingRate).setOnClickListener(v ->
                RatingHelper.showCustomRatingDialog(this));

        // Privacy Policy
        findViewById(R.id.settingPrivacy).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app-vendor.example/privacy-policy.html")));
        });

        // Go Pro
        setupGoPro();
    }

    /**
     * The settingGoPro view is cast to ViewGroup and its first child to TextView, so the layout
     * must keep that structure or the casts throw. Premium users see a different label and lose
     * the click. Everyone else opens the paywall with "from_home" set, so closing it simply
     * returns here.
     */
    private void setupGoPro() {
        View goPro = findViewById(R.id.settingGoPro);
        ViewGroup goProGroup = (ViewGroup) goPro;
        TextView goProLabel = (TextView) goProGroup.getChildAt(0);
        if (prefs.isPremium()) {
            goProLabel.setText(R.string.already_pro_enjoy);
            goPro.setOnClickListener(null);
            // Clearing the listener alone leaves the row clickable with a press state, so
            // clickability is turned off as well.
            goPro.setClickable(false);
        } else {
            goPro.setOnClickListener(v -> {
                Intent intent = new Intent(this, PaywallActivity.class);
                intent.putExtra("from_home", true);
                startActivity(intent);
            });
        }
    }
}
