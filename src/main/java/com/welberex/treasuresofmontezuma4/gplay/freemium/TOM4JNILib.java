/*
 * Bridge to the native tom4jni library: the static initializer loads it on first use of the class,
 * and every other method except getMTFStringFixed is implemented in native code. The int constants
 * are ids for getParam, which returns configuration strings such as the public key that
 * TOM4JNIInApp uses to check purchases.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

public class TOM4JNILib
{
	/**
	 * Ids 0 to 7 passed to getParam; the values behind them live on the native side.
	 */
	public static final int ADCOLONY_APP_ID = 0;
	public static final int ADCOLONY_ZONE_ID = 1;
	public static final int FLURRY_APP_KEY = 2;
	public static final int BASE64_PUBLIC_KEY = 3;
	public static final int LEADERBOARD_ID = 4;
	public static final int TAPJOY_APP_ID = 5;
	public static final int TAPJOY_SECRET_KEY = 6;
	public static final int TAPJOY_VIDEO_UNIT = 7;

	static
	{
		// Runs once, before any native method here can be called; if the library cannot load, the
		// class fails to initialize.
		System.loadLibrary("tom4jni");
	}
	
	public static native String getParam(int id);
	public static native void checkPurchaseItem(String sku, String payLoad);
	public static native void checkPurchasedItem(String sku);
	public static native void init(String path, Object activity, String id, String version, int code);
	public static native void step();
	public static native String getMTFString(String key);
	public static native void onKey(int code, int action);
	public static native void onResume();
	public static native void onPause();
	public static native void setSaveGameData(byte[] array,int data_size);
	public static native String getAPKXPath();
	public static native void checkLeaderboard(String id,long value);
	public static native String getDeviceInfo();
	public static native void sendGiftCallback(boolean state);
	public static native void onStop();
	public static native void alertCallback(int result);
	public static native void surfaceCreated();
	public static native void surfaceChanged(int width,int height,boolean resized);
	public static native void reportSaveGameData(int sizeofg);
	public static native void updateShareState(int state);
	public static native void onVideoEnd();
	public static native void onAdReward();
	public static native void onTouch(int type,float x,float y);
	public static native void revcieveGift(String gift_id);
	public static native String getRecieveGiftConfirmation(String message_text,String button_title);
	public static native void rateDialogCallback(int but_id);
	public static native void checkAchievement(String id,boolean complete);

	public static String getMTFStringFixed(String key) 
	{
		String tmpStr = TOM4JNILib.getMTFString(key);
		String result = "";
		for (int i = 0; i < tmpStr.length(); ++i)
			if (tmpStr.charAt(i) > 0)
				result += tmpStr.charAt(i);
		return result;
	}
}
