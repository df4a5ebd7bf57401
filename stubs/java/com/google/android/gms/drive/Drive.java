// Stand-in for Google Play services (com.google.android.gms.drive.Drive): the Drive API a client may ask for (saved
// games).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public final class Drive
{
	public static final Api API = new Api();
}
