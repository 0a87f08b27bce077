package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the Play expansion downloader's IDownloaderService: the client's requests to the
 * download service.
 */
public interface IDownloaderService
{
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	/** Gives the service the messenger it reports state and progress to. */
	void onClientUpdated(Messenger clientMessenger);
}
