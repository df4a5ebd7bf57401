// Stand-in for Samsung's Zirconia licence library (com.samsung.zirconia): a licence server that always refuses.
// Each check answers licenseCheckedAsInvalid() on a background thread and leaves its error code for getError().
package com.samsung.zirconia;

import android.app.Activity;

public class Zirconia {
	private static final int ERROR_NOT_PURCHASED = 11;
	private static final int ERROR_CANNOT_CHECK = 31;

	private LicenseCheckListener mListener;
	private volatile int mError;

	public Zirconia(Activity activity) {
	}

	public void setLicenseCheckListener(LicenseCheckListener listener) {
		mListener = listener;
	}

	// offline: look only at the licence kept on the device (none is ever kept); else ask the server, which refuses.
	public void checkLicense(final boolean offline, boolean quiet) {
		final LicenseCheckListener listener = mListener;
		new Thread(new Runnable() {
			public void run()
			{
				mError = offline ? ERROR_CANNOT_CHECK : ERROR_NOT_PURCHASED;
				if (listener != null)
					listener.licenseCheckedAsInvalid();
			}
		}, "Zirconia").start();
	}

	public int getError() {
		return mError;
	}

	// Forgets the kept licence and the last check's answer.
	public void deleteLicense() {
		mError = 0;
	}
}
