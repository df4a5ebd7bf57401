package com.Lanberex.Sentinel3;

import com.Lanberex.OEJavaLib.OEJavaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: Robolectric makes the app from the manifest (its onCreate builds the engine), the
 * launcher activity is created, started and resumed, then paused, stopped and destroyed, and the
 * app terminates. The native stand-in prints what the engine tells it.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Robolectric.buildActivity(OEJavaActivity.class).setup().pause().stop().destroy();
        app().onTerminate();
    }
}
