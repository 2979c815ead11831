package com.GG.CallIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.GG.CallIndia.Activities.SipClientApplication;
import com.GG.IntCalls.Utils.DB;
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
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The host's part for the tests: the app's database folder, the backend, permissions, accounts. */
public class TestSupport {
	public static final String NEW_USER_URL = "https://reg.callservice.example/callindia/new_user.php";
	private static long nextPhone = 5400000000L + System.nanoTime() % 99000000L;

	public static void host() {
		new File("/data/data/com.GG.CallIndia/databases").mkdirs();
		BackendServer.start();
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
		return String.valueOf(nextPhone++).substring(1);
	}

	public static List<String> post(String url, String... params) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2)
			pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return ServerApi.xmlToList(new ExHttpClient(app()).execute(post).getEntity().getContent());
	}

	/** Creates an account at the backend and stores it as registration does; returns the phone. */
	public static String storeAccount() throws Exception {
		String phone = "972" + newLocalPhone();
		List<String> r = post(NEW_USER_URL, "newuser", "1", "pwd", "0", "phone", phone,
				"tip", String.valueOf(SipClientApplication.calcTip(phone)));
		assertEquals("0", r.get(0));
		DB db = new DB(app());
		db.putBoolean("NewInstall", false);
		db.putString("SipyPwd", r.get(1));
		db.putString("SipyUser", r.get(2));
		db.putString("Timeout", SipClientApplication.getEncryptedNum(r.get(3)));
		db.putString("SelCountry", "Israel");
		db.putString("SelPrefix", "972");
		db.close();
		new NumberFormatDB(app()).createDataBase();
		return phone;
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
