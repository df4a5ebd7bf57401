// Stand-in for Google Play services (com.google.android.gms.games.leaderboard.Leaderboards): records the best score
// submitted to each leaderboard; the overlays are Intents naming what they show.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Each submission answers STATUS_OK and keeps the larger of the old and new scores, even for a
 * leaderboard that the real service ranks with lower scores first.
 */
public class Leaderboards
{
	public interface SubmitScoreResult
	{
		Status getStatus();
	}

	private final Map<String, Long> mBestScores = new HashMap<String, Long>();

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score)
	{
		mBestScores.merge(leaderboardId, score, Math::max);
		final Status status = new Status(GamesStatusCodes.STATUS_OK);
		return new PendingResult<SubmitScoreResult>(() -> status);
	}
}
