/* Stand-in for Google Play services' SnapshotMetadata. */
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
	long getLastModifiedTimestamp();
}
