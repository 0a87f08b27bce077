package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Stand-in for the Play expansion downloader's DownloaderService, the base of the app's download
 * service. It asks the licence server (LicenceChecker) before any download; that refuses, so the
 * service reports STATE_FAILED_UNLICENSED to its client and downloads nothing.
 */
public abstract class DownloaderService extends Service
{
	/** Extra of the start intent: the PendingIntent that opens the client's activity. */
	public static final String EXTRA_PENDING_INTENT = "EPI";

	private Messenger client;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					client = msg.replyTo;
					// Nothing to download, nothing to ask.
					if (!Helpers.hasObbFiles(DownloaderService.this))
						licensed();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					licensed();
					break;
				case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
					// Nothing downloads past the licence refusal, so the flags are not kept.
					break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (!licensed())
			stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Asks the licence server; on its refusal tells the client STATE_FAILED_UNLICENSED. */
	private boolean licensed()
	{
		if (LicenceChecker.allows(getPackageName()))
			return true;
		sendState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		return false;
	}

	private void sendState(int state)
	{
		if (client == null)
			return;
		try
		{
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		}
		catch (RemoteException e)
		{
			client = null;
		}
	}
}
