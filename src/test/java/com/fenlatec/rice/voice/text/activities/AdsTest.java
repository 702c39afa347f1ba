/*
 * Robolectric tests check that the main screen's banner ad shows unless the ad-free flag in
 * AppPrefs is set, and that the in-app billing path sets that flag. startWithBilling routes the
 * billing bind intent to a local Billing stub, so MainActivity's purchase query and buy request
 * are answered inside the test. waitFor idles the main looper until the background billing calls
 * have had their effect. The controller field holds the activity that startWithBilling builds, so
 * tearDown can run it through pause, stop and destroy before TestHost.close resets the shared
 * host.
 */
package com.fenlatec.rice.voice.text.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.flow.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import tuogol.textbyvoice.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Only startWithBilling sets this; tests that start through TestHost leave it null, and
     * tearDown then skips the lifecycle calls.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity built with Robolectric directly is not started through TestHost, so it
            // is run down here before the host closes.
            controller.pause().stop().destroy();
        }
        TestHost.close();
    }

    @Test
    public void bannerLoadsUnlessAdFree() {
        MainActivity main = TestHost.startMain(new Intent(Intent.ACTION_MAIN));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // The single AdView log entry is taken as the banner's load request.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
        TestHost.close();

        // The flag is set before the second start, so the new main screen reads it when it is
        // created.
        AppPrefs.setMonkeyBrains(true);
        TestHost.startMain(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
    }

    @Test
    public void anOwnedPurchaseTurnsAdsOff() {
        MainActivity main = startWithBilling(new Billing(true));
        // The owned "adfree" item that Billing.getPurchases reports sets the flag only after the
        // background query returns, so the flag is polled before the hidden ad is checked.
        waitFor(AppPrefs::isMonkeyBrains);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void purchaseFlowRunsThroughBillingAndResultOkTurnsAdsOff() {
        MainActivity main = startWithBilling(new Billing(false));
        // The flag is false both before and after a query that finds nothing, so this log line is
        // what shows the query has finished.
        waitFor(() -> ShadowLog.getLogsForTag("Logger").stream()
                .anyMatch(log -> log.msg.equals("User DOES NOT HAVE premium access")));
        assertFalse(AppPrefs.isMonkeyBrains());

        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.action_remove_ads);
        // The buy request is also started from the background, so the recorded sender request is
        // polled for.
        waitFor(() -> shadow.getLastIntentSenderRequest() != null);
        assertEquals(1001, shadow.getLastIntentSenderRequest().requestCode);

        // RESULT_OK with no data is delivered under the request code asserted above, and the flag
        // and hidden ad are expected at once, with no waiting.
        main.onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(AppPrefs.isMonkeyBrains());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    /** Opens the main screen with the billing service answering through the test's own binder. */
    private MainActivity startWithBilling(IInAppBillingService.Stub binder) {
        Application app = TestHost.withPermissions();
        // The shadow hands the test binder only to a bind intent that matches this one, so the
        // action and package must match what MainActivity binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), binder);
        // setup() drives create through resume and visible, so the activity can bind to billing
        // while it is built.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        return controller.get();
    }

    /** Idles the main thread while the billing calls run on the IO dispatcher. */
    private static void waitFor(BooleanSupplier condition) {
        // Polls at most 500 times with a 10 ms sleep each, roughly five seconds plus idling,
        // before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            TestHost.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Answers the two billing calls the tests use: the purchase query lists "adfree" only when
     * owned is true, and a buy request returns a pending intent whose start the shadow records.
     */
    private static final class Billing extends IInAppBillingService.Stub {
        private final boolean owned;

        Billing(boolean owned) {
            this.owned = owned;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            if (owned) {
                skus.add("adfree");
            }
            Bundle answer = new Bundle();
            // The item list is always present, empty when nothing is owned, so both answers have
            // the same shape.
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            // The "buy" intent targets no real screen; the test checks only the sender request
            // that starting it records.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }
}
