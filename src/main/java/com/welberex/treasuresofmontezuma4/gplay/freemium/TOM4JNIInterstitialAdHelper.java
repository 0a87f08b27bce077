/*
 * Loads and shows full-screen interstitial ads through MoPub, with one helper object per request
 * acting as that ad's listener. loadAndShow creates a helper whose ad is built, added to the
 * static adList and loaded on the UI thread. When loading finishes, the ad is shown at once.
 * clearAllRequest destroys every listed ad on the UI thread and empties the list.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Vector;

public class TOM4JNIInterstitialAdHelper implements MoPubInterstitial.InterstitialAdListener
{
	private MoPubInterstitial mInterstitial;
	private String unitId;
	/**
	 * Vector makes single add and clear calls synchronized; clearAllRequest also locks it so the
	 * destroy loop and the clear run as one step.
	 */
	private static Vector<TOM4JNIInterstitialAdHelper> adList = new Vector<TOM4JNIInterstitialAdHelper>();
	private static final String TAG = "tom4 mopub";
	
	public static void clearAllRequest() 
	{
        TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() 
        {
	        public void run() 
	        {
	        	synchronized (adList)
	        	{
					for (int i = 0; i < adList.size(); ++i)
					{
						adList.elementAt(i).mInterstitial.destroy();
					}
					adList.clear();
					Log.d(TAG, "TOM4JNIInterstitialAdHelper::clearAllRequest");
	        	}
	        }
        });
	}
	
	public static void loadAndShow(String unit)
	{
		TOM4JNIInterstitialAdHelper instance = new TOM4JNIInterstitialAdHelper();
		instance.unitId = unit;
		instance.runInterstitial();
		Log.d(TAG, "TOM4JNIInterstitialAdHelper::loadAndShow " + unit);
	}
	
	private void runInterstitial()
	{
		TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() 
        {
	        public void run() 
	        {
	            mInterstitial = new MoPubInterstitial(TOM4JNIActivity.getInstance(), unitId);
	            mInterstitial.setInterstitialAdListener(TOM4JNIInterstitialAdHelper.this);
	            // Listed only once created, so a clear already queued on the UI thread passes it by.
	            adList.add(TOM4JNIInterstitialAdHelper.this);
	            mInterstitial.load();
	        }
        });
	}
	
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) 
	{
		Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialClicked");
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) 
	{
		Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialDismissed");
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) 
	{
		Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialFailed " + errorCode.toString());
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) 
	{
		// A load that finishes after clearAllRequest has emptied the list is not shown, unless
		// another request has been listed since.
		if (interstitial.isReady() && (adList.size() > 0))
		{
			interstitial.show();
			Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialLoaded ready");
		}
		else
			Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialLoaded not ready");
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) 
	{
		Log.d(TAG, "TOM4JNIInterstitialAdHelper::onInterstitialShown");
	}
}
