package com.Lanberex.OEJavaLib.GooglePlayGameServices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Keeps the game's connection to Google Play game services: a client with the APIs asked for,
 * connected while the activity is started. A failed connection is resolved only once the user has
 * asked to sign in; otherwise the listener hears of the failure and the reason is kept.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInSucceeded();
		void onSignInFailed();
	}

	/**
	 * Why sign-in failed: the service's error code and, when the user tried to resolve it, the
	 * resolution's activity result code.
	 */
	public static class SignInFailureReason
	{
		public static final int NO_ACTIVITY_RESULT_CODE = -100;

		private final int mServiceErrorCode;
		private final int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode)
		{
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public int getServiceErrorCode()
		{
			return mServiceErrorCode;
		}

		public int getActivityResultCode()
		{
			return mActivityResultCode;
		}
	}

	public final static int CLIENT_GAMES =		1;
	public final static int CLIENT_PLUS =		2;
	public final static int CLIENT_APPSTATE =	4;
	public final static int CLIENT_SNAPSHOT =	8;

	// Request code of the activity that resolves a failed connection
	static final int RC_RESOLVE = 9001;

	private Activity mActivity;
	private int mRequestedClients;
	private boolean mDebugLog = false;

	private GameHelperListener mListener = null;
	private GoogleApiClient mGoogleApiClient = null;

	// Set when the user asks to sign in; only then is a failed connection resolved
	private boolean mUserInitiatedSignIn = false;
	private ConnectionResult mConnectionResult = null;
	private SignInFailureReason mSignInFailureReason = null;

	public GameHelper(Activity activity, int clients)
	{
		mActivity = activity;
		mRequestedClients = clients;
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);

		if ((mRequestedClients & CLIENT_GAMES) != 0)
			builder.addApi(Games.API);

		if ((mRequestedClients & CLIENT_PLUS) != 0)
			builder.addApi(Plus.API);

		if ((mRequestedClients & CLIENT_APPSTATE) != 0)
			builder.addApi(AppStateManager.API);

		if ((mRequestedClients & CLIENT_SNAPSHOT) != 0)
			builder.addApi(Drive.API);

		mGoogleApiClient = builder.build();
	}

	public void onStart(Activity activity)
	{
		mActivity = activity;
		debugLog("onStart: connecting");
		mGoogleApiClient.connect();
	}

	public void onStop()
	{
		debugLog("onStop: disconnecting");
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (requestCode != RC_RESOLVE)
			return;

		if (responseCode == Activity.RESULT_OK)
		{
			debugLog("Resolution succeeded: reconnecting");
			mConnectionResult = null;
			mGoogleApiClient.connect();
		}
		else
		{
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
		}
	}

	public GoogleApiClient getApiClient()
	{
		return mGoogleApiClient;
	}

	public boolean isSignedIn()
	{
		return mGoogleApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		if (mGoogleApiClient.isConnected())
		{
			// Already signed in: the listener hears so again
			mListener.onSignInSucceeded();
			return;
		}

		mUserInitiatedSignIn = true;

		if (mConnectionResult != null)
			resolveConnectionResult();
		else
			mGoogleApiClient.connect();
	}

	public void signOut()
	{
		if (!mGoogleApiClient.isConnected())
			return;

		debugLog("Signing out");
		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
	}

	public Dialog makeSimpleDialog(String text)
	{
		return new AlertDialog.Builder(mActivity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String title, String text)
	{
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	// The game asks for no multiplayer client, so no sign-in brings an invitation.
	public String getInvitationId()
	{
		return null;
	}

	public void reconnectClient()
	{
		mGoogleApiClient.disconnect();
		mGoogleApiClient.connect();
	}

	public boolean hasSignInError()
	{
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError()
	{
		return mSignInFailureReason;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		debugLog("Connected");
		mUserInitiatedSignIn = false;
		mConnectionResult = null;
		mSignInFailureReason = null;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("Connection failed: " + result.getErrorCode());
		mConnectionResult = result;

		if (mUserInitiatedSignIn)
			resolveConnectionResult();
		else
			giveUp(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
	}

	private void resolveConnectionResult()
	{
		if (!mConnectionResult.hasResolution())
		{
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
			return;
		}

		try
		{
			debugLog("Starting the resolution");
			mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
		}
		catch (IntentSender.SendIntentException e)
		{
			// The resolution is gone: try connecting again
			mConnectionResult = null;
			mGoogleApiClient.connect();
		}
	}

	private void giveUp(SignInFailureReason reason)
	{
		mUserInitiatedSignIn = false;
		mSignInFailureReason = reason;
		mListener.onSignInFailed();
	}

	private void debugLog(String text)
	{
		if (mDebugLog)
			Log.d("GameHelper", text);
	}
}
