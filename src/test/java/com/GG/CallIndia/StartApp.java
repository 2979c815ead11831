/*
 * Launches the app as the phone's launcher would and prints the texts of the first screen a user
 * sees. It takes the launch intent from the manifest and builds that activity; if that activity
 * started another one at once, the started one is built and printed instead. The view tree is
 * walked depth first, and views that are not visible are skipped together with their children.
 */
package com.GG.CallIndia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): does the host's part, launches the manifest's launcher activity
 * and prints what the first screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestSupport.host();
		Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage("com.GG.CallIndia");
		// The class is loaded by name from the intent, so the launcher activity is not fixed in
		// this code.
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next = shadowOf(TestSupport.app()).getNextStartedActivity();
		// A launcher activity that immediately starts another screen, such as the first-run
		// welcome, shows nothing useful itself, so the started screen is printed.
		if (next != null)
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Returning here skips the whole subtree, since a hidden group also hides its children;
		// text views with empty text are left out.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
