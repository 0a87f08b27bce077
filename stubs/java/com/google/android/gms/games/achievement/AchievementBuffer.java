/* Stand-in for Google Play services' AchievementBuffer. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Only iteration, unlike Play services' data buffers, which also have get and getCount.
 */
public final class AchievementBuffer implements Iterable<Achievement> {
	private final List<Achievement> items;

	public AchievementBuffer(List<Achievement> items) {
		this.items = new ArrayList<Achievement>(items);
	}

	@Override
	public Iterator<Achievement> iterator() {
		return items.iterator();
	}

	public void close() {
		items.clear();
	}
}
