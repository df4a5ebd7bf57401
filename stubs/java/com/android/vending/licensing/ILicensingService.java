// Stand-in for Google Play's licensing service interface (com.android.vending.licensing), the member
// LicenseChecker calls; Stub is an in-process binder, so asInterface answers the local interface.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface
{
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements ILicensingService
	{
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicensingService asInterface(IBinder binder)
		{
			if(binder == null)
				return null;
			return (ILicensingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
