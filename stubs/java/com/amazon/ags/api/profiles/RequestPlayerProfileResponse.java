// Stand-in for Amazon GameCircle (com.amazon.ags.api): the response to a player profile request.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.RequestResponse;

public class RequestPlayerProfileResponse extends RequestResponse {
	private final Player mPlayer;

	public RequestPlayerProfileResponse(boolean error, Player player) {
		super(error);
		mPlayer = player;
	}

	public Player getPlayer() {
		return mPlayer;
	}
}
