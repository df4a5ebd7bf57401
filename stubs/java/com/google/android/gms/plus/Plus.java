// Stand-in for Google Play services (com.google.android.gms.plus.Plus): the Google+ API a client may ask for.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus
{
	public static final Api API = new Api();
}
