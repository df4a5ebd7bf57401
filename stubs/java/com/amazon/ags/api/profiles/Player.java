// Stand-in for Amazon GameCircle (com.amazon.ags.api): a player's profile.
package com.amazon.ags.api.profiles;

public class Player {
	private final String mAlias;
	private final String mPlayerId;

	public Player(String alias, String playerId) {
		mAlias = alias;
		mPlayerId = playerId;
	}

	public String getAlias() {
		return mAlias;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
