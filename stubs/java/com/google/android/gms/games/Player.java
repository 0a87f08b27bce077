/* Stand-in for Google Play services' Player. */
package com.google.android.gms.games;

public interface Player {
	String getDisplayName();
}
