/*
 * Checks the sound manager through the engine's native-facing listener. Sound effects are judged
 * by the calls list of the DeviceSoundPoolShadow extracted from the static pool
 * OEJavaSoundManager.mSFXPlayer. Music is judged by the Robolectric shadow of the first
 * MediaPlayer created after playMusic, so playMusic must run before music(). music() reads only
 * players.get(0), so a second playMusic is still judged by the first player.
 */
package com.Lanberex.OEJavaLib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import com.Lanberex.Sentinel3.AppTestBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

public class OEJavaSoundManagerTest extends AppTestBase {
    private final List<MediaPlayer> players = new ArrayList<>();

    private List<String> poolCalls() {
        return Shadow.<DeviceSoundPoolShadow>extract(OEJavaSoundManager.mSFXPlayer).calls;
    }

    private void playMusic(String name) {
        // Gives every data source a 1000 ms duration and no preparation delay, so shadow players
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener adds each player created from here on, so index 0 is the first track played
        // in the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        engine().OnPlayMusic(name, true);
    }

    private String music() {
        MediaPlayer player = players.get(0);
        // Reads as "state looping leftVolume", e.g. "STARTED true 0.5".
        return shadowOf(player).getState() + " " + player.isLooping() + " " + shadowOf(player).getLeftVolume();
    }

    @Test
    public void soundEffectReachesItsStream() {
        int idx = engine().OnCreateSound("sfx.ogg");
        // Runs what the load posted to the main thread before the sound is used.
        idle();
        engine().OnSetSoundVolume(idx, 0.5f);
        engine().OnSetSoundLoop(idx, true);
        engine().OnSetSoundPitch(idx, 1.5f);
        engine().OnPlaySound(idx);
        engine().OnSetSFXMasterVolume(0.5f);
        engine().OnPauseSound(idx);
        engine().OnStopSound(idx);
        engine().OnDestroySound(idx);
        // The play entry carries the settings made before it: volume 0.5, looping as -1 and pitch
        // 1.5. The master volume 0.5 then scales stream 11's 0.5 to 0.25. Pause and stop act on
        // the stream, and unload acts on sound 1.
        assertEquals(List.of("play 1 0.5 -1 1.5", "volume 11 0.25", "pause 11", "stop 11", "unload 1"), poolCalls());
    }

    @Test
    public void musicPlaysLoopingAtTheMusicVolume() {
        // A volume set while nothing plays is kept and applied to the player made later.
        engine().OnSetMusicVolume(0.5f);
        playMusic("sfx.ogg");
        assertEquals("STARTED true 0.5", music());
        engine().OnPauseMusic();
        assertEquals("PAUSED true 0.5", music());
        engine().OnResumeMusic();
        engine().OnSetMusicVolume(0.25f);
        assertEquals("STARTED true 0.25", music());
        engine().OnStopMusic();
        // END is the shadow's state after release, so stopping frees the player rather than only
        // halting it.
        assertEquals("END true 0.25", music());
    }

    @Test
    public void missingAssetsPlayNothing() {
        playMusic("sfx.ogg");
        playMusic("missing.ogg");
        // The first player ended even though the new name has no asset, and its volume is the
        // untouched 1.0.
        assertEquals("END true 1.0", music());
        int idx = engine().OnCreateSound("missing.ogg");
        engine().OnPlaySound(idx);
        // A missing asset gives index -1, and playing -1 reaches the pool not at all.
        assertEquals(-1, idx);
        assertEquals(List.of(), poolCalls());
    }
}
