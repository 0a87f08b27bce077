package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.android.vending.billing.BillingStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of a run in Robolectric: external storage mounted, the store's billing service
 * and the game's downloader service bound to their intents, as a device would hold them.
 */
public class Device
{
	public final BillingStore store;
	public final TOM4JNIDownloaderService downloader;

	public Device()
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication device = shadowOf(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		store = new BillingStore(app);
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		device.setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName("com.android.vending", BillingStore.class.getName()), store);

		Intent download = new Intent(app, TOM4JNIDownloaderService.class);
		downloader = Robolectric.setupService(TOM4JNIDownloaderService.class);
		device.setComponentNameAndServiceForBindServiceForIntent(download, download.getComponent(), downloader.onBind(download));
	}

	/** Starts the game: TOM4JNIActivity through create, start and resume. */
	public ActivityController<TOM4JNIActivity> start()
	{
		return Robolectric.buildActivity(TOM4JNIActivity.class).setup();
	}
}
