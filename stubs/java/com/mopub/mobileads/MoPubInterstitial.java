// Stand-in for the MoPub SDK's MoPubInterstitial: a full-screen ad that loads, is ready, shows.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Ignores the ad unit, loads with no request and never reports failure, click or dismissal, unlike
 * the MoPub SDK, which fetches an ad for the unit.
 */
public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private InterstitialAdListener listener;
	private volatile boolean loaded, shown, destroyed;

	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/** Loads later, on the main thread, unless destroyed first. */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (destroyed) return;
				loaded = true;
				if (listener != null) listener.onInterstitialLoaded(MoPubInterstitial.this);
			}
		});
	}

	public boolean isReady() {
		return loaded && !shown && !destroyed;
	}

	public void show() {
		if (!isReady()) return;
		shown = true;
		if (listener != null) listener.onInterstitialShown(this);
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
