/*
 * Starts MainActivity with a stored account against the local BackendServer and checks the
 * settings fetch, SIP registration and how their failures are shown. Backend replies are steered
 * by system properties that are set before the start and that host clears again in setUp. Each
 * test polls with waitFor, which idles the main looper while the app's threads work, and reads
 * results from the dial tab's labels, the latest dialog or the settings database. The failure
 * tests stop the backend inside try and restart it in finally, so later tests still find it
 * running.
 */
package com.GG.CallIndia;

import static com.GG.CallIndia.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.GG.CallIndia.Activities.MainActivity;
import com.GG.IntCalls.Utils.DB;
import com.lanbedex.sip.Sip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.CodecInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Jobs 8 and 16: the initial settings on a later start, SIP registration and their errors. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		host();
	}

	@Test
	public void laterStartFetchesSettingsRegistersAndUpdatesFormats() throws Exception {
		// These properties make the backend add a message and its link to the settings reply; the
		// app later shows them as a dialog.
		System.setProperty("backend.message", "Calls to India are cheaper this week");
		System.setProperty("backend.messageUrl", "http://www.voiceapp.example/news");
		grantAll();
		storeAccount();
		MainActivity main = start(MainActivity.class, null);
		Activity dial = main.getCurrentActivity();
		// The progress dialog appears as the activity starts, before any waiting, so it is checked
		// straight away among the shown dialogs.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& "Initializing...".equals("" + shadowOf((ProgressDialog) d).getMessage())));
		waitFor("SIP registration", () -> text(dial, R.id.lblConnectivity).equals("Ready"));
		assertEquals("25.0 minutes", text(dial, R.id.lblCredit));
		// A restart of SIP must register again and leave PCMA as the only codec with priority 255,
		// with every other codec at 0.
		app().reinitAndRegisterSip();
		waitFor("SIP registration after a restart", () -> app().sipRegistered);
		for (CodecInfo codec : Sip._ep.codecEnum())
			assertEquals(codec.getCodecId().equals("PCMA/8000/1") ? 255 : 0, codec.getPriority());
		assertEquals("Calls to India are cheaper this week", dialogMessage());
		// Pressing the message dialog's positive button opens its link.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://www.voiceapp.example/news", nextStarted().getDataString());
		// Number format rules are updated in the background, so the stored rule version is polled
		// until it reads 2.
		waitFor("number formats", () -> {
			DB db = new DB(app());
			String version = db.getString("num_format_rule_ver", "");
			db.close();
			return version.equals("2");
		});
	}

	@Test
	public void backendDownOffersRetry() throws Exception {
		grantAll();
		storeAccount();
		// With the backend stopped before the start, the settings fetch fails, and the dial tab
		// must stay unregistered with the credit shown in red.
		BackendServer.stop();
		try {
			MainActivity main = start(MainActivity.class, null);
			waitForDialog("Please check your network connection and then Retry");
			Activity dial = main.getCurrentActivity();
			TextView credit = dial.findViewById(R.id.lblCredit);
			assertEquals("Not registered", text(dial, R.id.lblConnectivity));
			assertEquals(Color.RED, credit.getCurrentTextColor());

			BackendServer.start();
			// Retry is pressed only after the backend is back up, so the second fetch succeeds and
			// the credit colour returns to black.
			press(AlertDialog.BUTTON_POSITIVE);
			waitFor("SIP registration", () -> text(dial, R.id.lblConnectivity).equals("Ready"));
			assertEquals("25.0 minutes", text(dial, R.id.lblCredit));
			assertEquals(Color.BLACK, credit.getCurrentTextColor());
		} finally {
			BackendServer.start();
		}
	}

	@Test
	public void firstRunSettingsFailureAfterSignUpOffersRetry() throws Exception {
		grantAll();
		MainActivity main = start(MainActivity.class, null);
		// The first run starts the welcome screen; the account is stored before its result is
		// delivered, so MainActivity goes on as it would after a sign-up.
		Intent welcomeIntent = nextStarted();
		storeAccount();
		BackendServer.stop();
		try {
			// A cancelled welcome result still continues the start, which here leads into the
			// failed settings fetch.
			shadowOf((Activity) main).receiveResult(welcomeIntent, Activity.RESULT_CANCELED, null);
			waitForDialog("Please check your network connection and then Retry");
			Activity dial = main.getCurrentActivity();
			assertEquals("Not registered", text(dial, R.id.lblConnectivity));

			BackendServer.start();
			press(AlertDialog.BUTTON_POSITIVE);
			waitFor("SIP registration", () -> text(dial, R.id.lblConnectivity).equals("Ready"));
		} finally {
			BackendServer.start();
		}
	}

	@Test
	public void sipStartFailureShowsItsError() throws Exception {
		// Creating the library before the app does is expected to make the app's own SIP start
		// fail; the recorded error must follow the fixed prefix in the dialog, and no registration
		// may happen.
		Sip._ep.libCreate();
		grantAll();
		storeAccount();
		start(MainActivity.class, null);
		waitFor("SIP error", () -> dialogMessage() != null && dialogMessage().startsWith("The app failed to initialize: "));
		String error = app().getSip()._sipInitError;
		assertFalse(error.isEmpty());
		assertEquals("The app failed to initialize: " + error, dialogMessage());
		assertFalse(app().sipRegistered);
	}
}
