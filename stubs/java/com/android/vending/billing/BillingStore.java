// Stand-in for the Play Store's billing service: an in-memory catalogue and owned list; purchases are
// cancelled unless a test's own key pays them (payWith).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub
{
	/** Action of the purchase screen's Intent; extras "sku" and "developerPayload". */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	private final Context context;
	private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	private final Set<String> owned = new LinkedHashSet<String>();
	private PrivateKey payKey;
	private String lastPackage, lastSku, lastPayload;

	public BillingStore(Context context)
	{
		this.context = context;
	}

	/** Offers sku at the given price text. */
	public synchronized void addSku(String sku, String price)
	{
		catalogue.put(sku, price);
	}

	/** Marks sku as owned by the player. */
	public synchronized void addOwned(String sku)
	{
		owned.add(sku);
	}

	/** From now on the purchase screen pays, signing the purchase data with key; null makes it cancel again. */
	public synchronized void payWith(PrivateKey key)
	{
		payKey = key;
	}

	/** The purchase screen's result code for the last buy intent. */
	public synchronized int purchaseResultCode()
	{
		return payKey != null && lastSku != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	/** The purchase screen's data Intent for the last buy intent; when paid, the SKU becomes owned. */
	public synchronized Intent purchaseResultData()
	{
		if (purchaseResultCode() != Activity.RESULT_OK)
			return new Intent().putExtra("RESPONSE_CODE", 1);
		try
		{
			String data = new JSONObject().put("productId", lastSku).put("developerPayload", lastPayload)
					.put("purchaseToken", token(lastPackage, lastSku)).toString();
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(payKey);
			sig.update(data.getBytes(StandardCharsets.UTF_8));
			owned.add(lastSku);
			return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.DEFAULT));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		try
		{
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				if (catalogue.containsKey(sku))
					details.add(new JSONObject().put("productId", sku).put("price", catalogue.get(sku)).toString());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		Bundle b = response(0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		lastPackage = packageName;
		lastSku = sku;
		lastPayload = developerPayload;
		Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle b = response(0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle b = response(0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (String sku : owned)
			if (token(packageName, sku).equals(purchaseToken))
			{
				owned.remove(sku);
				return 0;
			}
		return 8;
	}

	private static String token(String packageName, String sku)
	{
		return "inapp:" + packageName + ":" + sku;
	}

	private static Bundle response(int code)
	{
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}
}
