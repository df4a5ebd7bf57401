// Stand-in for Google Play services (com.google.android.gms.appstate.AppStateManager): the app state API a client
// may ask for.
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.Api;

public final class AppStateManager
{
	public static final Api API = new Api();
}
