/* Stand-in for Google Play services' SnapshotContents. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
	byte[] readFully() throws IOException;

	/** Replaces the bytes; they are stored on commitAndClose. */
	boolean writeBytes(byte[] content);
}
