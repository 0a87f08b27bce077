/*
 * Talks to the platform billing service through a bound AIDL interface and reports progress as a
 * polled static state integer plus an error code. initServiceConnection binds and sets state 0 on
 * connect. checkForPurcasedItem, checkSKUs and purchaseItem then use mService, the first two on
 * new threads. A purchase comes back through the activity result carrying INAPP_INTENT_CODE into
 * processPurchaseIntentResult, which checks the signature and hands the item to native code. Each
 * place here that sets state 4 also sets error, and resetState turns finished states back into 1.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONObject;

public class TOM4JNIInApp
{
	private static boolean DISABLE_INAPP = false;
	private static IInAppBillingService mService = null;
	private static ServiceConnection mServiceConn = null;
	private static String unlockPrice = null;
	/**
	 * -1 until the service connects and again after it disconnects; 0 once connected, 1 after a
	 * SKU lookup, 2, 3 and 10 while work runs, 4 on failure, 5 after a purchase result and 6 after
	 * the owned-items check.
	 */
	private static int state = -1;
	private static String unlockSKU = null;
	/**
	 * Request code for startIntentSenderForResult; the purchase result comes back to the activity
	 * under this code.
	 */
	public static int INAPP_INTENT_CODE = 1001;
	/**
	 * 0 is a general failure; 1 and 2 are set for the cancel and network cases below.
	 */
	private static int error = -1;
	private static boolean isServiceBound = false;
	
	public static void checkForPurcasedItem()
	{
		state = 2;
		new Thread(new Runnable()
		{

			public void run() 
			{
				if (mService == null)
				{
					state = 4;
					error = 0;
				}
				else
				{
					try 
					{
						Bundle ownedItems = mService.getPurchases(3, TOM4JNIActivity.getInstance().getPackageName(), "inapp", null);
					    int response = ownedItems.getInt("RESPONSE_CODE");
					    if (response == 0) 
					    {
					       ArrayList<String> ownedSkus =  ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					       // Each owned SKU is either consumed, for the test SKU, or passed to
					       // native code through checkPurchasedItem; nothing is cached here.
					       for (int i = 0; i < ownedSkus.size(); ++i) 
					       {
					    	   if (ownedSkus.get(i).compareTo("android.test.purchased") == 0)
					    	   {
					    		   String productId = "android.test.purchased";
					    		   String purchaseToken = "inapp:" + TOM4JNIActivity.getInstance().getPackageName() + ":" + "android.test.purchased";
					    		   // Consuming removes ownership, so the test item can be bought
					    		   // again.
					    		   int result = mService.consumePurchase(3, TOM4JNIActivity.getInstance().getPackageName(), purchaseToken);
							       Log.d("tom4", "InApp - " + productId + " consumePurchase " + result);
					    	   }
					    	   else
					    	   {
					    		   Log.d("TOM4", "InApp - checkPurchasedItem: " + ownedSkus.get(i));
					    		   TOM4JNILib.checkPurchasedItem(ownedSkus.get(i));
					    	   }
					       }
					    }
					}
					catch (Exception e)
					{
						Log.e("TOM4", "Fail to check Purchased Items " + e.toString());
						e.printStackTrace();
						state = 4;
						error = 0;
					}
					state = 6;
				}
			}
		}).start();
	}
	
	public static void checkSKUs(String sku)
	{
		// Runs only once the service has connected (state 0 or higher); before that, or after a
		// disconnect, the call does nothing.
		if (state >= 0)
		{
			state = 10;
			unlockSKU = sku;
			new Thread(new Runnable()
			{
	
				public void run() 
				{
					if (mService == null)
					{
						state = 4;
						error = 0;
					}
					else
					{
						IInAppBillingService billing = mService;
						ArrayList<String> skuList = new ArrayList<String>();
						skuList.add(unlockSKU);
						Bundle querySkus = new Bundle();
						querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
						try 
						{
							Bundle details = billing.getSkuDetails(3, TOM4JNIActivity.getInstance().getPackageName(), "inapp", querySkus);
						    int response = details.getInt("RESPONSE_CODE");
						    if (response == 0) 
						    {
						       ArrayList<String> responseList = details.getStringArrayList("DETAILS_LIST");
						       // Any parsed entry sets state 1, but only the entry matching
						       // unlockSKU stores its price; a JSON error ends the loop through
						       // the catch.
						       for (String thisResponse : responseList) 
						       {
			                       JSONObject object = new JSONObject(thisResponse);
			                       String sku = object.getString("productId");
			                       String price = object.getString("price");
			                       if (sku.equals(unlockSKU))
			                    	   unlockPrice = price;
			                       state = 1;
			                       Log.d("tom4", "InApp - checkSKUs " + sku + " " + price);
						       }
						    }
						}
						catch (Exception e)
						{
							Log.e("TOM4", "Fail to check SKUs" + e.toString());
							e.printStackTrace();
						}
				        // With no parsed entry or after an exception, state falls back from 10 to
				        // 0 so a later checkSKUs can run; for example, an empty DETAILS_LIST gives
				        // 0 and leaves unlockPrice as it was.
				        if (state == 10)
							state = 0;
					}
				}
			}).start();
		}
	}
	
	public static void closeServiceConnection()
	{
		// Unbinds only once; clearing mServiceConn lets a later initServiceConnection bind again.
		if (isServiceBound)
		{
			Log.d("tom4", "InApp - closeServiceConnection");
			TOM4JNIActivity.getInstance().unbindService(mServiceConn);
			isServiceBound = false;
			mServiceConn = null;
		}
	}
	
	public static int getError()
	{
		return error;
	}
	
	public static int getState()
	{
		return state;
	}
	
	public static String getUnlockPrice()
	{
		return unlockPrice;
	}
	
	public static void initServiceConnection()
	{
		// Binds only when no connection object exists, so repeated calls while bound do nothing.
		if (!DISABLE_INAPP && (mServiceConn == null))
		{
			mServiceConn = new ServiceConnection()
			{
			   @Override
			   public void onServiceConnected(ComponentName name,IBinder service)
			   {
				   Log.d("tom4", "InApp - onServiceConnected");
				   mService = IInAppBillingService.Stub.asInterface(service);
				   // State 0 is what checkSKUs waits for before it will run.
				   state = 0;
			   }
	
			   @Override
			   public void onServiceDisconnected(ComponentName name) 
			   {
				   Log.d("tom4", "InApp - onServiceDisconnected");
				   state = -1;
				   mService = null;
			   }
			};
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	        // Limits the bind intent to the com.android.vending package, so only that package's
	        // service can answer it.
	        serviceIntent.setPackage("com.android.vending");
			isServiceBound = TOM4JNIActivity.getInstance().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
			Log.d("tom4", "InApp - bindServiceConnection " + (isServiceBound?"succesful":"fail"));
		}
	}
	
	private static boolean verifyPurchase(String purchaseData, String signature)
	{
		if (purchaseData == null || signature == null)
			return false;
		try
		{
			// The RSA public key comes from native code as base64 X.509 bytes; any decode, key or
			// signature error is caught and counts as a failed check.
			byte[] keyBytes = Base64.decode(TOM4JNILib.getParam(TOM4JNILib.BASE64_PUBLIC_KEY), Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes("UTF-8"));
			// Verifies a SHA1withRSA signature over the UTF-8 bytes of the purchase JSON.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e("TOM4", "Fail to verify purchase signature " + e.toString());
			return false;
		}
	}
	
	public static void processPurchaseIntentResult(int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			if (responseCode == 0)
			{
				try
				{
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
					if (purchaseData != null && !verifyPurchase(purchaseData, signature))
					{
						Log.e("TOM4", "Purchase signature does not match");
						state = 4;
						error = 0;
					}
					else
					{
						if (purchaseData != null)
						{
							JSONObject o = new JSONObject(purchaseData);
							String sku = o.getString("productId");
							String checkString = o.getString("developerPayload");
							Log.d("TOM4", "purchaseItem sku=" + sku + " checkString=" + checkString);
							// Native code receives the SKU and the developer payload, which is the
							// checkString given to purchaseItem.
							TOM4JNILib.checkPurchaseItem(sku, checkString);
						}
						state = 5;
					}
				}
				catch (Exception e)
				{
					Log.e("TOM4", "Fail to process Purchase Intent " + e.toString());
					e.printStackTrace();
					state = 4;
					error = 0;
				}
			}
			else if (responseCode == 1) // Canceled
			{
				state = 4;
				error = 1;
			}
			else if (responseCode == 2) // Network connection is down
			{
				state = 4;
				error = 2;
			}
			else
			{
				state = 4;
				error = 0;
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			state = 4;
			error = 1;
		}
		else
		{
			state = 4;
			error = 0;
		}
	}
	
	public static void purchaseItem(final String sku, final String checkString)
	{
		if (mService == null)
		{
			state = 4;
			error = 0;
		}
		else
		{
			state = 3;
			try 
			{
	            // checkString is sent as the developer payload and comes back inside the purchase
	            // data that processPurchaseIntentResult reads.
	            Bundle buyIntentBundle = mService.getBuyIntent(3, TOM4JNIActivity.getInstance().getPackageName(), sku, "inapp", checkString);
	            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	            // Only opens the billing UI; the outcome arrives later, so state stays 3 until
	            // processPurchaseIntentResult runs.
	            TOM4JNIActivity.getInstance().startIntentSenderForResult(pendingIntent.getIntentSender(), INAPP_INTENT_CODE, new Intent(), 0, 0, 0);
	        }
			catch (Exception e)
			{
				Log.e("TOM4", "Fail to purchase item " + sku + " " + e.toString());
				e.printStackTrace();
				state = 4;
				error = 0;
			}
		}
	}
	
	public static void resetState()
	{
		// Turns any state above 3 (4, 5, 6 and also 10) into 1 and leaves 0 to 3 alone; for
		// example, 4 after a cancel becomes 1.
		if (state > 3)
			state = 1;
	}
}
