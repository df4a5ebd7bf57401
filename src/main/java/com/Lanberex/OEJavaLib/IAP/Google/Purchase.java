/*
 * Reads the product id and purchase token from the JSON once, when built, and keeps the JSON text
 * and signature exactly as given, because GoogleIAPManager sends both to ServerComms unchanged.
 */
package com.Lanberex.OEJavaLib.IAP.Google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase: the purchase JSON as Google Play sent it, and its signature.
 */
public class Purchase
{
	private final String mOriginalJson;
	private final String mSignature;
	private final String mProductId;
	private final String mToken;

	/**
	 * Throws JSONException when the text is not JSON or lacks either key, so no Purchase exists
	 * without both.
	 */
	public Purchase(String purchaseJson, String signature) throws JSONException
	{
		JSONObject json = new JSONObject(purchaseJson);
		mOriginalJson = purchaseJson;
		mSignature = signature;
		mProductId = json.getString("productId");
		mToken = json.getString("purchaseToken");
	}

	public String GetOriginalJson()
	{
		return mOriginalJson;
	}

	public String GetSignature()
	{
		return mSignature;
	}

	public String GetProductId()
	{
		return mProductId;
	}

	public String GetToken()
	{
		return mToken;
	}
}
