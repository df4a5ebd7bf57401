/*
 * These tests exercise the purchase calls on an Amazon build, made by adding the SDK's response
 * receiver and restarting the app. The store becomes available only after queued main-thread work
 * runs. A purchase of an unpaid name ends CANCELED, each paid purchase adds one to the count, and
 * names already paid at start read PURCHASED with a count of 0. Once a product list creates the
 * Google manager, the engine stops answering from Amazon.
 */
package com.Lanberex.OEJavaLib.AmazonIAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.IAP.IAPDefines.PurchaseState;
import com.Lanberex.Sentinel3.AppTestBase;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.ResponseReceiver;

import org.junit.Test;

/** The store's paid products outlive a test, so each test pays for its own product names. */
public class AmazonIAPTest extends AppTestBase {

    /**
     * States are compared as enum ordinals because the engine answers with plain ints.
     */
    private static final int PURCHASED = PurchaseState.PURCHASED.ordinal();
    private static final int CANCELED = PurchaseState.CANCELED.ordinal();

    /** An AMAZON build's manifest declares the SDK's receiver; the app starts again with it. */
    private static void startAmazonBuild() {
        // The receiver must be registered before the restart, so that onCreate sees an Amazon
        // build.
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(new ComponentName(app(), ResponseReceiver.class));
        app().onTerminate();
        app().onCreate();
    }

    @Test
    public void purchaseAnswersUnpaidUntilPaidAndCountsEachSuccess() {
        startAmazonBuild();
        // Not yet available right after start; only the idle() below, which runs queued work,
        // makes it available.
        assertFalse(engine().OnIAPIsStoreAvailable());
        idle();
        assertTrue(engine().OnIAPIsStoreAvailable());

        engine().OnIAPActivatePurchase("gems");
        idle();
        // An unpaid purchase reads CANCELED and is not counted.
        assertEquals(CANCELED, engine().OnIAPGetProductPurchaseState("gems"));
        assertEquals(0, engine().OnIAPGetProductPurchaseCount("gems"));

        // setPaid makes later purchases of this name succeed.
        PurchasingManager.setPaid("gems");
        engine().OnIAPActivatePurchase("gems");
        idle();
        assertEquals(PURCHASED, engine().OnIAPGetProductPurchaseState("gems"));
        assertEquals(1, engine().OnIAPGetProductPurchaseCount("gems"));
        // Each successful purchase counts again, so a second one makes the count 2.
        engine().OnIAPActivatePurchase("gems");
        idle();
        assertEquals(2, engine().OnIAPGetProductPurchaseCount("gems"));
    }

    @Test
    public void entitlementsAtStartArePurchasedWithoutPurchase() {
        // Paid before the app starts, so the product is found among the entitlements at start
        // rather than bought in this run.
        PurchasingManager.setPaid("level pack");
        startAmazonBuild();
        idle();
        assertEquals(PURCHASED, engine().OnIAPGetProductPurchaseState("level pack"));
        // The count stays 0 because the count comes only from purchases made through the engine.
        assertEquals(0, engine().OnIAPGetProductPurchaseCount("level pack"));
        // A name that was never paid reads CANCELED.
        assertEquals(CANCELED, engine().OnIAPGetProductPurchaseState("unpaid pack"));
    }

    @Test
    public void amazonAnswersUntilGooglesManagerExists() {
        startAmazonBuild();
        idle();
        PurchasingManager.setPaid("coins");
        engine().OnIAPActivatePurchase("coins");
        idle();
        assertTrue(engine().OnIAPIsStoreAvailable());
        assertEquals(PURCHASED, engine().OnIAPGetProductPurchaseState("coins"));
        assertEquals(1, engine().OnIAPGetProductPurchaseCount("coins"));

        // Setting a product list creates the Google manager; after that, even "coins", paid
        // through Amazon, reads unavailable, CANCELED and 0.
        engine().OnIAPSetProductList(new String[] { "coins" });
        idle();
        assertNotNull(OEJavaEngine.mGoogleIAPManager);
        assertFalse(engine().OnIAPIsStoreAvailable());
        assertEquals(CANCELED, engine().OnIAPGetProductPurchaseState("coins"));
        assertEquals(0, engine().OnIAPGetProductPurchaseCount("coins"));
    }
}
