package com.Lanberex.OEJavaLib.IAP.Google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play in-app purchases over the billing v3 service. A product counts as purchased only once
 * the game's server (ServerComms) has verified its purchase.
 */
public class GoogleIAPManager
{
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int PURCHASE_REQUEST_CODE = 10001;

	private IInAppBillingService mService = null;
	private boolean mBound = false;
	private volatile boolean mReady = false;

	// product id -> purchase: owned as Google Play says, and verified by the server
	private final Map<String, Purchase> mOwnedPurchases = new ConcurrentHashMap<String, Purchase>();
	private final Map<String, Purchase> mVerifiedPurchases = new ConcurrentHashMap<String, Purchase>();

	private final ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = IInAppBillingService.Stub.asInterface(service);
			if(mService == null)
				return;

			try
			{
				if(mService.isBillingSupported(API_VERSION, OEJavaEngine.mAppContext.getPackageName(), ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK)
				{
					mReady = true;
					QueryOwnedPurchases();
				}
			}
			catch(Exception e)
			{
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mReady = false;
			mService = null;
		}
	};

	/**
	 * Binds Google Play's billing service. The product list is not needed: the service lists every
	 * owned product.
	 */
	public GoogleIAPManager(String[] products)
	{
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		mBound = OEJavaEngine.mAppContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void OnDestroy()
	{
		mReady = false;
		if(mBound)
			OEJavaEngine.mAppContext.unbindService(mServiceConnection);
		mBound = false;
		mService = null;
	}

	public boolean IsReady()
	{
		return mReady;
	}

	public boolean NativeIsPurchased(String productId)
	{
		return mVerifiedPurchases.containsKey(productId);
	}

	/**
	 * Asks Google Play for the buy intent and starts it from the game's activity; the result comes
	 * back through OnActivityResult. A product already owned is read again from the owned list.
	 */
	public void ActivatePurchase(String productId)
	{
		if(!mReady)
			return;

		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, OEJavaEngine.mAppContext.getPackageName(), productId, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if(response == BILLING_RESPONSE_RESULT_OK && OEJavaEngine.MainOEActivity != null)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				OEJavaEngine.MainOEActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
			}
			else if(response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
			{
				QueryOwnedPurchases();
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Consumes the owned purchase of the product and forgets it.
	 */
	public void ConsumePurchase(String productId)
	{
		Purchase purchase = mOwnedPurchases.get(productId);
		if(!mReady || purchase == null)
			return;

		try
		{
			if(mService.consumePurchase(API_VERSION, OEJavaEngine.mAppContext.getPackageName(), purchase.GetToken()) == BILLING_RESPONSE_RESULT_OK)
			{
				mOwnedPurchases.remove(productId);
				mVerifiedPurchases.remove(productId);
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * The buy intent's result, handed on by OEJavaActivity.
	 */
	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != PURCHASE_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null)
			return;
		if(data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK)
			return;

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if(purchaseData == null)
			return;

		try
		{
			VerifyOwnedPurchase(new Purchase(purchaseData, signature));
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * ServerComms' answer: only a purchase verified true, and still owned, counts.
	 */
	public void OnServerCommsVerifyResult(boolean verified, Purchase purchase)
	{
		if(verified && mOwnedPurchases.get(purchase.GetProductId()) == purchase)
			mVerifiedPurchases.put(purchase.GetProductId(), purchase);
	}

	private void QueryOwnedPurchases() throws Exception
	{
		String continuationToken = null;
		do
		{
			Bundle ownedItems = mService.getPurchases(API_VERSION, OEJavaEngine.mAppContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			if(ownedItems.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK)
				return;

			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for(int i = 0; i < purchaseDataList.size(); ++i)
				VerifyOwnedPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));

			continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		}
		while(continuationToken != null);
	}

	private void VerifyOwnedPurchase(Purchase purchase)
	{
		mOwnedPurchases.put(purchase.GetProductId(), purchase);
		ServerComms.VerifyPurchaseASync(purchase, purchase.GetOriginalJson(), purchase.GetSignature());
	}
}
