/*
 * verify runs LicenseValidator with nonce 7, the app's package and version "1", and records what
 * the policy and the callback were told. The tests check three things: error codes reach
 * applicationError or become a RETRY followed by a refusal; response data that is unconfirmed,
 * unknown or malformed leads to a refusal or a parse error; and a LICENSED response fills the
 * policy's expansion details.
 */
package com.Lanberex.OEJavaLib.MarketLicensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.Lanberex.Sentinel3.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LicenseValidatorTest extends AppTestBase {

    /** What the policy and the callback were told, e.g. "RETRY dontAllow". */
    private static String verify(int responseCode, String signedData) {
        final List<String> told = new ArrayList<>();
        Policy policy = new LicensedOnlyPolicy() {
            @Override
            public void processServerResponse(LicenseResponse response, ResponseData rawData) {
                told.add(response.name());
                super.processServerResponse(response, rawData);
            }
        };
        LicenseCheckerCallback callback = new LicenseCheckerCallback() {
            public void allow() { told.add("allow"); }
            public void dontAllow() { told.add("dontAllow"); }
            public void applicationError(ApplicationErrorCode code) { told.add(code.name()); }
        };
        // The nonce, package and version given here are the ones the signed data in the tests
        // repeats: "0|7|com.Lanberex.Sentinel3|1|...".
        new LicenseValidator(policy, callback, 7, "com.Lanberex.Sentinel3", "1").verify(responseCode, signedData, "c2ln");
        return String.join(" ", told);
    }

    @Test
    public void errorCodesReachTheCallbackOrRetryAndAreRefused() {
        // These three codes reach applicationError under their names, and the policy is not told
        // anything.
        assertEquals("NOT_MARKET_MANAGED", verify(0x3, null));
        assertEquals("INVALID_PACKAGE_NAME", verify(0x102, null));
        assertEquals("NON_MATCHING_UID", verify(0x103, null));
        // These codes tell the policy RETRY, and the callback is then refused.
        for (int code : new int[] { 0x4, 0x5, 0x101 })
            assertEquals("RETRY dontAllow", verify(code, null));
    }

    @Test
    public void unconfirmedUnknownOrMalformedAnswersAreRefused() {
        // the verification server can't confirm it
        assertEquals("dontAllow", verify(0x0, "0|7|com.Lanberex.Sentinel3|1|user|1"));
        // An unknown code is refused without the policy being told.
        assertEquals("dontAllow", verify(0x42, null));
        // The three strings are rejected for having five fields, a non-numeric nonce, and seven
        // fields.
        for (String malformed : new String[] { "0|7|p|1|u", "0|x|p|1|u|1", "0|7|p|1|u|1|2:x" })
            assertThrows(IllegalArgumentException.class, () -> ResponseData.parse(malformed));

        LicensedOnlyPolicy policy = new LicensedOnlyPolicy();
        // The text after ':' is percent-encoded extras; the URL reads back decoded, and the 1 in
        // each name picks the main file's entry.
        policy.processServerResponse(Policy.LicenseResponse.LICENSED,
                ResponseData.parse("0|7|p|1|u|1:FILE_URL1=http%3A%2F%2Fh%2Fm&FILE_NAME1=main.1.p.obb&FILE_SIZE1=5"));
        // A LICENSED response allows access and exposes file 1's URL, name and size.
        assertEquals("true http://h/m main.1.p.obb 5", policy.allowAccess() + " " + policy.GetExpansionURL(1) + " "
                + policy.GetExpansionFileName(1) + " " + policy.GetExpansionFileSize(1));
    }
}
