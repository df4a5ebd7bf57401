// Stand-in for Amazon GameCircle (com.amazon.ags.api): the leaderboard requests of a client.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

public interface LeaderboardsClient {
	AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score);

	AGResponseHandle<RequestResponse> showLeaderboardsOverlay();

	AGResponseHandle<RequestResponse> showLeaderboardsOverlay(String leaderboardId);
}
