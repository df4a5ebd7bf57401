/*
 * Checks a purchase's signed data and signature with a remote verification server over an HTTPS
 * GET and turns its JSON reply into true or false. VerifyPurchase blocks its caller while
 * PerformVerify runs. VerifyPurchaseASync runs the same check on a background thread named
 * ServerCommsThread and posts the result, together with the Purchase it was given, to
 * OEJavaEngine.mGoogleIAPManager through the main thread handler.
 */
package com.Lanberex.OEJavaLib.IAP.Google;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Utils.GeneralUtils;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerComms {

	final static String SERVER_URL = "https://verify.example/GoogleIAPv3/verifypurchase.php";
	
	/**
	 * Blocks until the server replies or the request fails, so the caller's thread waits on the
	 * network.
	 */
	public static boolean VerifyPurchase( String signedData, String signature )
	{
		boolean bVerificationResult = false;
		
		GeneralUtils.Log("STARTING VERIFY PURCHASE");
		
		GeneralUtils.Log("Verifying Data:" + signedData);
		GeneralUtils.Log("Verifying Signature:" + signature);
		
		bVerificationResult = PerformVerify(signedData, signature);
		
		return bVerificationResult;
	}
	
	public static void VerifyPurchaseASync( final Purchase purchase, final String signedData, final String signature )
	{
		GeneralUtils.Log("STARTING VERIFY PURCHASE ASYNC");
		
		GeneralUtils.Log("Verifying Data:" + signedData);
		GeneralUtils.Log("Verifying Signature:" + signature);
		
		// A null data or signature ends the call without starting a thread, so no result is posted
		// for that purchase.
		if(signedData == null || signature == null)
		{
			return;
		}
		

		Thread commsthread = new Thread(new Runnable(){

			@Override
			public void run() {
				final boolean bSuccess = PerformVerify( signedData, signature );
					
				// Both are read only when the check finishes; if either is null at that point, the
				// result is discarded.
				if( OEJavaEngine.mMainThreadHandler != null 
						&& OEJavaEngine.mGoogleIAPManager != null )
				{
					// Posting moves the callback onto the main thread, so
					// OnServerCommsVerifyResult does not run on the network thread.
					OEJavaEngine.mMainThreadHandler.post(new Runnable(){

						@Override
						public void run() {
							OEJavaEngine.mGoogleIAPManager.OnServerCommsVerifyResult(bSuccess, purchase);
						}
					});
				}
			}
		});
		commsthread.setName("ServerCommsThread");
		commsthread.start();
	}
	
	private static boolean PerformVerify( String signedData, String signature )
	{
		String sServerResult = "";
		try {
			// URL-encoding keeps characters such as +, / and = in the data or signature from being
			// read as query syntax.
			final String signedDataURLEncoded = URLEncoder.encode(signedData, "UTF-8");
			final String signatureURLEncoded = URLEncoder.encode(signature, "UTF-8");
			final String AppName = OEJavaEngine.mAppContext.getPackageName();
			String getUrl = SERVER_URL + "?data="+signedDataURLEncoded+"&signature="+signatureURLEncoded+"&app=" + AppName;
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(getUrl); 
	
			HttpResponse getResponse = httpClient.execute(getRequest);
			final HttpEntity getResponseEntity = getResponse.getEntity();
			
			
			if (getResponseEntity != null) {
				sServerResult = EntityUtils.toString(getResponseEntity);
				GeneralUtils.Log("VerifyPurchases Result:" + sServerResult);
			}		
		} 
		catch (Exception e ) { 
			// A failed request leaves sServerResult empty, which then fails JSON parsing below and
			// yields false.
			GeneralUtils.Log("VerifyPurchases error: " + e.getMessage());
		}		
		
		try {
			JSONObject jResponse = new JSONObject(sServerResult);
			
			// getInt and getString throw JSONException when a key is missing or has the wrong
			// type, which also ends in false; a reply such as {"result":0,"message":"x"} parses
			// but falls to the data dump and returns false.
			int jResult = jResponse.getInt("result");            
            String jMessage = jResponse.getString("message");
            
            GeneralUtils.Log("VerifyPurchases JSON Result: " + jResult);
            GeneralUtils.Log("VerifyPurchases JSON Message: " + jMessage);
			
			if (jResult == 1 ) {
				GeneralUtils.Log("VerifyPurchases VERIFICATION SUCCESS!");
				return true;
			} else {				
		        GeneralUtils.Log("Data Dump: " + signedData);			
			}
			
		}  
		catch (JSONException e) { 
		 	GeneralUtils.Log("VerifyPurchases JSON Response Error: " + e.getMessage());
		}
		
		GeneralUtils.Log("VerifyPurchases VERIFICATION FAILED");
		return false;
	}
}
