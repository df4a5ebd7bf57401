// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the answer to one
// purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	public enum PurchaseRequestStatus
	{
		SUCCESSFUL,
		FAILED
	}

	private final String mSku;
	private final PurchaseRequestStatus mStatus;

	PurchaseResponse(String sku, PurchaseRequestStatus status)
	{
		mSku = sku;
		mStatus = status;
	}

	public String getSku()
	{
		return mSku;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return mStatus;
	}
}
