/*
 * Records what reaches native code in RecordingActivity.events. event() builds an expected entry
 * from the SocialEventType ordinal, so the expectations follow the enum's order. showOverlay asks
 * for an overlay, checks the action of the intent the activity started, and returns
 * RESULT_CANCELED to it. One test runs the whole signed-in path. The other shows that calls made
 * before the activity starts, and an unlock below 100 percent, send nothing.
 */
package com.Lanberex.OEJavaLib.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Social.SocialManager.SocialEventType;
import com.Lanberex.Sentinel3.AppTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Google Play Games through the engine (API type 0), as native code calls it. */
public class PlayGamesTest extends AppTestBase {

    private static String event(SocialEventType type) {
        // A type whose ordinal is 7 gives "SocialOnEvent 7".
        return "SocialOnEvent " + type.ordinal();
    }

    /** Shows an overlay, checks the intent started, and hands its result back. */
    private static void showOverlay(RecordingActivity activity, int overlayType, String leaderboardID, String action) {
        // The middle argument picks the API, 0 here; the last names a leaderboard and may be
        // empty.
        engine().OnSocialShowOverlay(overlayType, 0, leaderboardID);
        idle();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, shown.getAction());
        // The canceled result is what produces the hide event that follows each show.
        shadowOf(activity).receiveResult(shown, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void playerSignsInUnlocksSubmitsSeesOverlaysAndSignsOut() {
        RecordingActivity activity = startRecordingActivity().get();
        // Sign-in finishes through posted work, so the events appear only after idling.
        idle();
        assertEquals(List.of(event(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN), "SocialPlayerChanged LocalPlayer local-player"), activity.events);
        assertTrue(engine().OnSocialCanSupportAPI(0));
        assertTrue(engine().OnSocialIsInit());

        activity.events.clear();
        engine().OnSocialUnlockAchievement(0, "first_win", 100);
        engine().OnSocialSubmitLeaderboard(0, "high_score", 1200);
        idle();
        assertEquals(List.of(event(SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK), event(SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT)), activity.events);

        activity.events.clear();
        showOverlay(activity, 1, "", "com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        // Overlay type 2 with a leaderboard id opens that leaderboard's scores; type 1 opens
        // achievements.
        showOverlay(activity, 2, "high_score", "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
        String show = event(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW), hide = event(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_HIDE);
        assertEquals(List.of(show, hide, show, hide), activity.events);

        activity.events.clear();
        OEJavaEngine.mSocialManager.SignOut();
        // After sign-out the player is reported with an empty name and id, hence the two spaces.
        assertEquals(List.of(event(SocialEventType.SOCIAL_EVENT_DID_SIGN_OUT), "SocialPlayerChanged  "), activity.events);
        assertFalse(OEJavaEngine.mSocialManager.isSignedIn());
    }

    @Test
    public void nothingHappensBeforeSignInNorForAnAchievementBelowFull() {
        // Created but not started, so no sign-in has happened yet.
        ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class).create();
        RecordingActivity activity = controller.get();
        engine().OnSocialUnlockAchievement(0, "first_win", 100);
        engine().OnSocialSubmitLeaderboard(0, "high_score", 1200);
        engine().OnSocialShowOverlay(1, 0, "");
        idle();
        assertEquals(List.of(), activity.events);
        // No overlay intent was started while signed out.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Starting the activity signs in.
        controller.start();
        idle();
        assertTrue(OEJavaEngine.mSocialManager.isSignedIn());
        activity.events.clear();
        // 99.9 is below a full 100, so nothing is unlocked or announced.
        engine().OnSocialUnlockAchievement(0, "first_win", 99.9f);
        idle();
        assertEquals(List.of(), activity.events);
    }
}
