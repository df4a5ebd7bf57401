/*
 * Routes the engine's social calls to either a GPGSHandler or a GameCircleHandler, selected by
 * integers that equal SocialAPIType ordinals. It turns GameCircle listener callbacks into
 * SocialEventType ordinals sent to OEJavaEngine.MainOEActivity.SocialOnEvent. The enable flags
 * must be set before OnCreate creates the GPGS handler and before Initialise creates the
 * GameCircle handler, because those methods read them. Activity lifecycle calls are forwarded to
 * whichever handler exists. A flag records a shown GameCircle overlay so that the next resume can
 * report it hidden.
 */
package com.Lanberex.OEJavaLib.Social;

import android.app.Activity;
import android.content.Intent;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Utils.GeneralUtils;

public class SocialManager implements GameCircleHandler.GameCircleHandlerListener
{
    /**
     * Callers pass these as ordinals: PLAY_SERVICE is 0 and GAME_CIRCLE is 1. Reordering the
     * constants changes which handler an integer selects.
     */
    public static enum SocialAPIType {
        SOCIAL_API_PLAY_SERVICE,
        SOCIAL_API_GAME_CIRCLE
     };
	
    /**
     * Ordinals are DEFAULT 0, ACHIEVEMENTS 1 and LEADERBOARDS 2, matched against the integer given
     * to ShowOverlay.
     */
    public static enum SocialOverlayType
	{
		SOCIAL_OVERLAY_DEFAULT,
		SOCIAL_OVERLAY_ACHIEVEMENTS,
		SOCIAL_OVERLAY_LEADERBOARDS
	};      
    
    /**
     * Only the ordinal is sent to SocialOnEvent, so adding or reordering constants shifts the
     * numbers the receiver sees.
     */
    public static enum SocialEventType {
        SOCIAL_EVENT_ERROR,
        SOCIAL_EVENT_DID_INIT_FAIL,
        SOCIAL_EVENT_DID_SIGN_IN,
        SOCIAL_EVENT_DID_SIGN_IN_FAIL,
        SOCIAL_EVENT_DID_SIGN_OUT,
        SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT,
        SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT_FAIL,
        SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK,
        SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK_FAIL,
		SOCIAL_EVENT_OVERLAY_DID_SHOW,
     	SOCIAL_EVENT_OVERLAY_DID_HIDE
    };

    // Settings
    private boolean mPlayServiceEnabled = false;
    private GPGSHandler mGPGSHandler = null;

    private boolean mGameCircleEnabled = false;
    /**
     * Null until Initialise succeeds, and set back to null after failed initialisation or
     * OnDestroy.
     */
    private GameCircleHandler mGameCircleHandler = null;

	/**
	 * Set when a GameCircle overlay is requested. Closing is inferred from the next OnResume,
	 * which clears the flag and posts OVERLAY_DID_HIDE.
	 */
	private boolean mShowingGCOverlay = false;
    
    private boolean mCanDebugLog = false;
    
    public void OnDestroy() {
    	if(mGPGSHandler != null) {
            mGPGSHandler.Destroy();
            mGPGSHandler = null;
        }

        if(mGameCircleHandler != null) {
            mGameCircleHandler.Destroy();
            mGameCircleHandler = null;    		
        }
    }
    
    /**
     * Reads mPlayServiceEnabled, so EnablePlayService must come first. The two client flags are
     * combined with a bitwise OR.
     */
    public void OnCreate(Activity activity) {
    	if(this.mPlayServiceEnabled) {
	    	
    		// Create the client.
	    	mGPGSHandler = new GPGSHandler(GPGSHandler.CLIENT_GAMES | GPGSHandler.CLIENT_PLUS);
	    	
            mGPGSHandler.OnActivityCreate();
    	}
    }
    
    public void OnStart(Activity activity) {
    	if(mGPGSHandler != null) {
            mGPGSHandler.OnActivityStart();
    	}
    }
    
    public void OnStop(Activity activity) {
    	if(mGPGSHandler != null) {
    		mGPGSHandler.OnActivityStop();
    	}
    }    

