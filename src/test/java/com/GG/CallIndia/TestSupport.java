package com.GG.CallIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.GG.CallIndia.Activities.MainActivity;
import com.GG.CallIndia.Activities.SipClientApplication;
import com.GG.IntCalls.Utils.DB;
import com.lanbedex.play_billing_util.IabHelper;
import com.lanbedex.sip.Sip;
import com.lanbedex.utils.ExHttpClient;
import com.lanbedex.utils.NumberFormatDB;
import com.lanbedex.utils.ServerApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.pjsip.pjsua2.Endpoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The host's part for the tests: the app's database folder, the backend, permissions, accounts. */
public class TestSupport {
	public static final String NEW_USER_URL = "https://reg.callservice.example/callindia/new_user.php";
	private static long nextPhone = 540000000L + System.nanoTime() % 9000000L;

	/** Each test starts as a new process would: a fresh SIP stack, the backend up, settings reset. */
	public static void host() {
		new File("/data/data/com.GG.CallIndia/databases").mkdirs();
		BackendServer.start();
		System.clearProperty("backend.country");
		System.clearProperty("backend.checkFacebook");
		System.clearProperty("backend.earnSSads");
		System.clearProperty("backend.message");
		System.clearProperty("backend.messageUrl");
		if (Sip._ep != null)
			Sip._ep.delete();
		Sip._ep = new Endpoint();
		Sip._currentCall = null;
		Sip._account = null;
		Sip._mediaPort = null;
		IabHelper.OWNED.clear();
		new DB(app()).getReadableDatabase().close();
	}

	public static String stored(String key) {
		DB db = new DB(app());
		String value = db.getString(key, "");
		db.close();
		return value;
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return "" + ((TextView) activity.findViewById(id)).getText();
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogMessage() {
		return dialog() == null ? null : "" + shadowOf(dialog()).getMessage();
	}

	/** Presses a button of the latest dialog; the dialog hands the press on through the main looper. */
	public static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitForDialog(String message) {
		waitFor("dialog " + message, () -> message.equals(dialogMessage()));
	}

	/** Grants each permission the activity asks for, in turn, as a user tapping Allow. */
	public static void allowRequestedPermissions(Activity activity) {
		ShadowActivity.PermissionsRequest answered = null;
		ShadowActivity.PermissionsRequest request;
		while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != answered) {
			shadowOf(app()).grantPermissions(request.requestedPermissions);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[] { PackageManager.PERMISSION_GRANTED });
			answered = request;
		}
	}

	public static SipClientApplication app() {
		return (SipClientApplication) RuntimeEnvironment.getApplication();
	}

	public static void grantAll() {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
	}

	/** An Israeli mobile number (without 972) that no earlier request used. */
	public static synchronized String newLocalPhone() {
		return String.valueOf(nextPhone++);
	}

	public static List<String> post(String url, String... params) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2)
			pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return ServerApi.xmlToList(new ExHttpClient(app()).execute(post).getEntity().getContent());
	}

	/** Creates an account at the backend: [0, password, user, numbers, promotion]. */
	public static List<String> createAccount(String phone) throws Exception {
		List<String> r = post(NEW_USER_URL, "newuser", "1", "pwd", "0", "phone", phone,
				"tip", String.valueOf(SipClientApplication.calcTip(phone)));
		assertEquals("0", r.get(0));
		return r;
	}

	/** Creates an account at the backend and stores it as registration does; returns the phone. */
	public static String storeAccount() throws Exception {
		String phone = "972" + newLocalPhone();
		List<String> r = createAccount(phone);
		DB db = new DB(app());
		db.putBoolean("NewInstall", false);
		db.putString("SipyPwd", r.get(1));
		db.putString("SipyUser", r.get(2));
		db.putString("Timeout", SipClientApplication.getEncryptedNum(r.get(3)));
		db.putString("SelCountry", "Israel");
		db.putString("SelPrefix", "972");
		db.putString("InitialCountry", "Israel");
		db.putString("InitialPrefix", "972");
		db.putString("SipyDomain", "127.0.0.1");
		db.close();
		new NumberFormatDB(app()).createDataBase();
		return phone;
	}

	/** A later start with a stored account: the tabs up, the settings fetched and SIP registered. */
	public static MainActivity startRegistered() throws Exception {
		grantAll();
		storeAccount();
		MainActivity main = start(MainActivity.class, null);
		Activity dial = main.getCurrentActivity();
		waitFor("SIP registration", () -> text(dial, R.id.lblConnectivity).equals("Ready"));
		return main;
	}

	public static List<String> recharge(String tid, String amount) throws Exception {
		String phone = stored("SipyUser");
		return post("https://billing.example/callindia/billing_recharge_a.php", "phone", phone,
				"tip", String.valueOf(SipClientApplication.calcTip(phone)), "TID", tid, "amount", amount);
	}

	/** The text field of the latest dialog that asks for one. */
	public static void answer(String text) {
		((TextView) shadowOf(dialog()).getView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				fail("interrupted");
			}
		}
	}
}
