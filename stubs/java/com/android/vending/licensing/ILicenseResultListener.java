// Stand-in for Google Play's licence answer listener (com.android.vending.licensing), which the licensing
// service calls back; Stub is an in-process binder.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface
{
	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

	public static abstract class Stub extends Binder implements ILicenseResultListener
	{
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
