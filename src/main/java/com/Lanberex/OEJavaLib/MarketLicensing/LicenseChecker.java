/*
 * A check runs in a fixed order. checkAccess makes a fresh validator with a random nonce and binds
 * the service, and onServiceConnected then asks that service to check the licence. Every outcome
 * goes through verify: a failed bind, a missing interface, a remote error or the service's own
 * answer. verify posts the validator's work to the checker's thread and unbinds.
 * onServiceConnected relies on checkAccess having set mValidator, and onDestroy ends both the
 * binding and the thread.
 */
package com.Lanberex.OEJavaLib.MarketLicensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.security.SecureRandom;

// Asks Google Play's licensing service about this app and hands its answer to a LicenseValidator,
// which runs on the checker's own thread (it contacts the verification server).
public class LicenseChecker implements ServiceConnection {

	private static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
	private static final String SERVICE_PACKAGE = "com.android.vending";
	/**
	 * Reported to the validator in place of a real answer whenever the service cannot be bound or
	 * asked.
	 */
	private static final int ERROR_CONTACTING_SERVER = 0x101;

	private final Context mContext;
	private final Policy mPolicy;
	private final Handler mHandler;
	private LicenseValidator mValidator;
	private boolean mBound = false;

	public LicenseChecker(Context context, Policy policy) {
		mContext = context;
		mPolicy = policy;
		// Each checker owns one thread, which runs only until onDestroy.
		HandlerThread thread = new HandlerThread("LicenseChecker");
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		String packageName = mContext.getPackageName();
		// Stays "" when the package lookup fails.
		String versionCode = "";
		try {
			versionCode = String.valueOf(mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A later checkAccess replaces this validator.
		mValidator = new LicenseValidator(mPolicy, callback, new SecureRandom().nextInt(), packageName, versionCode);

		Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
		mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		// A failed bind is reported at once, so the callback still hears an outcome.
		if (!mBound)
			verify(ERROR_CONTACTING_SERVER, null, null);
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// null: no licensing service on the device
		ILicensingService licensingService = ILicensingService.Stub.asInterface(service);
		if (licensingService == null) {
			verify(ERROR_CONTACTING_SERVER, null, null);
			return;
		}
		try {
			licensingService.checkLicense(mValidator.getNonce(), mValidator.getPackageName(), new ILicenseResultListener.Stub() {
				public void verifyLicense(int responseCode, String signedData, String signature) {
					verify(responseCode, signedData, signature);
				}
			});
		} catch (RemoteException e) {
			verify(ERROR_CONTACTING_SERVER, null, null);
		}
	}

	public void onServiceDisconnected(ComponentName name) {
	}

	private synchronized void verify(final int responseCode, final String signedData, final String signature) {
		// Captured now, so that the posted answer reaches this check's validator even if
		// checkAccess replaces mValidator before it runs.
		final LicenseValidator validator = mValidator;
		mHandler.post(new Runnable() {
			public void run() {
				validator.verify(responseCode, signedData, signature);
			}
		});
		// The binding serves a single answer, so it is dropped as soon as one is handed on.
		unbind();
	}

	private synchronized void unbind() {
		if (mBound) {
			mContext.unbindService(this);
			mBound = false;
		}
	}

	public void onDestroy() {
		unbind();
		// Once the looper quits, anything posted afterwards does not run.
		mHandler.getLooper().quit();
	}
}
