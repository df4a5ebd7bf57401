// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the products the user
// is entitled to, as a purchase updates request restores them.
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse
{
	private final Set<String> mEntitledSkus;

	PurchaseUpdatesResponse(Set<String> entitledSkus)
	{
		mEntitledSkus = entitledSkus;
	}

	public Set<String> getEntitledSkus()
	{
		return mEntitledSkus;
	}
}
