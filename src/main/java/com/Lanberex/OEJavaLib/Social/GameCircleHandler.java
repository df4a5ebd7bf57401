/*
 * Wraps the GameCircle games client. OnResume initialises it with the achievements and
 * leaderboards features. The callback stores the ready client in agsClient, or clears it when the
 * service is not ready, and after 3000 ms schedules GetPlayerTask to fetch the local player.
 * Unlocking, score submission and the three overlays each check IsInitialised and agsClient, send
 * an asynchronous request, and report success to the listener registered through Setup. OnPause
 * releases the client, while Destroy shuts it down and cancels the timer. agsClient is written by
 * the service callback and read both by the operations and by the task on the timer's background
 * thread.
 */
package com.Lanberex.OEJavaLib.Social;

import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;

import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

public class GameCircleHandler {

    /**
     * Implemented by the owner and called from the response callbacks. Sign-in success and failure
     * come only from GetPlayerTask, and only on a changed player ID or an error result.
     */
    public interface GameCircleHandlerListener {
        void OnGameCircleDidSignIn();
        void OnGameCircleDidSignInFail();
        void OnGameCircleLeaderboardDidSubmit(String leaderboardID);
        void OnGameCircleAchievementDidUnlock(String achievementKey);
        void OnGameCircleOverlayDidAppear();
    }

	/**
	 * Stays null until onServiceReady runs, and is set back to null when the service reports not
	 * ready. Every request path checks it, so calls made before readiness are skipped silently.
	 */
	AmazonGamesClient agsClient = null;
    GameCircleHandlerListener mListener = null;

    /**
     * Runs GetPlayerTask on its own background thread. Destroy cancels it, and a cancelled
     * java.util.Timer accepts no new schedule calls, so a handler is not reusable after Destroy.
     */
    Timer playerTimer = new Timer();

	// Player account information, filled in by GetPlayerTask once the service is ready.
	public String playerAlias = null;
	public String playerID = null;

    /**
     * Private and only ever false here, so every DebugLog call in this class is silent unless this
     * initial value changes.
     */
    private boolean mCanDebugLog = false;

	// Callback passed to AmazonGamesClient.initialize, called when the client is ready or not.
	AmazonGamesCallback callback = new AmazonGamesCallback() {
		@Override
		public void onServiceNotReady(AmazonGamesStatus status) {
            DebugLog("onServiceNotReady"); 
			// With agsClient cleared, each operation skips its request and a pending GetPlayerTask
			// returns early.
			agsClient = null;
		}

		@Override
		public void onServiceReady(AmazonGamesClient amazonGamesClient) {
			DebugLog("onServiceReady"); 

			agsClient = amazonGamesClient;

			agsClient.setPopUpLocation(PopUpLocation.TOP_CENTER);

            // Fetch the local player after a delay
            playerTimer.schedule(new GetPlayerTask(), 3000);
		}
	};

	// The game service features requested on initialisation.
	EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(
		AmazonGamesFeature.Achievements,
		AmazonGamesFeature.Leaderboards);


    /**
     * Shutting down and then cancelling the timer drops any fetch that is still scheduled.
     */
    public void Destroy() {
        AmazonGamesClient.shutdown();
        playerTimer.cancel();
    }

    public void Setup(GameCircleHandlerListener listener) {
        mListener = listener;
    }


