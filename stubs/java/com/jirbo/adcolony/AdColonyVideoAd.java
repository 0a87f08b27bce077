// Stand-in for the AdColony SDK's AdColonyVideoAd: a zone's video, ready once the zone is configured.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd extends AdColonyAd {
	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public boolean isReady() {
		return AdColony.hasZone(zoneId);
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	/** Later, on the main thread: started then finished when ready, else only finished unshown. */
	public void show() {
		final boolean ready = isReady();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ready && listener != null) listener.onAdColonyAdStarted(AdColonyVideoAd.this);
				shown = ready;
				if (listener != null) listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
			}
		});
	}
}
