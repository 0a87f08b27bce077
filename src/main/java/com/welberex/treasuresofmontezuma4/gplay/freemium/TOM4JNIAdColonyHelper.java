/*
 * Configuration is lazy: the first isContentReady or showContent call creates the listener
 * instance, reads both ids from the engine params and configures AdColony on the current activity.
 * Every later call builds a new AdColonyVideoAd for the stored zone. Only an attempt whose ad
 * reports shown() reaches the engine, as onAdReward; any other attempt just logs.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

/**
 * AdColony rewarded video: configured once with the app and zone ids; a finished view rewards the
 * player, as Tapjoy's completed video does.
 */
public class TOM4JNIAdColonyHelper implements AdColonyAdListener
{
	private static TOM4JNIAdColonyHelper instance = null;
	private static String zoneId;
	private static final String TAG = "tom4 adcolony";

	private static void configure()
	{
		// The instance doubles as the configured flag and is never cleared here, so later changes
		// to the ids in the params are not picked up.
		if (instance == null)
		{
			instance = new TOM4JNIAdColonyHelper();
			zoneId = TOM4JNILib.getParam(TOM4JNILib.ADCOLONY_ZONE_ID);
			AdColony.configure(TOM4JNIActivity.getInstance(), "version:1.0,store:google", TOM4JNILib.getParam(TOM4JNILib.ADCOLONY_APP_ID), zoneId);
		}
	}

	public static boolean isContentReady()
	{
		configure();
		return new AdColonyVideoAd(zoneId).isReady();
	}

	public static void showContent()
	{
		configure();
		new AdColonyVideoAd(zoneId).withListener(instance).show();
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad)
	{
		Log.d(TAG, "AdColony video started");
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad)
	{
		Log.d(TAG, "AdColony video finished, shown: " + ad.shown());
		if (ad.shown())
			TOM4JNILib.onAdReward();
	}
}
