// Stand-in for the in-app billing helper: setup succeeds, the store owns only what a test puts in OWNED, and every purchase flow ends unpaid.
package com.lanbedex.play_billing_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	private static final String TAG = "IabHelper";

	// Purchases the store holds; nothing but a test ever adds one.
	public static final List<Purchase> OWNED = new ArrayList<>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public static class BillingService {
		// Returns 0 when an owned purchase with this "inapp:<package>:<sku>" token was consumed, 8 (not owned) otherwise.
		public int consumePurchase(int apiVersion, String packageName, String token) {
			for (Purchase p : OWNED) {
				if (token.equals("inapp:" + packageName + ":" + p.getSku())) {
					OWNED.remove(p);
					return 0;
				}
			}
			return 8;
		}
	}

	public BillingService mService = new BillingService();
	private Context mContext;
	private boolean mDebugLog = false;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Succeeds at once, where the billing helper binds to the Play billing service asynchronously
	 * and may report a failure.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("setup");
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			QueryInventoryFinishedListener listener) {
		logDebug("query inventory: " + OWNED.size() + " owned");
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(OWNED));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, consume(purchase));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<>();
		for (Purchase p : purchases)
			results.add(consume(p));
		listener.onConsumeMultiFinished(purchases, results);
	}

	/**
	 * Calls back at once with response 1 and no purchase, never opening the store's purchase
	 * screen that the billing helper launches here.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		logDebug("purchase flow for " + sku + ": not paid");
		listener.onIabPurchaseFinished(new IabResult(1, "User canceled"), null);
	}

	/**
	 * Always false, where the billing helper returns true for the request code of its own purchase
	 * flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() throws IabAsyncInProgressException {
		mService = null;
		mContext = null;
	}

	private IabResult consume(Purchase purchase) {
		if (OWNED.remove(purchase))
			return new IabResult(0, "Successful consume of sku " + purchase.getSku());
		return new IabResult(8, "Item not owned: " + purchase.getSku());
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
