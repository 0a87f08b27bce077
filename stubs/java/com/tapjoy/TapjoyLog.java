// Stand-in for the Tapjoy SDK's TapjoyLog: writes to the Android log.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
