/*
 * This test shows the licence state starting pending and becoming refused, first with no licensing
 * service bound. It then binds StandInLicensingService, recording each package it is asked about,
 * and replaces the engine's LicenseManager. The new check again goes from pending to refused, with
 * exactly one request, made for the app's package.
 */
package com.Lanberex.OEJavaLib.MarketLicensing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.Sentinel3.AppTestBase;
import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.StandInLicensingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LicenseManagerTest extends AppTestBase {

    private static final int PENDING = MLDefines.LicenseState.LICENSE_CHECK_PENDING.ordinal();
    private static final int REFUSED = MLDefines.LicenseState.LICENSE_REFUSED.ordinal();

    @Test
    public void pendingThenRefusedWithoutServiceAndWithTheRefusingOne() throws Exception {
        // Pending right after start, before the looper has run the check.
        assertEquals(PENDING, engine().OnLicensingGetState());
        waitUntil(() -> engine().OnLicensingGetState() == REFUSED);

        final List<String> asked = new ArrayList<>();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "LicensingService"),
                new StandInLicensingService(app()) {
                    @Override
                    public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
                        asked.add(packageName);
                        super.checkLicense(nonce, packageName, listener);
                    }
                });
        // The old manager is destroyed before the new one is made, so only the new one asks the
        // bound service.
        OEJavaEngine.mLicenseManager.Destroy();
        OEJavaEngine.mLicenseManager = new LicenseManager(app());

        assertEquals(PENDING, engine().OnLicensingGetState());
        waitUntil(() -> engine().OnLicensingGetState() == REFUSED);
        // Exactly one request, for the app's own package.
        assertEquals("[com.Lanberex.Sentinel3]", asked.toString());
    }
}
