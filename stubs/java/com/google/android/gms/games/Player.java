// Stand-in for Google Play services (com.google.android.gms.games.Player): a signed-in player.
package com.google.android.gms.games;

public class Player
{
	private final String mDisplayName;
	private final String mPlayerId;

	Player(String displayName, String playerId)
	{
		mDisplayName = displayName;
		mPlayerId = playerId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public String getPlayerId()
	{
		return mPlayerId;
	}
}
