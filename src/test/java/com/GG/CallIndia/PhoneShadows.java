package com.GG.CallIndia;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Where Robolectric departs from a phone in ways the app relies on, these shadows (named in
 * robolectric.properties) let Android's own code run or behave as on a phone.
 */
public class PhoneShadows {
	/** Robolectric's TabHost, TabSpec, TabActivity and ActivityGroup shadows keep the tabs' activities from starting. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/** Android asks the system context, which Robolectric lacks, whether a tab is an SDK sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority")
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** A phone hands a receiver the context that registered it (the activity), not the sender's. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ReceiverContext extends ShadowContextImpl {
		@RealObject
		private Context contextImpl;
		private final Map<BroadcastReceiver, BroadcastReceiver> forwarders = new HashMap<BroadcastReceiver, BroadcastReceiver>();

		@Implementation
		protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
			final Context outer = ReflectionHelpers.callInstanceMethod(contextImpl, "getOuterContext");
			BroadcastReceiver forwarder = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					receiver.onReceive(outer, intent);
				}
			};
			forwarders.put(receiver, forwarder);
			return super.registerReceiver(forwarder, filter, permission, scheduler);
		}

		@Implementation
		protected void unregisterReceiver(BroadcastReceiver receiver) {
			BroadcastReceiver forwarder = forwarders.remove(receiver);
			super.unregisterReceiver(forwarder == null ? receiver : forwarder);
		}
	}
}
