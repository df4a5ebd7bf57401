// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the observer that
// PurchasingManager calls back on the main looper.
package com.amazon.inapp.purchasing;

public interface PurchasingObserver
{
	void onSdkAvailable(boolean available);

	void onPurchaseResponse(PurchaseResponse response);

	void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
