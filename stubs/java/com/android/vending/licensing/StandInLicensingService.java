// Stand-in for Google Play's licensing service (the binder behind ILicensingService) on the device. It always
// refuses: NOT_LICENSED, with signed data in Google Play's answer format built from what it was asked (nonce,
// package, the package's version code and uid as user id), signed with this service's own key. An unknown
// package answers ERROR_INVALID_PACKAGE_NAME. Only a test installs it on the device.
package com.android.vending.licensing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

public class StandInLicensingService extends ILicensingService.Stub
{
	public static final int NOT_LICENSED = 0x1;
	public static final int ERROR_INVALID_PACKAGE_NAME = 0x102;

	private final Context mContext;
	private final KeyPair mKeyPair;

	public StandInLicensingService(Context context) throws Exception
	{
		mContext = context;
		mKeyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	@Override
	public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException
	{
		String signedData = null;
		String signature = null;
		try
		{
			PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
			signedData = NOT_LICENSED + "|" + nonce + "|" + packageName + "|" + info.versionCode + "|"
					+ info.applicationInfo.uid + "|" + System.currentTimeMillis();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(mKeyPair.getPrivate());
			signer.update(signedData.getBytes("UTF-8"));
			signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			listener.verifyLicense(ERROR_INVALID_PACKAGE_NAME, null, null);
			return;
		}
		listener.verifyLicense(NOT_LICENSED, signedData, signature);
	}
}
