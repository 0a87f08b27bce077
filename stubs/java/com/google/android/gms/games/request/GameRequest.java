/* Stand-in for Google Play services' GameRequest. */
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

public interface GameRequest {
	int TYPE_GIFT = 1;

	String getRequestId();
	Player getSender();
	byte[] getData();
}
