/*
 * Four-page onboarding pager with a dots indicator. Each way out of it, whether Next on the last
 * page, Skip or Back, opens PaywallActivity and finishes this screen.
 */
package com.evnotor.cameraendoscop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.adapters.OnBoardingAdapter;
import com.evnotor.cameraendoscop.model.OnBoardingItem;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        TextView btnNext = findViewById(R.id.btnNext);
        TextView btnSkip = findViewById(R.id.btnSkip);
        DotsIndicator dots = findViewById(R.id.dotsIndicator);

        List<OnBoardingItem> items = new ArrayList<>();
        items.add(new OnBoardingItem(getString(R.string.onboarding_title_1),
                getString(R.string.onboarding_desc_1), R.drawable.image1));
        items.add(new OnBoardingItem(getString(R.string.onboarding_title_2),
                getString(R.string.onboarding_desc_2), R.drawable.image2));
        items.add(new OnBoardingItem(getString(R.string.onboarding_title_3),
                getString(R.string.onboarding_desc_3), R.drawable.image3));
        items.add(new OnBoardingItem(getString(R.string.onboarding_title_4),
                getString(R.string.onboarding_desc_4), R.drawable.image4));

        // The adapter is set before dots.attachTo because the indicator reads the pager's adapter
        // when it attaches.
        OnBoardingAdapter adapter = new OnBoardingAdapter(items);
        viewPager.setAdapter(adapter);
        dots.attachTo(viewPager);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // With four items the last index is 3: on page 3 the button reads get started and
                // Skip is hidden, while on pages 0 to 2 it reads next.
                if (position == items.size() - 1) {
                    btnNext.setText(R.string.btn_get_started);
                    // INVISIBLE rather than GONE keeps Skip's space, so the layout doesn't shift
                    // on the last page.
                    btnSkip.setVisibility(View.INVISIBLE);
                } else {
                    btnNext.setText(R.string.btn_next);
                    btnSkip.setVisibility(View.VISIBLE);
                }
            }
        });

        btnNext.setOnClickListener(v -> {
            // Next advances one page until the last; there the same button leaves the flow,
            // matching the get started label set in onPageSelected.
            if (viewPager.getCurrentItem() < items.size() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                openPaywall();
            }
        });

        // Skip goes straight to the paywall from any page, bypassing the remaining ones.
        btnSkip.setOnClickListener(v -> openPaywall());
    }

    /**
     * Finishing removes onboarding from the back stack.
     */
    private void openPaywall() {
        startActivity(new Intent(this, PaywallActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen and the paywall then opens, so Back also leads on
        // instead of exiting the flow.
        super.onBackPressed();
        openPaywall();
    }
}
