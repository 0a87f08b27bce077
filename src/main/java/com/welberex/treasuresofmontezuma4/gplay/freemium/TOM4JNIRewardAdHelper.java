/*
 * Chooses which reward video helper to show, switching which one is tried first on each call.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

public class TOM4JNIRewardAdHelper
{
	private static int switcher = 0;
	
	public static boolean isAdReady()
	{
		return (TOM4JNITapJoyAdHelper.isReadyDirectPlayContent()) ||
				(TOM4JNIAdColonyHelper.isContentReady());
	}
	
	public static void showAd()
	{
		// switcher goes 1, 0, 1, ..., so the first call tries TOM4JNIAdColonyHelper first and the
		// next tries TOM4JNITapJoyAdHelper first; the other is the fallback, and if neither is
		// ready nothing is shown.
		switcher = (switcher + 1) % 2;
		if (switcher == 0)
		{
			if (TOM4JNITapJoyAdHelper.isReadyDirectPlayContent())
			{
				TOM4JNITapJoyAdHelper.showDirectPlayContent();
			}
			else if (TOM4JNIAdColonyHelper.isContentReady())
			{
				TOM4JNIAdColonyHelper.showContent();
			}
		}
		else
		{
			if (TOM4JNIAdColonyHelper.isContentReady())
			{
				TOM4JNIAdColonyHelper.showContent();
			}
			else if (TOM4JNITapJoyAdHelper.isReadyDirectPlayContent())
			{
				TOM4JNITapJoyAdHelper.showDirectPlayContent();
			}
		}
	}
}
