// Stand-in for Amazon GameCircle (com.amazon.ags.api): why the client is not ready (this stand-in is always ready).
package com.amazon.ags.api;

public enum AmazonGamesStatus {
	CANNOT_INITIALIZE
}
