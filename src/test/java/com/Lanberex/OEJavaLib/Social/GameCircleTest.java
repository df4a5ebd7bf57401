/*
 * Runs the GameCircle handler against the AmazonGamesClient stub, whose initialize and requests
 * answer by posting to the main looper, so each step idles or waits. The first test goes through
 * the engine and records what reaches native code. The others build a GameCircleHandler directly
 * and schedule a marker task 3500 ms out on its playerTimer. A java.util.Timer runs its tasks in
 * time order on one thread, so once the marker runs, the player fetch due about three seconds
 * after readiness has had its turn.
 */
package com.Lanberex.OEJavaLib.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.Sentinel3.AppTestBase;
import com.amazon.ags.api.AmazonGamesStatus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class GameCircleTest extends AppTestBase {

	@Test
	public void signsInAndSendsItsEvents() throws Exception {
		// As an AMAZON build: GameCircle on, Play Services off.
		OEJavaEngine.mSocialManager.EnablePlayService(false);
		OEJavaEngine.mSocialManager.EnableGameCircle(true);
		ActivityController<RecordingActivity> controller = startRecordingActivity();
		List<String> events = controller.get().events;
		engine().OnSocialInit();
		idle();
		assertTrue(engine().OnSocialIsInit());
		waitUntil(() -> events.size() >= 2);
		// After event 2 comes the stub's one fixed player, CirclePlayer with id circle-player-1.
		assertEquals(List.of("SocialOnEvent 2", "SocialPlayerChanged CirclePlayer circle-player-1"), events);

		events.clear();
		engine().OnSocialUnlockAchievement(1, "first_win", 100f);
		engine().OnSocialSubmitLeaderboard(1, "high_scores", 1200);
		idle();
		engine().OnSocialShowOverlay(1, 1, "");
		idle();
		controller.pause().resume();
		idle();
		// Four events are expected over the unlock, submit, overlay and pause-resume steps, in the
		// order listed.
		assertEquals(List.of("SocialOnEvent 7", "SocialOnEvent 5", "SocialOnEvent 9", "SocialOnEvent 10"), events);
	}

	@Test
	public void repeatFetchForTheSamePlayerAnnouncesNothing() throws Exception {
		startActivity();
		List<String> heard = new ArrayList<>();
		GameCircleHandler handler = new GameCircleHandler();
		// A dynamic Proxy stands in for the listener, recording the name of every method called
		// and returning null, so any callback is heard.
		handler.Setup((GameCircleHandler.GameCircleHandlerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GameCircleHandler.GameCircleHandlerListener.class },
				(proxy, method, args) -> {
					heard.add(method.getName());
					return null;
				}));
		handler.OnResume();
		idle();
		// The first resume gives exactly one callback.
		waitUntil(() -> heard.size() == 1);

		// Paused and resumed: the client is made again and fetches the same player.
		handler.OnPause();
		handler.OnResume();
		idle();
		AtomicBoolean fetched = new AtomicBoolean();
		handler.playerTimer.schedule(new TimerTask() {
			public void run() {
				fetched.set(true);
			}
		}, 3500);
		waitUntil(fetched::get);
		handler.Destroy();
		// The second fetch found the same player, so no second sign-in was announced.
		assertEquals(List.of("OnGameCircleDidSignIn"), heard);
	}

	@Test
	public void serviceNotReadyBeforeThePlayerFetchLeavesTheTimerRunning() throws Exception {
		startActivity();
		GameCircleHandler handler = new GameCircleHandler();
		// No Setup here, so the handler runs without a listener.
		handler.OnResume();
		idle();
		// Ready, with the player fetch due in three seconds; then the service goes away.
		handler.callback.onServiceNotReady(AmazonGamesStatus.CANNOT_INITIALIZE);
		AtomicBoolean ran = new AtomicBoolean();
		handler.playerTimer.schedule(new TimerTask() {
			public void run() {
				ran.set(true);
			}
		}, 3500);
		// The marker still ran after onServiceNotReady, so the timer had not been cancelled.
		waitUntil(ran::get);
		handler.Destroy();
	}
}
