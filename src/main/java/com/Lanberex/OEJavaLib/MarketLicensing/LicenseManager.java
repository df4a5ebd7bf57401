package com.Lanberex.OEJavaLib.MarketLicensing;

import android.content.Context;

// The Google Play licence check of the app: it starts when the manager is made.
public class LicenseManager {

	private volatile MLDefines.LicenseState mLicenseState = MLDefines.LicenseState.LICENSE_CHECK_PENDING;
	private LicenseChecker mChecker;

	// Private, so that only the check's own answer sets the state.
	private class CheckerCallback implements LicenseCheckerCallback {
		public void allow() {
			mLicenseState = MLDefines.LicenseState.LICENSE_ALLOWED;
		}

		public void dontAllow() {
			mLicenseState = MLDefines.LicenseState.LICENSE_REFUSED;
		}

		public void applicationError(ApplicationErrorCode errorCode) {
			mLicenseState = MLDefines.LicenseState.LICENSE_REFUSED;
		}
	}

	public LicenseManager(Context context) {
		mChecker = new LicenseChecker(context, new LicensedOnlyPolicy());
		mChecker.checkAccess(new CheckerCallback());
	}

	public MLDefines.LicenseState GetLicenseState() {
		return mLicenseState;
	}

	public void Destroy() {
		mChecker.onDestroy();
	}
}
