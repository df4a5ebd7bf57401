/*
 * Sound effects are kept in a map from a counting index to an OEJavaSoundObject, and all of them
 * share one static SoundPool that the constructor creates. SoundPool reports loads by sample id,
 * so the load callback searches the map for the object with that handle and marks it loaded. Music
 * is a single MediaPlayer: each playMusic first stops and releases the old one, then opens the
 * named asset, or else the expansion file entry of that name. Methods that change the map or the
 * music are synchronized; the per-sound calls only take the lock to look the object up and then
 * act on it outside the lock.
 */
package com.Lanberex.OEJavaLib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

//
// The OEJavaSoundManager keeps the sound objects (by index) and the music player
//
public class OEJavaSoundManager
{
	// Answered by createSoundWithAsset when the sound does not load
	private static final int INVALID_SOUND = -1;

	/**
	 * The most streams the SoundPool plays at once.
	 */
	private static final int MAX_STREAMS = 16;

	/**
	 * Static, so every manager shares one pool: constructing a manager replaces it, and releaseAll
	 * sets it to null.
	 */
	public static SoundPool mSFXPlayer = null;
	/**
	 * Static as well; the constructor resets it to 1.0 and setSFXMasterVolume pushes any change to
	 * each live sound.
	 */
	public static float GlobalSFXVolume = 1.0f;

	/**
	 * Keys come from mNextIndex and are never handed out twice, even after releaseSound removes an
	 * entry.
	 */
	private final HashMap<Integer, OEJavaSoundObject> mSounds = new HashMap<Integer, OEJavaSoundObject>();
	/**
	 * Only ever incremented, and releaseAll does not reset it, so sounds created after a
	 * releaseAll keep counting from where it stopped.
	 */
	private int mNextIndex = 0;

	private MediaPlayer mMusicPlayer = null;
	/**
	 * Set only when pauseMusic actually paused a playing track; resumeMusic tests this flag rather
	 * than isPlaying, so a track that finished by itself is not restarted.
	 */
	private boolean mMusicPaused = false;
	/**
	 * Kept apart from the player so the volume survives track changes; playMusic applies it to
	 * each new player.
	 */
	private float mMusicVolume = 1.0f;

