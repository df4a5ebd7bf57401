// Stand-in for Samsung's Zirconia licence library (com.samsung.zirconia): the listener of a licence check.
package com.samsung.zirconia;

public interface LicenseCheckListener {
	void licenseCheckedAsValid();

	void licenseCheckedAsInvalid();
}
