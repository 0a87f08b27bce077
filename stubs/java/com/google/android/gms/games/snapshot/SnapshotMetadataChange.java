/* Stand-in for Google Play services' SnapshotMetadataChange. */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
	/** No change beyond the contents. */
	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
