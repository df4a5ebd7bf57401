/*
 * Checks one license-check reply and reports the outcome to a LicenseCheckerCallback, asking a
 * Policy whether to grant access. For LICENSED, NOT_LICENSED and LICENSED_OLD_KEY, verify first
 * sends the signed data and signature to a remote server and requires a JSON result of 1. It then
 * parses the data with ResponseData.parse and requires its response code, nonce, package name and
 * version code to equal the ones given to the constructor, and its user id to be non-empty; any
 * failure calls dontAllow and stops. Only after that does the response code pick handleResponse,
 * handleApplicationError or handleInvalidResponse.
 */
package com.Lanberex.OEJavaLib.MarketLicensing;

import android.text.TextUtils;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class LicenseValidator {
    private static final String TAG = "LicenseValidator";

    // Server response codes.
    private static final int LICENSED = 0x0;
    private static final int NOT_LICENSED = 0x1;
    private static final int LICENSED_OLD_KEY = 0x2;
    private static final int ERROR_NOT_MARKET_MANAGED = 0x3;
    private static final int ERROR_SERVER_FAILURE = 0x4;
    private static final int ERROR_OVER_QUOTA = 0x5;

    private static final int ERROR_CONTACTING_SERVER = 0x101;
    private static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
    private static final int ERROR_NON_MATCHING_UID = 0x103;

    private final Policy mPolicy;
    private final LicenseCheckerCallback mCallback;
    /**
     * Expected nonce; a parsed reply carrying any other nonce is rejected, tying the reply to the
     * request this validator was built for.
     */
    private final int mNonce;
    private final String mPackageName;
    private final String mVersionCode;

    /**
     * All fields are final, so one validator holds fixed expectations for a single check.
     */
    LicenseValidator(Policy policy, LicenseCheckerCallback callback,
            int nonce, String packageName, String versionCode) {
        mPolicy = policy;
        mCallback = callback;
        mNonce = nonce;
        mPackageName = packageName;
        mVersionCode = versionCode;
    }

    public LicenseCheckerCallback getCallback() {
        return mCallback;
    }

    public int getNonce() {
        return mNonce;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Verifies the response from server and calls appropriate callback method.
     * @param responseCode the response code.
     * @param signedData the signed response data.
     * @param signature the signature of the response data.
     */
    public void verify(int responseCode, String signedData, String signature) {

        // Stays null unless the signed branch below parses it, so codes such as
        // ERROR_SERVER_FAILURE reach handleResponse with null raw data.
        ResponseData data = null;
        
        if (responseCode == LICENSED || responseCode == NOT_LICENSED 
        		|| responseCode == LICENSED_OLD_KEY) {
            // need to validate signature
            
	        boolean bVerified = false;
	        // Stays empty if the request throws, so the JSON parse below fails and bVerified
	        // remains false.
	        String result = "";
	        try {
				String signedDataURLEncoded = URLEncoder.encode(signedData, "UTF-8");
				String signatureURLEncoded = URLEncoder.encode(signature, "UTF-8");
				// Only the data and signature are sent; the response code is matched against the
				// parsed data afterwards.
				String getUrl = "https://license.example/iap/verifymarketlicense.php?data="+signedDataURLEncoded+"&signature="+signatureURLEncoded;
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(getUrl); 
		
				HttpResponse getResponse = httpClient.execute(getRequest);
				final HttpEntity getResponseEntity = getResponse.getEntity();
				
				
				if (getResponseEntity != null) {
					result = EntityUtils.toString(getResponseEntity);
				}
	        	
	            
			} catch (Exception e) {
				
			}
	        
	        
	        try {
				JSONObject jResponse = new JSONObject(result);
				int jResult = jResponse.getInt("result");               
	            String jMessage = jResponse.getString("message");               
				// Any result other than 1, as well as a missing key or a non-JSON body, leaves
				// bVerified false.
				if (jResult == 1 ) {
					bVerified = true;
				}
				
			} catch (JSONException e) { 
			}
	        
			if ( !bVerified ) {
				// Signature doesn't match. Ignore the data and treat it as an error.
				handleInvalidResponse();
				return;
			}
		    try {
	        	// Note: wrapping this in a try/catch is likely a bit of overkill
	            // as we validate the signature already
	            data = ResponseData.parse(signedData);
	        } catch (IllegalArgumentException e) {
	            handleInvalidResponse();
	            return;
	        }
	        
	        // The code passed in must agree with the one inside the signed data, so a NOT_LICENSED
	        // payload cannot be reported as LICENSED.
	        if (data.responseCode != responseCode) {
	        	handleInvalidResponse();
	            return;
	        }
	
	        // Verify nonce
	        if (data.nonce != mNonce) {
	            handleInvalidResponse();
	            return;
	        }
	
	        // Verify packageName
	        if (!data.packageName.equals(mPackageName)) {
	            handleInvalidResponse();
	            return;
	        }
	
	        // Verify versionCode
	        if (!data.versionCode.equals(mVersionCode)) {
	            handleInvalidResponse();
	            return;
	        }
	
	        // Verify user identifier
	        String userId = data.userId;
	        // TextUtils.isEmpty treats null and the empty string alike, so a reply without a user
	        // id is rejected.
	        if (TextUtils.isEmpty(userId)) {
	            handleInvalidResponse();
	            return;
	        }
        }
        
        // Reached only after the signed checks pass or for codes that carry no signed data;
        // LICENSED_OLD_KEY grants like LICENSED, while server failure, over-quota and contact
        // errors all become RETRY for the policy to weigh.
        switch (responseCode) {
            case LICENSED:
            case LICENSED_OLD_KEY:
                handleResponse(Policy.LicenseResponse.LICENSED, data);
                break;
            case NOT_LICENSED:
                handleResponse(Policy.LicenseResponse.NOT_LICENSED, data);
                break;
            case ERROR_NOT_MARKET_MANAGED:
            	handleApplicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
                break;

            case ERROR_SERVER_FAILURE:
	            handleResponse(Policy.LicenseResponse.RETRY, data);
                break;

            case LicenseValidator.ERROR_OVER_QUOTA:
                handleResponse(Policy.LicenseResponse.RETRY, data);
                break;

            case LicenseValidator.ERROR_CONTACTING_SERVER:
                handleResponse(Policy.LicenseResponse.RETRY, data);
                break;

            case LicenseValidator.ERROR_INVALID_PACKAGE_NAME:
            	handleApplicationError(LicenseCheckerCallback.ApplicationErrorCode.INVALID_PACKAGE_NAME);
                break;

            case LicenseValidator.ERROR_NON_MATCHING_UID:
            	handleApplicationError(LicenseCheckerCallback.ApplicationErrorCode.NON_MATCHING_UID);
                break;

            default:
                // Any unlisted code, for example 0x6, is refused outright without consulting the
                // policy.
                handleInvalidResponse();
        }
    }

    /**
     * Confers with policy and calls appropriate callback method.
     * @param response the result from validating data.
     * @param rawData the raw output from the server
     */
    private void handleResponse(Policy.LicenseResponse response, ResponseData rawData) {
        // Update policy data and increment retry counter (if needed)
        mPolicy.processServerResponse(response, rawData);

        // Given everything we know, including cached data, ask the policy if we should grant
        // access.
        if (mPolicy.allowAccess()) {
            // The decision comes after the response is recorded, so even a RETRY ends here
            // whenever allowAccess returns true.
            mCallback.allow();
        } else {
            mCallback.dontAllow();
        }
    }

    /**
     * Configuration errors go straight to the callback, leaving the policy untouched.
     */
    private void handleApplicationError(LicenseCheckerCallback.ApplicationErrorCode code) {
        mCallback.applicationError(code);
    }

    private void handleInvalidResponse() {
        // Rejection bypasses the policy, so processServerResponse is not called and the policy's
        // state is unchanged by an invalid reply.
        mCallback.dontAllow();
    }
}
