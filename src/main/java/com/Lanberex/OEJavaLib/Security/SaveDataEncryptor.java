/*
 * Stores strings in a private SharedPreferences file in encrypted form and reads them back. A
 * missing value or one that fails to decrypt yields null, or the caller's default. One
 * AESEncryptor, built in the constructor, handles every save and load. OEJavaEngine.mAppContext
 * must be set before construction.
 */
package com.Lanberex.OEJavaLib.Security;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;

//***************************************************************

public class SaveDataEncryptor {
	private static final String TAG = "SaveDataEncryptor";

	private final SharedPreferences m_Preferences;
	private final AESEncryptor m_Encryptor;
	
	
	//***************************************************************

	public SaveDataEncryptor(String Filename) {
		
		m_Preferences = OEJavaEngine.mAppContext.getSharedPreferences(Filename, Context.MODE_PRIVATE);
		
		// The key string is the device's ANDROID_ID with a fixed suffix, so it differs from device
		// to device.
		String id = Settings.Secure.getString(OEJavaEngine.mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String ObfuscationKey = id + "GHEJ7S";
		
		final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

		m_Encryptor = new AESEncryptor(SALT, OEJavaEngine.mAppContext.getPackageName(), ObfuscationKey);

	}
	
	//***************************************************************
	
	public void SaveString(String key, String value)
	{
		SharedPreferences.Editor editor = m_Preferences.edit();
		
		String obfuscatedValue = m_Encryptor.encrypt(value);
		editor.putString(key, obfuscatedValue);

		// commit writes synchronously; its boolean result is ignored, so a failed write goes
		// unreported.
		editor.commit();
	}
	
	//***************************************************************
	
	public String LoadString(String key)
	{
		String result = null;
		String value = m_Preferences.getString(key, null);
		// A missing key and a value whose decryption throws EncryptionException both end as null;
		// only the second is logged, with the key name.
		if (value != null) {
			try {
			    result = m_Encryptor.decrypt(value);
			} catch (EncryptionException e) {
			    Log.w(TAG, "Validation error while reading preference: " + key);
			    result = null;
			}
		}
        return result;
	}
	
	//***************************************************************
	
	public String LoadString(String key, String defaultValue) {
        // Example: with no entry for "level", LoadString("level", "1") returns "1", and a
        // decryption failure gives the same default.
        String result = LoadString(key);
        if (result == null) {
        	result = defaultValue;
        }
        return result;
    }
}

//***************************************************************
