/*
 * One static instance is set at the top of onCreate and kept after onDestroy, so any code calling
 * getInstance gets the most recently created activity; the AdColony helper configures itself on it
 * this way. The content is a FrameLayout with the GL view below and a VideoView stacked above it,
 * hidden until a video plays. Resume and pause also start and stop the GL render thread and set
 * the HTTP helper's pause flag, so downloads are held while the game is paused.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The start: builds the game view and the video view and hands the engine its lifecycle, surface,
 * touch and key events, then starts billing, Play Games and the expansion file check.
 */
public class TOM4JNIActivity extends Activity
{
	public static TOM4JNIActivity instance = null;
	public GLSurfaceView mView;
	public VideoView videoView;
	private static final String TAG = "tom4";

	public static TOM4JNIActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;

		mView = new GLSurfaceView(this);
		mView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only the masked action and the first pointer's coordinates reach the engine;
				// returning true consumes every touch so the view receives the whole gesture.
				TOM4JNILib.onTouch(event.getActionMasked(), event.getX(), event.getY());
				return true;
			}
		});
		// GLSurfaceView requires the client version before setRenderer, so this call must stay
		// above it.
		mView.setEGLContextClientVersion(2);
		mView.setRenderer(new GLSurfaceView.Renderer()
		{
			// Last known surface size; zero means this renderer has not been given a size yet.
			private int width = 0;
			private int height = 0;

			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				TOM4JNILib.surfaceCreated();
			}

			public void onSurfaceChanged(GL10 gl, int w, int h)
			{
				// Resized when the surface had a size before and it differs now.
				boolean resized = width != 0 && (width != w || height != h);
				// Example: a first call with 1280x720 sends resized false, a later 720x1280 sends
				// true, and a repeat of 720x1280 sends false.
				width = w;
				height = h;
				TOM4JNILib.surfaceChanged(w, h, resized);
			}

			public void onDrawFrame(GL10 gl)
			{
				// Runs on the GL render thread once per frame, so each frame is one engine step.
				TOM4JNILib.step();
			}
		});
		mView.setFocusableInTouchMode(true);

		videoView = new VideoView(this);
		// Added after mView, so it sits on top in the FrameLayout and covers the game once it is
		// made visible.
		videoView.setVisibility(View.GONE);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				TOM4JNILib.onVideoEnd();
			}
		});

		FrameLayout layout = new FrameLayout(this);
		layout.addView(mView);
		layout.addView(videoView);
		setContentView(layout);

		// Fallbacks when the lookup fails: an empty name and code 0 are passed to the engine.
		String versionName = "";
		int versionCode = 0;
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, e.toString());
		}
		TOM4JNILib.init(getFilesDir().getAbsolutePath(), this, getPackageName(), versionName, versionCode);
		TOM4JNIInApp.initServiceConnection();
		TOM4JNIGPlusHelper.init();
		TOM4JNIExpansionAPKHelper.init();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		TOM4JNIExpansionAPKHelper.onStart();
		TOM4JNIGPlusHelper.activityStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// mView.onResume restarts the GL render thread; clearing the pause flag lets held HTTP
		// copies continue, which HttpDownloadTest's pause test relies on.
		mView.onResume();
		TOM4JNILib.onResume();
		TOM4JNIHttpHelper.setPauseState(false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The render thread stops and HTTP copies are held until onResume clears the flag again.
		mView.onPause();
		TOM4JNILib.onPause();
		TOM4JNIHttpHelper.setPauseState(true);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		TOM4JNIExpansionAPKHelper.onStop();
		TOM4JNIGPlusHelper.activityStop();
		TOM4JNILib.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// The billing connection is closed before super.onDestroy, while the activity is still a
		// valid context for unbinding.
		TOM4JNIInApp.closeServiceConnection();
		TOM4JNIExpansionAPKHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Down and up both go through onKey, with the event action telling them apart; returning
		// true without super consumes every key, Back included, so the system never acts on it.
		TOM4JNILib.onKey(keyCode, event.getAction());
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		TOM4JNILib.onKey(keyCode, event.getAction());
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the in-app request code goes to billing; every other result, whatever its code,
		// goes to the Play Games helper.
		if (requestCode == TOM4JNIInApp.INAPP_INTENT_CODE)
			TOM4JNIInApp.processPurchaseIntentResult(resultCode, data);
		else
			TOM4JNIGPlusHelper.processResult(requestCode, resultCode, data);
	}
}
