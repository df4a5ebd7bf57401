package com.Lanberex.OEJavaLib.MarketLicensing;

public class MLDefines {

	// Ordinals are handed to native code (OEJavaEngine.OnLicensingGetState).
	public enum LicenseState {
		LICENSE_CHECK_PENDING,
		LICENSE_ALLOWED,
		LICENSE_REFUSED,
		LICENSE_MODULE_MISSING,
	}
}
