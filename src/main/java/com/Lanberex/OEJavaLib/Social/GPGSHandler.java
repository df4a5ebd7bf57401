/*
 * Connects the app to Google Play Games Services through a GameHelper. Sign-in, overlay,
 * achievement and leaderboard results become integer events sent to OEJavaEngine.MainOEActivity.
 * The helper is built lazily by getGameHelper and registers this object as its listener in
 * OnActivityCreate. That call must come before the start, stop, result and query methods, because
 * they dereference mHelper. Feature calls are ignored unless isSignedIn() is true, and their
 * outcomes arrive through ResultCallbacks. Events are SocialManager enum ordinals, so the receiver
 * depends on the order of those constants.
 */
package com.Lanberex.OEJavaLib.Social;

import android.content.Intent;

import com.Lanberex.OEJavaLib.GooglePlayGameServices.GameHelper;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Utils.GeneralUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

//#################################################################################################
//Google Play Game Services handler used by the social manager
//#################################################################################################

public class GPGSHandler implements GameHelper.GameHelperListener {

	//#################################################################################################
	
    // Request code we use when invoking other Activities to complete the
    // operation we started.
    static final int RC__PS_OVERLAY = 10000;
    
    //  The Google Play Services Helper used for our connections
    protected GameHelper mHelper = null;
    /**
     * Default mask is 1 | 2 | 8 = 11, every client except CLIENT_APPSTATE; it is read only when
     * getGameHelper creates the helper, so later changes don't reach an existing helper.
     */
    protected int mRequestedClients = CLIENT_GAMES | CLIENT_PLUS | CLIENT_SNAPSHOT;
    /**
     * Copied into the helper at creation and forwarded later by enableDebugLog; it also gates
     * DebugLog and DebugShowAlert.
     */
    protected boolean mDebugLog = false;
    protected boolean mDebugAlerts = false;
    
    //Tracks whether sign-in succeeded, independent of the helper's isSignedIn()
    private boolean mNativeSignedIn = false;
	
    //#################################################################################################
    
    public final static int CLIENT_GAMES =		1;
    public final static int CLIENT_PLUS =		2;
    public final static int CLIENT_APPSTATE =	4;
    public final static int CLIENT_SNAPSHOT =	8;
    /**
     * Equals 1 | 2 | 4 | 8, all four client bits set.
     */
    public final static int CLIENT_ALL =	    15;
    
    //#################################################################################################
    //Construction

    protected GPGSHandler() {
    }
    
    protected GPGSHandler(int requestedclient) {
    	// Setting the mask here, before any helper exists, makes it the one the helper is built
    	// with.
    	setRequestedClients(requestedclient);
    }
    
    public void Destroy() {
    }
    
    protected void setRequestedClients(int requestedclient)
    {
    	 mRequestedClients = requestedclient;
    }
    
    public GameHelper getGameHelper()
    {
    	//Get an instantiated game helper
    	
    	if (mHelper == null)
    	{
	        // Create the Google Api Client with the requested clients
	        mHelper = new GameHelper(OEJavaEngine.MainOEActivity, mRequestedClients);
	
	        // enable debug logs (if applicable)
	        mHelper.enableDebugLog(mDebugLog);
    	}
        
    	return mHelper;
    }
    
    //#################################################################################################
    //Activity Overrides
    //mainly for the Google Play Game Helper library connection
    //can be overridden in subclasses
    
    public void OnActivityCreate()
    {
    	//Kick off connection
    	
    	if (mHelper == null)
        {
        	getGameHelper();        	
        }
    	    	
    	// setup(this) makes this object the helper's listener, which is how onSignInSucceeded and
    	// onSignInFailed get called.
    	mHelper.setup(this);
    }
    
    /**
     * Requires OnActivityCreate to have run, since mHelper is dereferenced without a null check.
     */
    public void OnActivityStart()
    {
    	// Start connection
    	mHelper.onStart(OEJavaEngine.MainOEActivity);
    }
    
    public void OnActivityStop()
    {
    	// Stop connection
    	mHelper.onStop();
    }
    
