/*
 * Robolectric tests of the paywall, reached through onboarding's Skip by Screens.paywall() or
 * opened directly with from_home. Without a store, the price shows a fixed fallback and billing
 * outcomes are injected by calling onPurchasesUpdated on the BillingManager singleton.
 * Screens.idle then runs the main-looper work the screen posted before toasts and started screens
 * are checked.
 */
package com.evnotor.cameraendoscop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.evnotor.cameraendoscop.activities.HomeActivity;
import com.evnotor.cameraendoscop.activities.PaywallActivity;
import com.evnotor.cameraendoscop.billing.BillingManager;
import com.evnotor.cameraendoscop.utils.PrefsManager;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** J4: the paywall, its price, links and close button, and purchases through Play Billing. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @Before
    public void setUp() { Screens.reset(); }

    private static PrefsManager prefs() { return new PrefsManager(RuntimeEnvironment.getApplication()); }

    /**
     * Only the response code is set; the debug message stays empty.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void withoutStoreShowsFallbackPriceAndPurchaseFails() {
        Activity paywall = Screens.paywall();
        // The fallback text shows when no price could be queried.
        assertEquals("$14.99 / year", ((TextView) paywall.findViewById(R.id.tvPrice)).getText().toString());
        paywall.findViewById(R.id.btnPurchase).performClick();
        // No product details were loaded, so launchPurchase reports an error, which the screen
        // shows as purchase_error.
        Screens.idle(0);
        assertEquals(paywall.getString(R.string.purchase_error), Screens.toast());
        assertFalse(prefs().isPremium());
    }

    @Test
    public void closeShowsAfterFourSecondsAndLeadsHome() {
        Activity paywall = Screens.paywall();
        View close = paywall.findViewById(R.id.btnClose);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // The timer starts when the paywall opens: 3900 ms in, the button is still hidden, and at
        // 4000 ms it appears.
        Screens.idle(3900);
        assertEquals(View.INVISIBLE, close.getVisibility());
        Screens.idle(100);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Opened from onboarding, close starts home and finishes the paywall.
        assertEquals(HomeActivity.class.getName(), Screens.nextName(paywall));
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void fromHomeCloseOnlyFinishesAndTermsArePlain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaywallActivity.class).putExtra("from_home", true);
        Activity paywall = Screens.open(intent);
        TextView terms = paywall.findViewById(R.id.tvTerms);
        assertEquals(paywall.getString(R.string.paywall_terms_simple), terms.getText().toString());
        // Opened from home, the terms are plain text without links, and close starts no screen.
        assertFalse(terms.getText() instanceof Spanned);
        Screens.idle(4000);
        paywall.findViewById(R.id.btnClose).performClick();
        assertTrue(paywall.isFinishing());
        assertNull(Screens.nextName(paywall));
    }

    @Test
    public void termsLinksOpenTermsAndPrivacy() {
        Activity paywall = Screens.paywall();
        TextView terms = paywall.findViewById(R.id.tvTerms);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links, terms first and privacy second, each opening a view intent for its
        // page.
        assertEquals(2, links.length);
        assertEquals(paywall.getString(R.string.paywall_link_terms),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(terms);
        Intent open = shadowOf(paywall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().contains("terms"));
        links[1].onClick(terms);
        assertTrue(shadowOf(paywall).getNextStartedActivity().getDataString().contains("privacy"));
    }

    @Test
    public void premiumUserGoesStraightHome() {
        prefs().setPremium(true);
        Activity paywall = Screens.paywall();
        // A premium user passes straight through: the paywall finishes during setup and opens
        // home.
        assertTrue(paywall.isFinishing());
        assertEquals(HomeActivity.class.getName(), Screens.nextName(paywall));
    }

    @Test
    public void purchasedUpdateStoresPremiumAndGoesHome() throws JSONException {
        Activity paywall = Screens.paywall();
        paywall.findViewById(R.id.btnPurchase).performClick();
        // A purchase of PRODUCT_ID marked unacknowledged, so the update also takes the acknowledge
        // step.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.evnotor.cameraendoscop\","
                + "\"productId\":\"" + BillingManager.PRODUCT_ID + "\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":false}", "signature");
        // Delivers the update as Play Billing would after a completed purchase flow.
        BillingManager.getInstance().onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase));
        Screens.idle(0);
        assertTrue(prefs().isPremium());
        assertEquals(paywall.getString(R.string.purchase_success), Screens.toast());
        assertEquals(HomeActivity.class.getName(), Screens.nextName(paywall));
    }

    @Test
    public void cancelledUpdateReportsErrorAndStaysFree() {
        Activity paywall = Screens.paywall();
        paywall.findViewById(R.id.btnPurchase).performClick();
        // A cancel with a null list takes the error path; the screen shows the generic
        // purchase_error, stays free and starts no screen.
        BillingManager.getInstance().onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        Screens.idle(0);
        assertEquals(paywall.getString(R.string.purchase_error), Screens.toast());
        assertFalse(prefs().isPremium());
        assertNull(Screens.nextName(paywall));
    }
}
