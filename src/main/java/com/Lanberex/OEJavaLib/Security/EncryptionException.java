/*
 * A checked exception that AESEncryptor.decrypt throws when its input will not decode or
 * authenticate, keeping the underlying cause.
 */
package com.Lanberex.OEJavaLib.Security;

//***************************************************************

public class EncryptionException extends Exception {
	private static final long serialVersionUID = 1L;

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}

//***************************************************************
