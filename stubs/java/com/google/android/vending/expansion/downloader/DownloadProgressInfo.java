package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Play expansion downloader's DownloadProgressInfo: the overall progress of a
 * download, as the service reports it to its client.
 */
public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
	/** Milliseconds. */
	public long mTimeRemaining;
	/** Bytes per millisecond. */
	public float mCurrentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed)
	{
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}
}
