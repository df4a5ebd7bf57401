/*
 * The constructor derives one AES key with PBKDF2 over the concatenated package name and key
 * string, using the given salt. encrypt draws a fresh random 12-byte IV on each call, seals the
 * UTF-8 bytes with GCM and puts the IV in front. decrypt reads that IV back from the first 12
 * bytes. Text that is bad Base64, too short or fails the tag becomes an EncryptionException, while
 * a missing algorithm becomes a RuntimeException.
 */
package com.Lanberex.OEJavaLib.Security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

//***************************************************************
// AES-GCM with a key derived (PBKDF2) from the package name, the key and the salt.
// Text is Base64 of IV + ciphertext + tag: changed or foreign text fails the tag.

public class AESEncryptor {
	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final SecretKey m_Key;
	private final SecureRandom m_Random = new SecureRandom();

	//***************************************************************

	public AESEncryptor(byte[] salt, String packageName, String key) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// 10000 iterations and a 256-bit output give a 32-byte AES-256 key; because the
			// strings are simply joined, package "ab" with key "c" derives the same key as "a"
			// with "bc".
			PBEKeySpec spec = new PBEKeySpec((packageName + key).toCharArray(), salt, 10000, 256);
			m_Key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Key derivation unavailable", e);
		}
	}

	//***************************************************************

	public String encrypt(String original) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new IV on each call means the same text encrypts differently each time, and GCM
			// needs an IV that is never reused under one key.
			m_Random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, m_Key, new GCMParameterSpec(TAG_BITS, iv));
			byte[] sealed = cipher.doFinal(original.getBytes(StandardCharsets.UTF_8));
			// The output length is 12 plus the text bytes plus a 16-byte tag: "hi" gives 12 + 2 +
			// 16 = 30 bytes, which is 40 Base64 characters.
			byte[] output = new byte[IV_LENGTH + sealed.length];
			System.arraycopy(iv, 0, output, 0, IV_LENGTH);
			System.arraycopy(sealed, 0, output, IV_LENGTH, sealed.length);
			return Base64.encodeToString(output, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("AES unavailable", e);
		}
	}

	//***************************************************************

	public String decrypt(String obfuscated) throws EncryptionException {
		try {
			byte[] input = Base64.decode(obfuscated, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(CIPHER);
			// The IV is read from input[0..12); input shorter than 12 bytes makes this spec throw
			// IllegalArgumentException, which the catch turns into EncryptionException.
			cipher.init(Cipher.DECRYPT_MODE, m_Key, new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
			// The remaining bytes are the ciphertext followed by the tag; doFinal checks the tag
			// before any text is returned.
			return new String(cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			throw new EncryptionException("Invalid encrypted text", e);
		}
	}
}

//***************************************************************
