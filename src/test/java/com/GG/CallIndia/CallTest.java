/*
 * Robolectric tests that drive the dial tab, a full call through IncallActivity, a call placed in
 * the background and the history list. They check the intents each screen starts, the dialogs and
 * toasts it shows, and what Sip, the history database and the application fields hold afterwards.
 * A fake contacts provider answers the contact picker. Calls are placed from a registered
 * MainActivity obtained through startRegistered. The refusal and history tests only store an
 * account and grant permissions.
 */
package com.GG.CallIndia;

import static com.GG.CallIndia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.GG.CallIndia.Activities.HistoryActivity;
import com.GG.CallIndia.Activities.IncallActivity;
import com.GG.CallIndia.Activities.MainActivity;
import com.GG.CallIndia.Activities.SipClientApplication;
import com.GG.IntCalls.Utils.DB;
import com.lanbedex.sip.Sip;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 11: the dial tab, the call itself and the history. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	/** The phone's address book: contact 1 has one number, contact 2 two. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Phone queries get one number, plus a second one when the selection argument is "2".
			// Every other query is treated as a contact lookup by the URI's last segment.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				phones.addRow(new Object[] { "054-555-0199" });
				if (args[0].equals("2"))
					phones.addRow(new Object[] { "+91 81555 01202" });
				return phones;
			}
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME });
			// Contact "1" gets the first name; any other id gets the second.
			contact.addRow(new Object[] { uri.getLastPathSegment().equals("1") ? "Dana" : "Ravi" });
			return contact;
		}

		@Override
		public boolean onCreate() {
			// Reports the provider as loaded; the write methods below change nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		host();
	}

	/** The tab's request goes out through MainActivity; its result comes back to the tab, as Android routes it. */
	private static void pickContact(Activity dial, String id) {
		click(dial, R.id.btnContacts);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result URI ends in the contact id, which Contacts.query reads back as its last path
		// segment.
		shadowOf(dial).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
	}

	@Test
	public void dialTabCallsTypedPickedAndTestNumbers() throws Exception {
		MainActivity main = startRegistered();
		Activity dial = main.getCurrentActivity();
		// The tab starts on the stored country, so typed numbers are read with prefix 972.
		assertEquals("Israel", text(dial, R.id.lblCountry));
		assertEquals("+972", text(dial, R.id.lblPrefix));

		// Five digits fail the length check for +972, and so does the 22-digit number below;
		// neither starts a call.
		type(dial, R.id.edtPhone, "12345");
		click(dial, R.id.btnCall);
		assertEquals("The number 12345 is too short or too long for +972", dialogMessage());
		type(dial, R.id.edtPhone, "0545550123456789012345");
		click(dial, R.id.btnCall);
		assertEquals("The number 0545550123456789012345 is too short or too long for +972", dialogMessage());
		assertNull(nextStarted());

		type(dial, R.id.edtPhone, "054-555-0123");
		click(dial, R.id.btnCall);
		Intent call = nextStarted();
		assertEquals(IncallActivity.class.getName(), call.getComponent().getClassName());
		// Expected number is 972 followed by the typed digits without dashes or the leading 0: 972
		// + 545550123. With the name field empty, the number is also used as the name.
		assertEquals("972545550123", call.getStringExtra("number"));
		assertEquals("972545550123", call.getStringExtra("name"));

		// The test button skips validation and sends 500000000 as both number and name.
		click(dial, R.id.btnTestCall);
		call = nextStarted();
		assertEquals("500000000", call.getStringExtra("number"));
		assertEquals("500000000", call.getStringExtra("name"));

		// Registered before the first pick so the picker's queries reach the fake provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		pickContact(dial, "1");
		assertEquals("Dana", text(dial, R.id.edtName));
		// A contact with a single number fills the phone field directly, without its dashes.
		assertEquals("0545550199", text(dial, R.id.edtPhone));
		pickContact(dial, "2");
		assertEquals("Ravi", text(dial, R.id.edtName));
		// With two numbers a chooser dialog opens; item 1 is the second number, and its plus sign
		// and spaces are dropped.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("918155501202", text(dial, R.id.edtPhone));
	}

	@Test
	public void callIsAnsweredControlledAndHungUp() throws Exception {
		MainActivity main = startRegistered();
		click(main.getCurrentActivity(), R.id.btnTestCall);
		// A proximity sensor with range 5 is installed before the call screen is created, so the
		// screen can find it.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5f);
		ShadowSensorManager sensors = shadowOf(app().getSystemService(SensorManager.class));
		sensors.addSensor(proximity);
		ActivityController<IncallActivity> screen = Robolectric.buildActivity(IncallActivity.class, nextStarted()).setup();
		IncallActivity incall = screen.get();
		// Every receiver the app registered must require APP_BROADCAST, and that permission must
		// be signature-level.
		for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers())
			assertEquals(Manifest.permission.APP_BROADCAST, receiver.broadcastPermission);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
				app().getPackageManager().getPermissionInfo(Manifest.permission.APP_BROADCAST, 0).getProtection());

		// The expected remote URI interleaves the decrypted stored Timeout value with the test
		// number. For the first nine characters, character i is followed by digit i of 500000000;
		// later characters stand alone. A value "ab" would give "sip:a5b0".
		String numbers = SipClientApplication.getDecryptedNum(stored("Timeout"));
		StringBuilder uri = new StringBuilder("sip:");
		for (int i = 0; i < numbers.length(); i++)
			uri.append(numbers.charAt(i)).append(i < 9 ? "500000000".substring(i, i + 1) : "");
		assertEquals(uri + "@127.0.0.1", Sip._currentCall.getInfo().getRemoteUri());
		assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, Sip._currentCall.getInfo().getState());
		// Once the call is confirmed, the call state text becomes an mm:ss timer.
		waitFor("the call timer", () -> text(incall, R.id.txtCallState).matches("\\d\\d:\\d\\d"));
		assertTrue(Sip._recordFilename.contains("/IntCallRecordings/500000000_"));
		assertTrue(new File(Sip._recordFilename).exists());

		click(incall, R.id.tglSpeaker);
		assertTrue(app().getSystemService(AudioManager.class).isSpeakerphoneOn());
		click(incall, R.id.tglMute);
		// Mute is checked through the receive level of the call's first media, which must drop to
		// 0.
		assertEquals(0f, AudioMedia.typecastFromMedia(Sip._currentCall.getMedia(0)).getRxLevel(), 0f);
		click(incall, R.id.tglKeypad);
		assertEquals(View.VISIBLE, incall.findViewById(R.id.layoutDialKeypadButtons).getVisibility());
		click(incall, R.id.btnDial5);
		assertEquals("5", Sip._currentCall.getDtmfDigits());
		// Pressing 5 sends DTMF digit 5 on the call and also writes a non-empty dtmf.wav in the
		// files folder.
		assertTrue(new File(incall.getFilesDir(), "dtmf.wav").length() > 0);

		// A reading of 0, below the range of 5, counts as near and shows the proximity cover; the
		// button hides it again.
		incall.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).build());
		assertEquals(View.VISIBLE, incall.findViewById(R.id.imgBgProximity).getVisibility());
		click(incall, R.id.btnProximity);
		assertEquals(View.GONE, incall.findViewById(R.id.imgBgProximity).getVisibility());

		// Back is consumed during a call: it returns true, shows a toast and leaves the screen
		// open.
		assertTrue(incall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Back is disabled during the call", ShadowToast.getTextOfLatestToast());
		assertFalse(incall.isFinishing());

		// Credit is added before hangup so the balance refresh after the call has a new value to
		// report.
		recharge("call-test", "5");
		click(incall, R.id.btnHangup);
		assertEquals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, Sip._currentCall.getInfo().getState());
		waitFor("the screen to close", incall::isFinishing);
		screen.pause().stop().destroy();
		// After destroy, the screen must no longer be listening to the sensor manager.
		assertFalse(sensors.hasListener(incall));
		DB db = new DB(app());
		Cursor log = db.historyGetLog();
		assertTrue(log.moveToFirst());
		assertEquals(1, log.getCount());
		assertEquals("500000000", log.getString(log.getColumnIndex("withnumber")));
		// The history holds exactly this call, under the test number, with a length under 20
		// seconds.
		assertTrue(log.getLong(log.getColumnIndex("length")) < 20);
		log.close();
		db.close();
		// Idling three seconds runs the main looper past the 3000 ms delay that startDelayedCredit
		// uses; the wait then covers the server round trip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("the balance", () -> app()._lastBalance == 5.5);
	}

	@Test
	public void callIsPlacedOnceAndInTheBackground() throws Exception {
		MainActivity main = startRegistered();
		click(main.getCurrentActivity(), R.id.btnTestCall);
		IncallActivity incall = Robolectric.buildActivity(IncallActivity.class, nextStarted()).create().start().get();
		Instrumentation phone = InstrumentationRegistry.getInstrumentation();
		// The screen is resumed through Instrumentation; this first resume places the test call.
		phone.callActivityOnResume(incall);
		Call ringing = Sip._currentCall;
		assertNotNull(ringing);
		phone.callActivityOnPause(incall);
		phone.callActivityOnResume(incall);
		// Pausing and resuming again must keep the same call object, so no second call is placed.
		assertSame(ringing, Sip._currentCall);

		assertTrue(app().getSip().makecall_internal("972545550123", 1, false, false));
		Call[] placed = new Call[1];
		// The placed call shows up as a new Sip._currentCall, different from the ringing one; the
		// array lets the lambda hand it back.
		waitFor("the background call", () -> (placed[0] = Sip._currentCall) != null && placed[0] != ringing);
		// A number dialled this way goes out unchanged as the user part of the URI.
		assertEquals("sip:972545550123@127.0.0.1", placed[0].getInfo().getRemoteUri());
	}

	@Test
	public void callWithoutRegistrationIsRefused() throws Exception {
		grantAll();
		storeAccount();
		IncallActivity incall = start(IncallActivity.class,
				new Intent().putExtra("number", "972545550123").putExtra("name", "Dana"));
		// With an account stored but never registered, the call screen shows a toast and finishes
		// at once.
		assertEquals("sip not registered - trying to reconnect", ShadowToast.getTextOfLatestToast());
		assertTrue(incall.isFinishing());
	}

	@Test
	public void historyOffersCallsAgainAndClears() throws Exception {
		grantAll();
		storeAccount();
		DB db = new DB(app());
		// Seeded rows: the test number for 45 seconds and a named contact for 125 seconds.
		db.historyAddLog("500000000", 45, "500000000");
		db.historyAddLog("918155501202", 125, "Ravi");
		db.close();
		MainActivity main = start(MainActivity.class, null);
		main.getTabHost().setCurrentTabByTag("history");
		HistoryActivity history = (HistoryActivity) main.getCurrentActivity();
		ListView list = history.getListView();

		Map<String, Integer> rows = new HashMap<String, Integer>();
		// Rows are keyed by displayed name, so the checks do not depend on list order. 125 seconds
		// shows as 02:05 min (2*60+5), and 45 shows as 45 sec.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = "" + ((android.widget.TextView) row.findViewById(R.id.txtContactName)).getText();
			rows.put(name, i);
			assertEquals(name.equals("Ravi") ? "02:05 min" : "45 sec", "" + ((android.widget.TextView) row.findViewById(R.id.txtLength)).getText());
			assertFalse(("" + ((android.widget.TextView) row.findViewById(R.id.txtTime)).getText()).isEmpty());
		}
		assertEquals(2, rows.size());
		// The row stored with the name 500000000 is shown as Test call.
		assertTrue(rows.containsKey("Test call"));

		// A click asks for confirmation, and the positive button calls the row's number under its
		// name.
		shadowOf(list).performItemClick(rows.get("Ravi"));
		assertEquals("Call  Ravi ?", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent call = nextStarted();
		assertEquals("918155501202", call.getStringExtra("number"));
		assertEquals("Ravi", call.getStringExtra("name"));
		// A long click offers the same call; the negative button dismisses it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, rows.get("Test call"), 0);
		assertEquals("Call  Test call ?", dialogMessage());
		press(AlertDialog.BUTTON_NEGATIVE);

		// Clear all asks first, and confirming empties the list.
		click(history, R.id.btnClearAll);
		assertEquals(app().getString(R.string.wrnClearLog), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
	}
}
