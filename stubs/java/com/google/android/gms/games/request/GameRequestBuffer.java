/* Stand-in for Google Play services' GameRequestBuffer. */
package com.google.android.gms.games.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Only iteration; Play services' buffer also has get, getCount and release.
 */
public final class GameRequestBuffer implements Iterable<GameRequest> {
	private final List<GameRequest> items;

	public GameRequestBuffer(List<GameRequest> items) {
		this.items = new ArrayList<GameRequest>(items);
	}

	@Override
	public Iterator<GameRequest> iterator() {
		return items.iterator();
	}
}
