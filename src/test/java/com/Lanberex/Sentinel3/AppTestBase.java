package com.Lanberex.Sentinel3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.OEJavaNative;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric has made the app from the manifest and run its onCreate before each test; tests play
 * the game's native code through the engine's listener. The engine's managers are static, so each
 * test ends the app as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static OEJavaApplication app() {
        return (OEJavaApplication) RuntimeEnvironment.getApplication();
    }

    /** The engine as native code sees it. */
    protected static OEJavaNative.ApplicationEventListener engine() {
        return app().mEngine;
    }

    /** The launcher activity, created, started and resumed. */
    protected static ActivityController<OEJavaActivity> startActivity() {
        return Robolectric.buildActivity(OEJavaActivity.class).setup();
    }

    /** The activity, recording the events it hands on to native code ("SocialOnEvent 2", ...). */
    public static class RecordingActivity extends OEJavaActivity {
        public final List<String> events = new ArrayList<>();

        @Override
        public void SocialOnEvent(int eventType) {
            events.add("SocialOnEvent " + eventType);
            super.SocialOnEvent(eventType);
        }

        @Override
        public void SocialPlayerChanged(String name, String id) {
            events.add("SocialPlayerChanged " + name + " " + id);
            super.SocialPlayerChanged(name, id);
        }
    }

    protected static ActivityController<RecordingActivity> startRecordingActivity() {
        return Robolectric.buildActivity(RecordingActivity.class).setup();
    }

    /** Runs what is posted to the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for work on other threads (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    @After
    public void terminateApp() {
        if (app().mEngine != null)
            app().onTerminate();
        OEJavaEngine.mAmazonIAPManager = null;
        OEJavaEngine.MainOEActivity = null;
    }
}
