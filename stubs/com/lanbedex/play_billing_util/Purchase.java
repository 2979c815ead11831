// Stand-in for an in-app billing purchase record.
package com.lanbedex.play_billing_util;

public class Purchase {
	private final String mOrderId;
	private final String mSku;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mDeveloperPayload;

	/**
	 * Stores fields as given, where the billing helper's Purchase parses them from the JSON.
	 */
	public Purchase(String orderId, String sku, String originalJson, String signature, String developerPayload) {
		mOrderId = orderId;
		mSku = sku;
		mOriginalJson = originalJson;
		mSignature = signature;
		mDeveloperPayload = developerPayload;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
