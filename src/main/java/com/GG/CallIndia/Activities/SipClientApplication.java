/*
 * Holds the state every screen reads: account settings fetched from the server into public fields,
 * one lazily built Sip stack with the CallData it is started from, and the registration flag.
 * Server requests go through ServerApi with the phone number and its calcTip check. Each result is
 * stored in the fields first and then announced by a broadcast limited to APP_BROADCAST, so
 * listeners read fresh values. Registration is asynchronous: reinitAndRegisterSip clears
 * sipRegistered and sets _inInitSip, and sipReceiver sets both once the Sip stack reports.
 * logTrace and the keychain helpers are static and need no instance.
 */
package com.GG.CallIndia.Activities;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.GG.CallIndia.Manifest;
import com.GG.IntCalls.Utils.DB;
import com.GG.IntCalls.Utils.Prefs;
import com.lanbedex.sip.Sip;
import com.lanbedex.utils.FileUtils;
import com.lanbedex.utils.IFutureCallback;
import com.lanbedex.utils.NumberFormatDB;
import com.lanbedex.utils.PhoneUtil;
import com.lanbedex.utils.ServerApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Application state shared by the activities: the account's settings from the server, the SIP
 * stack and the trace log.
 */
public class SipClientApplication extends Application {
	private static final String TAG = "SipClientApplication";
	private static final int REGISTERED_NOTIFICATION_ID = 1;
	/**
	 * XOR key for getEncryptedNum and getDecryptedNum; changing it makes keychain files written
	 * earlier unreadable.
	 */
	private static final String NUM_KEY = "CallIndia";

	public DB _db;
	public PhoneUtil _phoneUtil;

	/**
	 * Last known balance from init or getBalance; a failed request leaves it unchanged.
	 */
	public double _lastBalance = 0;
	public double _pricePerMinute = 1;
	public String _promotion = "0";
	public int _lastError = 0;
	public String _lastErrorStr = "";
	public String _msgUrl = "";
	public boolean _blockAni = false;
	public boolean _playBeep = false;
	public int _changeNumber = 0;
	public boolean _earnCreditTapjoy = false;
	public boolean _earnCreditSSads = false;
	public String _downloadNumFormatVer = "";
	public int _downloadNumFormatSize = 0;
	public boolean _hasPaid = false;
	/**
	 * DialActivity.onResume sets this before its first getInitialSettings call, so a stored
	 * account is initialised once per process.
	 */
	public boolean _initSettings = false;
	/**
	 * True from reinitAndRegisterSip until sipReceiver hears a registration result or the stack
	 * fails to start.
	 */
	public boolean _inInitSip = false;
	/**
	 * Only sipReceiver and reinitAndRegisterSip write this flag in this class; it stays false
	 * between a reinit and the REGISTERED event.
	 */
	public boolean sipRegistered = false;
	public boolean incall = false;
	public boolean fastHangup = false;
	public String adID = "";

	private Sip _sip = null;
	/**
	 * Whether the current Sip instance was initialised, so that a reinit destroys it first.
	 */
	private boolean _sipStarted = false;
	/**
	 * One CallData object is reused: reinitAndRegisterSip overwrites its fields, and getCallData
	 * hands out this same instance.
	 */
	private Sip.CallData _callData = new Sip.CallData();
	private ServerApi _serverApi = new ServerApi();

	@Override
	public void onCreate() {
		super.onCreate();
		_db = new DB(this);
		_phoneUtil = new PhoneUtil();
		_phoneUtil.init_countries();
		// The receiver only gets Sip.ACTION_NOTIFY broadcasts from senders that hold
		// APP_BROADCAST.
		registerReceiver(sipReceiver, new IntentFilter(Sip.ACTION_NOTIFY), Manifest.permission.APP_BROADCAST, null);
	}

