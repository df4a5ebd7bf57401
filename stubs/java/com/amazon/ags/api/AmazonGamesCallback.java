// Stand-in for Amazon GameCircle (com.amazon.ags.api): told when the client made by initialize is ready or not.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceReady(AmazonGamesClient amazonGamesClient);

	void onServiceNotReady(AmazonGamesStatus status);
}
