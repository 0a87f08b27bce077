/*
 * Exercises TOM4JNIInApp against the BillingStore that Device binds as the billing service. Each
 * test makes a new RSA key pair and puts the base64 of the encoded public key into the engine
 * params, so a purchase the store signs with that private key via payWith verifies, while one
 * signed with another key fails. States as asserted here: 0 after binding, 1 once prices are known
 * or after resetState, 3 while the purchase screen is pending, 4 on failure with getError 1 for a
 * cancel and 0 otherwise, 5 for a verified purchase and 6 once a restore has finished.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.content.ServiceConnection;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppTest
{
	private Device device;
	private ActivityController<TOM4JNIActivity> game;
	private KeyPairGenerator keys;
	private KeyPair key;

	@Before
	public void start() throws Exception
	{
		ShadowTOM4JNILib.reset();
		keys = KeyPairGenerator.getInstance("RSA");
		key = keys.generateKeyPair();
		// NO_WRAP keeps the encoded key on a single line.
		ShadowTOM4JNILib.setParam(TOM4JNILib.BASE64_PUBLIC_KEY, Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
		device = new Device();
		game = device.start();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop()
	{
		game.pause().stop().destroy();
	}

	/** Waits up to 5 s for the billing threads to reach state. */
	private static void await(int state) throws InterruptedException
	{
		for (int i = 0; i < 500 && TOM4JNIInApp.getState() != state; ++i)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals(state, TOM4JNIInApp.getState());
	}

	/** Buys sku; the store's screen answers the game's request through its activity result. */
	private void buy(String sku, String payload)
	{
		TOM4JNIInApp.purchaseItem(sku, payload);
		// State 3: the purchase screen was requested and its result is still pending.
		assertEquals(3, TOM4JNIInApp.getState());
		ShadowActivity screen = shadowOf(game.get());
		// The result carries the request code the game used, so onActivityResult routes it to the
		// in-app helper.
		screen.internalCallDispatchActivityResult(null, screen.getLastIntentSenderRequest().requestCode,
				device.store.purchaseResultCode(), device.store.purchaseResultData());
	}

	@Test
	public void bindPriceAndPaidPurchaseReachTheEngine() throws Exception
	{
		assertEquals(0, TOM4JNIInApp.getState());
		device.store.addSku("gold", "$1.99");
		TOM4JNIInApp.checkSKUs("gold");
		await(1);
		assertEquals("$1.99", TOM4JNIInApp.getUnlockPrice());

		device.store.payWith(key.getPrivate());
		buy("gold", "check-1");
		assertEquals(5, TOM4JNIInApp.getState());
		assertTrue(ShadowTOM4JNILib.calls().contains("checkPurchaseItem(gold, check-1)"));
	}

	@Test
	public void cancelledAndBadlySignedPurchasesFailAndReset()
	{
		// With no payWith key set, the purchase fails with error 1, the cancel case.
		buy("gold", "check-2");
		assertEquals(4, TOM4JNIInApp.getState());
		assertEquals(1, TOM4JNIInApp.getError());
		TOM4JNIInApp.resetState();
		// resetState returns to state 1, ready for another purchase.
		assertEquals(1, TOM4JNIInApp.getState());

		device.store.payWith(keys.generateKeyPair().getPrivate());
		buy("gold", "check-3");
		assertEquals(4, TOM4JNIInApp.getState());
		assertEquals(0, TOM4JNIInApp.getError());
		// A purchase with a bad signature never reaches the engine.
		assertFalse(ShadowTOM4JNILib.calls().toString().contains("checkPurchaseItem"));
	}

	@Test
	public void restoreHandsOwnedSkusToTheEngineAndConsumesTheTestPurchase() throws Exception
	{
		device.store.addOwned("gold");
		device.store.addOwned("android.test.purchased");
		TOM4JNIInApp.checkForPurcasedItem();
		await(6);
		assertTrue(ShadowTOM4JNILib.calls().contains("checkPurchasedItem(gold)"));
		// android.test.purchased is consumed rather than handed to the engine, so the store then
		// lists only gold.
		assertFalse(ShadowTOM4JNILib.calls().contains("checkPurchasedItem(android.test.purchased)"));
		assertEquals("[gold]", device.store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").toString());
	}

	@Test
	public void withoutTheServiceRestoreFailsAndCloseUnbinds() throws Exception
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ServiceConnection billing = app.getBoundServiceConnections().get(0); // bound first, in onCreate
		billing.onServiceDisconnected(null); // the store's process ends
		TOM4JNIInApp.checkForPurcasedItem();
		await(4);
		// Without the service the restore ends in state 4 with error 0 instead of waiting.
		assertEquals(0, TOM4JNIInApp.getError());

		TOM4JNIInApp.closeServiceConnection();
		// closeServiceConnection unbinds the same connection that onCreate bound.
		assertTrue(app.getUnboundServiceConnections().contains(billing));
	}
}
