/*
 * Downloads a URL into a local file in the background while the caller polls for progress.
 * httpGetToFile posts the new helper to the main looper, and run then starts an AsyncTask that
 * streams the body into the file. The task adds to downloadedSize after each chunk and sets
 * isComplete at the end. The static paused flag holds every running download between chunks, and
 * isOnline is a separate connectivity check.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TOM4JNIHttpHelper implements Runnable
{
	private Handler handler = new Handler(Looper.getMainLooper());
	private String url = null;
	private String file = null;
	private long responseCode = 0;
	/**
	 * The background task writes this and pollers read it, hence volatile; it counts the bytes
	 * written so far.
	 */
	private volatile int downloadedSize = 0;
	private volatile boolean isComplete = false;
	/**
	 * Static, so setPauseState pauses or resumes every download at once.
	 */
	private static volatile boolean paused = false;
	
	TOM4JNIHttpHelper()
	{
		
	}
	
	public static boolean isOnline() 
	{
	    ConnectivityManager cm = (ConnectivityManager)TOM4JNIActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A connection that is still being set up also counts, so true does not promise a usable
	    // link yet.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	    {
	        return true;
	    }
	    return false;
	}
	
	public static void setPauseState(boolean pause)
	{
		paused = pause;
	}
	
	public static TOM4JNIHttpHelper httpGetToFile(String url, String file)
	{
		TOM4JNIHttpHelper helper = new TOM4JNIHttpHelper();
		helper.url = url;
		helper.file = file;
		// Posting to the main-looper handler makes run, and with it the AsyncTask creation and
		// execute, happen on the main thread, as the framework expects of AsyncTask.
		helper.handler.post(helper);
		return helper;
	}

	public int getDataSize()
	{
		return downloadedSize;
	}
	
	public long getResponseCode()
	{
		return responseCode;
	}
	
	public boolean isComplete()
	{
		return isComplete;
	}
	
	@Override
	public void run()
	{
		class HttpGetter extends AsyncTask<TOM4JNIHttpHelper, Void, Void> 
		{
			protected Void doInBackground(TOM4JNIHttpHelper... helper) 
			{
				try
				{
					URL url = new URL(helper[0].url);
					HttpURLConnection c = (HttpURLConnection)url.openConnection();
	                c.setRequestMethod("GET");
	                c.connect();
	                int status = c.getResponseCode();
	                if (status == HttpURLConnection.HTTP_OK)
	                {
	                	try (FileOutputStream fos = new FileOutputStream(helper[0].file);
	                	     InputStream is = c.getInputStream())
	                	{
		                	byte[] buffer = new byte[1024];
		                	int len = 0;
		                    while ((len = is.read(buffer)) > 0) 
		                    {
		        				// Before each chunk is written this waits in 10 ms sleeps; an
		        				// interrupt ends the wait and the chunk is still written.
		        				while (paused)
		        				{
		        					try
		        					{
		        						Thread.sleep(10);
		        					}
		        					catch (InterruptedException e)
		        					{
		        						Log.d("TOM4", e.toString());
		        						break;
		        					}
		        				}
		        				fos.write(buffer, 0, len);
		        				downloadedSize += len;
		                    }
	                	}
	                    // Set only after the whole body has been written; a non-200 status or an
	                    // IOException leaves it at 0.
	                    responseCode = HttpURLConnection.HTTP_OK;
	                }
	                else
	                {
	                	Log.e("TOM4", "Response code: " + status + " for URL=" + helper[0].url);
	                }
	                c.disconnect();
				}
				catch (IOException e)
				{
					Log.e("TOM4", e.toString());
				}
				// Reached after success and failure alike, so callers read getResponseCode to tell
				// them apart.
				isComplete = true;
				return null;
			}
		}
		new HttpGetter().execute(this, null);
	}
}
