// Stand-in for Google Play services (com.google.android.gms.games.Players): the one local player is the current
// player while the client is connected.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players
{
	private static final Player LOCAL_PLAYER = new Player("LocalPlayer", "local-player");

	public Player getCurrentPlayer(GoogleApiClient client)
	{
		return client.isConnected() ? LOCAL_PLAYER : null;
	}
}
