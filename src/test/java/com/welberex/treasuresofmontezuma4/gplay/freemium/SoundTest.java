/*
 * Robolectric tests of how TOM4JNISound loads and plays sounds by name from a plain file, from a
 * path inside the APK and from a stored entry of the expansion obb zip. Before each test, the
 * engine shadow is reset and the shadow media player is made to key every data source by the four
 * bytes at its offset. "LONG" is registered as a 93.5 s sound, and the game activity is started
 * through Device and its main looper drained. Long sounds are timed by advancing the main looper's
 * clock; short ones are awaited by polling the shadow pool's played list.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	private ActivityController<TOM4JNIActivity> game;

	@Before
	public void start()
	{
		ShadowTOM4JNILib.reset();
		// The device's part: the player knows a source by the bytes at its offset; "LONG" there is a 93.5 s sound.
		DataSource.setFileDescriptorTransform((fd, at) -> {
			// Four bytes because the key "LONG" has four characters; reading at the descriptor's
			// offset rather than at 0 lets a stored zip entry be recognised by its own bytes
			// instead of the zip's header.
			ByteBuffer head = ByteBuffer.allocate(4);
			try
			{
				new FileInputStream(fd).getChannel().read(head, at);
			}
			catch (IOException e)
			{
			}
			return new String(head.array());
		});
		// The length is in milliseconds: 93500 ms is read back by getDuration as 93.5 seconds, and
		// the 0 means the source prepares without delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("LONG"), new ShadowMediaPlayer.MediaInfo(93500, 0));
		game = new Device().start();
		// Runs whatever the activity's start posted to the main looper, so each test begins with
		// the game fully started.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop()
	{
		game.pause().stop().destroy();
	}

	/**
	 * Every file begins with "LONG", so the transform maps it to the 93.5 s sound; only size
	 * separates a short sound (500 bytes here) from a long one (150000).
	 */
	private File file(String name, int size) throws IOException
	{
		byte[] data = new byte[size];
		System.arraycopy("LONG".getBytes(), 0, data, 0, 4);
		return Files.write(new File(game.get().getFilesDir(), name).toPath(), data).toFile();
	}

	private static void idle(int ms)
	{
		// Advances the main looper's virtual clock, which is what moves a playing shadow media
		// player's position: 2000 ms here reads as 2 s from getCurrentTime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aLongSoundFromAFilePlaysAfterItsSeekStopsResumesAndIsReleased() throws Exception
	{
		TOM4JNISound.loadSoundFile(file("music.ogg", 150000).getPath(), "music");
		assertEquals(93.5f, TOM4JNISound.getDuration("music"), 0);

		TOM4JNISound.playMusic("music", 1);
		assertTrue(TOM4JNISound.isPlaying("music"));
		idle(2000);
		assertTrue(TOM4JNISound.isPlaying("music"));
		assertEquals(2f, TOM4JNISound.getCurrentTime("music"), 0.01);

		TOM4JNISound.stopMusic("music");
		idle(1000);
		assertFalse(TOM4JNISound.isPlaying("music"));
		TOM4JNISound.resumeMusic("music", 1);
		idle(1000);
		// The second reading of 3 s (2 s before stopping, plus 1 s after resuming) shows that the
		// idle second after stopMusic was not counted, so stop keeps the position instead of
		// rewinding.
		assertEquals(3f, TOM4JNISound.getCurrentTime("music"), 0.01);

		TOM4JNISound.releaseSound("music");
		assertFalse(TOM4JNISound.isPlaying("music"));
		// A released name is unknown again, so its duration falls back to 0.
		assertEquals(0f, TOM4JNISound.getDuration("music"), 0);
	}

	@Test
	public void aShortSoundFromInsideTheApkIsPlayedByThePoolThreadLoopedOrOnce() throws Exception
	{
		// The pool and the shadow's record of plays are private, so both are reached by
		// reflection.
		SoundPool pool = ReflectionHelpers.getStaticField(TOM4JNISound.class, "sp");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		shadowOf(pool).clearPlayed();
		// Any stored file of the APK serves as a short sound: Robolectric's pool does not decode.
		TOM4JNISound.loadSoundApk("res/drawable/ic_launcher.png", "tap");
		assertEquals(0f, TOM4JNISound.getDuration("tap"), 0);

		TOM4JNISound.setSfxVolume("tap", 0.5f);
		TOM4JNISound.playMusic("tap", 1);
		// The pool plays on its own thread, not the main looper, so the test waits in real time:
		// up to 500 × 10 ms = 5 s for the first play.
		for (int i = 0; i < 500 && played.size() < 1; ++i)
			Thread.sleep(10);
		TOM4JNISound.stopMusic("tap");
		TOM4JNISound.resumeMusic("tap", 0);
		for (int i = 0; i < 500 && played.size() < 2; ++i)
			Thread.sleep(10);
		// playMusic with 1 plays with loop -1 (forever), resumeMusic with 0 with loop 0 (once);
		// the volume set before playing reaches the pool as leftVolume 0.5.
		assertEquals(-1, played.get(0).loop);
		assertEquals(0.5f, played.get(0).leftVolume, 0);
		assertEquals(0, played.get(1).loop);
	}

	@Test
	public void aStoredEntryOfTheExpansionZipIsReadAtItsOffset() throws Exception
	{
		String pkg = game.get().getPackageName();
		// The obb follows the main.<version code>.<package>.obb layout, with version code 1.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
		obb.getParentFile().mkdirs();
		byte[] data = Files.readAllBytes(file("theme.ogg", 150000).toPath());
		CRC32 crc = new CRC32();
		crc.update(data);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb)))
		{
			ZipEntry entry = new ZipEntry("sounds/theme.ogg");
			// ZipOutputStream needs size and CRC up front for a stored entry; stored also keeps
			// the bytes raw at one offset, where the transform can find "LONG".
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(data.length);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(data);
		}
		TOM4JNISound.loadSoundApkX("sounds/theme.ogg", "theme");
		// 93.5 proves the descriptor starts at the entry's data, not at the zip's first byte,
		// which holds a local header.
		assertEquals(93.5f, TOM4JNISound.getDuration("theme"), 0);
	}

	@Test
	public void theFirstLoadOfANameWinsAndASourceThatFailsLeavesItUnknown() throws Exception
	{
		TOM4JNISound.loadSoundFile(file("click.ogg", 500).getPath(), "first");
		TOM4JNISound.loadSoundFile(file("long.ogg", 150000).getPath(), "first");
		// The 500-byte file loads as a short sound, whose duration reads 0 like "tap"; a 93.5 here
		// would mean the second load had replaced it.
		assertEquals(0f, TOM4JNISound.getDuration("first"), 0);

		TOM4JNISound.loadSoundFile(new File(game.get().getFilesDir(), "none.ogg").getPath(), "gone");
		TOM4JNISound.loadSoundApk("res/raw/none.ogg", "gone");
		TOM4JNISound.loadSoundApkX("sounds/none.ogg", "gone");
		TOM4JNISound.playMusic("gone", 1);
		// The three failing loads leave "gone" unknown, so it cannot play, and the later load from
		// a good file still takes the name.
		assertFalse(TOM4JNISound.isPlaying("gone"));
		TOM4JNISound.loadSoundFile(file("long.ogg", 150000).getPath(), "gone");
		assertEquals(93.5f, TOM4JNISound.getDuration("gone"), 0);
	}
}
