package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the Play expansion downloader's Helpers: obb paths and display strings.
 */
public class Helpers
{
	private static File obbDir(Context c)
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
	}

	/** &lt;external storage&gt;/Android/obb/&lt;package&gt;/fileName. */
	public static String generateSaveFileName(Context c, String fileName)
	{
		return new File(obbDir(c), fileName).getPath();
	}

	/** Whether the obb directory holds a file whose name contains "&lt;package&gt;.obb". */
	public static boolean hasObbFiles(Context c)
	{
		String[] names = obbDir(c).list();
		if (names != null)
		{
			for (String name : names)
			{
				if (name.contains(c.getPackageName() + ".obb"))
					return true;
			}
		}
		return false;
	}

	/** Kilobytes per second, from bytes per millisecond. */
	public static String getSpeedString(float bytesPerMillisecond)
	{
		return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/** "h:mm:ss", or "m:ss" under an hour. */
	public static String getTimeRemaining(long durationInMilliseconds)
	{
		long s = durationInMilliseconds / 1000;
		if (s >= 3600)
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
	}

	/** "progress MB / total MB". */
	public static String getDownloadProgressString(long overallProgress, long overallTotal)
	{
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}
}