	/**
	 * Registration results from Sip set sipRegistered, and the screens are told through
	 * com.intcalls.networkchange.
	 */
	private BroadcastReceiver sipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Sip.SipEvent evt = (Sip.SipEvent) intent.getSerializableExtra("sipevent");
			// Other Sip events are ignored here; only the two registration outcomes end the init
			// phase.
			if (evt == Sip.SipEvent.REGISTERED || evt == Sip.SipEvent.REGISTER_ERR) {
				sipRegistered = evt == Sip.SipEvent.REGISTERED;
				_inInitSip = false;
				logTrace("sip registration: " + evt);
				// Sent after the flag is set, so a screen that reads getSipRegistered on this
				// broadcast sees the new state.
				sendBroadcast(new Intent("com.intcalls.networkchange"), Manifest.permission.APP_BROADCAST);
			}
		}
	};

	/**
	 * Static and synchronized on the class, so threads appending to the log file write whole lines
	 * one after another; with no log file name, only logcat gets the message.
	 */
	public static synchronized void logTrace(String msg) {
		Log.d(TAG, msg);
		String fileName = FileUtils.getLogFileName();
		if (fileName.length() == 0)
			return;
		try {
			FileWriter writer = new FileWriter(fileName, true);
			// Each line is stamped with month-day-year and 24-hour time (kk runs 1 to 24) and
			// appended, since the writer opens in append mode.
			writer.write(DateFormat.format("MM-dd-yy kk:mm:ss", new Date()) + " " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			Log.d(TAG, "log write error: " + e.getMessage());
		}
	}

	/**
	 * The request check the server recomputes from the same phone number.
	 */
	public static long calcTip(String phone) {
		// Running hash kept below 999983. For "12", tip goes 7, then 7*31+'1'(49)=266, then
		// 266*31+'2'(50)=8296. An empty phone gives 7. Because tip stays below 999983, tip*31
		// never overflows a long.
		long tip = 7;
		for (int i = 0; i < phone.length(); i++)
			tip = (tip * 31 + phone.charAt(i)) % 999983;
		return tip;
	}

	public static String getEncryptedNum(String num) {
		// The platform default charset turns the text into bytes, which are XORed and then
		// Base64-encoded on one line with no wrapping.
		return Base64.encodeToString(xorKey(num.getBytes()), Base64.NO_WRAP);
	}

	public static String getDecryptedNum(String encrypted) {
		// XOR with the same key undoes getEncryptedNum, so Base64 decoding followed by xorKey
		// restores the original bytes.
		return new String(xorKey(Base64.decode(encrypted, Base64.NO_WRAP)));
	}

	/**
	 * Changes the array in place and returns it. Byte i is XORed with key char i modulo the key
	 * length, so the key repeats over longer input.
	 */
	private static byte[] xorKey(byte[] data) {
		for (int i = 0; i < data.length; i++)
			data[i] ^= NUM_KEY.charAt(i % NUM_KEY.length());
		return data;
	}

	/**
	 * The keychain lies on external storage, so a reinstall still finds the account.
	 */
	private static File keyChainFile() {
		File dir = FileUtils.getStorageSubFolder("CallIndia");
		// Null when no storage folder is available; writeKeyChain and readKeyChain then do
		// nothing.
		return dir == null ? null : new File(dir, "keychain");
	}

	public static void writeKeyChain(String user, String pwd) {
		File file = keyChainFile();
		if (file == null)
			return;
		try {
			FileWriter writer = new FileWriter(file);
			// Overwrites the file with two lines, user then password, each encoded separately so
			// readKeyChain can decode them line by line.
			writer.write(getEncryptedNum(user) + "\n" + getEncryptedNum(pwd) + "\n");
			writer.close();
		} catch (IOException e) {
			logTrace("keychain write error: " + e.getMessage());
		}
	}

	/**
	 * Returns user and password, or null when no keychain was written.
	 */
	public static String[] readKeyChain() {
		File file = keyChainFile();
		if (file == null || !file.exists())
			return null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String user = reader.readLine();
			String pwd = reader.readLine();
			reader.close();
			// A file cut short before the second line counts as no keychain.
			if (user == null || pwd == null)
				return null;
			return new String[] { getDecryptedNum(user), getDecryptedNum(pwd) };
		} catch (IOException e) {
			logTrace("keychain read error: " + e.getMessage());
			return null;
		}
	}

	public static String getBillingKey() {
		return "YOUR_BILLING_PUBLIC_KEY";
	}

	private List<NameValuePair> accountPairs() {
		// Every request sends the stored SIP user as phone, together with its calcTip value, the
		// app's APPB and the API version.
		String phone = _db.getString(Prefs.KEY_SIPY_USER, "");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
		pairs.add(new BasicNameValuePair("phone", phone));
		pairs.add(new BasicNameValuePair("tip", String.valueOf(calcTip(phone))));
		pairs.add(new BasicNameValuePair("appb", Prefs.APPB));
		pairs.add(new BasicNameValuePair("version", ServerApi.VERSION));
		return pairs;
	}

	/**
	 * Answers com.intcalls.initfinished, after com.intcalls.showmsg when the server has a
	 * message, or com.intcalls.initfinishederror.
	 */
	public void getInitialSettings(Activity activity) {
		// Uses the application context rather than the activity; the callbacks ignore the request
		// code 0 they get back as callId.
		_serverApi.fetchSSLArrayAsync(activity.getApplicationContext(), accountPairs(), true, ServerApi.INIT_URL, 0, new IFutureCallback<List<String>>() {
			public void futureCallbackSuccess(int callId, List<String> result) {
				// result holds twelve positional fields with the status code at index 0; a
				// non-success code leaves every setting unchanged.
				int code = Integer.parseInt(result.get(0));
				if (code != ServerApi.SUCCESS_CODE) {
					logTrace("init settings error " + code);
					sendBroadcast(new Intent("com.intcalls.initfinishederror"), Manifest.permission.APP_BROADCAST);
					return;
				}
				_lastBalance = Double.parseDouble(result.get(1));
				_pricePerMinute = Double.parseDouble(result.get(2));
				// Flags arrive as "1" for true; any other text reads as false.
				_playBeep = result.get(3).equals("1");
				_blockAni = result.get(4).equals("1");
				_changeNumber = Integer.parseInt(result.get(5));
				_earnCreditTapjoy = result.get(6).equals("1");
				_earnCreditSSads = result.get(7).equals("1");
				_downloadNumFormatVer = result.get(8);
				_downloadNumFormatSize = Integer.parseInt(result.get(9));
				String msg = result.get(10);
				_msgUrl = result.get(11);
				logTrace("init settings received");
				// showmsg is sent before initfinished, so a screen can show the message before it
				// reacts to the finish.
				if (msg.length() > 0)
					sendBroadcast(new Intent("com.intcalls.showmsg").putExtra("msg", msg), Manifest.permission.APP_BROADCAST);
				sendBroadcast(new Intent("com.intcalls.initfinished"), Manifest.permission.APP_BROADCAST);
			}

			public void futureCallbackError(int callId, int err, Object obj) {
				logTrace("init settings network error");
				sendBroadcast(new Intent("com.intcalls.initfinishederror"), Manifest.permission.APP_BROADCAST);
			}
		});
	}

	/**
	 * Sets _lastBalance, or _lastError and _lastErrorStr, then broadcasts com.intcalls.creditchange.
	 */
	public void getBalance() {
		_serverApi.fetchSSLArrayAsync(this, accountPairs(), true, ServerApi.GET_BALANCE_URL, 0, new IFutureCallback<List<String>>() {
			public void futureCallbackSuccess(int callId, List<String> result) {
				// Both outcomes set _lastError, but _lastErrorStr is only written on failure, so
				// after a success it can still hold an older text.
				_lastError = Integer.parseInt(result.get(0));
				if (_lastError == ServerApi.SUCCESS_CODE)
					_lastBalance = Double.parseDouble(result.get(1));
				else
					_lastErrorStr = ServerApi.GetErrorText(_lastError);
				// creditchange is broadcast on every outcome, so a waiting screen always hears
				// back and checks _lastError itself.
				sendBroadcast(new Intent("com.intcalls.creditchange"), Manifest.permission.APP_BROADCAST);
			}

			public void futureCallbackError(int callId, int err, Object obj) {
				_lastError = err;
				_lastErrorStr = "Communication error";
				sendBroadcast(new Intent("com.intcalls.creditchange"), Manifest.permission.APP_BROADCAST);
			}
		});
	}

	/**
	 * The server needs a moment to charge a call that just ended.
	 */
	public void startDelayedCredit() {
		// Waits 3000 ms on the main looper; the request then runs like a direct getBalance call.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				getBalance();
			}
		}, 3000);
	}

	public Sip getSip() {
		// Built on first use and then kept; every caller shares this one Sip object.
		if (_sip == null)
			_sip = new Sip(this);
		return _sip;
	}

	public Sip.CallData getCallData() {
		return _callData;
	}

	public boolean getSipRegistered() {
		return sipRegistered;
	}

	/**
	 * Starts the SIP stack again with the stored settings and registers; the result arrives as a
	 * Sip event. A failed start broadcasts com.intcalls.siperror.
	 */
	public void reinitAndRegisterSip() {
		_inInitSip = true;
		sipRegistered = false;
		// The stored codec has the form name/rate: the default "PCMA/8000" gives codec PCMA and
		// clock rate 8000.
		String codec[] = _db.getString(Prefs.KEY_CODEC, "PCMA/8000").split("/");
		_callData.codec = codec[0];
		_callData.clockRate = Long.parseLong(codec[1]);
		_callData.sipserver = _db.getString(Prefs.KEY_SIPY_DOMAIN, "");
		_callData.user = _db.getString(Prefs.KEY_SIPY_USER, "");
		_callData.pwd = _db.getString(Prefs.KEY_SIPY_PWD, "");
		_callData.stunserver = _db.getString(Prefs.KEY_STUN_SERVER, "");
		_callData.turnserver = _db.getString(Prefs.KEY_TURN_SERVER, "");
		// Transport and port are fixed at UDP 5060, whatever is stored.
		_callData.transport = "UDP";
		_callData.port = 5060;
		_callData.echoCancellation = _db.getBoolean(Prefs.KEY_ECHO_CANCELLING, false);
		_callData.silenceDetection = _db.getBoolean(Prefs.KEY_SILENCE_DETECTION, false);

		Sip sip = getSip();
		// A stack that was already started is destroyed before initialize runs again with the new
		// data.
		if (_sipStarted) {
			sip.destroy(true);
		}
		_sipStarted = sip.initialize(_callData);
		if (_sipStarted) {
			// Success here only means the stack started; sipReceiver sets sipRegistered later.
			sip.register();
		} else {
			// A failed start ends the init phase at once, since no registration event will follow.
			_inInitSip = false;
			logTrace("sip init error: " + sip._sipInitError);
			sendBroadcast(new Intent("com.intcalls.siperror"), Manifest.permission.APP_BROADCAST);
		}
	}

	/**
	 * Installs the number format database from the assets, once.
	 */
	public void getNumFormatDB(Activity activity) {
		NumberFormatDB formatDB = new NumberFormatDB(activity);
		try {
			formatDB.createDataBase();
		} catch (IOException e) {
			logTrace("num format db install error: " + e.getMessage());
		}
		// Closed whether or not the install threw.
		formatDB.close();
	}

	/**
	 * Cancels the notification kept under REGISTERED_NOTIFICATION_ID.
	 */
	public void hideRegisteredNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(REGISTERED_NOTIFICATION_ID);
	}
}
