/*
 * Robolectric tests for PaywallActivity's launch check, its buttons and purchase flow, and
 * InAppPaywallActivity. BillingClient keeps static lists of offers and purchases that the tests
 * fill. Each test first empties them, clears the cached sku details and sets App.pay true.
 * Launching an activity runs its whole billing check, so each test shapes the store before launch
 * and reads the outcome from started intents, finishing state, toasts and views.
 */
package valsanix.jljl.d5i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launch check, the paywall's buttons, a purchase, the in-app paywall. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    @Before
    public void emptyStore() {
        App.pay = true;
        CheckSubscription.skuDetails = null;
        BillingClient.offers.clear();
        BillingClient.purchases.clear();
    }

    /**
     * Only the package and the purchase state vary between tests.
     */
    private static void buy(String packageName, int state) {
        BillingClient.purchases.add(new Purchase("index_of_identity", packageName, state, "token"));
    }

    private static <T extends Activity> T launch(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /**
     * The outcome of a purchase or a close on PaywallActivity: StartActivity is started and this
     * activity is finishing.
     */
    private static void assertWentOn(Activity activity) {
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Each call consumes the next started intent, so calls must follow the clicks in the same
     * order.
     */
    private static void assertViewed(Activity activity, String address) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(address, started.getDataString());
    }

    @Test
    public void unpaidLaunchShowsPaywallUntilClosed() throws Exception {
        PaywallActivity activity = launch(PaywallActivity.class);
        // An android.resource URI built from the package name and the raw resource id.
        assertEquals("android.resource://valsanix.jljl.d5i/" + R.raw.paywall,
                shadowOf((VideoView) activity.findViewById(R.id.openVideo)).getVideoURIString());
        assertNotNull(activity.getResources().openRawResource(R.raw.paywall));
        TextView text = activity.findViewById(R.id.text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        assertViewed(activity, "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US");

        View close = activity.findViewById(R.id.close);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Jumps to one short of 600, so a single timer tick reaches max instead of waiting about
        // 30 seconds.
        activity.<ProgressBar>findViewById(R.id.progressBar).setProgress(599);
        // The timer ticks on its own thread and posts to the main looper. The loop therefore
        // sleeps in real time and idles until the post has run, for at most 500 times 20 ms, about
        // 10 seconds.
        for (int i = 0; i < 500 && close.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, close.getVisibility());
        // Back is ignored, so the paywall stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Close posts true to the LiveData, which clears App.pay and moves on just as a purchase
        // does.
        close.performClick();
        assertFalse(App.pay);
        assertWentOn(activity);
    }

    @Test
    public void paidLaunchGoesToStartScreen() {
        // A completed purchase for this app's id is enough to skip the paywall.
        buy(BuildConfig.APPLICATION_ID, Purchase.PurchaseState.PURCHASED);
        assertWentOn(launch(PaywallActivity.class));
    }

    @Test
    public void purchaseOfAnotherAppOrNotCompletedShowsPaywall() {
        // Neither a purchase for another package nor a pending purchase counts, so the paywall is
        // shown.
        buy("other.app", Purchase.PurchaseState.PURCHASED);
        buy(BuildConfig.APPLICATION_ID, Purchase.PurchaseState.PENDING);
        PaywallActivity activity = launch(PaywallActivity.class);
        assertNotNull(activity.findViewById(R.id.text));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paywallButtons() {
        PaywallActivity activity = launch(PaywallActivity.class);
        activity.findViewById(R.id.term).performClick();
        assertViewed(activity, "https://legal.example/terms");
        activity.findViewById(R.id.priv).performClick();
        assertViewed(activity, "https://legal.example/privacy");
        activity.findViewById(R.id.subscribe).performClick();
        // With no offer loaded, subscribe shows an Error toast instead of starting a purchase
        // flow.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseInFlowIsAcknowledgedAndPaywallGoesOn() {
        BillingClient.offers.add(new SkuDetails("index_of_identity", "$4.99"));
        PaywallActivity activity = launch(PaywallActivity.class);
        String text = ((TextView) activity.findViewById(R.id.text)).getText().toString();
        // Four pieces split by the price mean three occurrences, one for each gap between the four
        // string resources.
        assertEquals(4, text.split("\\$4\\.99").length);
        activity.findViewById(R.id.subscribe).performClick();
        // With an offer loaded, subscribe shows no toast and starts nothing, and without a
        // purchase the paywall stays.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Once a purchase exists, the next subscribe click reports it and the activity moves on to
        // StartActivity.
        buy(BuildConfig.APPLICATION_ID, Purchase.PurchaseState.PURCHASED);
        activity.findViewById(R.id.subscribe).performClick();
        assertWentOn(activity);
    }

    @Test
    public void inAppPaywallClosesAndSetsPayOnPurchase() {
        App.pay = false;
        InAppPaywallActivity closed = launch(InAppPaywallActivity.class);
        // Unlike PaywallActivity, the close button is visible at once.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.close).getVisibility());
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
        InAppPaywallActivity back = launch(InAppPaywallActivity.class);
        // Back finishes here.
        back.onBackPressed();
        assertTrue(back.isFinishing());

        BillingClient.offers.add(new SkuDetails("index_of_identity", "$4.99"));
        InAppPaywallActivity paying = launch(InAppPaywallActivity.class);
        // A completed purchase followed by a subscribe click sets App.pay and finishes the
        // activity.
        buy(BuildConfig.APPLICATION_ID, Purchase.PurchaseState.PURCHASED);
        paying.findViewById(R.id.subscribe).performClick();
        assertTrue(App.pay);
        assertTrue(paying.isFinishing());
    }
}
