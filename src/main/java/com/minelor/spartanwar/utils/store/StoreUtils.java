/*
 * Static bridge between native game code and the Android store layer. buy, getProductPrice,
 * queryNotFinishItem and ConfirmTransactionCompleted reach GameActivity, mostly by posting to the
 * UI thread. Results go back to native code through the *Call methods, which queue the native
 * entry points on the GL view's thread. PAYMENT_STATUS carries the native verdict on the current
 * order from ConfirmTransactionCompleted to GooglePay's consume callback, which resets it to true.
 */
package com.minelor.spartanwar.utils.store;

import android.util.Log;

import androidx.core.R;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.consts.GameConfig;
import com.minelor.spartanwar.consts.PlatformChannel;
import com.minelor.spartanwar.utils.system.DebugUtil;

public class StoreUtils 
{
	private static final String TAG = "StoreUtils";
	private static final boolean DEBUG = true;
	
	/**
	 * Set by the first queryNotFinishItem call and never cleared in this class.
	 */
	private static boolean isStart = false;
	
	public static boolean PAYMENT_STATUS = true;
	
	/**
	 * Stores whether the payment was accepted ("1") and confirms the current order on the UI thread.
	 */
	public static void ConfirmTransactionCompleted(final String flag)
	{
		DebugUtil.LogDebug("guo", "ConfirmTransactionCompleted()");
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Any flag other than "1" means rejection. For example, "0" stores false, so the
				// next consume still happens but GooglePay skips the purchase events.
				PAYMENT_STATUS = flag.equals("1");
				
				GameActivity.gameActivity.ComfirOrder();
			}
		});
	}

	
	public static void buy(final String productName)
	{
		DebugUtil.LogDebug("guo", "Buy product: " + productName);
		// Only the gp_android channel does anything. On other channels the call is a no-op.
		if(GameConfig.getPlatformChannel().equals(PlatformChannel.gp_android))
		{
			if((!GameConfig.isSupportGoogleBilling())) {
				// transactionFailed is called directly on the current thread here, not queued on
				// the GL thread like transactionFailedCall. The dialog is then posted to the UI
				// thread.
				StoreUtils.transactionFailed(true);
				GameActivity.gameActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						GameActivity.gameActivity.showDialog(GameActivity.DIALOG_BILLING_NOT_SUPPORTED);
					}
				});
				return;
			}
			GameActivity.gameActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.v("guo", "productNameTemp= fuck " + productName + "==???"+ productName);
					GameActivity.gameActivity.BuyItem(productName);
				}
			});
		}
	}

	/**
	 * Every call also starts GCM registration. The price is read from mHashMap, which
	 * GooglePay.querySkuDetailsAsync fills. A missing entry returns a string resource's text, and
	 * an exception returns "Price not defined".
	 */
	public static String getProductPrice(String productName)
	{
		Log.v("guo", "gotostart GCM");
		GameActivity.gameActivity.startRegisterGCMId();
		try
		{
			if(DEBUG)
			{
				Log.v("IabHelper", "getProductPrice:" + productName);
				Log.v("IabHelper", "HashMap Value:" + GameActivity.gameActivity.mHashMap.toString());
			}

			if((GameActivity.gameActivity.mHashMap.get(productName) != null))
			{
				return GameActivity.gameActivity.mHashMap.get(productName);
			}
			else {
				return GameActivity.gameActivity.getString(R.string.dialog_title_billing_not_supported);
			}
		}
		catch (Exception e) 
		{
			DebugUtil.LogException(TAG, e);
			return "Price not defined";
		}
	}
	
	/**
	 * A null or empty input returns at once. Non-numeric input logs the parse exception and leaves
	 * nonce at 0. The value is only logged.
	 */
	public static void getPurchaseInformation(final String signedData)
	{
		if(signedData == null || signedData.length() == 0)
		{
			return;
		}
		
		long nonce = 0L;
		
        try 
        {
            nonce = Long.parseLong(signedData);
        } 
        catch (Exception e) 
        {
        	DebugUtil.LogException(TAG, e);
        }

        if(DEBUG)
        {
        	DebugUtil.LogInfo(TAG, "native get sercure nonce: " + nonce);
        }

        
	}
	
	public static void queryNotFinishItem()
	{
		// Only the first call does anything for the life of the process.
		if(isStart)
		{
			return;
		}
		isStart = true;
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
                Log.e("guo","queryNotFinishItem");
                // When Google billing is unsupported the runnable does nothing, and isStart stays
                // true, so later calls are ignored as well.
                if(GameConfig.isSupportGoogleBilling()) {
                    Log.e("guo","------------->   \ufffd??\ufffd\u6fee\ufffd\ufffd\ufffd\ufffd??\ufffd\ufffd" );

                    GameActivity.gameActivity.queryItem();
                    return;
                }
			}
		 });
	}

	/**
	 * Depends only on the channel: true on gp_android, false otherwise.
	 */
	public static boolean hasPendingTransaction()
	{
		if(GameConfig.getPlatformChannel().equals(PlatformChannel.gp_android))
		{
			return true;
		}
		return false;
	}
	
	public static void init()
	{
		StoreUtils.initJNI();
	}
	
	public static void purge()
	{
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				StoreUtils.releaseJNI();
			}
		});
	}
	
	public native static void getSecureNonce(boolean isCancelled);
	
	/**
	 * Queues the native call on the GL view's thread, like transactionFailedCall and
	 * verifyPurchaseCall below.
	 */
	public static void getSecureNonceCall(final boolean isCancelled)
	{
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				getSecureNonce(isCancelled);
			}
		});
	}
	
	public native static void transactionFailed(boolean isCancelled);
	
	public static void transactionFailedCall(final boolean isCancelled)
	{
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				transactionFailed(isCancelled);
			}
		});
	}
	
	public native static void verifyPurchase(String signedData, String signature, String productName);
	
	public static void verifyPurchaseCall(final String signedData, final String signature, final String productName)
	{
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				verifyPurchase(signedData, signature, productName);
			}
		});
	}
	
	private native static void initJNI();
	
	private native static void releaseJNI();
	
}
