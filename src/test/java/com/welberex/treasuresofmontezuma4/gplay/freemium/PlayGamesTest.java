/*
 * Tests TOM4JNIGPlusHelper against GamesStandIn, which holds the account, achievements, gifts and
 * saved games the helper reads and writes. start sets the account, null meaning signed out, and
 * launches the game; a signed-in account connects at start. Screens the helper opens are read with
 * started, which also checks the request code, and answered with answer, which feeds the result
 * back through the activity so onActivityResult hands it to the helper. Engine calls are compared
 * as the list text of ShadowTOM4JNILib.calls(), so several asserts match a whole run of calls in
 * order as one substring.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
	private ActivityController<TOM4JNIActivity> game;
	private ShadowActivity screen;

	@Before
	public void reset()
	{
		ShadowTOM4JNILib.reset();
		// GamesStandIn keeps its data statically, so it is reset before each test along with the
		// engine record.
		GamesStandIn.reset();
	}

	@After
	public void stop()
	{
		game.pause().stop().destroy();
	}

	private void start(String account)
	{
		GamesStandIn.setAccount(account);
		game = new Device().start();
		ShadowLooper.idleMainLooper();
		screen = shadowOf(game.get());
	}

	/** The next screen started for result, which must carry requestCode. */
	private Intent started(int requestCode)
	{
		ShadowActivity.IntentForResult next = screen.getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		return next.intent;
	}

	private void answer(Intent request, int resultCode)
	{
		// receiveResult looks up the request code for this intent and calls onActivityResult with
		// it; the idle then runs what the helper posts.
		screen.receiveResult(request, resultCode, null);
		ShadowLooper.idleMainLooper();
	}

	private String calls()
	{
		return ShadowTOM4JNILib.calls().toString();
	}

	/** Waits up to 5 s for the engine to get the call from a background task. */
	private void await(String call) throws InterruptedException
	{
		// Up to 100 rounds of 50 ms; calls() is read again each round, and the assert message
		// prints the calls seen.
		for (int i = 0; i < 100 && !calls().contains(call); ++i)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(calls(), calls().contains(call));
	}

	private void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String dialogText()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog reads as null, the same as no dialog at all.
		return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	@Test
	public void signInStartsTheSignInScreenAndConnectsOnItsAnswer()
	{
		start(null);
		// Signed out at start: no sign-in screen or alert opens by itself.
		assertNull(screen.getNextStartedActivityForResult());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TOM4JNIGPlusHelper.signIn();
		ShadowLooper.idleMainLooper();
		Intent signIn = started(TOM4JNIGPlusHelper.RC_SIGN_IN);
		// The account is set before the answer, as a completed sign-in screen would leave it, so
		// the connect after RESULT_OK succeeds.
		GamesStandIn.setAccount("player");
		answer(signIn, Activity.RESULT_OK);
		assertTrue(TOM4JNIGPlusHelper.isSignedIn());
		TOM4JNIGPlusHelper.signOut();
		// signOut takes effect at once, without an idle.
		assertFalse(TOM4JNIGPlusHelper.isSignedIn());
	}

	@Test
	public void eachConnectSyncsAchievementsAndTheLeaderboard()
	{
		ShadowTOM4JNILib.setParam(TOM4JNILib.LEADERBOARD_ID, "board");
		GamesStandIn.putAchievement("won", true);
		GamesStandIn.putAchievement("near", false);
		GamesStandIn.putAchievement("done", false);
		start("player");
		// On connect each achievement is reported with its unlocked flag, in the order added,
		// followed by the LEADERBOARD_ID board with the player's score, 0 before any report.
		assertTrue(calls(), calls().contains("checkAchievement(won, true), checkAchievement(near, false), checkAchievement(done, false), checkLeaderboard(board, 0)"));

		// 99.9 stays below 100, so near remains locked, while 100 unlocks done.
		TOM4JNIGPlusHelper.reportAchievement("near", 99.9);
		TOM4JNIGPlusHelper.reportAchievement("done", 100);
		TOM4JNIGPlusHelper.reportLeaderboard("board", 50);
		TOM4JNIGPlusHelper.showAchievement();
		// Both views use RC_UNUSED; only their actions tell them apart.
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started(TOM4JNIGPlusHelper.RC_UNUSED).getAction());
		TOM4JNIGPlusHelper.showLeaderboards();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", started(TOM4JNIGPlusHelper.RC_UNUSED).getAction());

		// Stopping and starting again reconnects, and the new sync shows done unlocked and the
		// score of 50.
		game.pause().stop().start().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(calls(), calls().contains("checkAchievement(won, true), checkAchievement(near, false), checkAchievement(done, true), checkLeaderboard(board, 50)"));
	}

	@Test
	public void giftsAreSentAndEachPendingGiftIsAcceptedOrDismissed()
	{
		GamesStandIn.putGift("1", "Ann", "gold".getBytes());
		GamesStandIn.putGift("2", "Bob", "gems".getBytes());
		GamesStandIn.putGift("3", "Cy", "keys".getBytes());
		// The engine string's trailing NUL is dropped from the button label, which reads Take.
		ShadowTOM4JNILib.setMTFString("gift_recieve_yes_button", "Take\0");
		start("player");
		TOM4JNIGPlusHelper.getGifts();
		ShadowLooper.idleMainLooper();
		// Gifts are shown one dialog at a time in order, the message being the gift data followed
		// by the sender's name.
		assertEquals("gold Ann", dialogText());
		assertEquals("Take", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		// Only accepting passes the gift data to the engine; declining gems still moves on to the
		// next gift.
		assertTrue(calls().contains("revcieveGift(gold)"));
		assertEquals("gems Bob", dialogText());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(calls().contains("revcieveGift(gems)"));
		assertEquals("keys Cy", dialogText());
		// clearGiftDialog dismisses the open dialog and leaves Cy's gift unanswered.
		TOM4JNIGPlusHelper.clearGiftDialog();
		assertNull(dialogText());

		TOM4JNIGPlusHelper.sendGift("a gift", "gold");
		Intent send = started(TOM4JNIGPlusHelper.RC_SEND_GIFT);
		assertNotNull(send.getParcelableExtra("icon"));
		answer(send, Activity.RESULT_OK);
		TOM4JNIGPlusHelper.sendGift("a gift", "gold");
		answer(started(TOM4JNIGPlusHelper.RC_SEND_GIFT), Activity.RESULT_CANCELED);
		// OK and cancel become sendGiftCallback true and false, in that order.
		assertTrue(calls(), calls().endsWith("sendGiftCallback(true), sendGiftCallback(false)]"));
	}

	@Test
	public void shareDropsNulsAndReportsItsAnswer()
	{
		start(null);
		// Every NUL is removed, inside the text as well as at its end, giving hi there.
		TOM4JNIGPlusHelper.share("hi\0 there\0");
		Intent share = started(TOM4JNIGPlusHelper.RC_SHARE);
		assertEquals("hi there", share.getStringExtra(Intent.EXTRA_TEXT));
		answer(share, Activity.RESULT_OK);
		TOM4JNIGPlusHelper.share("again");
		answer(started(TOM4JNIGPlusHelper.RC_SHARE), Activity.RESULT_CANCELED);
		// A completed share reports 1 and a cancelled one -1.
		assertTrue(calls(), calls().endsWith("updateShareState(1), updateShareState(-1)]"));
	}

	@Test
	public void aSavedGameLoadsAsSaved() throws InterruptedException
	{
		start("player");
		TOM4JNIGPlusHelper.requestSaveDataSave("slot", new byte[] { 1, 2, 3 });
		// 1 reports a successful save; the load then hands back the saved bytes.
		await("reportSaveGameData(1)");
		TOM4JNIGPlusHelper.requestSaveDataLoad("slot");
		await("setSaveGameData([1, 2, 3], 3)");
		// Read and closed: the next open of the save finds it free.
		assertFalse(GamesStandIn.isOpen("slot"));
	}

	@Test
	public void aCancelledSignInIsSilentAndAFailedOneAlerts()
	{
		start(null);
		TOM4JNIGPlusHelper.signIn();
		ShadowLooper.idleMainLooper();
		answer(started(TOM4JNIGPlusHelper.RC_SIGN_IN), Activity.RESULT_CANCELED);
		// A cancelled sign-in shows no alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TOM4JNIGPlusHelper.signIn();
		ShadowLooper.idleMainLooper();
		answer(started(TOM4JNIGPlusHelper.RC_SIGN_IN), GamesActivityResultCodes.RESULT_SIGN_IN_FAILED);
		// RESULT_SIGN_IN_FAILED shows this alert and leaves the player signed out.
		assertEquals("There was an issue with sign in. Please try again later.", dialogText());
		assertFalse(TOM4JNIGPlusHelper.isSignedIn());
	}

	@Test
	public void signedOutCallsAnswerAtOnceOrDoNothing() throws InterruptedException
	{
		GamesStandIn.putGift("1", "Ann", "gold".getBytes());
		start(null);
		TOM4JNIGPlusHelper.sendGift("a gift", "gold");
		// Signed out, sendGift answers false at once without opening a screen.
		assertTrue(calls().endsWith("sendGiftCallback(false)]"));
		TOM4JNIGPlusHelper.getGifts();
		TOM4JNIGPlusHelper.showAchievement();
		TOM4JNIGPlusHelper.showLeaderboards();
		TOM4JNIGPlusHelper.reportAchievement("won", 100);
		ShadowLooper.idleMainLooper();
		// None of the other calls opened a screen or a dialog, even with a gift pending.
		assertNull(screen.getNextStartedActivityForResult());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TOM4JNIGPlusHelper.requestSaveDataSave("slot", new byte[] { 1 });
		// Save and load still answer through the engine: 0 for the save and empty data for the
		// load.
		await("reportSaveGameData(0)");
		TOM4JNIGPlusHelper.requestSaveDataLoad("slot");
		await("setSaveGameData([], 0)");
	}

	@Test
	public void aSaveConflictIsResolvedToTheNewerVersion() throws InterruptedException
	{
		start("player");
		TOM4JNIGPlusHelper.requestSaveDataSave("slot", new byte[] { 1 });
		await("reportSaveGameData(1)");
		// The conflicting version is a minute newer than the saved one, so the load resolves to
		// it.
		GamesStandIn.putConflict("slot", new byte[] { 2 }, System.currentTimeMillis() + 60000);
		TOM4JNIGPlusHelper.requestSaveDataLoad("slot");
		await("setSaveGameData([2], 1)");
		GamesStandIn.putConflict("slot", new byte[] { 3 }, 1);
		// The second conflict is dated 1 ms after the epoch, older than the kept version, so [2]
		// must stay; resetting the record makes the last await see the new load's call rather than
		// the earlier one.
		ShadowTOM4JNILib.reset();
		TOM4JNIGPlusHelper.requestSaveDataLoad("slot");
		await("setSaveGameData([2], 1)");
	}
}
