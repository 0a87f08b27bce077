/*
 * Checks the expansion file flow with a valid main OBB in external storage, with none, and with
 * one whose entry data no longer matches its CRC. obb builds the file as a one-entry stored zip so
 * the data bytes appear in the file as written and corrupt can overwrite one of them. waitFor
 * polls the main looper until a view becomes visible. Without a valid file the downloader service
 * is started, fails to reach a server, and the dashboard shows a confirmation with
 * connection_error and server_not_available.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest
{
	private ActivityController<TOM4JNIActivity> game;

	@After
	public void stop()
	{
		game.pause().stop().destroy();
	}

	/** Writes main.1.&lt;package&gt;.obb with one stored entry; corrupt changes a data byte after its CRC is written. */
	private static File obb(boolean corrupt) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// aValidObb's getExpansionFile assertion checks this exact path under the external storage
		// root.
		File f = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName() + "/main.1." + app.getPackageName() + ".obb");
		f.getParentFile().mkdirs();
		byte[] data = "level one".getBytes("US-ASCII");
		ZipEntry e = new ZipEntry("level.dat");
		// ZipOutputStream needs size and CRC set before putNextEntry for STORED; the data then
		// lies uncompressed in the file.
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setCrc(crc.getValue());
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		zip.putNextEntry(e);
		zip.write(data);
		zip.close();
		if (corrupt)
		{
			byte[] b = Files.readAllBytes(f.toPath());
			// US-ASCII decoding keeps one char per byte, so the index is a byte offset; the first
			// match is the entry data, since the local header before it only holds the name
			// level.dat. Changing that byte to 'L' breaks the CRC while the zip structure stays
			// readable.
			b[new String(b, "US-ASCII").indexOf("level one")] = 'L';
			Files.write(f.toPath(), b);
		}
		return f;
	}

	private void waitFor(View v)
	{
		// Up to 100 rounds of 50 ms, about 5 s, giving background work time; the final idle runs
		// anything posted after the view became visible.
		for (int i = 0; i < 100 && v.getVisibility() != View.VISIBLE; ++i)
		{
			ShadowLooper.idleMainLooper();
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		ShadowLooper.idleMainLooper();
	}

	/** The last intent that started the downloader service (the device records bindings there too). */
	private static Intent startedDownloader()
	{
		Intent i = null;
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (started.hasExtra(DownloaderService.EXTRA_PENDING_INTENT))
				i = started;
		// null when no started intent carries the extra.
		return i;
	}

	private static String text(int id)
	{
		return ((TextView) TOM4JNIActivity.getInstance().findViewById(id)).getText().toString();
	}

	@Test
	public void aValidObbPassesValidationAndShowsTheGame() throws Exception
	{
		ShadowTOM4JNILib.reset();
		Device device = new Device();
		File f = obb(false);
		game = device.start();
		TOM4JNIActivity activity = game.get();
		waitFor(activity.mView);

		// Validation passed: the GL view has focus and the dashboard's parent layout is gone.
		assertTrue(TOM4JNIExpansionAPKHelper.isComplete());
		assertTrue(activity.mView.hasFocus());
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.downloaderDashboard).getParent()).getVisibility());
		assertArrayEquals(new String[] {f.getPath()}, TOM4JNIExpansionAPKHelper.getExpansionFile());
		// After unmounting, the helper returns an empty list, so it looks at storage again on each
		// call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(0, TOM4JNIExpansionAPKHelper.getExpansionFile().length);
	}

	@Test
	public void noObbEndsInTheLicenceRefusalAgainInANewActivity()
	{
		// Two rounds show that a new activity created after a destroyed one reaches the same
		// refusal, and that each downloader pending intent opens TOM4JNIActivity.
		for (int run = 0; run < 2; ++run)
		{
			if (game != null)
				game.pause().stop().destroy();
			ShadowTOM4JNILib.reset();
			game = new Device().start();
			ShadowLooper.idleMainLooper();

			// The GL view stays GONE while the confirmation is shown.
			assertEquals(View.GONE, game.get().mView.getVisibility());
			assertEquals(View.VISIBLE, game.get().findViewById(R.id.confirmation).getVisibility());
			assertEquals("connection_error", text(R.id.statusText));
			assertEquals("server_not_available", text(R.id.textPausedParagraph1));
			assertFalse(TOM4JNIExpansionAPKHelper.isComplete());
			PendingIntent open = startedDownloader().getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
			assertEquals(TOM4JNIActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void aCorruptedObbIsDeletedOnOkAndTheRetryReachesTheLicenceRefusal() throws Exception
	{
		ShadowTOM4JNILib.reset();
		Device device = new Device();
		File f = obb(true);
		game = device.start();
		TOM4JNIActivity activity = game.get();
		View confirmation = activity.findViewById(R.id.confirmation);
		waitFor(confirmation);

		assertEquals("error", text(R.id.statusText));
		assertEquals("corrupted_data", text(R.id.textPausedParagraph1));
		// A corrupted file offers only OK; the cancel button is gone.
		assertEquals(View.GONE, activity.findViewById(R.id.cancelButton).getVisibility());
		assertFalse(TOM4JNIExpansionAPKHelper.isComplete());

		// OK deletes the file and starts the downloader again.
		activity.findViewById(R.id.okButton).performClick();
		assertFalse(f.exists());
		// The device runs the service that the retry started.
		device.downloader.onStartCommand(startedDownloader(), 0, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("connection_error", text(R.id.statusText));
		assertEquals("server_not_available", text(R.id.textPausedParagraph1));
		assertFalse(TOM4JNIExpansionAPKHelper.isComplete());
	}
}
