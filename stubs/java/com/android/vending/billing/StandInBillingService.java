// Stand-in for Google Play's in-app billing service (the binder behind IInAppBillingService) on the device.
// Everything is unpaid until a test's own SetPaid call: getBuyIntent answers USER_CANCELED, getPurchases
// lists nothing; a paid product answers ITEM_ALREADY_OWNED and is listed with its purchase JSON, signed
// with this service's own key; consumePurchase un-sets it. Only a test installs it on the device.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	// product id -> purchase token of each paid product
	private final Map<String, String> mPaidTokens = new HashMap<String, String>();
	private final KeyPair mKeyPair;

	public StandInBillingService() throws Exception
	{
		mKeyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	public synchronized void SetPaid(String sku)
	{
		mPaidTokens.put(sku, UUID.randomUUID().toString());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", mPaidTokens.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> purchases = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		try
		{
			for(Map.Entry<String, String> paid : mPaidTokens.entrySet())
			{
				String json = new JSONObject().put("packageName", packageName).put("productId", paid.getKey())
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("purchaseToken", paid.getValue()).toString();
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(mKeyPair.getPrivate());
				signer.update(json.getBytes("UTF-8"));
				skus.add(paid.getKey());
				purchases.add(json);
				signatures.add(Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mPaidTokens.values().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
