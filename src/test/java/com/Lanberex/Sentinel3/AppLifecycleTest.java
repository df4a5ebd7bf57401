/*
 * Follows the app from the engine its onCreate builds, through one activity's life, to terminate.
 * The static OEJavaEngine managers exist before any activity. The started activity becomes
 * MainOEActivity and signs in, stopping signs out, and onTerminate clears the managers. The other
 * tests cover OnTerminateApp, which finishes the activity only when the main looper runs, and the
 * web view shown inside the activity's content, which Back closes before it finishes the activity.
 */
package com.Lanberex.Sentinel3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class AppLifecycleTest extends AppTestBase {

    @Test
    public void startBuildsTheEngineAndTheActivityDrivesItsManagers() {
        assertNotNull(OEJavaEngine.mJavaSoundManager);
        assertNotNull(OEJavaEngine.mExpansionManager);
        assertNotNull(OEJavaEngine.mCloudManager);
        assertNotNull(OEJavaEngine.mLicenseManager);
        // API 0 is supported with no activity yet, but the social side is not initialised until an
        // activity is created.
        assertTrue(engine().OnSocialCanSupportAPI(0));
        assertFalse(engine().OnSocialIsInit());

        ActivityController<OEJavaActivity> controller = startActivity();
        assertSame(controller.get(), OEJavaEngine.MainOEActivity);
        // The social manager's OnCreate made the Play Games handler, and OnStart signed in.
        assertTrue(engine().OnSocialIsInit());
        idle();
        // Sign-in completes through posted work, so it is checked after idling.
        assertTrue(OEJavaEngine.mSocialManager.isSignedIn());

        // The cloud is switched off as given: its calls do nothing.
        engine().OnCloudSignIn();
        assertFalse(engine().OnCloudIsSupported());
        assertFalse(engine().OnCloudIsSignedIn());

        controller.pause().stop();
        // Stopping the activity signs out.
        assertFalse(OEJavaEngine.mSocialManager.isSignedIn());
        controller.destroy();

        app().onTerminate();
        // onTerminate clears the static managers, so the next test starts from a fresh engine.
        assertNull(OEJavaEngine.mJavaSoundManager);
        assertNull(OEJavaEngine.mSocialManager);
        assertNull(OEJavaEngine.mExpansionManager);
        assertNull(OEJavaEngine.mLicenseManager);
    }

    @Test
    public void terminateAppFinishesTheActivityOnceOnTheMainThread() {
        OEJavaActivity activity = startActivity().get();

        engine().OnTerminateApp();
        // Finishing is posted to the main thread, so right after the call the activity is not yet
        // finishing.
        assertFalse(activity.isFinishing());
        idle();
        assertTrue(activity.isFinishing());
        // Finishing also clears the engine's reference to the activity.
        assertNull(OEJavaEngine.MainOEActivity);

        // A second call with no activity left does nothing and does not fail.
        engine().OnTerminateApp();
        idle();
        assertNull(OEJavaEngine.MainOEActivity);
    }

    @Test
    public void webViewLoadsTheUrlRunsTheScriptOnLoadAndBackClosesIt() {
        OEJavaActivity activity = startActivity().get();
        assertFalse(engine().OnIsWebViewShown());

        engine().OnShowWebView("http://news.example/page", "showNews()");
        idle();
        assertTrue(engine().OnIsWebViewShown());
        // The engine's container is the first child of android.R.id.content, and the web view is
        // its first child.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) content.getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://news.example/page", shadow.getLastLoadedUrl());
        // Loading alone runs no script.
        assertNull(shadow.getLastEvaluatedJavascript());

        // Calling the client's onPageFinished by hand plays the end of the load, and only then
        // does the given script run.
        shadow.getWebViewClient().onPageFinished(webView, "http://news.example/page");
        assertEquals("showNews()", shadow.getLastEvaluatedJavascript());

        activity.onBackPressed();
        assertFalse(engine().OnIsWebViewShown());
        assertEquals(0, content.getChildCount());
        // Back was taken by the web view, so the activity stays.
        assertFalse(activity.isFinishing());

        // A second show while one is shown replaces it: one Back then closes all.
        engine().OnShowWebView("http://help.example/a", "a()");
        engine().OnShowWebView("http://help.example/b", "b()");
        idle();
        activity.onBackPressed();
        // Both web views are gone after a single Back.
        assertEquals(0, content.getChildCount());
        assertFalse(engine().OnIsWebViewShown());

        // With no web view and the engine not taking it, back is the default: the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
