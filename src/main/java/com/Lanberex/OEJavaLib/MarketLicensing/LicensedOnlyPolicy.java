package com.Lanberex.OEJavaLib.MarketLicensing;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

// Allows access only after a LICENSED answer, and keeps that answer's expansion file extras
// (FILE_URL<n>, FILE_NAME<n>, FILE_SIZE<n>; 1 is the main file, 2 the patch file).
public class LicensedOnlyPolicy implements Policy {

	private LicenseResponse mLastResponse = LicenseResponse.RETRY;
	private final Map<String, String> mExtras = new HashMap<String, String>();

	public void processServerResponse(LicenseResponse response, ResponseData rawData) {
		mLastResponse = response;
		mExtras.clear();

		if (response != LicenseResponse.LICENSED || rawData == null)
			return;

		for (String pair : rawData.extra.split("&")) {
			int index = pair.indexOf('=');
			if (index <= 0)
				continue;
			try {
				mExtras.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
	}

	public boolean allowAccess() {
		return mLastResponse == LicenseResponse.LICENSED;
	}

	public String GetExpansionURL(int index) {
		return mExtras.get("FILE_URL" + index);
	}

	public String GetExpansionFileName(int index) {
		return mExtras.get("FILE_NAME" + index);
	}

	// -1 when the answer gave no size
	public long GetExpansionFileSize(int index) {
		try {
			return Long.parseLong(mExtras.get("FILE_SIZE" + index));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
