/*
 * Runs TOM4JNIHttpHelper's download-to-file against a JDK HttpServer on a free local port that
 * serves 6000 bytes at /data and 404 everywhere else. get starts a download into files/got, and
 * await polls isComplete for up to 500 rounds of 10 ms while idling the main looper in case
 * results arrive through it. The tests cover a full body, a 404 and a refused connection, a copy
 * held while the activity is paused, and the online check against the active network.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest
{
	private ActivityController<TOM4JNIActivity> game;
	private HttpServer server;
	private final byte[] body = new byte[6000];
	private final CountDownLatch sent = new CountDownLatch(1);
	private File file;

	@Before
	public void start() throws IOException
	{
		ShadowTOM4JNILib.reset();
		// The byte cast wraps, so the body is 0 to 255 repeated; a dropped or shifted byte fails
		// the array comparison.
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) i;
		// Port 0 lets the system pick a free port, read back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange x) throws IOException
			{
				boolean found = x.getRequestURI().getPath().equals("/data");
				// A length of -1 tells HttpServer the 404 has no body.
				x.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				if (found)
					x.getResponseBody().write(body);
				x.close();
				// Counted down only after the body was written and the exchange closed, so the
				// pause test knows the server has sent everything.
				sent.countDown();
			}
		});
		server.start();
		game = new Device().start();
		ShadowLooper.idleMainLooper();
		// Set after start so getFilesDir comes from the running activity.
		file = new File(game.get().getFilesDir(), "got");
	}

	@After
	public void stop()
	{
		game.pause().stop().destroy();
		server.stop(0);
	}

	private TOM4JNIHttpHelper get(String url)
	{
		return TOM4JNIHttpHelper.httpGetToFile(url, file.getPath());
	}

	private TOM4JNIHttpHelper await(TOM4JNIHttpHelper h) throws InterruptedException
	{
		// About 5 s at most; the caller asserts the outcome.
		for (int i = 0; i < 500 && !h.isComplete(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return h;
	}

	private String url(int port, String path)
	{
		return "http://127.0.0.1:" + port + path;
	}

	@Test
	public void bodyLandsInTheFile() throws Exception
	{
		TOM4JNIHttpHelper h = await(get(url(server.getAddress().getPort(), "/data")));
		assertTrue(h.isComplete());
		assertEquals(200, h.getResponseCode());
		assertEquals(body.length, h.getDataSize());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void notFoundAndRefusedCompleteWithCodeZeroAndNoFile() throws Exception
	{
		// Binding and then closing a socket yields a just-freed port, so connecting to it is
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, server.getAddress().getAddress());
		closed.close();
		String[] urls = { url(server.getAddress().getPort(), "/none"), url(closed.getLocalPort(), "/data") };
		for (String u : urls)
		{
			TOM4JNIHttpHelper h = await(get(u));
			assertTrue(u, h.isComplete());
			// Both failures look the same to the caller: complete, code 0, size 0 and no file left
			// behind.
			assertEquals(u, 0, h.getResponseCode());
			assertEquals(u, 0, h.getDataSize());
			assertFalse(u, file.exists());
		}
	}

	@Test
	public void pauseHoldsTheCopyUntilResume() throws Exception
	{
		game.pause();
		TOM4JNIHttpHelper h = get(url(server.getAddress().getPort(), "/data"));
		ShadowLooper.idleMainLooper();
		// Once the server has sent the whole body, 200 ms more show the paused helper neither
		// finishes nor counts bytes.
		assertTrue(sent.await(5, TimeUnit.SECONDS));
		Thread.sleep(200);
		assertFalse(h.isComplete());
		assertEquals(0, h.getDataSize());
		// resume clears the pause flag through onResume, and the copy then completes.
		game.resume();
		await(h);
		assertEquals(200, h.getResponseCode());
		assertEquals(body.length, h.getDataSize());
	}

	@Test
	public void isOnlineReadsTheActiveNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(TOM4JNIHttpHelper.isOnline());
		// A disconnected active network and no active network both count as offline.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(TOM4JNIHttpHelper.isOnline());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(TOM4JNIHttpHelper.isOnline());
	}
}
