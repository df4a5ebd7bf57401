/*
 * These tests cover the Google billing path through the engine. startWithBilling binds
 * StandInBillingService to the billing intent, restarts the app, and swaps in a main-thread
 * handler that counts answers posted from ServerComms, so a test can wait for purchase
 * verification to finish. Without billing, the store is unavailable; with it, the store is
 * available, yet a purchase still reads CANCELED, even after payment, because verification does
 * not confirm it. The manager is made once and reused, and consuming a purchase empties the
 * service's purchase list.
 */
package com.Lanberex.OEJavaLib.IAP.Google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.Sentinel3.AppTestBase;
import com.android.vending.billing.StandInBillingService;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class GoogleIAPManagerTest extends AppTestBase {
    /**
     * The purchase-state number these tests expect for a product that is not bought.
     */
    static final int CANCELED = 1;
    final String[] products = { "gems", "levels" };
    /**
     * Counts answers posted from ServerComms, so a test can wait until a verification has come
     * back.
     */
    final AtomicInteger verifyAnswers = new AtomicInteger();

    /** Installs the billing stand-in on the device, restarts the app, and counts ServerComms' answers. */
    StandInBillingService startWithBilling() throws Exception {
        StandInBillingService billing = new StandInBillingService();
        // Robolectric binds this exact intent, action plus package, to the given service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
        app().onTerminate();
        app().onCreate();
        // Set after the restart, so this counting handler is the one in place while the test runs.
        OEJavaEngine.mMainThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message message, long when) {
                // A prefix match on the class name also covers ServerComms' nested and anonymous
                // classes, such as ServerComms$1.
                if (message.getCallback() != null && message.getCallback().getClass().getName().startsWith(ServerComms.class.getName()))
                    verifyAnswers.incrementAndGet();
                // Messages are still delivered after being counted, so the app behaves as normal.
                return super.sendMessageAtTime(message, when);
            }
        };
        return billing;
    }

    @Test
    public void storeAndPurchase() throws Exception {
        // The first product list is set before any billing service exists, so the store stays
        // unavailable.
        engine().OnIAPSetProductList(products);
        idle();
        assertFalse(engine().OnIAPIsStoreAvailable());
        assertEquals(CANCELED, engine().OnIAPGetProductPurchaseState("gems"));

        StandInBillingService billing = startWithBilling();
        engine().OnIAPSetProductList(products);
        idle();
        assertTrue(engine().OnIAPIsStoreAvailable());
        engine().OnIAPActivatePurchase("gems");
        idle();
        // An unpaid purchase stays CANCELED.
        assertEquals(CANCELED, engine().OnIAPGetProductPurchaseState("gems"));

        billing.SetPaid("gems");
        engine().OnIAPActivatePurchase("gems");
        // The paid purchase goes to verification; once its single answer arrives, the state is
        // still CANCELED because the answer does not confirm it.
        waitUntil(() -> verifyAnswers.get() == 1);
        assertEquals(CANCELED, engine().OnIAPGetProductPurchaseState("gems"));
    }

    @Test
    public void consume() throws Exception {
        StandInBillingService billing = startWithBilling();
        billing.SetPaid("gems");
        engine().OnIAPSetProductList(products);
        // A product already paid at start is verified once when the list is set.
        waitUntil(() -> verifyAnswers.get() == 1);
        engine().OnIAPConsumePurchase("gems");
        idle();
        // Billing API version 3, "inapp" items and a null continuation token; an empty list means
        // the consume reached the service.
        assertTrue(billing.getPurchases(3, app().getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void managerMadeOnceCountsNothing() {
        engine().OnIAPSetProductList(products);
        idle();
        GoogleIAPManager manager = OEJavaEngine.mGoogleIAPManager;
        assertNotNull(manager);
        // A second list neither replaces the manager nor adds purchases, so the count stays 0.
        engine().OnIAPSetProductList(new String[] { "other" });
        idle();
        assertSame(manager, OEJavaEngine.mGoogleIAPManager);
        assertEquals(0, engine().OnIAPGetProductPurchaseCount("gems"));
    }

    @Test
    public void noBillingPermissionNoManager() throws Exception {
        // A device runs such a package in a new process; this sandbox keeps the engine's statics.
        java.lang.reflect.Field googleFlag = OEJavaEngine.class.getDeclaredField("m_bIAPTypeGoogle");
        googleFlag.setAccessible(true);
        googleFlag.set(null, false);
        // Only INTERNET is requested, so the package lacks the billing permission.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).requestedPermissions =
                new String[] { "android.permission.INTERNET" };
        app().onTerminate();
        app().onCreate();
        engine().OnIAPSetProductList(products);
        idle();
        // Without that permission no manager is made and the store reads unavailable.
        assertNull(OEJavaEngine.mGoogleIAPManager);
        assertFalse(engine().OnIAPIsStoreAvailable());
    }
}
