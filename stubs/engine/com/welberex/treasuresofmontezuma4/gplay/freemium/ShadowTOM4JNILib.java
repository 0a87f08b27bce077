/*
 * Answers the engine's string queries from two maps filled by setParam and setMTFString, giving an
 * empty string for an unset param and the key itself for an unset text. getDeviceInfo and every
 * void call add one line to the calls log. Byte arrays show their contents there, so
 * setSaveGameData with bytes 1 and 2 and size 2 logs setSaveGameData([1, 2], 2).
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine library tom4jni, a Robolectric shadow of TOM4JNILib. It holds no
 * game logic: it answers what a run or test set, and records every other call in order.
 */
@Implements(TOM4JNILib.class)
public class ShadowTOM4JNILib
{
	private static final Map<Integer, String> params = new HashMap<Integer, String>();
	private static final Map<String, String> strings = new HashMap<String, String>();
	private static final List<String> calls = new ArrayList<String>();

	public static void setParam(int id, String value)
	{
		params.put(id, value);
	}

	public static void setMTFString(String key, String text)
	{
		strings.put(key, text);
	}

	/** The calls received so far, each as name(arguments). */
	public static synchronized List<String> calls()
	{
		return new ArrayList<String>(calls);
	}

	/** Forgets what was set and received; Robolectric does not reset this shadow by itself. */
	public static synchronized void reset()
	{
		params.clear();
		strings.clear();
		calls.clear();
	}

	private static synchronized void record(String name, Object... args)
	{
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; ++i)
		{
			if (i > 0)
				call.append(", ");
			call.append(args[i] instanceof byte[] ? Arrays.toString((byte[]) args[i]) : String.valueOf(args[i]));
		}
		calls.add(call.append(')').toString());
	}

	@Implementation
	public static String getParam(int id)
	{
		String value = params.get(id);
		return value == null ? "" : value;
	}

	@Implementation
	public static String getMTFString(String key)
	{
		String text = strings.get(key);
		return text == null ? key : text;
	}

	@Implementation
	public static String getAPKXPath()
	{
		String[] files = TOM4JNIExpansionAPKHelper.getExpansionFile();
		return files.length > 0 ? files[0] : "";
	}

	@Implementation
	public static String getRecieveGiftConfirmation(String message_text, String button_title)
	{
		return message_text + " " + button_title;
	}

	@Implementation
	public static String getDeviceInfo()
	{
		record("getDeviceInfo");
		return "";
	}

	@Implementation
	public static void checkPurchaseItem(String sku, String payLoad) { record("checkPurchaseItem", sku, payLoad); }

	@Implementation
	public static void checkPurchasedItem(String sku) { record("checkPurchasedItem", sku); }

	@Implementation
	public static void init(String path, Object activity, String id, String version, int code) { record("init", path, activity.getClass().getSimpleName(), id, version, code); }

	@Implementation
	public static void step() { record("step"); }

	@Implementation
	public static void onKey(int code, int action) { record("onKey", code, action); }

	@Implementation
	public static void onResume() { record("onResume"); }

	@Implementation
	public static void onPause() { record("onPause"); }

	@Implementation
	public static void setSaveGameData(byte[] array, int data_size) { record("setSaveGameData", array, data_size); }

	@Implementation
	public static void checkLeaderboard(String id, long value) { record("checkLeaderboard", id, value); }

	@Implementation
	public static void sendGiftCallback(boolean state) { record("sendGiftCallback", state); }

	@Implementation
	public static void onStop() { record("onStop"); }

	@Implementation
	public static void alertCallback(int result) { record("alertCallback", result); }

	@Implementation
	public static void surfaceCreated() { record("surfaceCreated"); }

	@Implementation
	public static void surfaceChanged(int width, int height, boolean resized) { record("surfaceChanged", width, height, resized); }

	@Implementation
	public static void reportSaveGameData(int sizeofg) { record("reportSaveGameData", sizeofg); }

	@Implementation
	public static void updateShareState(int state) { record("updateShareState", state); }

	@Implementation
	public static void onVideoEnd() { record("onVideoEnd"); }

	@Implementation
	public static void onAdReward() { record("onAdReward"); }

	@Implementation
	public static void onTouch(int type, float x, float y) { record("onTouch", type, x, y); }

	@Implementation
	public static void revcieveGift(String gift_id) { record("revcieveGift", gift_id); }

	@Implementation
	public static void rateDialogCallback(int but_id) { record("rateDialogCallback", but_id); }

	@Implementation
	public static void checkAchievement(String id, boolean complete) { record("checkAchievement", id, complete); }
}