    public void OnActivityResult(Activity activity, int requestCode, int responseCode, Intent intent) {
    	if(mGPGSHandler != null) {
    		mGPGSHandler.OnActivityResult(requestCode,responseCode,intent);
    	}
    }
    
    /**
     * Re-initialises the GameCircle client on every resume. Any resume after ShowOverlay counts as
     * the overlay being hidden.
     */
    public void OnResume(Activity activity) {
    	if(mGameCircleHandler != null) {
            mGameCircleHandler.OnResume();
        
			if(mShowingGCOverlay) {
				mShowingGCOverlay = false;
				
				// Broadcast overlay hid
				if(OEJavaEngine.MainOEActivity != null) {
		            OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_HIDE.ordinal());
				}
			}
		}
    }

    public void OnPause(Activity activity) {
    	if(mGameCircleHandler != null) {
            mGameCircleHandler.OnPause();
        }
    }


    /**
     * Posts the sign-in event and then the player change, using the alias and ID that
     * GetPlayerTask stored just before calling this.
     */
    public void OnGameCircleDidSignIn() {

		DebugLog("OnGameCircleDidSignIn");

        if(mGameCircleHandler != null) {
            // Broadcast sign in
            if(OEJavaEngine.MainOEActivity != null) {
                OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN.ordinal());

                // Broadcast new player
                OEJavaEngine.MainOEActivity.SocialPlayerChanged(mGameCircleHandler.playerAlias, mGameCircleHandler.playerID);
            }
        }

	}

    public void OnGameCircleDidSignInFail() {

		DebugLog("OnGameCircleDidSignInFail");

        if(mGameCircleHandler != null) {
            if(OEJavaEngine.MainOEActivity != null) {
                OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN_FAIL.ordinal());
            }
        }
	}

    /**
     * Only the event type is posted; the leaderboard key is not passed on.
     */
    public void OnGameCircleLeaderboardDidSubmit(String leaderboardKey) {

		DebugLog("OnGameCircleLeaderboardDidSubmit");

        if(OEJavaEngine.MainOEActivity != null) {
            OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT.ordinal());
        }
		
	}

    public void OnGameCircleAchievementDidUnlock(String achievementKey) {

		DebugLog("OnGameCircleAchievementDidUnlock");
    
		if(OEJavaEngine.MainOEActivity != null) {
            OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK.ordinal());
        }
		
	}

    /**
     * Only logs, because ShowOverlay already posted OVERLAY_DID_SHOW when the request was made.
     */
    public void OnGameCircleOverlayDidAppear() {

		DebugLog("OnGameCircleOverlayDidAppear");
		
	}

    public void EnableGameCircle(boolean enable) {
        mGameCircleEnabled = enable;
    }
    
    public void EnablePlayService(boolean enable) {
        mPlayServiceEnabled = enable;
    }

    /**
     * Does nothing unless GameCircle is enabled and no handler exists yet. If the handler's
     * OnResume returns false, the handler is destroyed and DID_INIT_FAIL is posted.
     */
    public void Initialise() {
        if(mGameCircleEnabled) {

            // Create the client instance now
            DebugLog("Create GameCircleHandler");
        
            if(mGameCircleHandler == null) {
                mGameCircleHandler = new GameCircleHandler();

                mGameCircleHandler.Setup(this);

                if(!mGameCircleHandler.OnResume()) {

                    DebugLog("Failed to initialise GC!");

                    mGameCircleHandler.Destroy();
                    mGameCircleHandler = null;

                    OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_INIT_FAIL.ordinal());
                }
            }
        }
    }
    
    public void SignIn() {

		DebugLog("SignIn");

        if(mGPGSHandler != null) {
            mGPGSHandler.beginUserInitiatedSignIn();
        }
    }

    public void SignOut() {

		DebugLog("SignOut");

        if(mGPGSHandler != null) {
            mGPGSHandler.signOut();
        }		
	}
    
    /**
     * The GPGS handler takes precedence. For GameCircle this reports client initialisation, not a
     * fetched player.
     */
    public boolean isSignedIn() {
        if(mGPGSHandler != null) {
            return mGPGSHandler.isSignedIn();
        }
        else if(mGameCircleHandler != null) {
            return mGameCircleHandler.IsInitialised();
        }
        
        return false;
    }
    
	/**
	 * Example: ShowOverlay(1, 2, "board") calls DisplayOverlayLeaderboards("board"), sets the flag
	 * and posts OVERLAY_DID_SHOW. An unmatched overlay type still sets the flag and posts the
	 * event. With no GameCircle handler, Initialise is tried instead and no overlay opens.
	 */
	public void ShowOverlay(int socialAPIType, int socialOverlayType, String param) {

		DebugLog("ShowOverlay " + socialAPIType + " " + socialOverlayType + " " + param);

        if(socialAPIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal()) {
            if(mGPGSHandler != null) {
                mGPGSHandler.ShowOverlay(socialOverlayType, param);
            }
        }
        else if(socialAPIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal()) {
            if(mGameCircleHandler != null) {

                if(socialOverlayType == SocialOverlayType.SOCIAL_OVERLAY_DEFAULT.ordinal()) {
                    mGameCircleHandler.DisplayOverlay();
                }
                else if(socialOverlayType == SocialOverlayType.SOCIAL_OVERLAY_ACHIEVEMENTS.ordinal()) {
                    mGameCircleHandler.DisplayOverlayAchievements();
                }
                else if(socialOverlayType == SocialOverlayType.SOCIAL_OVERLAY_LEADERBOARDS.ordinal()) {
                    mGameCircleHandler.DisplayOverlayLeaderboards(param);
                }

				// The show event is posted immediately, without waiting for the overlay request's
				// callback.
				mShowingGCOverlay = true;
				
				// Broadcast overlay shown
				if(OEJavaEngine.MainOEActivity != null) {
		            OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW.ordinal());
				}
            }
            else {
                Initialise();
            }
        }		
	}
	
	public void UnlockAchievement(int socialAPIType, String achievementKey, float percentComplete) {

		DebugLog("UnlockAchievement " + achievementKey + " " + socialAPIType + " " + percentComplete);

        if(socialAPIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal()) {
            if(mGPGSHandler != null) {
                mGPGSHandler.UnlockAchievement(achievementKey,percentComplete);
            }
        }
        // The two API values are distinct ordinals, so at most one branch runs even though these
        // are separate if statements.
        if(socialAPIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal()) {
            if(mGameCircleHandler != null) {
                mGameCircleHandler.UnlockAchievement(achievementKey,percentComplete);
            }
        }
	}
	
	public void SubmitLeaderboard(int socialAPIType, String leaderboardKey, long score) {

		DebugLog("SubmitLeaderboard " + leaderboardKey + " " + socialAPIType + " " + score);

        if(socialAPIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal()) {
            if(mGPGSHandler != null) {
                mGPGSHandler.SubmitLeaderboard(leaderboardKey,score);
            }
        }
        if(socialAPIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal()) {
            if(mGameCircleHandler != null) {
                mGameCircleHandler.SubmitLeaderboard(leaderboardKey,score);
            }
        }
	}
	
	public void DebugLog(String str) {
		
		if (mCanDebugLog) {
			GeneralUtils.Log("SocialManager: " + str);
		}
	}
	
	public GPGSHandler GetGoogleServicesHandler() {
		return mGPGSHandler;
	}

    
    

    /**
	   Native interface
    **/
    public boolean NativeIsInitialised() {
        // The existence of a GPGS handler alone counts as initialised.
        if(mGPGSHandler != null) {
            return true;
        }
        else if(mGameCircleHandler != null) {
            return mGameCircleHandler.IsInitialised();
        }

        return false;
    }

    /**
     * Reports only the enable flags, not whether the matching handler was created.
     */
    public boolean NativeCanSupportAPI(int socialAPIType) {
        if(socialAPIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() && this.mPlayServiceEnabled) {
            return true;
        }

        if(socialAPIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() && this.mGameCircleEnabled) {
            return true;
        }
        return false;
    }


}
