/*
 * This shadow replaces SoundPool in tests. It loads any descriptor, reports the load as successful
 * only once the main looper runs, and records each play, volume, pause, stop and unload call as a
 * string in calls.
 */
package com.Lanberex.OEJavaLib;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** The device's SoundPool: loads any file, reports it loaded later; records the stream calls. */
@Implements(SoundPool.class)
public class DeviceSoundPoolShadow extends ShadowSoundPool {
    public final List<String> calls = new ArrayList<>();

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        // The offset is part of the key, so two entries of one expansion file become distinct
        // paths.
        String path = fd + " " + offset;
        // Posting to the main looper keeps the load asynchronous, as on a device: the sound counts
        // as loaded only after the looper runs.
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, true));
        return load(path, priority);
    }

    @Implementation
    protected int play(int id, float left, float right, int priority, int loop, float rate) {
        calls.add("play " + id + " " + left + " " + loop + " " + rate);
        // Stream ids are 10 plus the sample id, e.g. sample 1 plays as stream 11, so the recorded
        // calls show stream ids apart from sample ids.
        return 10 + id;
    }

    @Implementation
    protected void setVolume(int stream, float left, float right) {
        calls.add("volume " + stream + " " + left);
    }

    @Implementation
    protected void pause(int stream) {
        calls.add("pause " + stream);
    }

    @Implementation
    protected void stop(int stream) {
        calls.add("stop " + stream);
    }

    @Implementation
    protected boolean unload(int id) {
        // List.add always answers true, so the unload call always reports success.
        return calls.add("unload " + id);
    }
}
