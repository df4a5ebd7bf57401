/*
 * Drives the license manager's dialogs for a refused license. shownDialog waits, through
 * waitUntil, for Robolectric's list of shown dialogs to reach a given index, then checks that
 * dialog's title and message against string resources. click presses a button and idles so the
 * next dialog gets posted. Indices count every dialog in the test, so network prompt, progress,
 * error, progress, error take 0 to 4.
 */
package com.Lanberex.OEJavaLib.SamsungLicensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.R;
import com.Lanberex.Sentinel3.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SamsungLicenseManagerTest extends AppTestBase {

    /** The dialog shown in that place (a check may replace its progress dialog within one idle). */
    private static AlertDialog shownDialog(int index, int title, int message) throws InterruptedException {
        waitUntil(() -> ShadowDialog.getShownDialogs().size() > index);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(index);
        // The shadow holds the resolved text, so the resource is resolved through the app for
        // comparison.
        assertEquals(app().getString(title), shadowOf(dialog).getTitle().toString());
        assertEquals(app().getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void refusedLicenceAsksForNetworkShowsErrorRetriesAndQuits() throws Exception {
        OEJavaActivity activity = startActivity().get();
        SamsungLicenseManager manager = new SamsungLicenseManager();
        manager.Create(activity);

        // Accepting the network prompt starts the first check, which ends in the not-purchased
        // error.
        click(shownDialog(0, R.string.sl_licensecheck, R.string.sl_network), DialogInterface.BUTTON_POSITIVE);
        shownDialog(1, R.string.sl_licensecheck, R.string.sl_progress);
        AlertDialog error = shownDialog(2, R.string.sl_error, R.string.sl_errnotpurchased);
        assertEquals(SamsungLicenseManager.LicenseState.LICENSE_REFUSED, manager.GetLicenseState());

        // The positive button on the error retries: a fresh progress dialog and error appear at
        // indices 3 and 4.
        click(error, DialogInterface.BUTTON_POSITIVE);
        shownDialog(3, R.string.sl_licensecheck, R.string.sl_progress);
        error = shownDialog(4, R.string.sl_error, R.string.sl_errnotpurchased);
        assertEquals(SamsungLicenseManager.LicenseState.LICENSE_REFUSED, manager.GetLicenseState());

        // The negative button gives up, and the activity finishes.
        click(error, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
