/*
 * Fetches and verifies the game's expansion .obb files through the Play expansion downloader
 * library, showing a progress overlay over the activity until the files pass a CRC check. init()
 * runs on the UI thread: it creates a client stub bound to TOM4JNIDownloaderService, starts the
 * service if the library says it is needed, and shows the overlay. If nothing needs downloading,
 * it validates at once. Service callbacks (onServiceConnected, onDownloadStateChanged,
 * onDownloadProgress) drive the overlay, and STATE_COMPLETED starts validateXAPKZipFiles, whose
 * success sets isDownloadComplete and reveals the game view. Static fields hold the stub, service
 * proxy, singleton instance and run/complete flags, which the static lifecycle hooks share with
 * the instance.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.CRC32;

public class TOM4JNIExpansionAPKHelper implements IDownloaderClient
{
	/**
	 * When false, isComplete always reports true and init does nothing.
	 */
	public static final boolean	ENABLED	= true;

	public static final boolean	TEST_MOD	= false;

	/**
	 * Weight of each new speed sample in the moving average used during validation; for example,
	 * an average of 100 and a sample of 200 give 0.005*200 + 0.995*100 = 100.5.
	 */
	private static final float SMOOTHING_FACTOR = 0.005f;

	/**
	 * Set when the service pauses for cellular permission. The OK button then grants the cellular
	 * flag and resets it. It also decides whether the cancel button is visible.
	 */
	private boolean cellularPermission = false;
	/**
	 * Set by a failed validation; while true, the OK button deletes obbFile and restarts init
	 * instead of resuming the download.
	 */
	private boolean validationFail     = false;

	private TextView  mStatusText;
	private TextView  mProgressFraction;
	private TextView  mProgressPercent;
	private TextView  mAverageSpeed;
	private TextView  mTimeRemaining;
	private ProgressBar mPB;
	private View mDashboard;
	private View mConfirmation;
	private TextView mPauseText1;
	private TextView mPauseText2;
	private Button   cancelOnCell;
	/**
	 * Polled after each chunk read during validation; a true value ends validation early with a
	 * success result.
	 */
	private boolean  mCancelValidation;

	/**
	 * Path of the last .obb file examined by validation; the OK button deletes this path after a
	 * failed check.
	 */
	private static String obbFile;
	private static final String EXP_PATH = "/Android/obb/";
	private static final String TAG      = "tom4 download";

	/**
	 * Created once by init and kept for later runs; onStart and onStop act on it only when it is
	 * non-null.
	 */
	private static IStub             mDownloaderClientStub = null;
	/**
	 * Assigned in onServiceConnected; the button handlers call through it, so they rely on the
	 * service having connected first.
	 */
	private static IDownloaderService mRemoteService;
	/**
	 * Singleton listener handed to the stub; onDestroy keeps it but drops its overlay view.
	 */
	private static TOM4JNIExpansionAPKHelper instance = null;
	private        View                downloaderView;
	private static boolean             isDownloadComplete = false;

	/**
	 * Guards init against starting twice; cleared on successful validation, in onDestroy, and
	 * before a retry after failed validation.
	 */
	public static boolean isDownloadRun = false;


	public static boolean isComplete()
	{
		// True when the feature is disabled or validation has succeeded.
		return !ENABLED || isDownloadComplete;
	}

	public static void onStart()
	{
		Log.d(TAG, "TOM4JNIExpansionAPKHelper.onStart");
		if (null != mDownloaderClientStub)
		{
			mDownloaderClientStub.connect(TOM4JNIActivity.getInstance());
		}
	}

	public TOM4JNIExpansionAPKHelper()
	{
	}

	/**
	 * Lists /Android/obb/<package>/ on external storage and returns full paths of files whose
	 * names contain "<package>.obb". The result is an empty array when storage is not mounted or
	 * listFiles returns null.
	 */
	public static String[] getExpansionFile()
	{
		String packageName = TOM4JNIActivity.getInstance().getPackageName();
		Vector<String> ret = new Vector<String>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File root = Environment.getExternalStorageDirectory();
			File expPath = new File(root.toString() + EXP_PATH
					+ packageName);
			Log.d(TAG, "APKX Scan for path: " + expPath.getPath());
			File[] files = expPath.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					Log.d(TAG, "APKX File:" + files[i].getName());
					// A substring test, so a name such as main.1.<package>.obb matches, as would
					// any other name containing that text.
					if (files[i].getName().contains(TOM4JNIActivity.getInstance().getPackageName() + ".obb"))
						ret.add(expPath + "/" + files[i].getName());
				}
			}
		}
		else
		{
			Log.e(TAG, "No External Storage mounted");
		}

		String[] out = new String[ret.size()];
		ret.toArray(out);
		return out;
	}

	//================================================================================
	// Life-Cycle
	//================================================================================
	public static void init()
	{
		// The flag is set before the UI work is posted, so a second call before the runnable runs
		// is ignored.
		if (ENABLED && !isDownloadRun)
		{
			isDownloadRun = true;
			if (instance == null)
				instance = new TOM4JNIExpansionAPKHelper();

			// Runs on the UI thread because connecting the stub and inflating the overlay touch
			// the activity.
			TOM4JNIActivity.getInstance().runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						if (mDownloaderClientStub == null)
						{
							// The stub routes service messages to this instance's
							// IDownloaderClient callbacks.
							mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(instance, TOM4JNIDownloaderService.class);
						}

						mDownloaderClientStub.connect(TOM4JNIActivity.getInstance());

						Intent launchIntent = TOM4JNIActivity.getInstance().getIntent();
						// The notification intent copies the launch intent's action and
						// categories, and uses NEW_TASK and CLEAR_TOP, so tapping the notification
						// reopens this activity as it was launched.
						Intent intentToLaunchThisActivityFromNotification = new Intent(TOM4JNIActivity.getInstance(), TOM4JNIActivity.class);
						intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

						if (launchIntent.getCategories() != null)
						{
							for (String category : launchIntent.getCategories())
							{
								intentToLaunchThisActivityFromNotification.addCategory(category);
							}
						}

						// Build PendingIntent used to open this activity from
						// Notification
						PendingIntent pendingIntent = PendingIntent.getActivity(TOM4JNIActivity.getInstance(), 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
						// Request to start the download
						int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(TOM4JNIActivity.getInstance(), pendingIntent, TOM4JNIDownloaderService.class);
						// A result of 0 means the library found no download required, so the files
						// already present go straight to validation.
						Log.i(TAG, "DownloaderClientMarshaller.startDownloadServiceIfRequired " + startResult);

						// The overlay must exist before validation, because onPreExecute and the
						// callbacks use the view fields assigned here.
						instance.initializeDownloadUI();
						if (0 == startResult)
						{
							instance.validateXAPKZipFiles();
						}
					}
					catch (PackageManager.NameNotFoundException e)
					{
						Log.e(TAG, "Cannot find own package! MAYDAY!");
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Inflates the overlay and wires its buttons only on the first call after the view reference
	 * is cleared; every call hides the video and game views and shows the overlay.
	 */
	private void initializeDownloadUI()
	{
		if (null == downloaderView)
		{
			downloaderView = LayoutInflater.from(TOM4JNIActivity.getInstance()).inflate(R.layout.main, null);
			FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

			TOM4JNIActivity.getInstance().addContentView(downloaderView, l);

			mPB = TOM4JNIActivity.getInstance().findViewById(R.id.progressBar);
			mStatusText = TOM4JNIActivity.getInstance().findViewById(R.id.statusText);
			mProgressFraction = TOM4JNIActivity.getInstance().findViewById(R.id.progressAsFraction);
			mProgressPercent = TOM4JNIActivity.getInstance().findViewById(R.id.progressAsPercentage);
			mAverageSpeed = TOM4JNIActivity.getInstance().findViewById(R.id.progressAverageSpeed);
			mTimeRemaining = TOM4JNIActivity.getInstance().findViewById(R.id.progressTimeRemaining);
			mDashboard = TOM4JNIActivity.getInstance().findViewById(R.id.downloaderDashboard);
			mConfirmation = TOM4JNIActivity.getInstance().findViewById(R.id.confirmation);
			mPauseText1= TOM4JNIActivity.getInstance().findViewById(R.id.textPausedParagraph1);
			mPauseText2= TOM4JNIActivity.getInstance().findViewById(R.id.textPausedParagraph2);
			cancelOnCell = TOM4JNIActivity.getInstance().findViewById(R.id.cancelButton);
			cancelOnCell.setText(TOM4JNILib.getMTFStringFixed("downloader_text_button_cancel"));
			// Tells the service to continue without setting the cellular flag, and hides the
			// confirmation panel.
			cancelOnCell.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mRemoteService.requestContinueDownload();
					mConfirmation.setVisibility(View.GONE);
					return;
				}
			});
			Button b = TOM4JNIActivity.getInstance().findViewById(R.id.okButton);
			b.setText(TOM4JNILib.getMTFStringFixed("downloader_text_button_resume_cellular"));
			b.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// After a failed CRC check, deletes the file and clears isDownloadRun so that
					// init passes its guard and downloads again.
					if (validationFail)
					{
						validationFail = false;
						boolean deleted = new File(obbFile).delete();
						Log.d(TAG, "File deleted: " + obbFile + " sucess=" + deleted);
						isDownloadRun = false;
						init();
						return;
					}
					// The cellular flag is granted only if the last state change asked for it;
					// otherwise this only resumes.
					if (cellularPermission)
					{
						mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
					}
					cellularPermission = false;
					mRemoteService.requestContinueDownload();
					mConfirmation.setVisibility(View.GONE);
				}
			});
		}

		// The game and video views stay hidden while the downloader overlay is up.
		TOM4JNIActivity.getInstance().videoView.setVisibility(View.GONE);
		TOM4JNIActivity.getInstance().mView.setVisibility(View.GONE);
		downloaderView.setVisibility(View.VISIBLE);
		downloaderView.requestFocus();
	}

	public static void onStop()
	{
		// Disconnecting here pairs with the connect in onStart, so the service stops messaging a
		// stopped activity.
		if (null != mDownloaderClientStub)
		{
			mDownloaderClientStub.disconnect(TOM4JNIActivity.getInstance());
		}
	}

	/**
	 * Resets both flags and drops the overlay reference, so a later init inflates a fresh overlay
	 * into the current activity's content.
	 */
	public static void onDestroy()
	{
		isDownloadRun = false;
		isDownloadComplete = false;
		if (null != instance)
		{
			instance.downloaderView = null;
		}
	}

	//================================================================================
	// IDownloaderClient
	//================================================================================
	public void onDownloadStateChanged(int newState)
	{
		// Each case sets the status and pause texts plus three flags. After the switch, the flags
		// decide dashboard visibility, confirmation panel visibility and whether the progress bar
		// is indeterminate.
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused;
		boolean indeterminate;
		switch (newState)
		{
			case IDownloaderClient.STATE_IDLE:
				// STATE_IDLE means the service is listening, so it's
				// safe to start making calls via mRemoteService.
				paused = false;
				indeterminate = true;

				mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
				mPauseText1.setText("");
				mPauseText2.setText("");
				break;
			case IDownloaderClient.STATE_CONNECTING:
			case IDownloaderClient.STATE_FETCHING_URL:
				showDashboard = true;
				paused = false;
				indeterminate = true;
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
				mPauseText1.setText("");
				mPauseText2.setText("");
				break;

			case IDownloaderClient.STATE_DOWNLOADING:
				paused = false;
				showDashboard = true;
				indeterminate = false;
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
				mPauseText1.setText("");
				mPauseText2.setText("");
				break;

			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				indeterminate = false;
				mPauseText1.setText("");
				mPauseText2.setText("");
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
				paused = true;
				break;

			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				cellularPermission = true;
				mPauseText1.setText(TOM4JNILib.getMTFStringFixed("downloader_text_paused_cellular"));
				mPauseText2.setText(TOM4JNILib.getMTFStringFixed("downloader_text_paused_cellular_2"));
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
				indeterminate = false;
				paused = true;
				showDashboard = false;
				showCellMessage = true;
				break;

			case IDownloaderClient.STATE_PAUSED_ROAMING:
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
				mPauseText1.setText(TOM4JNILib.getMTFStringFixed("downloader_state_paused_sdcard_unavailable"));
				mPauseText2.setText("");
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
				indeterminate = false;
				paused = true;
				break;

			// Returns before the visibility code, because the validation task's onPreExecute sets
			// the dashboard and confirmation visibility itself.
			case IDownloaderClient.STATE_COMPLETED:
				mPauseText1.setText("");
				mPauseText2.setText("");
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));

				validateXAPKZipFiles();

				return;

			// All failure states show a connection error with the confirmation panel, whose OK
			// button asks the service to continue.
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			case IDownloaderClient.STATE_FAILED_CANCELED:
			case IDownloaderClient.STATE_FAILED:
				paused = true;
				showDashboard = false;
				indeterminate = false;
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("connection_error"));

				mPauseText1.setText(TOM4JNILib.getMTFStringFixed("server_not_available"));
				mPauseText2.setText("");
				break;

			case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
				mPauseText1.setText(TOM4JNILib.getMTFStringFixed("downloader_state_paused_sdcard_unavailable"));
				mPauseText2.setText("");
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("connection_error"));
				showDashboard = false;
				paused = true;
				indeterminate = false;
				break;

			// Unlisted states are treated as a lost connection, with the dashboard kept visible.
			default:
				mPauseText1.setText(TOM4JNILib.getMTFStringFixed("connection_lost"));
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("connection_error"));
				mPauseText2.setText("");
				indeterminate = true;
				paused = true;
				showDashboard = true;
				break;
		}

		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (mDashboard.getVisibility() != newDashboardVisibility)
		{
			mDashboard.setVisibility(newDashboardVisibility);
		}
		// The confirmation panel shows whenever paused is true, not only for cellular prompts. The
		// cancel button's visibility is updated only when the panel's visibility changes.
		int cellMessageVisibility = showCellMessage || paused ? View.VISIBLE : View.GONE;
		if (mConfirmation.getVisibility() != cellMessageVisibility)
		{
			mConfirmation.setVisibility(cellMessageVisibility);
			cancelOnCell.setVisibility(cellularPermission ? View.VISIBLE : View.GONE);
		}

		mPB.setIndeterminate(indeterminate);
		Log.d(TAG, "onDownloadStateChanged: " + newState
				+ " paused=" + paused
				+ " showDashboard=" + showDashboard
				+ " showCellMessage=" + showCellMessage
				+ " indeterminate=" + indeterminate
		);

	}

	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		try
		{
			String kbs = TOM4JNILib.getMTFStringFixed("downloader_kilobytes_per_second");
			// The localized templates use a %param% placeholder, which is turned into %s for
			// String.format. Errors are logged, so a bad template does not stop the progress bar
			// updates below.
			kbs = kbs.replace("%param%", "%s");
			mAverageSpeed.setText(String.format(kbs, Helpers.getSpeedString(progress.mCurrentSpeed)));
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
		try
		{
			String tr = TOM4JNILib.getMTFStringFixed("downloader_time_remaining");
			tr = tr.replace("%param%", "%s");
			mTimeRemaining.setText(String.format(tr, Helpers.getTimeRemaining(progress.mTimeRemaining)));
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}

		// Shifting right by 8 divides by 256, keeping byte counts within the ProgressBar's int
		// range; for example, a 1073741824-byte total becomes a max of 4194304.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		// The percentage uses the unshifted longs: 536870912 of 1073741824 bytes gives 50%.
		mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 /
				progress.mOverallTotal) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString
				(progress.mOverallProgress,
						progress.mOverallTotal));
	}

	/**
	 * Wraps the service messenger in a proxy, then registers the stub's messenger, so the service
	 * sends state and progress updates back to this client.
	 */
	public void onServiceConnected(Messenger m)
	{
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}


	//================================================================================
	// Validation
	//================================================================================
	void validateXAPKZipFiles()
	{
		// CRC checking runs in doInBackground off the UI thread; publishProgress hands progress to
		// onProgressUpdate on the UI thread, and onPostExecute applies the result.
		new AsyncTask<Object, DownloadProgressInfo, Boolean>()
		{
			@Override
			protected void onPreExecute(){
				mDashboard.setVisibility(View.VISIBLE);
				mConfirmation.setVisibility(View.GONE);
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
			}

			@Override
			protected Boolean doInBackground (Object...params)
			{
				String packageName = TOM4JNIActivity.getInstance().getPackageName();

				File root = Environment.getExternalStorageDirectory();
				File expPath = new File(root.toString() + EXP_PATH
						+ packageName);
				File[] files = expPath.listFiles();
				// Scans the same directory and name pattern as getExpansionFile.
				for (int i = 0; i < files.length; i++)
				{
					if (files[i].getName().contains(TOM4JNIActivity.getInstance().getPackageName() + ".obb"))
					{
						Log.d(TAG, "validate APKX path: " + files[i].getAbsolutePath());
						// The library builds the path where the downloader stores a file of this
						// name, and that path is the one opened and checked.
						String fileName = Helpers.generateSaveFileName(TOM4JNIActivity.getInstance(), files[i].getName());

						obbFile = fileName;

						// One 256 KiB buffer is reused for every entry of this file.
						byte[] buf = new byte[1024 * 256];
						try
						{
							ZipResourceFile zrf = new ZipResourceFile(fileName);

							ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
							/**
							 * First calculate the total uncompressed and
							 * compressed lengths
							 */
							long totalUncompressedLength = 0;
							long totalCompressedLength = 0;
							for (ZipResourceFile.ZipEntryRO entry : entries)
							{
								totalUncompressedLength += entry.mUncompressedLength;
								totalCompressedLength += entry.mCompressedLength;
							}
							float averageVerifySpeed = 0;
							long totalBytesRemaining = totalUncompressedLength;
							long timeRemaining;
							/**
							 * Then calculate a CRC for every file in the
							 * Zip file, comparing it to what is stored in
							 * the Zip directory. Note that for compressed
							 * Zip files we must extract the contents to
							 * do this comparison.
							 */
							for (ZipResourceFile.ZipEntryRO entry : entries)
							{
								// Entries whose stored CRC is -1 are skipped.
								if (-1L != entry.mCRC32)
								{
									long length = entry.mUncompressedLength;
									CRC32 crc = new CRC32();
									DataInputStream dis = null;
									try
									{
										dis = new DataInputStream(
												zrf.getInputStream(entry.mFileName));

										long startTime = SystemClock.uptimeMillis();
										while (length > 0)
										{
											// Reads at most one buffer per pass; a 600000-byte
											// entry is read as 262144, 262144, then 75712 bytes.
											int seek = (int) (length > buf.length ? buf.length
													: length);
											dis.readFully(buf, 0, seek);
											crc.update(buf, 0, seek);
											length -= seek;
											long currentTime = SystemClock.uptimeMillis();
											long timePassed = currentTime - startTime;
											// Speed and progress are computed only when at least a
											// millisecond has passed, which keeps the division by
											// timePassed from being by zero.
											if (timePassed > 0)
											{
												// Speed in bytes per millisecond for the chunk just
												// read.
												float currentSpeedSample = (float) seek / (float) timePassed;
												if (0 != averageVerifySpeed)
												{
													averageVerifySpeed = SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR) * averageVerifySpeed;
												}
												else
												{
													averageVerifySpeed = currentSpeedSample;
												}
												totalBytesRemaining -= seek;
												// Remaining bytes divided by bytes per millisecond
												// gives milliseconds. The published progress maps
												// uncompressed bytes done onto the compressed size:
												// with 200 uncompressed, 100 compressed and 50
												// remaining, progress is 150*100/200 = 75 of 100.
												timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
												// Progress is reported scaled to the compressed size
												this.publishProgress(new DownloadProgressInfo(
														totalCompressedLength,
														(totalUncompressedLength
																- totalBytesRemaining)
																* totalCompressedLength
																/ totalUncompressedLength,
														timeRemaining,
														totalCompressedLength * averageVerifySpeed
																/ totalUncompressedLength));
											}
											// Resetting the start time makes each sample measure
											// only the latest chunk.
											startTime = currentTime;
											// A cancel ends the task with a success result.
											if (mCancelValidation)
												return true;
										}
										// A mismatch returns false at once, skipping the remaining
										// entries and files.
										if (crc.getValue() != entry.mCRC32)
										{
											Log.e("LVLDL",
													"CRC does not match for entry: "
															+ entry.mFileName);
											Log.e("LVLDL",
													"In file: " + entry.getZipFileName());
											return false;
										}
									}
									finally
									{
										if (null != dis)
										{
											// Closed in finally, so the stream is released on a
											// mismatch, an early return or an exception.
											dis.close();
										}
									}
								}
							}
						}
						catch (IOException e)
						{
							// Any IOException from opening or reading the archive counts as a
							// failed validation.
							e.printStackTrace();
							return false;
						}
					}
				}

				// True when every matching file passed, including when no file matched.
				return true;
			}

			@Override
			protected void onPostExecute (Boolean result){
				if (result)
				{
					// On success, disconnects the stub, marks the download complete, hides the
					// overlay, shows and focuses the game view, and clears isDownloadRun.
					mDashboard.setVisibility(View.GONE);
					mDownloaderClientStub.disconnect(TOM4JNIActivity.getInstance());
					isDownloadComplete = true;
					downloaderView.setVisibility(View.GONE);
					TOM4JNIActivity.getInstance().videoView.setVisibility(View.GONE);
					TOM4JNIActivity.getInstance().mView.setVisibility(View.VISIBLE);
					TOM4JNIActivity.getInstance().mView.requestFocus();
					isDownloadRun = false;
				}
				else
				{
					// On failure, shows an error in the confirmation panel without the cancel
					// button; validationFail makes the OK button delete the file and retry.
					mDashboard.setVisibility(View.GONE);
					mStatusText.setText(TOM4JNILib.getMTFStringFixed("error"));
					mPauseText1.setText(TOM4JNILib.getMTFStringFixed("corrupted_data"));
					mPauseText2.setText("");
					mConfirmation.setVisibility(View.VISIBLE);
					cancelOnCell.setVisibility(View.GONE);
					validationFail = true;
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate (DownloadProgressInfo...values){
				// Reuses the download progress display, so verification progress appears in the
				// same bar and texts.
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}
		}.execute(new Object());
	}
}
