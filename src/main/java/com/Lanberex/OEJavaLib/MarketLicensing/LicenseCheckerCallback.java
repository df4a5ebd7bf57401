package com.Lanberex.OEJavaLib.MarketLicensing;

// Told by LicenseValidator how a licence check ended. Called on the checker's thread.
public interface LicenseCheckerCallback {

	public enum ApplicationErrorCode {
		NOT_MARKET_MANAGED,
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID,
	}

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);
}
