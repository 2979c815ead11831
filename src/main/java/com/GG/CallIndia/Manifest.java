package com.GG.CallIndia;

/** Manifest constants class.
 */

public final class Manifest {
	public static final class permission {
		/**
		 * The permission name starts with the app package, which keeps it unique to this app.
		 */
		public static final String C2D_MESSAGE = "com.GG.CallIndia.permission.C2D_MESSAGE";
		/**
		 * Signature level: only this app sends and receives its own events (SIP, credit, settings).
		 */
		public static final String APP_BROADCAST = "com.GG.CallIndia.permission.APP_BROADCAST";
	}
}