    public void OnActivityResult(int requestCode, int responseCode, Intent intent)
    {
    	// Do callback
    	
        mHelper.onActivityResult(requestCode, responseCode, intent);
        
        // Only this request code also raises the overlay-hidden event, whatever responseCode says.
        if (requestCode == RC__PS_OVERLAY)
        {
        	DebugLog("Overlay Closed");
        	
    		if (OEJavaEngine.MainOEActivity != null) {
    			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialManager.SocialEventType.SOCIAL_EVENT_OVERLAY_DID_HIDE.ordinal());
    		}	
        	
        }
    }
    
    //#################################################################################################
    //Get Sub Interfaces
    
    public GoogleApiClient getApiClient()
    {
    	return mHelper.getApiClient();
    }
    
    //#################################################################################################
    //User Interface / Management
    
    public boolean isSignedIn()
    {
    	return mHelper.isSignedIn();
    }
    
    public void beginUserInitiatedSignIn()
    {
        mHelper.beginUserInitiatedSignIn();
    }
    
    public void signOut()
    {
    	// The flag is cleared before the helper signs out. The activity then receives a sign-out
    	// event and an empty name and ID, the same empty values onSignInSucceeded sends when no
    	// player is found.
    	mNativeSignedIn = false;
    	
        mHelper.signOut();
        
		if (OEJavaEngine.MainOEActivity != null) {
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialManager.SocialEventType.SOCIAL_EVENT_DID_SIGN_OUT.ordinal());
			OEJavaEngine.MainOEActivity.SocialPlayerChanged("", "");
		}
    }
    
    public void showAlert(String message)
    {
    	mHelper.makeSimpleDialog(message).show();
    }
    
    public void showAlert(String title, String message)
    {
    	mHelper.makeSimpleDialog(title, message).show();
    }

    //#################################################################################################
    //Features
    
    public void ShowOverlay(int overlayType, String leaderboardID) {
        
    	// When not signed in, nothing is shown and no event is sent.
    	if (isSignedIn())
    	{
	    	Intent intent = null;
    	
		    // DEFAULT and ACHIEVEMENTS both open the achievements screen. LEADERBOARDS opens all
		    // boards for an empty ID or one board otherwise, so leaderboardID must not be null in
		    // that case. Any other type leaves intent null, so no event fires.
		    if (overlayType == SocialManager.SocialOverlayType.SOCIAL_OVERLAY_DEFAULT.ordinal()) {
		    	intent = Games.Achievements.getAchievementsIntent(getApiClient());            
		    } else if (overlayType == SocialManager.SocialOverlayType.SOCIAL_OVERLAY_ACHIEVEMENTS.ordinal()) {
		    	intent = Games.Achievements.getAchievementsIntent(getApiClient());
		    } else if (overlayType == SocialManager.SocialOverlayType.SOCIAL_OVERLAY_LEADERBOARDS.ordinal()) {
		    	if (leaderboardID.equals("")) {
		    		intent = Games.Leaderboards.getAllLeaderboardsIntent(getApiClient());
		    	} else { 
		    		intent = Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboardID);
		    	}
		    }
		    
		    if (OEJavaEngine.MainOEActivity != null && intent != null) {
	    		// The show event goes out before the activity starts; the matching hide event
	    		// comes from OnActivityResult.
	    		OEJavaEngine.MainOEActivity.SocialOnEvent(SocialManager.SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW.ordinal());
		    	OEJavaEngine.MainOEActivity.startActivityForResult( intent, RC__PS_OVERLAY ); 
		    }
		}
    }
    
    public void UnlockAchievement(String achievementID, float percentage) {

    	if (isSignedIn())
    	{
	    	// Only full completion unlocks. 100 or more triggers the unlock, while 99.5 or any
	    	// partial value does nothing and sends no event.
	    	if (percentage >= 100) {
	    	    
	    		DebugLog("Unlocking Achievement: " + achievementID);
	    			            
	    		PendingResult <Achievements.UpdateAchievementResult> result = Games.Achievements.unlockImmediate(getApiClient(), achievementID);
	    		
	    		ResultCallback<Achievements.UpdateAchievementResult> resultCallback = new ResultCallback<Achievements.UpdateAchievementResult>() { 
	    					              
	    		    @Override 
	    		    public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) { 
	    		                 
	    		    	 Status status = updateAchievementResult.getStatus();
	    		    	 
	    		    	 // An already-unlocked result counts as success alongside STATUS_OK, so
	    		    	 // repeating an unlock still reports the unlock event.
	    		    	 if (status.getStatusCode() != GamesStatusCodes.STATUS_OK &&
	    		    		 status.getStatusCode() != GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED)
	    		    	 {
	    		    		 if (OEJavaEngine.MainOEActivity != null) {
	    		    			 OEJavaEngine.MainOEActivity.SocialOnEvent(SocialManager.SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK_FAIL.ordinal());
	    		    		 }
	    		    	 } else {
	    		    		 
	    		    		 if (OEJavaEngine.MainOEActivity != null) {
	    		    			 OEJavaEngine.MainOEActivity.SocialOnEvent(SocialManager.SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK.ordinal());
	    		    		 }
	    		    	 }
	    		    }
	    		 };
	
	    		result.setResultCallback(resultCallback);
	    	}
	    }
    	
    }

    public void SubmitLeaderboard(String leaderboardID, long score) {
    	
    	if (isSignedIn())
    	{
	    	DebugLog("Submitting to leaderboard: " + leaderboardID);
	    	
	    	PendingResult <Leaderboards.SubmitScoreResult> result = Games.Leaderboards.submitScoreImmediate(getApiClient(), leaderboardID, score);
	    	
	    	ResultCallback<Leaderboards.SubmitScoreResult> resultCallback = new ResultCallback<Leaderboards.SubmitScoreResult>() { 
	           
	    	    @Override 
	    	    public void onResult(Leaderboards.SubmitScoreResult result) { 
	    	
	    	    	Status status = result.getStatus();
	    	    	 
	    	    	// Unlike achievements, only STATUS_OK counts as success here; every other code
	    	    	// sends the submit-failure event.
	    	    	if (status.getStatusCode() == GamesStatusCodes.STATUS_OK)
	    	    	{
	    	    		if (OEJavaEngine.MainOEActivity != null) {
	    	    			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialManager.SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT.ordinal());
	    	    		}
	    	    	} else {
	   
	   		    		if (OEJavaEngine.MainOEActivity != null) {
	   		    			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialManager.SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT_FAIL.ordinal());
	   		    		}	
	    	    	}
	    	    	 
	    	    }
	    	 };
	
	    	result.setResultCallback(resultCallback);
    	}
    }
   
    //#################################################################################################
    //Debugging
    
    protected void enableDebugLog(boolean enabled) {
    	// Stored even before the helper exists so getGameHelper applies it at creation; an
    	// existing helper is updated directly.
    	mDebugLog = enabled;
    	
    	if (mHelper != null)
    		mHelper.enableDebugLog(enabled);
    }
    
    protected String getInvitationId() {
    	// This and the next three delegates dereference mHelper, so they also need
    	// OnActivityCreate first.
    	return mHelper.getInvitationId();
    }
    
    protected void reconnectClient() {
    	mHelper.reconnectClient();
    }
    
    protected boolean hasSignInError() {
    	return mHelper.hasSignInError();
    }
    
    protected GameHelper.SignInFailureReason getSignInError() {
    	return mHelper.getSignInError();
    }
    
    public void DebugLog(String text) {
    	if (mDebugLog)
    		GeneralUtils.Log("GPGSHandler: " + text);
    }
    
    public void DebugShowAlert(String text) {
    	// Alerts need both mDebugLog and mDebugAlerts to be true.
    	if (mDebugLog && mDebugAlerts)
    		GeneralUtils.ErrorBox("Cloud Error", text);
    }
    
    //#################################################################################################
    //Internal Executables
    
    public boolean NativeIsSignedIn() {
    	// Set only by onSignInSucceeded and cleared only by signOut; a failed sign-in doesn't
    	// reset it.
    	return mNativeSignedIn;
    }
    
    //#################################################################################################
    //Callbacks
    
    @Override 
    public void onSignInSucceeded() { 
        // handle sign-in success 
    	
    	DebugLog("Signed In");
    	
    	//save signed in 
    	mNativeSignedIn = true;
		
    	// The player lookup runs only when there is an activity to notify. With no current player
    	// both strings stay empty. The sign-in event is sent before the player change.
    	if (OEJavaEngine.MainOEActivity != null) 
    	{	
    		String playerName = "";
    		String playerID = "";
    		Player p = Games.Players.getCurrentPlayer(getApiClient());
        	if (p != null)
        	{
        		playerName = p.getDisplayName();
        		playerID = p.getPlayerId();
        	}
        	
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialManager.SocialEventType.SOCIAL_EVENT_DID_SIGN_IN.ordinal());
			OEJavaEngine.MainOEActivity.SocialPlayerChanged(playerName, playerID);
    	} 
    } 
    
    @Override 
    public void onSignInFailed() { 
        // handle sign-in failure 
    	DebugLog("SignIn Fail");
    	
    	// Only the failure event is sent; mNativeSignedIn and the player info are left untouched.
    	if (OEJavaEngine.MainOEActivity != null) {
    		OEJavaEngine.MainOEActivity.SocialOnEvent(SocialManager.SocialEventType.SOCIAL_EVENT_DID_SIGN_IN_FAIL.ordinal());
    	}
    } 
}