	//
	// OEJavaSoundManager constructor
	//
	public OEJavaSoundManager()
	{
		GlobalSFXVolume = 1.0f;
		// Arguments: 16 streams, the music audio stream, and 0 as the sample-rate quality.
		mSFXPlayer = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mSFXPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				// A non-zero status means the load failed, so that sound is never marked loaded.
				if(status == 0)
					SetLoaded(sampleId);
			}
		});
	}

	//
	// SetLoaded: marks the sound with that handle loaded
	//
	private synchronized void SetLoaded(int sndHandle)
	{
		// A linear search, since the callback gives a sample id rather than an index; every object
		// holding that handle is marked.
		for(OEJavaSoundObject sound : mSounds.values())
		{
			if(sound.GetSndHandle() == sndHandle)
				sound.SetLoaded();
		}
	}

	/**
	 * Answers null for an index never handed out, already released, or -1.
	 */
	private synchronized OEJavaSoundObject GetSound(int idx)
	{
		return mSounds.get(idx);
	}

	//
	// createSoundWithAsset: the new sound's index, or INVALID_SOUND
	//
	public synchronized int createSoundWithAsset(Context ctx, String AssetFilename)
	{
		OEJavaSoundObject sound = new OEJavaSoundObject();
		// A failed load is released and uses no index: if the first call fails it answers -1, and
		// the next successful call still gets 0.
		if(!sound.createWithAsset(ctx, AssetFilename))
		{
			sound.release();
			return INVALID_SOUND;
		}

		// Post-increment, so the first sound gets 0, the next 1, and so on.
		int idx = mNextIndex++;
		mSounds.put(idx, sound);
		return idx;
	}

	public synchronized void releaseSound(int idx)
	{
		// Removing before releasing takes the index out of the map even if release fails; an
		// unknown index does nothing.
		OEJavaSoundObject sound = mSounds.remove(idx);
		if(sound != null)
			sound.release();
	}

	/**
	 * An unknown index is ignored, here and in the per-sound setters below.
	 */
	public void playSound(int idx)
	{
		OEJavaSoundObject sound = GetSound(idx);
		if(sound != null)
			sound.play();
	}

	public void pauseSound(int idx)
	{
		OEJavaSoundObject sound = GetSound(idx);
		if(sound != null)
			sound.pause();
	}

	public void stopSound(int idx)
	{
		OEJavaSoundObject sound = GetSound(idx);
		if(sound != null)
			sound.stop();
	}

	public void setSoundPitch(int idx, float pitch)
	{
		OEJavaSoundObject sound = GetSound(idx);
		if(sound != null)
			sound.setPitch(pitch);
	}

	public void setSoundVolume(int idx, float volume)
	{
		OEJavaSoundObject sound = GetSound(idx);
		if(sound != null)
			sound.setVolume(volume);
	}

	public void setSoundLoop(int idx, boolean bLoop)
	{
		OEJavaSoundObject sound = GetSound(idx);
		if(sound != null)
			sound.setLoop(bLoop);
	}

	public boolean isSoundPlaying(int idx)
	{
		OEJavaSoundObject sound = GetSound(idx);
		// An unknown index answers false instead of failing.
		return (sound != null) && sound.isSoundPlaying();
	}

	public boolean isSoundPaused(int idx)
	{
		OEJavaSoundObject sound = GetSound(idx);
		return (sound != null) && sound.isSoundPaused();
	}

	//
	// setSFXMasterVolume: rescales every live sound
	//
	public synchronized void setSFXMasterVolume(float volume)
	{
		// The value is stored without any range check, and only sounds currently in the map are
		// rescaled.
		GlobalSFXVolume = volume;
		for(OEJavaSoundObject sound : mSounds.values())
			sound.updateGlobalSFXVolume();
	}

	public float getSFXMasterVolume()
	{
		// Not synchronized; it simply reads the static field.
		return GlobalSFXVolume;
	}

	//
	// playMusic: replaces the current track; the asset, else the expansion file of that name
	//
	public synchronized void playMusic(Context ctx, String AssetName, boolean bLoop)
	{
		// The old track is released first, so a name that fails to open leaves no music playing at
		// all.
		stopMusic();

		MediaPlayer player = null;
		try
		{
			AssetFileDescriptor afd = null;
			try
			{
				// AssetManager.openFd fails for compressed assets and for missing names; either
				// failure falls through to the expansion lookup.
				afd = ctx.getAssets().openFd(AssetName);
			}
			catch(Exception e)
			{
				// Without an expansion manager, afd stays null and the method returns with no
				// music.
				if(OEJavaEngine.mExpansionManager != null)
					afd = OEJavaEngine.mExpansionManager.GetExpansionFileDescriptor(AssetName);
			}
			if(afd == null)
				return;

			player = new MediaPlayer();
			// Offset and length are needed because the descriptor can point at a slice of a larger
			// file, such as an asset inside the package or an entry in an expansion zip.
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setLooping(bLoop);
			player.setVolume(mMusicVolume, mMusicVolume);
			// prepare is synchronous, so the track is ready before start.
			player.prepare();
			player.start();
			// Stored only after start succeeds, so a failure leaves mMusicPlayer null and the
			// catch releases the half-built player.
			mMusicPlayer = player;
		}
		catch(Exception e)
		{
			if(player != null)
				player.release();
		}
	}

	public synchronized void stopMusic()
	{
		if(mMusicPlayer != null)
		{
			mMusicPlayer.stop();
			mMusicPlayer.release();
			mMusicPlayer = null;
		}
		// Cleared even when there was no player, so a later resumeMusic does nothing.
		mMusicPaused = false;
	}

	public synchronized void setMusicVolume(float volume)
	{
		mMusicVolume = volume;
		if(mMusicPlayer != null)
			mMusicPlayer.setVolume(mMusicVolume, mMusicVolume);
	}

	public float getMusicVolume()
	{
		return mMusicVolume;
	}

	public synchronized void pauseMusic()
	{
		// Pausing a track that is already paused or has finished leaves the flag as it was.
		if((mMusicPlayer != null) && mMusicPlayer.isPlaying())
		{
			mMusicPlayer.pause();
			mMusicPaused = true;
		}
	}

	public synchronized void resumeMusic()
	{
		if((mMusicPlayer != null) && mMusicPaused)
		{
			mMusicPlayer.start();
			mMusicPaused = false;
		}
	}

	//
	// releaseAll: frees every sound, the SoundPool and the music player
	//
	public synchronized void releaseAll()
	{
		// Music is stopped first, then every sound is released before the shared pool itself is
		// released and set to null.
		stopMusic();
		for(OEJavaSoundObject sound : mSounds.values())
			sound.release();
		mSounds.clear();
		if(mSFXPlayer != null)
		{
			mSFXPlayer.release();
			mSFXPlayer = null;
		}
	}
}
