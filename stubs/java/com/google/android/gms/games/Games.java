// Stand-in for Google Play services (com.google.android.gms.games.Games): the Games API and its parts. The parts
// are one for the process, as the service's record of the one local player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games
{
	public static final Api API = new Api();
	public static final Players Players = new Players();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	// The stand-in's sign-in holds no account beyond the connection, which the caller then ends.
	public static void signOut(GoogleApiClient client)
	{
	}
}
