package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the Play expansion downloader's DownloaderClientMarshaller: starts the download
 * service when the obb files are missing, and binds a client to it.
 */
public class DownloaderClientMarshaller
{
	/** Service to client: arg1 is the new state. */
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	/** Service to client: obj is a DownloadProgressInfo. */
	public static final int MSG_ONDOWNLOADPROGRESS = 11;

	private static final int NO_DOWNLOAD_REQUIRED = 0;
	private static final int DOWNLOAD_REQUIRED = 2;

	/** The stub's messenger brings state and progress to the client on the main thread. */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			private boolean bound;

			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
					else if (msg.what == MSG_ONDOWNLOADPROGRESS)
						client.onDownloadProgress((DownloadProgressInfo) msg.obj);
				}
			});

			private final ServiceConnection connection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					if (service != null)
						client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name)
				{
				}
			};

			public void connect(Context c)
			{
				if (!bound)
					bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c)
			{
				if (bound)
				{
					bound = false;
					c.unbindService(connection);
				}
			}

			public Messenger getMessenger()
			{
				return messenger;
			}
		};
	}

	/**
	 * Answers 0 when the package's obb files are on storage; else starts serviceClass with
	 * notificationClient as its DownloaderService.EXTRA_PENDING_INTENT and answers 2.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException
	{
		if (Helpers.hasObbFiles(context))
			return NO_DOWNLOAD_REQUIRED;
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}
}
