/*
 * Drives the Tapjoy, AdColony, reward-alternation and MoPub interstitial helpers against a freshly
 * started game. Rewards are counted as onAdReward() entries in ShadowTOM4JNILib.calls();
 * interstitials shown are log lines under the tom4 mopub tag ending in onInterstitialShown. Each
 * test resets the engine record and Tapjoy, clears the Tapjoy helper's static connection and
 * starts a new device, so the first ready check always starts unconnected. Most steps idle the
 * main looper before asserting so that callbacks the helpers post there have run.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.os.Looper;

import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private ActivityController<TOM4JNIActivity> game;

	@Before
	public void start() throws Exception
	{
		ShadowTOM4JNILib.reset();
		TapjoyConnect.reset();
		// The Tapjoy helper keeps its connection in a static instance: each test starts unconnected.
		Field tapjoy = TOM4JNITapJoyAdHelper.class.getDeclaredField("instance");
		tapjoy.setAccessible(true);
		tapjoy.set(null, null);
		game = new Device().start();
		// Runs the startup work posted during onCreate before each test begins.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop()
	{
		game.pause().stop().destroy();
	}

	private static int rewards()
	{
		int n = 0;
		for (String call : ShadowTOM4JNILib.calls())
			if (call.equals("onAdReward()"))
				++n;
		return n;
	}

	private static int interstitialsShown()
	{
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tom4 mopub"))
			if (item.msg.endsWith("onInterstitialShown"))
				++n;
		return n;
	}

	@Test
	public void tapjoyVideoConnectsPlaysRewardsAndPreloadsTheNext()
	{
		// The first check answers false while it starts connecting; after one idle the connect
		// callback has run and the video is ready.
		assertFalse(TOM4JNITapJoyAdHelper.isReadyDirectPlayContent());
		ShadowLooper.idleMainLooper();
		assertTrue(TOM4JNITapJoyAdHelper.isReadyDirectPlayContent());

		TOM4JNITapJoyAdHelper.showDirectPlayContent();
		ShadowLooper.idleMainLooper();
		assertEquals(1, rewards());
		// Ready again right after the reward, so the next video was loaded without another
		// request.
		assertTrue(TOM4JNITapJoyAdHelper.isReadyDirectPlayContent());
	}

	@Test
	public void tapjoyVideoBecomesReadyWhileTheGamePollsForItEachFrame()
	{
		boolean ready = false;
		for (int i = 0; i < 20 && !ready; ++i)
		{
			ready = TOM4JNITapJoyAdHelper.isReadyDirectPlayContent();
			// One posted task per poll, as one frame would allow; the loop ends at readiness or
			// after 20 polls.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(ready);
	}

	@Test
	public void offerwallShowsOnceConnected()
	{
		assertFalse(TOM4JNITapJoyAdHelper.isReadyOfferwallContent());
		ShadowLooper.idleMainLooper();
		assertTrue(TOM4JNITapJoyAdHelper.isReadyOfferwallContent());

		TOM4JNITapJoyAdHelper.showOfferwallContent();
		ShadowLooper.idleMainLooper();
		// State 1 means the offerwall was shown.
		assertEquals(1, TOM4JNITapJoyAdHelper.getOfferwallState());
	}

	@Test
	public void currencySpendTakesPointsAndRefreshesTheBalance()
	{
		TapjoyConnect.setTapPoints(100);
		TOM4JNITapJoyAdHelper.isReadyDirectPlayContent();
		ShadowLooper.idleMainLooper();
		// The balance is fetched as part of connecting, so one idle makes it mirror the 100 points
		// set on TapjoyConnect.
		assertEquals(100, TOM4JNITapJoyAdHelper.getBalance());

		TOM4JNITapJoyAdHelper.spendCurrency(30);
		ShadowLooper.idleMainLooper();
		// State 1 marks a successful spend; 100 minus 30 leaves 70.
		assertEquals(1, TOM4JNITapJoyAdHelper.spendCurrencyState());
		assertEquals(70, TOM4JNITapJoyAdHelper.getBalance());
	}

	@Test
	public void adColonyFinishedViewRewards()
	{
		assertTrue(TOM4JNIAdColonyHelper.isContentReady());
		TOM4JNIAdColonyHelper.showContent();
		ShadowLooper.idleMainLooper();
		assertEquals(1, rewards());
	}

	@Test
	public void rewardAdsAlternateNetworksAndFallBack()
	{
		assertTrue(TOM4JNIRewardAdHelper.isAdReady());
		ShadowLooper.idleMainLooper();
		boolean[] tapjoyShown = new boolean[2];
		for (int i = 0; i < 2; ++i)
		{
			assertTrue(TOM4JNITapJoyAdHelper.isReadyDirectPlayContent());
			TOM4JNIRewardAdHelper.showAd();
			// A Tapjoy video that stops being ready right after showAd is the one that was shown,
			// so the two rounds must differ for the networks to alternate.
			tapjoyShown[i] = !TOM4JNITapJoyAdHelper.isReadyDirectPlayContent();
			ShadowLooper.idleMainLooper();
		}
		assertNotEquals(tapjoyShown[0], tapjoyShown[1]);

		// Tapjoy is busy: whichever network comes first, both ads come from AdColony.
		TOM4JNITapJoyAdHelper.showDirectPlayContent();
		TOM4JNIRewardAdHelper.showAd();
		TOM4JNIRewardAdHelper.showAd();
		ShadowLooper.idleMainLooper();
		// Five: two from the alternating rounds, one from the direct Tapjoy show and two from
		// AdColony.
		assertEquals(5, rewards());
	}

	@Test
	public void interstitialLoadsAndShows()
	{
		TOM4JNIInterstitialAdHelper.loadAndShow("unit");
		ShadowLooper.idleMainLooper();
		assertEquals(1, interstitialsShown());
	}

	@Test
	public void interstitialLoadedByTheGameRightAfterAClearIsShown() throws InterruptedException
	{
		// The clear and the new load run off the main thread, as calls from the game would, so
		// their callbacks still wait for the main looper.
		Thread engine = new Thread(() -> {
			TOM4JNIInterstitialAdHelper.clearAllRequest();
			TOM4JNIInterstitialAdHelper.loadAndShow("next");
		});
		engine.start();
		engine.join();
		ShadowLooper.idleMainLooper();
		assertEquals(1, interstitialsShown());
	}

	@Test
	public void spendBeyondTheBalanceFails()
	{
		TapjoyConnect.setTapPoints(10);
		TOM4JNITapJoyAdHelper.isReadyDirectPlayContent();
		ShadowLooper.idleMainLooper();
		TOM4JNITapJoyAdHelper.spendCurrency(50);
		ShadowLooper.idleMainLooper();
		// -1 marks a failed spend; the balance stays at 10.
		assertEquals(-1, TOM4JNITapJoyAdHelper.spendCurrencyState());
		assertEquals(10, TOM4JNITapJoyAdHelper.getBalance());
	}

	@Test
	public void offerwallUnconnectedFailsAndReconnects()
	{
		TOM4JNITapJoyAdHelper.showOfferwallContent();
		// Showing while unconnected fails at once with -1 but starts a connection, so the
		// offerwall is ready after one idle.
		assertEquals(-1, TOM4JNITapJoyAdHelper.getOfferwallState());
		ShadowLooper.idleMainLooper();
		assertTrue(TOM4JNITapJoyAdHelper.isReadyOfferwallContent());
	}

	@Test
	public void interstitialClearedBeforeItLoadsIsNotShown()
	{
		TOM4JNIInterstitialAdHelper.loadAndShow("cleared");
		TOM4JNIInterstitialAdHelper.clearAllRequest();
		TOM4JNIInterstitialAdHelper.loadAndShow("kept");
		ShadowLooper.idleMainLooper();
		// Only the request made after the clear is shown.
		assertEquals(1, interstitialsShown());
	}
}
