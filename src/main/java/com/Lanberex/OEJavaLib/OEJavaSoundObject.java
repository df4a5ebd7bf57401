package com.Lanberex.OEJavaLib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;

//
// The OEJavaSoundObject represents a sound
//
public class OEJavaSoundObject {
	static final String TAG = "OEJavaSoundObject";

	private int mSndHandle = 0;
	private int mStreamHandle = 0;
	private float mVolume = 1.0f;
	private boolean mLoop = false;
	private float mPitch = 1.0f;
	private String mAssetFilename;
	private boolean mIsLoaded = false;
	//
	// OEJavaSoundObject constructor
	//
	public OEJavaSoundObject() {
	}
	
	//
	// OEJavaSoundObject constructor
	//
	public OEJavaSoundObject(Context ctx, String AssetFilename) {
		createWithAsset(ctx, AssetFilename);
	}

	//
	// createWithAsset
	//
	public boolean createWithAsset(Context ctx, String AssetFilename) {
		AssetFileDescriptor afd = null;

		// Unload any sound this object already holds, so a failed load cannot report it.
		release();

		// Set vars
		mIsLoaded = false;
		// play, pause and the setters stay no-ops until SetLoaded is called.
		mAssetFilename = AssetFilename;
		
		// Assume success
		boolean bResult = true;

		// Load it
		AssetManager assetManager = ctx.getAssets();

		try {
			// If the asset cannot be opened, the expansion file is tried under the same name.
			afd = assetManager.openFd(AssetFilename);
		} catch (Exception e) {

			// See if we have an expansion
			if (OEJavaEngine.mExpansionManager != null)
				afd = OEJavaEngine.mExpansionManager.GetExpansionFileDescriptor(AssetFilename);
		}

		// Load from the global sound manager
		if (afd != null) {
			mSndHandle = OEJavaSoundManager.mSFXPlayer.load(afd, 1);
			if (mSndHandle <= 0) {
				bResult = false;
			}
			try {
				afd.close();
			} catch (IOException ignored) {
			}
		}

		// Success requires a positive handle. A handle of zero or less means nothing is loaded.
		if (mSndHandle <= 0)
			bResult = false;

		return bResult;
	}

	//
	// release
	//
	public void release() {

		// Unload the sound from the SFX player
		if (mSndHandle > 0) {
			OEJavaSoundManager.mSFXPlayer.unload(mSndHandle);
		}
		
		// Cleared so a later play does nothing until the sound is loaded again.
		mSndHandle = 0;
	}

	//
	// SetLoaded
	//
	public void SetLoaded() {
		mIsLoaded = true;
	}

	//
	// GetSndHandle
	//
	public int GetSndHandle() {
		return mSndHandle;
	}

	//
	// GetFileName
	//
	public String GetFileName() {
		return mAssetFilename;
	}

	//
	// play
	//
	public synchronized void play() {

		// Make sure we have been loaded
		if ((mSndHandle <= 0) || (!mIsLoaded))
			return;

		// -1 is passed to repeat the sound, 0 for a single play.
		int Loop = 0;
		if (mLoop)
			Loop = -1;

		// The effective volume is the sound's volume times the global one, e.g. 0.5 × 0.8 = 0.4,
		// on both channels. Each play replaces mStreamHandle, so pause and stop affect only the
		// latest stream.
		mStreamHandle = OEJavaSoundManager.mSFXPlayer.play(mSndHandle, mVolume * OEJavaSoundManager.GlobalSFXVolume,
				mVolume * OEJavaSoundManager.GlobalSFXVolume, 0, Loop, mPitch);
	}

	//
	// pause
	//
	public synchronized void pause() {

		// Make sure we have been loaded
		if ((mStreamHandle <= 0) || (!mIsLoaded))
			return;

		OEJavaSoundManager.mSFXPlayer.pause(mStreamHandle);
	}

	//
	// stop
	//
	public synchronized void stop() {

		// Make sure we have been loaded
		if ((mStreamHandle <= 0) || (!mIsLoaded))
			return;

		OEJavaSoundManager.mSFXPlayer.stop(mStreamHandle);
	}

	//
	// isSoundPlaying
	//
	public boolean isSoundPlaying() {

		// For Java the sound engine doesn't allow us to determine this
		return false;
	}

	//
	// isSoundPaused
	//
	public boolean isSoundPaused() {
		return false;
	}

	//
	// setPitch
	//
	public void setPitch(float pitch) {
		// The value is stored even when nothing is playing, so the next play uses it.
		mPitch = pitch;

		// Make sure we have been loaded
		if ((mStreamHandle <= 0) || (!mIsLoaded))
			return;

		OEJavaSoundManager.mSFXPlayer.setRate(mStreamHandle, mPitch);
	}

	//
	// setVolume
	//
	public void setVolume(float volume) {
		mVolume = volume;

		// Make sure we have been loaded
		if ((mStreamHandle <= 0) || (!mIsLoaded))
			return;

		OEJavaSoundManager.mSFXPlayer.setVolume(mStreamHandle, mVolume * OEJavaSoundManager.GlobalSFXVolume,
				mVolume * OEJavaSoundManager.GlobalSFXVolume);
	}

	//
	// updateGlobalSFXVolume
	//
	public void updateGlobalSFXVolume() {

		// Make sure we have been loaded
		if ((mStreamHandle <= 0) || (!mIsLoaded))
			return;

		// Reapplies the volume to the current stream after the global level changes.
		OEJavaSoundManager.mSFXPlayer.setVolume(mStreamHandle, mVolume * OEJavaSoundManager.GlobalSFXVolume,
				mVolume * OEJavaSoundManager.GlobalSFXVolume);
	}

	//
	// getVolume
	//
	public float getVolume() {
		return mVolume;
	}

	//
	// setLoop
	//
	public void setLoop(boolean bLoop) {
		mLoop = bLoop;

		// Make sure we have been loaded
		if ((mStreamHandle <= 0) || (!mIsLoaded))
			return;

		int Loop = 0;
		if (mLoop)
			Loop = -1;

		OEJavaSoundManager.mSFXPlayer.setLoop(mStreamHandle, Loop);
	}
}
