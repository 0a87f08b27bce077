// Stand-in for the AdColony SDK's AdColony: configured once with the app and its zones.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
	private static boolean configured;
	private static final Set<String> zones = new HashSet<String>();

	/** The first call configures; later calls are ignored. */
	public static synchronized void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		if (configured) return;
		configured = true;
		zones.addAll(Arrays.asList(zoneIds));
	}

	static synchronized boolean hasZone(String zoneId) {
		return zones.contains(zoneId);
	}

	/** Forgets the configuration. */
	public static synchronized void reset() {
		configured = false;
		zones.clear();
	}
}
