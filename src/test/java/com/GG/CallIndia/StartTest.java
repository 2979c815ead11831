/*
 * Checks which screen the launcher activity leads to: on a first run it opens the welcome screen
 * and writes default settings, and with a stored account it stays on its dial tab. Robolectric
 * gives each test a fresh application, so the first test starts with nothing stored.
 */
package com.GG.CallIndia;

import static com.GG.CallIndia.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.GG.CallIndia.Activities.DialActivity;
import com.GG.CallIndia.Activities.MainActivity;
import com.GG.CallIndia.Activities.WelcomeActivity;
import com.GG.IntCalls.Utils.DB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher activity and its first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestSupport.host();
	}

	@Test
	public void firstRunOpensWelcomeAndWritesDefaults() {
		// The launch intent is resolved from the manifest, which shows that MainActivity is the
		// entry point.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		// All four tabs are built even on a first run, before the welcome screen takes over.
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		DB db = new DB(app());
		// NewInstall is read with true as its default, so reading false shows that the first run
		// wrote it.
		assertFalse(db.getBoolean("NewInstall", true));
		assertEquals("PCMA/8000", db.getString("Codec", ""));
		db.close();
	}

	@Test
	public void storedAccountStaysOnDialTab() throws Exception {
		// Permissions and an account are in place before the build, so neither a welcome screen
		// nor a permission prompt is started.
		TestSupport.grantAll();
		TestSupport.storeAccount();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("dial", main.getTabHost().getCurrentTabTag());
		assertTrue(main.getCurrentActivity() instanceof DialActivity);
	}
}
