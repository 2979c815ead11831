// Stand-in for the Tapjoy SDK entry point: never connected, only keeps the current activity.
package com.tapjoy;

import android.app.Activity;

public class Tapjoy {
	private static Activity sActivity;

	public static void onActivityStart(Activity activity) {
		sActivity = activity;
	}

	public static void onActivityStop(Activity activity) {
		sActivity = activity;
	}

	public static void setActivity(Activity activity) {
		sActivity = activity;
	}

	public static boolean isConnected() {
		return false;
	}

	public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
		return new TJPlacement(name, listener);
	}
}