    /**
     * Returns false only when initialize throws NullPointerException. If MainOEActivity is null,
     * nothing is initialised and the method still returns true. Readiness arrives later through
     * callback, not through this result.
     */
    public boolean OnResume() {
        DebugLog("Initialise GameCircle");

        if(OEJavaEngine.MainOEActivity != null) {
            try {
                // AmazonGamesClient.initialize is passed the Activity rather than a context.
                AmazonGamesClient.initialize(OEJavaEngine.MainOEActivity, callback, myGameFeatures);
            }
            catch(NullPointerException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * agsClient keeps its old reference here, and each operation checks IsInitialised as well as
     * agsClient before using it.
     */
    public void OnPause() {
        DebugLog("Release GameCircle");
        // Release the client instance; it is initialised again on resume.
        AmazonGamesClient.release();
    }

    /**
     * Reads the library's static state, not agsClient. It can therefore be true while agsClient is
     * still null before onServiceReady.
     */
    public boolean IsInitialised() {
        return AmazonGamesClient.isInitialized();
    }

	/**
	 * percentComplete is passed unchanged to updateProgress. The listener hears only about
	 * non-error results, and nothing is reported on failure or when the call is skipped.
	 */
	public void UnlockAchievement(String achievementKey, float percentComplete)
	{
        if( IsInitialised() && agsClient != null) {

            DebugLog("Unlock achievement " + achievementKey + " " + percentComplete);

            // Get the achievementsClient from the agsClient
            AchievementsClient acClient = agsClient.getAchievementsClient();

            // Unlock the achievement
            AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(achievementKey, percentComplete);
            handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
                @Override
                public void onComplete(UpdateProgressResponse result) {
                    if (result.isError()) {
                        DebugLog("Achievement unlock failed");
                    } else {
                        DebugLog("Achievement unlock succesful " + achievementKey);

                        if(mListener != null) {
                            mListener.OnGameCircleAchievementDidUnlock(achievementKey);
                        }
                    }

                }
            });
        }
	}

	/**
	 * Same flow as UnlockAchievement: the score is submitted as given, and only a non-error
	 * response notifies the listener with the leaderboard key.
	 */
	public void SubmitLeaderboard(String leaderboardKey, long score)
	{
        if( IsInitialised() ) {

            DebugLog("Submit to leaderboard " + leaderboardKey + " " + score);

            if (agsClient != null) {
                // Get the leaderboardsClient from the agsClient
                LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();

                // Submit a score to my leaderboard.
                AGResponseHandle<SubmitScoreResponse> handle = lbClient.submitScore(leaderboardKey, score);
                handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
                    @Override
                    public void onComplete(SubmitScoreResponse result) {
                        if (result.isError()) {
                            DebugLog("Leaderboard submission failed");
                        } else {
                            DebugLog("Leaderboard submission succesful " + leaderboardKey);

                            if(mListener != null) {
                                mListener.OnGameCircleLeaderboardDidSubmit(leaderboardKey);
                            }
                        }

                    }
                });
            }
        }
	}

	/**
	 * Opens the general GameCircle screen by passing a null argument to showGameCircle.
	 */
	public void DisplayOverlay()
	{
        if( IsInitialised() ) {

            DebugLog("Display achievement overlay");

            if (agsClient != null) {

                // Show GameCircle
                AGResponseHandle<RequestResponse> handle = agsClient.showGameCircle((Object) null);

                handle.setCallback(new AGResponseCallback<RequestResponse>() {
                    @Override
                    public void onComplete(RequestResponse result) {

                        // The result is not checked for an error, so the listener is told the
                        // overlay appeared whenever the request completes.
                        DebugLog("Show overlay succesful");

                        if(mListener != null) {
                            mListener.OnGameCircleOverlayDidAppear();
                        }

                    }
                });
            }
        }
	}

    public void DisplayOverlayAchievements()
    {
        if( IsInitialised() ) {

            DebugLog("Display achievement overlay");

            if (agsClient != null) {
                AGResponseHandle<RequestResponse> handle = agsClient.getAchievementsClient().showAchievementsOverlay();

                handle.setCallback(new AGResponseCallback<RequestResponse>() {
                    @Override
                    public void onComplete(RequestResponse result) {

                        DebugLog("Show overlay succesful");

                        if(mListener != null) {
                            mListener.OnGameCircleOverlayDidAppear();
                        }

                    }
                });
            }
        }
    }

    /**
     * An empty name opens the list of all leaderboards, for example "" leads to
     * showLeaderboardsOverlay(). Any other name opens that single leaderboard.
     */
    public void DisplayOverlayLeaderboards(String leaderboardName)
    {
        if( IsInitialised() ) {

            DebugLog("Display leaderboard overlay");

            if (agsClient != null) {

                AGResponseHandle<RequestResponse> handle =
                        leaderboardName.isEmpty()?
                        agsClient.getLeaderboardsClient().showLeaderboardsOverlay() :
                        agsClient.getLeaderboardsClient().showLeaderboardsOverlay(leaderboardName);


                handle.setCallback(new AGResponseCallback<RequestResponse>() {
                    @Override
                    public void onComplete(RequestResponse result) {

                        DebugLog("Show overlay succesful");

                        if(mListener != null) {
                            mListener.OnGameCircleOverlayDidAppear();
                        }

                    }
                });
            }
        }
    }

    public void DebugLog(String str) {

        final String         CLASS_NAME = "GameCircleHandler";

        if (mCanDebugLog) {
            Log.v(CLASS_NAME, str);
        }
    }







    /**
     * Fetches the local player profile on the timer thread. It reports failure to the listener,
     * and reports sign-in only when the player ID differs from the stored one.
     */
    class GetPlayerTask extends TimerTask {
        @Override
        public void run() {
            DebugLog("GetPlayerTask"); 

            // The service may have gone not ready since this fetch was scheduled.
            AmazonGamesClient client = agsClient;
            // Reading agsClient once into a local means a concurrent onServiceNotReady cannot null
            // it between the check and the use.
            if (client == null)
                return;

            // Request information about the local player.
            AGResponseHandle<RequestPlayerProfileResponse> handle = client.getProfilesClient().getLocalPlayerProfile();
            
            handle.setCallback(new AGResponseCallback<RequestPlayerProfileResponse>() {
                @Override
                public void onComplete(RequestPlayerProfileResponse result) {
                    if (result.isError()) {
                        DebugLog("Get local player failed");

                        if(mListener != null) {
                            mListener.OnGameCircleDidSignInFail();
                        }

                    } else {
                        DebugLog("Get local player successful " + result.getPlayer().getAlias() + " " + result.getPlayer().getPlayerId());

                        String newPlayerID = result.getPlayer().getPlayerId();

                        // On the first success playerID is null, so alias and ID are stored and
                        // OnGameCircleDidSignIn fires. A later fetch with the same ID does
                        // nothing, and a different ID replaces both fields and fires again. The
                        // alias is refreshed only when the ID changes.
                        if(playerID == null || !playerID.equals(newPlayerID)) {

                            playerAlias = result.getPlayer().getAlias();
                            playerID = newPlayerID;

                            if(mListener != null) {
                                mListener.OnGameCircleDidSignIn();
                            }
                        }                        
                    }
                }
            });
        }
    }

}
