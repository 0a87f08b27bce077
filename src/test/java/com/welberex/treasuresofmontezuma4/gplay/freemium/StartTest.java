/*
 * Starts the game activity once under Robolectric and checks what start-up leaves behind: the
 * first engine call is init with the files directory, the activity's class name, package, version
 * "1.0" and code 1. It also checks that the billing state reads 0, the game view is gone, and the
 * confirmation panel shows the connection and server error texts.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private ActivityController<TOM4JNIActivity> game;

	@After
	public void stop()
	{
		game.pause().stop().destroy();
	}

	@Test
	public void startHandsTheEngineInitBindsBillingAndShowsTheDownloader()
	{
		ShadowTOM4JNILib.reset();
		game = new Device().start();
		ShadowLooper.idleMainLooper();
		TOM4JNIActivity activity = game.get();

		// get(0) because init must be the very first engine call; the shadow records the activity
		// by its simple class name.
		assertTrue(ShadowTOM4JNILib.calls().get(0).startsWith("init(" + activity.getFilesDir().getAbsolutePath() + ", TOM4JNIActivity, com.welberex.treasuresofmontezuma4.gplay.freemium, 1.0, 1)"));
		assertEquals(0, TOM4JNIInApp.getState());
		assertEquals(View.GONE, activity.mView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmation).getVisibility());
		assertEquals("connection_error", ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
		assertEquals("server_not_available", ((TextView) activity.findViewById(R.id.textPausedParagraph1)).getText().toString());
	}
}
