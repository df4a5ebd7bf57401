// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the store's side. It
// answers unpaid (a purchase FAILED, no entitlements) until a test's own setPaid call; responses
// reach the registered observer later, on the main looper.
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager
{
	private static final Set<String> sPaidSkus = new HashSet<String>();
	private static PurchasingObserver sObserver = null;
	private static Handler sHandler = null;

	private PurchasingManager()
	{
	}

	/**
	 * The SDK is available when the package declares its ResponseReceiver.
	 */
	public static void registerObserver(Context context, final PurchasingObserver observer)
	{
		sObserver = observer;
		sHandler = new Handler(context.getMainLooper());
		boolean declared = false;
		try
		{
			ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
			for(int i = 0; receivers != null && i < receivers.length; ++i)
				declared |= receivers[i].name.equals(ResponseReceiver.class.getName());
		}
		catch(PackageManager.NameNotFoundException e)
		{
		}
		final boolean available = declared;
		sHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				observer.onSdkAvailable(available);
			}
		});
	}

	public static void initiatePurchaseRequest(String sku)
	{
		final PurchaseResponse response = new PurchaseResponse(sku, sPaidSkus.contains(sku)
			? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED);
		final PurchasingObserver observer = sObserver;
		sHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				observer.onPurchaseResponse(response);
			}
		});
	}

	public static void initiatePurchaseUpdatesRequest()
	{
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(new HashSet<String>(sPaidSkus));
		final PurchasingObserver observer = sObserver;
		sHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				observer.onPurchaseUpdatesResponse(response);
			}
		});
	}

	/**
	 * A test's own call: the user has paid for this product.
	 */
	public static void setPaid(String sku)
	{
		sPaidSkus.add(sku);
	}
}
