package com.Lanberex.OEJavaLib.IAP;

/**
 * Definitions shared by the stores. Ordinals cross into native code.
 */
public class IAPDefines {

	/**
	 * The order of Google Play's purchase states: PURCHASED 0, CANCELED 1.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED
	}
}
