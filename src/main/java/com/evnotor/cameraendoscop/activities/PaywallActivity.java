/*
 * Shows a subscription offer to users who are not premium; premium users are routed onward at once
 * without building the screen. The price is fetched from the shared BillingManager and falls back
 * to a fixed string on error. The purchase button registers a result listener on that same
 * singleton and then launches the purchase flow. Close, back and a successful purchase all leave
 * through goHome, whose route depends on the "from_home" extra.
 */
package com.evnotor.cameraendoscop.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.billing.BillingManager;
import com.evnotor.cameraendoscop.utils.PrefsManager;

public class PaywallActivity extends BaseActivity {

    /**
     * Shown with the localized suffix appended when the price query reports an error.
     */
    private static final String FALLBACK_PRICE = "$14.99";

    private static final String TERMS_URL   = "https://app-vendor.example/endo-subscription-terms.html";
    private static final String PRIVACY_URL = "https://app-vendor.example/endoprivacy";

    private PrefsManager prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PrefsManager(this);

        // Checked before setContentView, so a premium user never sees the paywall and none of the
        // views below are looked up.
        if (prefs.isPremium()) {
            goHome();
            return;
        }

        setContentView(R.layout.activity_paywall);

        ImageView btnClose = findViewById(R.id.btnClose);
        TextView tvPrice = findViewById(R.id.tvPrice);
        TextView btnPurchase = findViewById(R.id.btnPurchase);
        TextView tvTerms = findViewById(R.id.tvTerms);

        // Close button stays hidden for 4 s, then becomes visible.
        btnClose.setVisibility(View.INVISIBLE);
        // Runs on the main looper, so the view change after 4000 ms happens on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> btnClose.setVisibility(View.VISIBLE), 4000);
        btnClose.setOnClickListener(v -> goHome());

        // The "from_home" extra marks an in-app entry, for example from Settings; those entries
        // get the plain terms text without links.
        if (getIntent().getBooleanExtra("from_home", false)) {
            tvTerms.setText(R.string.paywall_terms_simple);
        } else {
            setupTermsLinks(tvTerms);
        }

        String suffix = getString(R.string.paywall_price_suffix);

        // Both callbacks go through runOnUiThread, so the TextView is updated on the main thread
        // whichever thread BillingManager answers on.
        BillingManager.getInstance().queryPrice(this, new BillingManager.OnPriceResult() {
            @Override public void onPrice(String formattedPrice) {
                runOnUiThread(() -> tvPrice.setText(formattedPrice + suffix));
            }
            @Override public void onError() {
                runOnUiThread(() -> tvPrice.setText(FALLBACK_PRICE + suffix));
            }
        });

        btnPurchase.setOnClickListener(v -> {
            // The listener is registered on each tap, just before launchPurchase, so the singleton
            // reports the outcome to this activity instance.
            BillingManager.getInstance().setListener(new BillingManager.OnPurchaseResult() {
                @Override public void onSuccess() {
                    runOnUiThread(() -> {
                        Toast.makeText(PaywallActivity.this,
                                R.string.purchase_success, Toast.LENGTH_SHORT).show();
                        goHome();
                    });
                }
                @Override public void onError(String error) {
                    runOnUiThread(() -> Toast.makeText(PaywallActivity.this,
                            R.string.purchase_error, Toast.LENGTH_SHORT).show());
                }
            });
            BillingManager.getInstance().launchPurchase(this);
        });
    }

    /**
     * Takes the layout's current text and turns the first occurrence of each label into a link.
     * For example, in "By continuing you agree to Terms", the label "Terms" found at index 27 gets
     * a span over 27..32. A label that indexOf cannot find (-1) is skipped, leaving that text
     * plain.
     */
    private void setupTermsLinks(TextView termsView) {
        String text = termsView.getText().toString();
        String termsLabel = getString(R.string.paywall_link_terms);
        String privacyLabel = getString(R.string.paywall_link_privacy);

        SpannableString spannable = new SpannableString(text);

        int termsStart = text.indexOf(termsLabel);
        if (termsStart >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override public void onClick(@NonNull View widget) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_URL)));
                }
                // Replaces the default link styling with a fixed ARGB colour plus an underline.
                @Override public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF4F6BF6);
                    ds.setUnderlineText(true);
                }
            }, termsStart, termsStart + termsLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int privacyStart = text.indexOf(privacyLabel);
        if (privacyStart >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override public void onClick(@NonNull View widget) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL)));
                }
                @Override public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF4F6BF6);
                    ds.setUnderlineText(true);
                }
            }, privacyStart, privacyStart + privacyLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        termsView.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, and the
        // links would not respond.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * An in-app entry just finishes and returns to the screen below it. Any other entry starts
     * HomeActivity before finishing, so the user lands on Home instead of an empty back stack.
     */
    private void goHome() {
        if (getIntent().getBooleanExtra("from_home", false)) {
            finish();
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the same routing as the close button.
        super.onBackPressed();
        goHome();
    }
}
