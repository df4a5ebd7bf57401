package com.Lanberex.OEJavaLib.AmazonIAP;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.IAP.IAPDefines;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Amazon in-app purchases. The SDK answers on the main looper: billing is supported once it says
 * it is available, entitlements come back through purchase updates, and each successful purchase
 * makes its product PURCHASED and counts it.
 */
public class AmazonIAPManager implements PurchasingObserver
{
	private boolean mBillingSupported = false;

	private HashSet<String> mPurchasedProducts = new HashSet<String>();

	private HashMap<String, Integer> mPurchaseCounts = new HashMap<String, Integer>();

	public AmazonIAPManager()
	{
		PurchasingManager.registerObserver(OEJavaEngine.mAppContext, this);
	}

	public void ActivatePurchase(String ProductID)
	{
		PurchasingManager.initiatePurchaseRequest(ProductID);
	}

	public boolean IsBillingSupported()
	{
		return mBillingSupported;
	}

	/**
	 * @return an IAPDefines.PurchaseState ordinal
	 */
	public int GetPurchaseState(String ProductID)
	{
		if(mPurchasedProducts.contains(ProductID))
			return IAPDefines.PurchaseState.PURCHASED.ordinal();

		return IAPDefines.PurchaseState.CANCELED.ordinal();
	}

	/**
	 * The number of successful purchases since start; restored entitlements are not counted.
	 */
	public int GetPurchaseCount(String ProductID)
	{
		Integer count = mPurchaseCounts.get(ProductID);
		return count == null ? 0 : count;
	}

	@Override
	public void onSdkAvailable(boolean available)
	{
		mBillingSupported = available;

		// restore what the user already owns
		if(available)
			PurchasingManager.initiatePurchaseUpdatesRequest();
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		if(response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
		{
			mPurchasedProducts.add(response.getSku());
			mPurchaseCounts.put(response.getSku(), GetPurchaseCount(response.getSku()) + 1);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		mPurchasedProducts.addAll(response.getEntitledSkus());
	}
}
