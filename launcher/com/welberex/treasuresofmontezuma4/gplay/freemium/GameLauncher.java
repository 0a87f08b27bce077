package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game in Robolectric, lets it run, then prints the screen's views (hidden ones marked)
 * and what the engine stand-in received. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
	@Test
	public void start() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			public ShadowMediaPlayer.MediaInfo get(DataSource source)
			{
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		TOM4JNIActivity activity = new Device().start().get();
		for (int i = 0; i < 20; ++i)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		System.out.println("== Screen");
		print(activity.getWindow().getDecorView(), "");
		System.out.println("== Billing " + (TOM4JNIInApp.getState() == 0 ? "connected" : "state " + TOM4JNIInApp.getState()));
		System.out.println("== Engine calls");
		for (String call : ShadowTOM4JNILib.calls())
			System.out.println(call);
	}

	private static void print(View view, String indent)
	{
		// Only the game's own resources (package id 0x7f) have names to show.
		String id = (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
