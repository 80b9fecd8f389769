/*
 * First-run language picker: six languages in a two-column grid, with the device language
 * preselected when it is in the list. Continue stores the chosen code and a language-selected flag
 * in PrefsManager, then replaces this screen with onboarding.
 */
package com.evnotor.cameraendoscop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.adapters.LanguageAdapter;
import com.evnotor.cameraendoscop.model.LanguageItem;
import com.evnotor.cameraendoscop.utils.LocaleHelper;
import com.evnotor.cameraendoscop.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BaseActivity {

    /**
     * Holds a code from the list once onCreate has run; the initial en is overwritten by the
     * preselection before the user can tap.
     */
    private String selCode = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        List<LanguageItem> items = new ArrayList<>();
        items.add(new LanguageItem("en", "English", "English", "🇺🇸"));
        items.add(new LanguageItem("ar", "Arabic", "العربية", "🇸🇦"));
        items.add(new LanguageItem("fr", "French", "Français", "🇫🇷"));
        items.add(new LanguageItem("es", "Spanish", "Español", "🇪🇸"));
        items.add(new LanguageItem("de", "German", "Deutsch", "🇩🇪"));
        items.add(new LanguageItem("pt", "Portuguese", "Português", "🇧🇷"));

        LanguageAdapter adapter = new LanguageAdapter(items);

        // Pre-select: use device language if it matches a known code, else English
        String deviceLang = LocaleHelper.getDeviceLanguage();
        // Worked example: device language de matches index 4 and selects German; ja matches
        // nothing, so index 0, English, stays selected.
        int preSelected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code.equals(deviceLang)) { preSelected = i; break; }
        }
        // Set here as well as in the tap listener, so pressing Continue without tapping saves the
        // preselected code.
        selCode = items.get(preSelected).code;

        RecyclerView rv = findViewById(R.id.recyclerLanguages);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.setAdapter(adapter);
        adapter.setSelected(preSelected);
        adapter.setOnSel((item, pos) -> selCode = item.code);

        TextView btn = findViewById(R.id.btnContinue);
        btn.setOnClickListener(v -> {
            PrefsManager prefs = new PrefsManager(this);
            prefs.setLanguage(selCode);
            prefs.setLanguageSelected(true);
            // The next activity applies the locale in BaseActivity.attachBaseContext()
            startActivity(new Intent(this, OnBoardingActivity.class));
            // Finishing removes the picker from the back stack, so Back from onboarding doesn't
            // return here.
            finish();
        });
    }
}
