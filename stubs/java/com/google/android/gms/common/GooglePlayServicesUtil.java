/* Stand-in for Google Play services' GooglePlayServicesUtil. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
	/** A dialog for the error, or null for a code with none. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message;
		switch (errorCode) {
			case ConnectionResult.SERVICE_MISSING: message = "Google Play services is missing."; break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: message = "Google Play services needs an update."; break;
			case ConnectionResult.SERVICE_DISABLED: message = "Google Play services is disabled."; break;
			default: return null;
		}
		return new AlertDialog.Builder(activity).setMessage(message)
			.setPositiveButton(android.R.string.ok, null).create();
	}
}
