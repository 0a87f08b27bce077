/*
 * Wraps the Tapjoy SDK behind static methods that native code can poll. connectToTapjoy creates
 * the single listener instance and requests a connection. On success, onConnectSuccess creates and
 * sends a preloading video event, installs the earned-points, view and video notifiers, and asks
 * for the balance. A non-null directPlayEvent is the shared sign of a live connection, so most
 * calls test it first and then either retry the connect or report failure. Asynchronous results
 * come back only through static fields: the balance, and the offerwall and spend states, where 0
 * is pending, 1 success and -1 failure.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.util.Log;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

public class TOM4JNITapJoyAdHelper implements TapjoyNotifier, TJEventCallback {

	/**
	 * The current video event; null until a connect succeeds, and null again after a connect
	 * fails.
	 */
	private TJEvent directPlayEvent = null;
	/**
	 * The last event whose send was answered; until directPlayEvent is, its request is in flight.
	 */
	private TJEvent answeredEvent = null;
	/**
	 * Set true when the SDK reports earned points; nothing here resets it.
	 */
	public boolean earnedPoints;
	private static TOM4JNITapJoyAdHelper instance;	
	/**
	 * The last total from the server, lowered locally by spendCurrency until the next refresh.
	 */
	private static int balance = 0;
	private static int showOfferwallState = 0;
	private static int spendState = 0;
	private static String TAG = "tom4";

	// connect to TapJoy
	public static void connectToTapjoy() {

		// The instance is created once and reused, so every callback reaches the same
		// directPlayEvent and answeredEvent.
		if (instance == null) {
			instance = new TOM4JNITapJoyAdHelper();
		}

        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
        connectFlags.put("enable_logging", "false");
        
		// The app ID and secret key come from TOM4JNILib parameters; the callbacks only forward to
		// the instance.
		TapjoyConnect.requestTapjoyConnect(TOM4JNIActivity.getInstance(), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_APP_ID), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_SECRET_KEY), connectFlags, new TapjoyConnectNotifier() {
					@Override
					public void connectSuccess() {
						instance.onConnectSuccess();
					}

					@Override
					public void connectFail() {
						instance.onConnectFail();
					}
				});
	}

	// get current balance
	public static int getBalance() {
		return balance;
	}

	// is ready video ad
	public static boolean isReadyDirectPlayContent() {

		boolean isReadyContent = false;

		// Before a connect succeeds, each call starts another connect request and returns false.
		if (instance == null || instance.directPlayEvent == null) {
			connectToTapjoy();
			
		} else {
			if (instance.directPlayEvent.isContentAvailable()) {
				if (instance.directPlayEvent.isContentReady()) {
					isReadyContent = true;
					Log.d(TAG, "TapJoy ready for show content.");
				} else {
					isReadyContent = false;
					Log.d(TAG, "TapJoy contentent not ready for show.");
				}
			} else {
				isReadyContent = false;
				Log.d(TAG, "TapJoy no video for show.");
				// Once the last send is answered, a fresh event is sent with preload, so a later call
				// can report ready content.
				if (instance.answeredEvent == instance.directPlayEvent) {
					// Replacing the event makes answeredEvent differ from it again, so no further
					// send happens until this one is answered.
					instance.directPlayEvent = new TJEvent(TOM4JNIActivity.getInstance(), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_VIDEO_UNIT), instance);
					instance.directPlayEvent.enablePreload(true);
					instance.directPlayEvent.send();
				}
			}
		}

		return isReadyContent;
	}

	// show video
	public static void showDirectPlayContent() {
		// Does nothing when not connected; unlike the ready checks, it does not start a connect.
		if (instance == null || instance.directPlayEvent == null) {
		} else {
			if (instance.directPlayEvent.isContentAvailable()) {
				if (instance.directPlayEvent.isContentReady()) {
					Log.d(TAG, "TapJoy show content.");
					instance.directPlayEvent.showContent();
				} else {
					Log.d(TAG, "TapJoy contentent not ready for show.");
				}
			} else {
				Log.d(TAG, "TapJoy no video for show.");
			}
		}
	}

	// is offerwall ready
	public static boolean isReadyOfferwallContent() {

		boolean isReadyContent = false;

		if (instance == null || instance.directPlayEvent == null) {
			connectToTapjoy();
		} else {
			// Ready here only means connected; the offerwall content itself is not checked.
			isReadyContent = true;
		}

		return isReadyContent;
	}

	// show offerwall
	public static void showOfferwallContent() {
		// Reset to pending, then set to -1 at once if not connected, or set later by the offers
		// callbacks.
		showOfferwallState = 0;
		if (instance == null || instance.directPlayEvent == null) {
			connectToTapjoy();
			showOfferwallState = -1;
		} else {
			TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier() {

						@Override
						public void getOffersResponseFailed(String error) {
							Log.e(TAG, "TapJoy getOffersResponseFailed: " + error);
							showOfferwallState = -1;
						}

						@Override
						public void getOffersResponse() {
							Log.d(TAG, "TapJoy show offer success");
							showOfferwallState = 1;
						}
					});
		}
	}
	
	public static int getOfferwallState() {
		return showOfferwallState;
	}
	
	public static void spendCurrency(int amount) {
		if (instance == null || instance.directPlayEvent == null) {
			// When not connected, the balance is left alone and no connect is attempted.
			spendState = -1;
		} else {
			// The local balance drops at once; the answer refreshes it from the server.
			balance -= amount;
			spendState = 0;
			// Example: with a balance of 50, spending 20 leaves 30 at once. On either answer,
			// getTapPoints then replaces that with the server total, which also undoes the local
			// drop after a failure.
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, new TapjoySpendPointsNotifier() {

						@Override
						public void getSpendPointsResponseFailed(String error) {
							Log.e(TAG, "spendTapPoints fail: " + error);
							spendState = -1;
							TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
						}

						@Override
						public void getSpendPointsResponse(String currencyName, int reduceTotal) {
							spendState = 1;
							TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
						}
					});
		}
	}
	
	public static int spendCurrencyState() {
		return spendState;
	}

	// store updated balance
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Log.i(TAG, "currencyName: " + currencyName);
		Log.i(TAG, "pointTotal: " + pointTotal);
		// Overwrites any local adjustment made by spendCurrency.
		balance = pointTotal;
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		Log.e(TAG, "Tapjoy get balance call failed");
	}

	public void onConnectSuccess() {

		// creates a TJEvent object to fetch the content
		directPlayEvent = new TJEvent(TOM4JNIActivity.getInstance(), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_VIDEO_UNIT), this);
		directPlayEvent.enablePreload(true);

		// let the controller instance make the call to fetch content
		directPlayEvent.send();

		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(
				new TapjoyEarnedPointsNotifier() {
					public void earnedTapPoints(int amount) {
						earnedPoints = true;
						// Each earning is followed by a balance refresh, delivered to
						// getUpdatePoints.
						TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
					}
				});

		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(
				new TapjoyViewNotifier() {

					@Override
					public void viewDidClose(int viewType) {
						TapjoyLog.i(TAG, getViewName(viewType) + " did close");
						// A closed view may have changed the balance, so the balance is fetched
						// again.
						TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
					}

					@Override
					public void viewDidOpen(int viewType) {
						TapjoyLog.i(TAG, getViewName(viewType) + " did open");
					}

					@Override
					public void viewWillClose(int viewType) {
						TapjoyLog.i(TAG, getViewName(viewType) + " is about to close");
					}

					@Override
					public void viewWillOpen(int viewType) {
						TapjoyLog.i(TAG, getViewName(viewType) + " is about to open");
					}
				});

		TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(
				new TapjoyVideoNotifier() {
					@Override
					public void videoComplete() {
						Log.i(TAG, "video has completed");
						// A finished video is reported to TOM4JNILib.onAdReward before the balance
						// refresh.
						TOM4JNILib.onAdReward();
						TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
					}
					@Override
					public void videoError(int statusCode) {
						Log.i(TAG, "there was an error with the video: " + statusCode);
					}
					@Override
					public void videoStart() {
						Log.i(TAG, "video has started");
					}
				});

		// request current balance
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}

	public void onConnectFail() {
		Log.e(TAG, "Tapjoy connect call failed");
		// Clearing the event makes later ready checks call connectToTapjoy again.
		directPlayEvent = null;
	}

	public String getViewName(int viewType)
	{
		// Maps the SDK view type code to a label used only in log lines; any other code prints as
		// undefined type with its number.
		String name = null;
		switch (viewType)
		{
		case 0:
			name = "offer wall ad";
			break;
		case 3:
			name = "video ad";
			break;
		case 1:
			name = "fullscreen ad";
			break;
		case 4:
			name = "event";
			break;
		default:
			name = "undefined type: " + viewType;
			break;
		}
		return name;
	}

	@Override
	public void didRequestAction(TJEvent event, TJEventRequest request) {

	}

	@Override
	public void contentIsReady(TJEvent event, int contentAmountAvailable) {
		Log.i(TAG, "Tapjoy direct play content is ready");

		switch (contentAmountAvailable) {
		case 0:
			break;
		case 1:
			break;
		default:
			break;
		}
	}

	// refresh balance and preload the next content
	@Override
	public void contentDidDisappear(TJEvent event) {
		Log.i(TAG, "Tapjoy direct play content did disappear");

		// A balance refresh and a new preloading event follow each shown content, so the next
		// ready check can find fresh content.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);

		directPlayEvent = new TJEvent(TOM4JNIActivity.getInstance(), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_VIDEO_UNIT), this);
		directPlayEvent.enablePreload(true);
		directPlayEvent.send();
	}

	@Override
	public void contentDidShow(TJEvent event) {
		Log.i(TAG, "Tapjoy direct play content did show");
	}

	@Override
	public void sendEventCompleted(TJEvent event, boolean success) {
		// Recording the event here lets isReadyDirectPlayContent send a replacement when no
		// content came.
		answeredEvent = event;
		Log.i(TAG, "Tapjoy send event " + event.getName() + " completed, contentAvailable: " + success);
	}

	@Override
	public void sendEventFail(TJEvent event, TJError error) {
		// A failure also counts as answered, so a later ready check retries with a new event.
		answeredEvent = event;
		Log.i(TAG, "Tapjoy send event " + event.getName() + " failed with error: " + error.message);
	}
}
