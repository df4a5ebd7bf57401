// Stand-in for Amazon GameCircle (com.amazon.ags.api): the game service features a client is initialised with.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
	Achievements,
	Leaderboards
}
