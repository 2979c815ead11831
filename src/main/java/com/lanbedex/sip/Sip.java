/*
 * Wraps a pjsua2 SIP endpoint for a single outgoing call whose local audio passes through a
 * pitch-changing media port. initialize builds and starts the shared Endpoint from a CallData,
 * register creates the account, and makecall dials through a freshly created media port. The pjsua
 * callbacks in the inner call and account classes call back into this object: they wire conference
 * slots, switch the Android audio mode, start or stop recording and broadcast SipEvent values
 * through notifyUI. Endpoint, account, current call and media port are static and so shared by
 * every Sip instance, while calldata, the slot numbers and the recorder state belong to the
 * instance. Calls must follow initialize, then register, then makecall; destroy frees the endpoint
 * so a later initialize starts fresh.
 */
package com.lanbedex.sip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.GG.CallIndia.Manifest;
import com.GG.IntCalls.Utils.DB;
import com.lanbedex.utils.AsyncHelper;
import com.lanbedex.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaRecorder;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.OnStreamCreatedParam;
import org.pjsip.pjsua2.OnStreamDestroyedParam;
import org.pjsip.pjsua2.SWIGTYPE_p_short;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TSMediaPort;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.getBufferEventParam;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class Sip {
	/**
	 * Intent action shared by all SipEvent broadcasts; receivers must filter on this exact string.
	 */
	public static final String ACTION_NOTIFY = "com.voicechange.sip.inform.ui";
	private static final String TAG = "tagvc";

	// The native library must be loaded before the endpoint is created
	static {
		System.loadLibrary("pjsua2");
		System.out.println("Library loaded");
	}

	/**
	 * Set by startRecording to the chosen file name and reset to empty when the recorder cannot be
	 * wired; stopRecording leaves it as is, so it still names the last file after the call.
	 */
	public static String _recordFilename = "";
	/**
	 * Only one call is tracked: makecall deletes the previous one before storing the next, and
	 * hold, hangup, dtmf and toggleMute all act on this field.
	 */
	public static LanbedexSipCall _currentCall = null;
	public static LanbedexSipAccount _account = null;
	/**
	 * Recreated by makecall for every call and deleted in hangup; its conference slot is kept in
	 * myConfSlot.
	 */
	public static LanbedexMediaPort _mediaPort = null;
	private static AccountConfig _accCfg = null;
	private static LanbedexSipLogWriter _logWriter = null;
	/**
	 * Static, so every Sip instance shares one endpoint; destroy sets it to null and initialize
	 * creates a new one.
	 */
	public static Endpoint _ep = new Endpoint();
	public static EpConfig _epConfig = new EpConfig();
	private static TransportConfig _sipTpConfig = new TransportConfig();
	/**
	 * Guards setAudioInCall and unsetAudioInCall so the mode and volume are saved once per stream
	 * and restored only after they were saved.
	 */
	static boolean isSetAudioMode = false;
	/**
	 * Values read back by unsetAudioInCall; setAudioInCall fills both when a stream starts.
	 */
	static int savedVolume = 0;
	static int savedMode = AudioManager.MODE_NORMAL;
	public static boolean speakerOn = false;
	private static int currentApi = 0;

	public enum PhoneState {
		UNINITIALISED, INITIALISED, REGISTERED, IN_CALL
	};

	/**
	 * Enums are Serializable, so a value goes straight into the broadcast Intent; REGISTER_ERR
	 * stands for every non-200 registration status.
	 */
	public enum SipEvent {
		INITIALIZED, REGISTERED, CALL_ANSWERED, CALL_INCOMING, DISCONNECTED, DESTROYED, REGISTER_ERR
	};

	/**
	 * Non-static inner class, so its pjsua callbacks use the enclosing Sip's context, recorder and
	 * conference slots.
	 */
	public class LanbedexSipCall extends Call {
		LanbedexSipCall(Account acc, int call_id) {
			super(acc, call_id);
		}

		/**
		 * Maps invite states to UI events: CONFIRMED sends CALL_ANSWERED, DISCONNECTED or NULL
		 * stop any recording and send DISCONNECTED, and other states are only logged. If getInfo
		 * throws, nothing is sent.
		 */
		@Override
		public void onCallState(OnCallStateParam prm) {
			Log.d(TAG, "on call state");
			Log.d(TAG, "on call state in thread");
			CallInfo ci = null;
			try {
				ci = getInfo();
				Log.d(TAG, "on call state: " + ci.getStateText());
			} catch (Exception e) {
				Log.d(TAG, "on call state: no state");
				return;
			}

			if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
				Log.d(TAG, "---------------- early");
			} else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
				Log.d(TAG, "---------------- confirmed");
				notifyUI(SipEvent.CALL_ANSWERED);
			} else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED
					|| ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_NULL) {
				Log.d(TAG, "---------------- disconnected");
				// _record is the record flag last passed to makecall; stopRecording deletes a
				// recorder only if one was actually started.
				if (_record) {
					stopRecording();
				}
				notifyUI(SipEvent.DISCONNECTED);
			} else {
				Log.d(TAG, "---------------- default: " + ci.getState());
			}
		}

		/**
		 * Stream creation and destruction bracket the Android in-call audio mode: setAudioInCall
		 * here, unsetAudioInCall in onStreamDestroyed.
		 */
		@Override
		public void onStreamCreated(OnStreamCreatedParam prm) {
			setAudioInCall();
			lockCpu();
			Log.d(TAG, "Stream created");
		}

		@Override
		public void onStreamDestroyed(OnStreamDestroyedParam prm) {
			Log.d(TAG, "Stream destroyed");
			unlockCpu();
			unsetAudioInCall();
		}

		private void lockCpu() {
		}

		private void unlockCpu() {
		}

		/**
		 * Runs on each media change. For every audio media that is active or on remote hold it
		 * connects, as the logs word it, the call port to slot 0, slot 0 to myConfSlot and
		 * myConfSlot to the call port, so the local media port sits between slot 0 and the call on
		 * the outgoing side. Recording and levels are then applied to that media.
		 */
		@Override
		public void onCallMediaState(final OnCallMediaStateParam prm) {
			Log.d(TAG, "call media state changed");
			CallInfo ci = null;
			try {
				ci = getInfo();
				Log.d(TAG, "on call media state: " + ci.getStateText());
			} catch (Exception e) {
				Log.d(TAG, "on call media state: no state");
				return;
			}
			CallMediaInfoVector cmiv = ci.getMedia();
			for (int i = 0; i < cmiv.size(); i++) {
				CallMediaInfo cmi = cmiv.get(i);
				pjsua_call_media_status status = cmi.getStatus();
				Log.d(TAG, "on call media state: " + i + ","
						+ status);
				if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
						&& (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE || cmi
								.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {

					AudioMedia aud_med = AudioMedia.typecastFromMedia(getMedia(i));
					// Kept on the instance so connect_effect_conf can later feed extra ports into
					// this call's port.
					callPortID = aud_med.getPortId();
					_mediaPort.connectToCall2(callPortID, 0);
					Log.d(TAG, "---on call media state: connect callPortID " + callPortID //$NON-NLS-1$
							+ " to 0"); //$NON-NLS-1$
					_mediaPort.connectToCall2(0, myConfSlot);
					_mediaPort.connectToCall2(myConfSlot, callPortID);
					Log.d(TAG, "---on call media state: connect 0 to myConfSlot " //$NON-NLS-1$
							+ myConfSlot); //$NON-NLS-1$
					Log.d(TAG, "---on call media state: connect myConfSlot " //$NON-NLS-1$
							+ myConfSlot + " to callPortID " + callPortID); //$NON-NLS-1$

					// Recording starts here because the call's audio port exists only once media
					// is active; repeated callbacks do not start a second recorder, since
					// startRecording checks recordedCall.
					if (_record) {
						startRecording(aud_med);
					}

					DB db = new DB(_context);
					AudioManager manager = (AudioManager) _context
							.getSystemService(Context.AUDIO_SERVICE);
					manager.getMode();
					db.close();

					// Levels are reset on every media-state change, so a zero level set by hold or
					// toggleMute returns to 1 (0.2 on the matched devices) when media is
					// renegotiated; failures are ignored.
					try {
						// Lower levels on Samsung Galaxy S devices
						if (Build.DEVICE.toUpperCase().startsWith(
								"GT-I9000") || Build.DEVICE.toUpperCase().startsWith("CRESPO")) {
							aud_med.adjustTxLevel(0.2f);
							aud_med.adjustRxLevel(0.2f);
						} else {
							aud_med.adjustTxLevel(1f);
							aud_med.adjustRxLevel(1f);
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Local port that makecall creates per call; Sip uses its init, getConfSlot, changePitch and
	 * connectToCall2, and the buffer callbacks below do nothing here.
	 */
	public class LanbedexMediaPort extends TSMediaPort {
		SWIGTYPE_p_short arrayTemp = null;

		@Override
		public void getBuffer(getBufferEventParam prm) {

		}

		@Override
		public void putBuffer(getBufferEventParam prm) {

		}
	}

	/**
	 * Keeps the AccountConfig it was built from in cfg; register passes that same object to
	 * create.
	 */
	class LanbedexSipAccount extends Account {

		LanbedexSipAccount(AccountConfig config) {
			cfg = config;
		}

		public AccountConfig cfg;

		/**
		 * Reads the status code on the calling pjsua thread, then reports from a new thread: 200
		 * OK sends REGISTERED, while any other code logs a message chosen from the listed statuses
		 * (a generic one otherwise) and sends REGISTER_ERR.
		 */
		@Override
		public void onRegState(OnRegStateParam prm) {
			Log.d(TAG, "register state");
			final int code = prm.getCode().swigValue();
			new Thread(new Runnable() {
				public void run() {
					if (code != pjsip_status_code.PJSIP_SC_OK.swigValue()) {
						String msg_str = "registration error";
						if (code == pjsip_status_code.PJSIP_SC_UNAUTHORIZED
								.swigValue()) {
							msg_str = "registration error UNAUTHORIZED";
						}
						if (code == pjsip_status_code.PJSIP_SC_FORBIDDEN
								.swigValue()) {
							msg_str = "registration error UNAUTHORIZED";
						}
						if (code == pjsip_status_code.PJSIP_SC_NOT_FOUND
								.swigValue()) {
							msg_str = "registration error User does not exist";
						}
						if (code == pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE
								.swigValue()) {
							msg_str = "no internet";
						}
						if (code == pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT
								.swigValue()) {
							msg_str = "registration timeout";
						}
						Log.d(TAG, msg_str);
						notifyUI(SipEvent.REGISTER_ERR);
						return;
					}
					Log.d(TAG, "registration ok");
					notifyUI(SipEvent.REGISTERED);
				}
			}, "tagvc Thread").start();
		}
	}

	/**
	 * Receives pjsua log entries through the writer set in initialize and prints each message with
	 * println.
	 */
	class LanbedexSipLogWriter extends LogWriter {
		@Override
		public void write(LogEntry entry) {
			System.out.println(entry.getMsg());
		}
	}

	/**
	 * Settings passed to initialize and read later by register, makecall, initCodecs and
	 * startRecording; startRecording also writes recordFilename back into it.
	 */
	public static class CallData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String sipserver;
		public String stunserver;
		public boolean useStun;
		public String turnserver;
		public boolean useIce;
		public String transport;
		public long port;
		public boolean autoRecord;
		public long clockRate;
		public String remotePhonenumber;
		public boolean silenceDetection;
		public boolean echoCancellation;
		public String recordFolder;
		public String recordFilename;
		public String codec;
		public int confSlot;
		public String user;
		public String pwd;

		/**
		 * Leaves out user and pwd, so logging a CallData does not print the credentials.
		 */
		@Override
		public String toString() {
			return "CallData [sipserver=" + sipserver + ", stunserver="
					+ stunserver + ", turnserver=" + turnserver + ", transport="
					+ transport + ", useIce=" + useIce + ", port=" + port
					+ ", remotePhonenumber=" + remotePhonenumber + ", codec="
					+ codec + "]";
		}
	}

	/**
	 * Filled once by initCodecs with "codec/clockRate/1"; it is not rebuilt while non-null, so a
	 * later initialize with another codec keeps the first entry.
	 */
	public ArrayList<String> codecs;

	/**
	 * The context serves AudioManager lookups and broadcasts; it is not checked here, while
	 * setAudioInCall and unsetAudioInCall return early when it is null.
	 */
	public Sip(Context c) {
		_context = c;
	}

	// Conference ports of the recorder and of the call
	int RecorderPortId;
	int callPortID;

	/**
	 * Feeds another conference port to the call, and to the recorder while a recording runs.
	 * RecorderPortId is only set once recording has started.
	 */
	public void connect_effect_conf(int old_conf_port) {

		// callPortID is 0 until onCallMediaState has run, so calling this earlier connects the
		// port to slot 0 instead of the call.
		_mediaPort.connectToCall2(old_conf_port, callPortID);
		if (recordedCall == 1)
			_mediaPort.connectToCall2(old_conf_port, RecorderPortId);

	}

	/**
	 * Forces normal mode with the earpiece, solos the voice-call stream and sets it to 80% of its
	 * maximum, e.g. a maximum of 5 gives 4. savedMode ends holding the mode read back after
	 * switching to normal.
	 */
	public void setdevice() {
		AudioManager manager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		savedMode = manager.getMode();
		Log.d(TAG, "savedMode done makecall-----" + savedMode);
		manager.setMode(AudioManager.MODE_NORMAL);
		manager.setSpeakerphoneOn(false);
		savedMode = manager.getMode();
		Log.d(TAG, "savedMode done makecall-----" + savedMode);
		manager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
		manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) (0.8 * manager
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)),
				0);
	}

	/**
	 * Stores data, then creates, configures and starts the library in that order; each failing
	 * step returns false with its reason in _sipInitError. On success it sets codec priorities and
	 * broadcasts INITIALIZED.
	 */
	public boolean initialize(CallData data) {

		calldata = data;
		Log.d(TAG, "initialize start: ");

		// destroy frees the endpoint, so a new one is made for the next start
		if (_ep == null)
			_ep = new Endpoint();
		try {
			_ep.libCreate();
		} catch (Exception e) {
			Log.e(TAG, "Error in pjsua_create() " + e.getMessage());
			_sipInitError = e.getMessage();
			return false;
		}
		Log.d(TAG, "after create");

		_epConfig.getLogConfig().setLevel(0);
		_epConfig.getLogConfig().setConsoleLevel(0);

		LogConfig log_cfg = _epConfig.getLogConfig();
		_logWriter = new LanbedexSipLogWriter();
		log_cfg.setWriter(_logWriter);
		// Clears the CR and newline decoration bits so entries reach LanbedexSipLogWriter without
		// their own line break; println adds one.
		log_cfg.setDecor(log_cfg.getDecor()
				& ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() | pj_log_decoration.PJ_LOG_HAS_NEWLINE
						.swigValue()));

		UaConfig ua_cfg = _epConfig.getUaConfig();
		// One call at a time, matching the single _currentCall field.
		ua_cfg.setMaxCalls(1);

		MediaConfig med_cfg = _epConfig.getMedConfig();
		// setNoVad takes the inverse flag, so silenceDetection true enables voice activity
		// detection.
		if (data.silenceDetection) {
			med_cfg.setNoVad(false);
		} else {
			med_cfg.setNoVad(true);
		}
		med_cfg.setChannelCount(1);
		Log.d(TAG, "extracted clockrate from codec: " + data.clockRate);
		// The same clockRate forms the codec string in initCodecs.
		med_cfg.setClockRate(data.clockRate);
		// The sound device closes after one second idle, so it is released soon after a call ends.
		med_cfg.setSndAutoCloseTime(1);

		if (data.echoCancellation) {
			Log.d(TAG, "echo started");
			med_cfg.setEcTailLen(200L);
			// mask is 1 and unmask is 2, so the echo options value passed is 3; the tail length is
			// 200 ms.
			long mask = 1 << 0;
			long unmask = 1 << 1;
			long mask_unmask = mask | unmask;
			med_cfg.setEcOptions(mask_unmask);
		} else {
			// Disable echo cancellation
			med_cfg.setEcTailLen(0L);
		}

		try {
			_ep.libInit(_epConfig);
		} catch (Exception e) {
			_sipInitError = e.getMessage();
			return false;
		}

		// The port is set every time, so a fallback port from an earlier start does not carry
		// over. Only "UDP" (any case) creates a transport; any other value starts the library with
		// no transport created here.
		_sipTpConfig.setPort(calldata.port);
		if ("UDP".equalsIgnoreCase(calldata.transport)) {
			try {
				_ep.transportCreate(
						pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, _sipTpConfig);
			} catch (Exception e) {
				// Retry on a fallback port
				_sipTpConfig.setPort(5063);
				try {
					_ep.transportCreate(
							pjsip_transport_type_e.PJSIP_TRANSPORT_UDP,
							_sipTpConfig);
				} catch (Exception e1) {
					// The message names the configured port, not the fallback one that also
					// failed.
					_sipInitError = "Please close all other apps and retry ("
							+ calldata.port + ")";
					return false;
				}
			}
			Log.d(TAG, "transport done");
		}

		try {
			_ep.libStart();
		} catch (Exception e) {
			_sipInitError = e.getMessage();
			return false;
		}

		initCodecs();
		setCodecsPriorities();
		Log.d(TAG, "init done");
		notifyUI(SipEvent.INITIALIZED);
		return true;
	}

	/**
	 * Builds sip:user@server as identity and sip:server as both registrar and proxy, with one
	 * Digest credential for any realm, e.g. user 100 on server host gives sip:100@host. The
	 * outcome arrives later through onRegState; account errors are only logged.
	 */
	public void register() {
		Log.d(TAG, "sipj start register");
		String id_uri = "sip:";
		String registrar_uri = "sip:";
		String sipserver_uri = "sip:";
		String user = calldata.user;
		String pwd = calldata.pwd;

		id_uri += user;
		id_uri += "@";
		id_uri += calldata.sipserver;

		registrar_uri += calldata.sipserver;
		sipserver_uri += calldata.sipserver;

		String cred_realm = "*";

		String cred_scheme = "Digest";

		String cred_username = user;

		String cred_passwd = pwd;

		// Data type 0 marks the password as plain text in pjsip's credential info.
		int cred_data_type = 0;

		// The previous config's native object is freed before the static field takes a new one.
		if (_accCfg != null)
			_accCfg.delete();

		_accCfg = new AccountConfig();

		_accCfg.setIdUri(id_uri);
		_accCfg.getRegConfig().setRegistrarUri(registrar_uri);

		AuthCredInfoVector creds = _accCfg.getSipConfig().getAuthCreds();
		creds.clear();

		creds.add(new AuthCredInfo(cred_scheme, cred_realm, cred_username,
				cred_data_type, cred_passwd));

		StringVector proxies = _accCfg.getSipConfig().getProxies();
		proxies.clear();
		proxies.add(sipserver_uri);

		// ICE disabled
		_accCfg.getNatConfig().setIceEnabled(false);

		try {
			// Only one account exists at a time; a still-valid earlier account is deleted before
			// the new one is created.
			if ((_account != null) && _account.isValid()) {
				_account.delete();
			}

			_account = new LanbedexSipAccount(_accCfg);
			_account.create(_accCfg);
		} catch (Exception e) {
			Log.e(TAG, "Error adding account" + e.getLocalizedMessage());
		}
		Log.d(TAG, "register request done - wait for event");
	}

	/**
	 * Runs makecall on a background thread and returns true at once, so the result shows up only
	 * through later SipEvent broadcasts or the log. propName is empty, so the dialled user part is
	 * the number itself.
	 */
	public boolean makecall_internal(final String number, final int pitch, final boolean record,
			final boolean testCall) {

		AsyncHelper.runInBackground(TAG, new Runnable() {
			public void run() {
				try {
					makecall(number, pitch, record, testCall, "");
				} catch (Exception e) {
					Log.e(TAG, "Exception while starting call", e);
				}
			}
		});

		return true;

	}

	/**
	 * Returns false only when makeCall throws; other exceptions are logged and the method still
	 * returns true. pitch sets the media port's pitch, and record decides whether onCallMediaState
	 * starts a recorder.
	 */
	public boolean makecall(String number, int pitch, boolean record,
			boolean testCall, String propName) {
		_testCall = testCall;
		_record = record;
		try {
			String hdSipUri = "";
			int len = propName.length();
			if (number.length() > len)
				len = number.length();

			// Interleave the characters of propName and number
			for (int i = 0; i < len; i++) {
				// E.g. propName "ab" and number "12345": i = 0 and 1 add "a1" and "b2", then at i
				// = 2 propName is used up and the rest "345" is added, giving "a1b2345". If number
				// is shorter, the rest of propName is added instead.
				if (i >= number.length()) {
					hdSipUri = hdSipUri + propName.substring(i, len);
					break;
				} else if (i >= propName.length()) {
					hdSipUri = hdSipUri + number.substring(i, len);
					break;
				} else
					hdSipUri = hdSipUri + propName.substring(i, i + 1)
							+ number.substring(i, i + 1);
			}
			hdSipUri = "sip:" + hdSipUri + "@" + calldata.sipserver;

			// Destroy old call to delete its resources
			if (_currentCall != null) {
				_currentCall.delete();
				_currentCall = null;
			}

			if (_mediaPort != null) {
				Log.e(TAG, "delete media port");
				_mediaPort.delete();
			}

			// (Re)create the single port we are going to use
			// for local unique conference slot
			_mediaPort = new LanbedexMediaPort();
			Log.e(TAG, "init port status= " + _mediaPort.init());
			myConfSlot = _mediaPort.getConfSlot();
			// Must follow init, since setPitch calls changePitch on the new port.
			setPitch(pitch);

			// Make call
			LanbedexSipCall call = new LanbedexSipCall(_account, -1);
			CallOpParam prm = new CallOpParam();

			CallSetting opt = prm.getOpt();

			opt.setAudioCount(1);
			opt.setVideoCount(0);

			try {
				call.makeCall(hdSipUri, prm);
			} catch (Exception e) {
				Log.e(TAG, "Error making call " + e.getLocalizedMessage());
				_currentCall = null;
				return false;
			}
			// Keep trace of current call for future use
			_currentCall = call;

			Log.d(TAG, "done makecall" + savedMode);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Exception while starting call", e);
		}
		return true;
	}

	/**
	 * recordedCall is -1 while no recorder runs and 1 while one is wired.
	 */
	private static int INVALID_RECORD = -1;
	AudioMediaRecorder _recorder = null;
	private int recordedCall = INVALID_RECORD;
	boolean _record = false;
	boolean _testCall = false;

	private CallData calldata;

	private SWIGTYPE_p_short galitFrame = null;

	private volatile boolean _mute = false;
	/**
	 * Conference slot of the current _mediaPort, refreshed by makecall whenever the port is
	 * recreated.
	 */
	int myConfSlot = 0;
	int _hold_playback_dev = 0;
	int _hold_capture_key = 0;

	/**
	 * Reason of the last initialize failure; it is not cleared when a later initialize succeeds.
	 */
	public String _sipInitError = "";

	/**
	 * Maps the choice to the value given to changePitch: 0 gives 5, 2 gives -5 and any other
	 * value, e.g. 1, gives 0. _mediaPort must already exist.
	 */
	public void setPitch(int pitch) {
		int new_pitch = 0;// default - original
		if (pitch == 0) {
			new_pitch = 5;
		} else if (pitch == 2) {
			new_pitch = -5;
		} else {
			new_pitch = 0;
		}
		_mediaPort.changePitch(new_pitch);
	}

	/**
	 * Hold only changes local levels and sends no SIP request: it sets transmit and receive levels
	 * of active audio to 0, and unhold restores them through a 100 ms delayed task. Without a
	 * current call the exception is caught and printed.
	 */
	public void hold(boolean hold) {
		if (hold) {
			try {
				CallInfo ci = _currentCall.getInfo();
				Log.d(TAG, "on hold " + ci.getStateText());
				CallMediaInfoVector cmiv = ci.getMedia();
				for (int i = 0; i < cmiv.size(); i++) {
					CallMediaInfo cmi = cmiv.get(i);
					if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
							&& (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE || cmi
									.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {

						AudioMedia aud_med = AudioMedia.typecastFromMedia(_currentCall
								.getMedia(i));
						aud_med.adjustTxLevel(0f);
						aud_med.adjustRxLevel(0f);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!hold) {
			startDelayedUnhold();
		}
	}

	/**
	 * new Handler() binds to the looper of the thread that constructs Sip, so the unhold task runs
	 * there; a thread without a looper cannot construct Sip.
	 */
	private Handler mHandlerDelayedUnhold = new Handler();

	public void startDelayedUnhold() {
		Log.d(TAG, "start delayed unhold");
		// Removing the pending task first makes repeated unhold requests within 100 ms run only
		// once.
		mHandlerDelayedUnhold.removeCallbacks(delayedUnholdTask);
		mHandlerDelayedUnhold.postDelayed(delayedUnholdTask, 100);
	}

	/**
	 * Restores the levels onCallMediaState uses, 0.2 on the matched devices and otherwise 1, on
	 * every active or remotely held audio media.
	 */
	private Runnable delayedUnholdTask = new Runnable() {
		public void run() {
			Log.d("fff", "delayedUnholdTask running");
			CallInfo ci = null;
			try {
				ci = _currentCall.getInfo();
				Log.d(TAG, "on unhold " + ci.getStateText());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			CallMediaInfoVector cmiv = ci.getMedia();
			for (int i = 0; i < cmiv.size(); i++) {
				CallMediaInfo cmi = cmiv.get(i);
				pjsua_call_media_status status = cmi.getStatus();
				Log.d("fff", "on unhold: " + i + "," + status);
				if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
						&& (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE || cmi
								.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {

					AudioMedia aud_med = AudioMedia.typecastFromMedia(_currentCall
							.getMedia(i));
					try {
						if (Build.DEVICE.toUpperCase().startsWith(
								"GT-I9000") || Build.DEVICE.toUpperCase().startsWith("CRESPO")) {
							aud_med.adjustTxLevel(0.2f);
							aud_med.adjustRxLevel(0.2f);
						} else {
							Log.d("fff", "on unhold: "
									+ aud_med.getRxLevel()
									+ ","
									+ aud_med.getTxLevel());
							aud_med.adjustTxLevel(1f);
							aud_med.adjustRxLevel(1f);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * Deletes the media port, then ends the call with status 603 Decline; onCallState later
	 * reports DISCONNECTED. Errors are caught and printed.
	 */
	public void hangup() {
		Log.d(TAG, "hangup request");
		CallOpParam prm = new CallOpParam();
		prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);

		try {
			if (_mediaPort != null) {
				_mediaPort.delete();
				Log.d(TAG, "remove conf remove port");
			}
			_currentCall.hangup(prm);
			Log.d(TAG, "after hangup");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing without a current call; failures of dialDtmf are caught and logged.
	 */
	public void dtmf(String evt) {
		Log.d(TAG, "dtmf request " + evt);
		try {
			if (_currentCall != null) {
				_currentCall.dialDtmf(evt);
			}
			Log.d(TAG, "after dtmf request " + evt);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "dtmf request failed" + evt);
		}
	}

	/**
	 * With sync the endpoint is destroyed on the caller's thread and no DESTROYED event is sent;
	 * otherwise it is destroyed in the background and DESTROYED is broadcast afterwards, even when
	 * _ep was already null. libDestroy errors are ignored and delete still runs.
	 */
	public void destroy(boolean sync) {
		Log.d(TAG, "destory request");
		Runtime.getRuntime().gc();
		if (sync) {
			if (_ep != null) {
				try {
					_ep.libDestroy();
				} catch (Exception e) {
				}

				_ep.delete();
				_ep = null;
			}
		} else {
			AsyncHelper.runInBackground(TAG, new Runnable() {
				public void run() {
					if (_ep != null) {
						try {
							_ep.libDestroy();
						} catch (Exception e) {
						}
						_ep.delete();
						_ep = null;
					}
					notifyUI(SipEvent.DESTROYED);
				}
			});
		}
	}

	public void ringing() {
	}

	/**
	 * E.g. codec "speex" with clockRate 16000 gives "speex/16000/1".
	 */
	private void initCodecs() {
		if (codecs == null) {
			codecs = new ArrayList<String>();
			String sd_codec_name = calldata.codec + "/"
					+ calldata.clockRate + "/1";
			codecs.add(sd_codec_name);
		}
	}

	/**
	 * Sets every enumerated codec to priority 0, which pjsua treats as disabled, then raises
	 * PCMA/8000/1 to 255, so the codec in CallData does not affect these priorities. If a call
	 * throws, the rest are skipped and the error is printed.
	 */
	private void setCodecsPriorities() {

		try {
			CodecInfoVector ciVector = Sip._ep.codecEnum();
			for (int i = 0; i < ciVector.size(); i++) {
				CodecInfo ci = ciVector.get(i);
				Log.d("galit", ci.toString());
				Sip._ep.codecSetPriority(ci.getCodecId(), (short) 0);
			}

			Sip._ep.codecSetPriority("PCMA/8000/1", (short) 255);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "set codec  priority to 255");
	}

	private Context _context;

	/**
	 * Receivers listen for ACTION_NOTIFY and read the SipEvent from the "sipevent" extra. Only
	 * holders of the app's own broadcast permission send and receive it.
	 */
	private void notifyUI(SipEvent evt) {
		Intent intent = new Intent(ACTION_NOTIFY);
		intent.putExtra("sipevent", evt);
		_context.sendBroadcast(intent, Manifest.permission.APP_BROADCAST);
	}

	/**
	 * Stores the choice in the static speakerOn and switches the speakerphone; setAudioInCall
	 * turns the speakerphone off when a stream starts without changing speakerOn.
	 */
	public void toggleSpeaker(boolean isSpeakerOn) {
		Log.d(TAG, "set speaker: " + isSpeakerOn);
		speakerOn = isSpeakerOn;
		if (speakerOn) {
			((AudioManager) _context.getSystemService(Context.AUDIO_SERVICE))
					.setSpeakerphoneOn(true);
		} else {
			((AudioManager) _context.getSystemService(Context.AUDIO_SERVICE))
					.setSpeakerphoneOn(false);
		}
	}

	/**
	 * Saves mode and voice volume, then sets communication mode, earpiece, unmuted mic and voice
	 * volume to 80% of max, e.g. max 7 gives (int) 5.6 = 5. Returns at once if already set or
	 * without a context.
	 */
	public void setAudioInCall() {

		Log.e(TAG, "Audio driver ask to set in call" + isSetAudioMode);
		if (isSetAudioMode) {
			return;
		}
		if (_context == null) {
			return;
		}
		AudioManager manager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		savedMode = manager.getMode();

		manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		manager.setSpeakerphoneOn(false);
		manager.setMicrophoneMute(false);
		double vol = 0.8 * manager
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// Save current volume to restore it later
		savedVolume = manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) vol, 0);

		isSetAudioMode = true;

	}

	/**
	 * Restores the volume and mode saved by setAudioInCall and unmutes the mic; the speakerphone
	 * state is left as it is.
	 */
	public void unsetAudioInCall() {
		Log.e(TAG, "Audio driver ask to unset in call");
		if (!isSetAudioMode) {
			return;
		}
		if (_context == null) {
			return;
		}
		AudioManager manager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

		manager.setMicrophoneMute(false);

		manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);

		manager.setMode(savedMode);

		isSetAudioMode = false;

	}

	/**
	 * Starts only when no recorder runs. When FileUtils gives no file, the recorder is freed and
	 * recordedCall stays invalid; otherwise both the call port and myConfSlot feed the recorder,
	 * so the file holds both sides.
	 */
	public void startRecording(AudioMedia aud_med) {
		if (recordedCall == INVALID_RECORD) {
			_recorder = new AudioMediaRecorder();
			String remoteNum = calldata.remotePhonenumber;
			String recordFolder = calldata.recordFolder;
			String filename = FileUtils.getRecordFileName(recordFolder,
					remoteNum);
			File outFile = null;
			if (filename != "")
				outFile = FileUtils.getRecordFile(filename);

			if (outFile != null) {
				_recordFilename = filename;
				// Keep trace of recorded file
				calldata.recordFilename = filename;

				String outPath = outFile.getAbsolutePath();

				try {
					AudioMedia captureMedia = Sip._ep.audDevManager()
							.getCaptureDevMedia();
					// The recorder must be created before its port id is read.
					_recorder.createRecorder(outPath);
					captureMedia.getPortId();
					int callPort = aud_med.getPortId();
					RecorderPortId = _recorder.getPortId();
					// Call side to the recorder
					_mediaPort.connectToCall2(callPort, RecorderPortId);

					// Local conference slot to the recorder
					_mediaPort.connectToCall2(myConfSlot, RecorderPortId);

				} catch (Exception e) {
					Log.d(TAG, e.getLocalizedMessage());
					// Nothing is recorded: the recorder is freed and no file is reported
					_recorder.delete();
					_recorder = null;
					_recordFilename = "";
					calldata.recordFilename = null;
					return;
				}

				// Set only after both connections succeed, so connect_effect_conf and
				// stopRecording see a recorder only when it is wired.
				recordedCall = 1;

			} else {
				_recorder.delete();
				_recorder = null;
				recordedCall = INVALID_RECORD;
				Log.w(TAG, "Impossible to write file");
			}
		}

	}

	/**
	 * Deletes the recorder only if one is wired; recordedCall is reset either way so the next call
	 * can record again.
	 */
	public void stopRecording() {
		Log.d(TAG, "Stop recording " + recordedCall);
		if (recordedCall == 1) {
			_recorder.delete();
			_recorder = null;
		}
		recordedCall = INVALID_RECORD;
	}

	/**
	 * Sets the receive level of the first active or remotely held audio media to 0, or back to 1
	 * (0.2 on the matched devices), and returns true once it is adjusted. It returns false with no
	 * call info, no such media, or when adjusting throws.
	 */
	public boolean toggleMute(boolean isMute) {
		CallInfo ci = null;
		try {
			ci = _currentCall.getInfo();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		CallMediaInfoVector cmiv = ci.getMedia();
		for (int i = 0; i < cmiv.size(); i++) {
			CallMediaInfo cmi = cmiv.get(i);
			if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
					&& (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE || cmi
							.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {

				AudioMedia aud_med = AudioMedia.typecastFromMedia(_currentCall
						.getMedia(i));
				try {
					if (isMute) {
						aud_med.adjustRxLevel(0f);
					} else {
						if (Build.DEVICE.toUpperCase().startsWith("GT-I9000") || Build.DEVICE.toUpperCase().startsWith("CRESPO")) {
							aud_med.adjustRxLevel(0.2f);
						} else {
							aud_med.adjustRxLevel(1f);
						}
					}

					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}

}
