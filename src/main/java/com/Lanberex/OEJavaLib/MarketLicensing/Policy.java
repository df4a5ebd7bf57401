package com.Lanberex.OEJavaLib.MarketLicensing;

// Decides from the licensing service's answers whether the app may be used.
public interface Policy {

	public enum LicenseResponse {
		LICENSED,
		NOT_LICENSED,
		RETRY,
	}

	/**
	 * rawData is null for answers that carry no signed data (RETRY).
	 */
	public void processServerResponse(LicenseResponse response, ResponseData rawData);

	public boolean allowAccess();
}
