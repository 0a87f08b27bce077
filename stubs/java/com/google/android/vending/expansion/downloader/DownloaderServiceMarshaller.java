package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the Play expansion downloader's DownloaderServiceMarshaller: sends the client's
 * requests to the download service as messages.
 */
public class DownloaderServiceMarshaller
{
	/** Client to service: replyTo is the client's messenger. */
	public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	/** Client to service: arg1 is the flags. */
	public static final int MSG_SET_DOWNLOAD_FLAGS = 3;

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			private void send(int what, int arg1, Messenger replyTo)
			{
				Message m = Message.obtain(null, what, arg1, 0);
				m.replyTo = replyTo;
				try
				{
					service.send(m);
				}
				catch (RemoteException e)
				{
					Log.e("DownloaderService", "service gone: " + e);
				}
			}

			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void setDownloadFlags(int flags)
			{
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
