// Stand-in for the Tapjoy SDK's TapjoyConnect: connects once and keeps the points balance in memory.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class TapjoyConnect {
	static final String CURRENCY = "points";
	private static TapjoyConnect connected;
	private static int points;
	TapjoyEarnedPointsNotifier earnedNotifier;
	TapjoyViewNotifier viewNotifier;
	TapjoyVideoNotifier videoNotifier;

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Connects later, on the main thread; a second connect keeps the connected instance. */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags, final TapjoyConnectNotifier notifier) {
		post(new Runnable() {
			public void run() {
				synchronized (TapjoyConnect.class) {
					if (connected == null) connected = new TapjoyConnect();
				}
				notifier.connectSuccess();
			}
		});
	}

	/** The connected instance, or null before the first connect. */
	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return connected;
	}

	/** Sets the balance; a rise is reported later to the earned-points notifier. */
	public static void setTapPoints(int total) {
		final int added;
		synchronized (TapjoyConnect.class) {
			added = total - points;
			points = total;
		}
		if (added > 0) post(new Runnable() {
			public void run() {
				TapjoyConnect c = getTapjoyConnectInstance();
				if (c != null && c.earnedNotifier != null) c.earnedNotifier.earnedTapPoints(added);
			}
		});
	}

	/** Drops the connection and empties the balance. */
	public static synchronized void reset() {
		connected = null;
		points = 0;
	}

	public void getTapPoints(final TapjoyNotifier notifier) {
		post(new Runnable() {
			public void run() {
				int total;
				synchronized (TapjoyConnect.class) {
					total = points;
				}
				notifier.getUpdatePoints(CURRENCY, total);
			}
		});
	}

	/** Takes the points at once if the balance holds them; answers later. */
	public void spendTapPoints(int amount, final TapjoySpendPointsNotifier notifier) {
		final int left;
		synchronized (TapjoyConnect.class) {
			left = amount <= points ? (points -= amount) : -1;
		}
		post(new Runnable() {
			public void run() {
				if (left < 0) notifier.getSpendPointsResponseFailed("balance too low");
				else notifier.getSpendPointsResponse(CURRENCY, left);
			}
		});
	}

	public void showOffers(final TapjoyOffersNotifier notifier) {
		post(new Runnable() {
			public void run() {
				notifier.getOffersResponse();
			}
		});
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedNotifier = notifier;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		viewNotifier = notifier;
	}

	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
		videoNotifier = notifier;
	}
}
