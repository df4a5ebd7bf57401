// Stand-in for Google Play services (com.google.android.gms.games.GamesStatusCodes): the status codes the games
// calls answer.
package com.google.android.gms.games;

public final class GamesStatusCodes
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;
}
