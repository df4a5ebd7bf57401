// Stand-in for Amazon GameCircle (com.amazon.ags.api): the client, one for the process with one local player.
// initialize makes it and answers onServiceReady on the main looper; release and shutdown end it. Each request
// answers a response made from the request; an ended client answers errors.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.api.profiles.ProfilesClient;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;

import java.util.EnumSet;

public class AmazonGamesClient implements AchievementsClient, LeaderboardsClient, ProfilesClient {
	/**
	 * Every profile request gives this one fixed player, whereas real GameCircle returns the
	 * signed-in account's profile.
	 */
	private static final Player LOCAL_PLAYER = new Player("CirclePlayer", "circle-player-1");

	private static AmazonGamesClient sClient = null;

	private boolean mReady = false;
	private PopUpLocation mPopUpLocation = null;

	/**
	 * The activity and features are ignored here; real initialize uses them to bind the service
	 * and enable the chosen features.
	 */
	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		if (sClient == null)
			sClient = new AmazonGamesClient();

		final AmazonGamesClient client = sClient;
		new Handler(Looper.getMainLooper()).post(() -> {
			// Only a client still in use becomes ready.
			if (client == sClient) {
				client.mReady = true;
				callback.onServiceReady(client);
			}
		});
	}

	public static boolean isInitialized() {
		return sClient != null && sClient.mReady;
	}

	public static void release() {
		sClient = null;
	}

	public static void shutdown() {
		release();
	}

	public void setPopUpLocation(PopUpLocation location) {
		// The location is stored but nothing reads it, whereas GameCircle places its pop-ups
		// there.
		mPopUpLocation = location;
	}

	public AchievementsClient getAchievementsClient() {
		return this;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return this;
	}

	public ProfilesClient getProfilesClient() {
		return this;
	}

	private boolean IsEnded() {
		return this != sClient;
	}

	public AGResponseHandle<RequestResponse> showGameCircle(Object... args) {
		return new AGResponseHandle<>(new RequestResponse(IsEnded()));
	}

	@Override
	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
		return new AGResponseHandle<>(new UpdateProgressResponse(IsEnded()));
	}

	@Override
	public AGResponseHandle<RequestResponse> showAchievementsOverlay() {
		return new AGResponseHandle<>(new RequestResponse(IsEnded()));
	}

	@Override
	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		return new AGResponseHandle<>(new SubmitScoreResponse(IsEnded()));
	}

	@Override
	public AGResponseHandle<RequestResponse> showLeaderboardsOverlay() {
		return new AGResponseHandle<>(new RequestResponse(IsEnded()));
	}

	@Override
	public AGResponseHandle<RequestResponse> showLeaderboardsOverlay(String leaderboardId) {
		return new AGResponseHandle<>(new RequestResponse(IsEnded()));
	}

	@Override
	public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile() {
		return new AGResponseHandle<>(new RequestPlayerProfileResponse(IsEnded(), LOCAL_PLAYER));
	}
}
