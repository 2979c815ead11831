// Stand-in for the IronSource SDK entry point: the offerwall is never available.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSource {
	public enum AD_UNIT { OFFERWALL }

	private static String sUserId;
	private static OfferwallListener sOfferwallListener;

	public static void setUserId(String userId) {
		sUserId = userId;
	}

	public static void setOfferwallListener(OfferwallListener listener) {
		sOfferwallListener = listener;
	}

	/**
	 * Ignores the app key and reports the offerwall unavailable at once, where IronSource reports
	 * availability later, asynchronously.
	 */
	public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
		if (sOfferwallListener != null)
			sOfferwallListener.onOfferwallAvailable(false);
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void showOfferwall() {
		if (sOfferwallListener != null)
			sOfferwallListener.onOfferwallShowFailed(new IronSourceError(509, "Offerwall not available"));
	}
}
