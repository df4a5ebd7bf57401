// Stand-in for Google Play services (com.google.android.gms.games.achievement.Achievements): records the
// achievements unlocked and answers from that record; the overlay is an Intent naming it.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashSet;
import java.util.Set;

public class Achievements
{
	public interface UpdateAchievementResult
	{
		Status getStatus();
	}

	private final Set<String> mUnlocked = new HashSet<String>();

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
	{
		final Status status = new Status(mUnlocked.add(id) ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED);
		return new PendingResult<UpdateAchievementResult>(() -> status);
	}
}
