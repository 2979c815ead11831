/*
 * Runs the screen for one SIP call, incoming or outgoing, set up from the "number", "name" and
 * "incoming" extras of the launching intent. onCreate wires the views, the proximity sensor and a
 * receiver for Sip.ACTION_NOTIFY broadcasts, and onResume places an outgoing call. The receiver
 * moves state to DURING_CALL on answer and calls doHangup on disconnect. changeCallStatus with
 * code 1 starts a one-second timer and sets callStartTime, which doHangup reads to log the call
 * length. doHangup sets state to HANGUP, which stops onDestroy and the disconnect handler from
 * hanging up again.
 */
package com.GG.CallIndia.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.GG.CallIndia.Manifest;
import com.GG.CallIndia.R;
import com.GG.IntCalls.Utils.DB;
import com.lanbedex.sip.Sip;
import com.lanbedex.utils.AsyncHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaPlayer;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.pjmedia_file_player_option;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class IncallActivity extends CheapCallsActivity implements SensorEventListener {
	private static final String TAG = "IncallActivity";
	/**
	 * Set true in onCreate and onNewIntent; nothing in this class sets it back to false.
	 */
	public static boolean GLOBAL_IN_CALL=false;
	private MediaPlayer mp = null;
	private ToggleButton tglSpeaker,tglMute;
	private TextView txtContactNumber;
	private TextView txtCallState;
	private Ringtone ringtone;
	/**
	 * Only UNINITALIZE, INITALIZED, CALLING, DURING_CALL and HANGUP are assigned in this class;
	 * HANGUP is the guard that keeps the hangup and the history entry from running twice.
	 */
	private State state = State.UNINITALIZE;
	/**
	 * Read once from the "incoming" extra; it decides between ringing locally and placing the call
	 * in onResume.
	 */
	private volatile boolean isIncoming = false;
	/**
	 * _keypadEnabled flips on each keypad toggle click; once stopProximity sets _hideDarkScreen it
	 * stays true, so every later sensor event just hides the overlay.
	 */
	private boolean _keypadEnabled = false,
	_hideDarkScreen = false;
	/**
	 * Created in onCreate, replaced in playDtmf once it holds a port, and deleted and nulled in
	 * doHangup.
	 */
	AudioMediaPlayer player;
	String _number = "", _displayName="";
	private Timer timer = null;
	/**
	 * Stays 0 until the call is answered; doHangup treats 0 as a zero-length call.
	 */
	private long callStartTime = 0;
	private Sip sip;
	private DB _db;
	
	private SensorManager mSensorManager;
    private Sensor mProximity;
	
	
	enum State {
		UNINITALIZE, INITALIZED, REGISTERED, CALLING, DURING_CALL, HANGUP, INCOMINGCALL
	};
	
	@Override 
	public void onSensorChanged(SensorEvent event) {
		
        View darkImage = findViewById(R.id.imgBgProximity);
        TextView darkText = (TextView) findViewById(R.id.lblProximityWarning);
        View darkHide = findViewById(R.id.btnProximity);
		if(_hideDarkScreen)
		{
			darkImage.setVisibility(View.GONE);
			darkText.setVisibility(View.GONE);
			darkHide.setVisibility(View.GONE);
			return;
		}

        Window window = getWindow();
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        float distance = event.values[0];
        // Only near and far matter: a reading above 4 or at maximum range counts as far
        float maxRange = mProximity.getMaximumRange();
        Log.d(TAG,"onSensorChanged: "+event.values[0]+" "+maxRange);
        // Example: a reading of 0 on a sensor whose maximum is 5 counts as near, so the window
        // goes fullscreen and the dark overlay shows; a reading of 5 counts as far and hides it.
        if( (distance > 4.0f) || (distance == maxRange)) {
        	Log.v(TAG,"Turn on screen");
        	winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        	darkImage.setVisibility(View.GONE);
        	darkText.setVisibility(View.GONE);
        	darkHide.setVisibility(View.GONE);
        }
        else {
        	Log.v(TAG,"Turn off screen");
        	winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        	darkImage.setVisibility(View.VISIBLE);
        	darkText.setVisibility(View.VISIBLE);
        	darkHide.setVisibility(View.VISIBLE);
        }

        
        // The flag changes on winParams take effect only when written back to the window here.
        window.setAttributes(winParams);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
	/**
	 * Called from the btnProximity click; it hides the overlay for the rest of this activity's
	 * life, though the sensor listener stays registered until onDestroy.
	 */
	protected void stopProximity()
	{
		View darkImage = findViewById(R.id.imgBgProximity);
        TextView darkText = (TextView) findViewById(R.id.lblProximityWarning);
        View darkHide = findViewById(R.id.btnProximity);
		darkImage.setVisibility(View.GONE);
    	darkText.setVisibility(View.GONE);
    	darkHide.setVisibility(View.GONE);
		_hideDarkScreen=true;
	}

	@Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Log.d(TAG,"+++++++ on new intent");
        
        // The new intent's extras are not read, so the number and name keep their values from
        // onCreate.
        GLOBAL_IN_CALL = true;

    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Registered here and unregistered only in onDestroy, so it stays active through pause and
        // resume.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        
		// These flags let the call screen wake the device, show above the lock screen and keep the
		// display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
      
		
		// Must come before setContentView, which is why the window feature is requested here and
		// not earlier or later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.incall);
		txtContactNumber = (TextView) findViewById(R.id.txtContactNumber);
		txtCallState = (TextView) findViewById(R.id.txtCallState);
		tglMute = (ToggleButton) findViewById(R.id.tglMute);
		tglSpeaker = (ToggleButton) findViewById(R.id.tglSpeaker);
		
		GLOBAL_IN_CALL = true;
		
		// Created up front so that playDtmf can check its port id on the first key press.
		player = new AudioMediaPlayer();
		
		Intent callIntent = getIntent();
		_number = 	callIntent.getStringExtra("number");
		_displayName = callIntent.getStringExtra("name");
		isIncoming = callIntent.getBooleanExtra("incoming", false);
		SipClientApplication app = (SipClientApplication)getApplicationContext();
		sip = app.getSip();
		_db = new DB(getApplicationContext());
		
		// Fills the shared call data: the remote number, the recording folder from the
		// "RecordFolder" setting, and autoRecord forced to true.
		app.getCallData().remotePhonenumber = _number;
		app.getCallData().recordFolder = _db.getString("RecordFolder", "IntCallRecordings");
		app.getCallData().autoRecord = true;
		
		txtContactNumber.setText(_displayName);
		
		changeCallStatus("initializing", 0);
		// An incoming call rings until onPause or doHangup stops the ringtone; an outgoing call
		// shows the hangup button now, and the call is placed in onResume.
		if (isIncoming) //incoming call
		{
			Log.i(TAG, "incoming call handling");
			changeCallStatus("incoming call", 0);
			ringtone = playRingtoneSound(getApplicationContext());
		} else //outgoing call
			changeToInCallView();
		
		// Registered after the views and sip are set, because the handlers use them; onDestroy
		// unregisters it.
		registerSipBroadcastReceiver();
		Log.d(TAG,"------- activity created");

		
	}
	
	
	/**
	 * Returns the default ringtone already playing on the ring stream, or null when there is no
	 * default ringtone URI or no Ringtone for it; the caller must stop it.
	 */
	public static Ringtone playRingtoneSound(Context context) {
	    Uri ringtoneUri;
	    
	    ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	    
	    if (ringtoneUri == null)
	        return null;
	    
	    Ringtone rt = RingtoneManager.getRingtone(context, ringtoneUri);
	    
	    if (rt != null)
	    {
	    	rt.setStreamType(AudioManager.STREAM_RING); 
	        rt.play();
	    }
	   
	    return rt;
	}
	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG,"on resume");
		SipClientApplication app = (SipClientApplication)getApplication();
		// onPause sets app.incall while CALLING or DURING_CALL, so returning to this screen
		// mid-call does not dial a second time.
		if (!isIncoming && !app.incall)
			sendOutgoingCall();
			
		int prev = getVolumeControlStream();
		// Volume keys control the music stream while this screen is shown; the previous stream is
		// only logged.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Log.d("galit", "volume control stream: "+prev);
		Log.d("galit", "InCallActivity activity resumed");
	}
	
	
	@Override
	protected void onPause() {

		super.onPause();
		Log.d(TAG,"on pause");
		
		// Sound started here is stopped on every pause, even when the call itself continues.
		if (ringtone!=null)
			ringtone.stop();
		if (mp!=null)
			mp.stop();
		
		SipClientApplication app = (SipClientApplication) getApplication();
		if (state!=State.HANGUP)
		{
			// An incoming call that is still ringing (state UNINITALIZE) leaves app.incall
			// unchanged.
			if (state == State.DURING_CALL || state == State.CALLING)
			{
				app.incall=true;
				app.hideRegisteredNotification();
			}
		}

	}

	

	
	@Override
	protected void onDestroy() {
		// Destroying the activity without a prior hangup still ends the call and writes the
		// history entry.
		if (state!=State.HANGUP)
		{
			Log.e(TAG, "hangup on destroy");
			doHangup();
		}
		_db.close();
		unregisterSipBroadcastReceiver();
		mSensorManager.unregisterListener(this);
		
		super.onDestroy();
	}

	

	private void unregisterSipBroadcastReceiver(){
		unregisterReceiver(sipServiceReceiver);
	}
	
	private void registerSipBroadcastReceiver()
	{
		// register the broadcast receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(Sip.ACTION_NOTIFY);
		// Only senders holding the app's APP_BROADCAST permission can reach this receiver.
		registerReceiver(sipServiceReceiver, filter, Manifest.permission.APP_BROADCAST, null);
	}
	
	private BroadcastReceiver sipServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.i(TAG, "message in from receiver");
			
			Sip.SipEvent e = (Sip.SipEvent)intent.getSerializableExtra("sipevent");
			switch (e)
			{
			case CALL_ANSWERED:
				Log.d(TAG, "------------- call answered");
				// Code 1 below starts the call timer and shows the in-call view.
				state= State.DURING_CALL;
				
				changeCallStatus("call_status_oncall", 1);
				if (mp!=null)
				{
					mp.stop();
				}
				break;
			case CALL_INCOMING:
				Log.d(TAG, "------------ call incoming");
				// No timer starts here, so callStartTime stays 0 unless a CALL_ANSWERED event
				// follows.
				state = State.DURING_CALL;
				break;
			case DISCONNECTED:
				Log.d(TAG, "------------- disconnected, "+state);
				// The HANGUP check inside skips the hangup when the user has already hung up.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (state != State.HANGUP)
							doHangup();
					}
				});
				break;
			default:
				break;
			}
			
		}
	};
	
	
	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.btnHangup:
			doHangup();
			break;
		case R.id.tglSpeaker:
			if(sip!=null)
			{
				sip.toggleSpeaker(tglSpeaker.isChecked());
			}
			break;
		case R.id.tglMute:
			if(sip!=null)
			{
				// When toggleMute reports false, the button is flipped back so it matches the real
				// mute state.
				if(!sip.toggleMute(tglMute.isChecked()))
				{
					tglMute.setChecked(!tglMute.isChecked());
				}
			}
			break;
			
		case R.id.tglKeypad:
			_keypadEnabled=!_keypadEnabled;
			View layoutKeypad = findViewById(R.id.layoutDialKeypadButtons);
			// Shows or hides the dial keypad to match the flag just flipped.
			layoutKeypad.setVisibility(_keypadEnabled?View.VISIBLE:View.GONE);
			break;
			
		case R.id.btnDialStar:
			playDtmf("*");
			break;
		case R.id.btnDialPound:
			playDtmf("#");
			break;
		case R.id.btnDial0:
			playDtmf("0");
			break;
		case R.id.btnDial1:
			playDtmf("1");
			break;
		case R.id.btnDial2:
			playDtmf("2");
			break;
		case R.id.btnDial3:
			playDtmf("3");
			break;
		case R.id.btnDial4:
			playDtmf("4");
			break;
		case R.id.btnDial5:
			playDtmf("5");
			break;
		case R.id.btnDial6:
			playDtmf("6");
			break;
		case R.id.btnDial7:
			playDtmf("7");
			break;
		case R.id.btnDial8:
			playDtmf("8");
			break;
		case R.id.btnDial9:
			playDtmf("9");
			break;
			case R.id.btnProximity:
				stopProximity();
				break;
		}
	}

	private void Dial(int i) {
		
	}

	/**
	 * Hands a task to AsyncHelper that starts the delayed credit step in the application and then
	 * finishes the activity.
	 */
	public void closeOnDelay() {
		Log.d(TAG,"close on delay");
		 AsyncHelper.runInBackground(TAG, new Runnable()
			{
					@Override
					public void run() 
					{
						((SipClientApplication)getApplication()).startDelayedCredit();
						finish();
					}
			});
	}



	private void sendOutgoingCall() {
		
		Log.d(TAG, "sendoutgoingcall");
		this.changeCallStatus("call_status_connecting", 0);

				SipClientApplication mainApp = (SipClientApplication) getApplicationContext();
				// If not registered, the activity finishes with state still UNINITALIZE, so
				// onDestroy calls doHangup and logs a zero-second history entry.
				if (!mainApp.getSipRegistered()) 
				{
					Toast.makeText(getApplicationContext(), "sip not registered - trying to reconnect",Toast.LENGTH_LONG).show();
					finish();
					return;
				}
					
				state = State.INITALIZED;

					// The speaker setting chosen before the call starts is applied before dialing.
					sip.toggleSpeaker(tglSpeaker.isChecked());

					// The stored "Timeout" setting goes through getDecryptedNum before it is
					// passed to makecall.
					String timeout = SipClientApplication.getDecryptedNum(_db.getString("Timeout", ""));
					
					Log.d(TAG, "---------- trying to call");
					changeCallStatus("calling", 0);
					state = State.CALLING;
					sip.makecall(_number, 1, true, _number.equalsIgnoreCase("1234567890"), timeout);
	}
	
	private void doHangup() {
		
		// the timer only starts once the call is answered
		long duration = callStartTime > 0 ? System.currentTimeMillis() - callStartTime : 0;
		// Example: 125400 ms gives s = 125 % 60 = 5 and m = 2, so totalSeconds is 125 and the
		// partial second is dropped; an unanswered call gives 0 and also sets fastHangup below.
		int s = (int) (duration / 1000) % 60;
		int m = (int) (duration / (1000 * 60));
		int totalSeconds = m * 60 + s;

		// Only the first hangup writes a history entry; later calls find state already HANGUP.
		if (state != State.HANGUP) {
		_db.historyAddLog(_number, totalSeconds, _displayName);
		}

		// Code 2 stops the call timer on the UI thread.
		changeCallStatus("call_status_disconnected", 2);
		
		Log.i(TAG,"hangup");
		
		if(sip!=null)
			sip.hangup();
		if (ringtone!=null)
			ringtone.stop();
		if (mp!=null)
			mp.stop();
		
		if(player!=null)
		{
			player.delete();
			player = null;
		}
		
		// Set before closeOnDelay asks for finish, so the disconnect broadcast and onDestroy see
		// HANGUP and do not repeat the hangup.
		state = State.HANGUP;
		closeOnDelay();
		SipClientApplication app = (SipClientApplication) getApplication();
		app.incall=false;
		app.hideRegisteredNotification();

		// flag calls shorter than 20 seconds
		if (totalSeconds<20)
			app.fastHangup = true;
		
		
	}
	
	/**
	 * Only the numeric code selects an action, and 0 does nothing; the work is posted with
	 * runOnUiThread so callers on any thread can use it.
	 */
	private void changeCallStatus(final String status, final int _status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 1: call answered, 2: disconnected
				switch (_status)
				{
				case 1:
					startTimerCallTimer();
					changeToInCallView();
					break;
				case 2:
					stopTimerCallTimer();
					break;
				}
			}
			});
	}
	
	public void changeToInCallView()
	{
		findViewById(R.id.btnHangup).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resets callStartTime and schedules a tick every 1000 ms, starting at once; minutes do not
	 * wrap, so 3725000 ms shows "62:05".
	 */
	private void startTimerCallTimer() {
		callStartTime = System.currentTimeMillis();
		timer = new Timer("voypi call counter");
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				long duration = System.currentTimeMillis() - callStartTime;
				int s = (int) (duration / 1000) % 60;
				int m = (int) (duration / (1000 * 60));
				
				final String callLengthString = String.format("%02d:%02d", m, s);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						txtCallState.setText(callLengthString);
					}
				});
			}
		}, 0, 1000);
	}
	
	/**
	 * Does nothing when no timer was started, for example when the call was never answered.
	 */
	private void stopTimerCallTimer(){
		
		if (timer!=null)
		{
		timer.cancel();
		timer = null;
		}
	}
	
	class StopTimerTask extends TimerTask
	{

		@Override
		public void run() {
			
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 // Only the first back press during DURING_CALL is consumed; repeats and other states go
		 // to the default handling.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)
	                 && (event.getRepeatCount() == 0)
	                 && state==State.DURING_CALL){
			 Toast.makeText(getApplicationContext(), "Back is disabled during the call", Toast.LENGTH_LONG).show();
	             return true;
	     }

	     return super.onKeyDown(keyCode, event);
	 }
	
	/**
	 * Sends the digit through sip, then copies the raw dtmf resource to dtmf.wav in the files
	 * directory on every press and plays that same tone into the call and to the local speaker,
	 * whatever the digit.
	 */
	protected void playDtmf(String digit) {
		
		sip.dtmf(digit);
		
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getResources().openRawResource(R.raw.dtmf);


			File outFile = new File(getFilesDir(), "dtmf.wav");
			out=new FileOutputStream(outFile);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the copy.
			while ((len = in.read(buf))>0){
				out.write(buf, 0, len);
			}
			out.close();
		} catch (Exception e) {
			Log.d(TAG, e.getLocalizedMessage());
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
			
		   // Create player
			try {
				
				// A player that already holds a port is replaced, because createPlayer runs again
				// on every press.
				if (player.getPortId() > 0)
				{
					player.delete();
					player = new AudioMediaPlayer();
				}
				
			  player.createPlayer(getFilesDir()+"/dtmf.wav", pjmedia_file_player_option.PJMEDIA_FILE_NO_LOOP.swigValue());
			AudioMedia speaker_med = Sip._ep.audDevManager().getPlaybackDevMedia();


			CallMediaInfoVector cmiv = Sip._currentCall.getInfo().getMedia();
			for (int i = 0; i < cmiv.size(); i++) {
			    CallMediaInfo cmi = cmiv.get(i);
			    // Only audio media that are active or on remote hold receive the tone.
			    if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && (cmi.getStatus() ==
			        		    pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
			        		    cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)){
			        AudioMedia aud_med =
			            AudioMedia.typecastFromMedia(Sip._currentCall.getMedia(i));
			        // Play the tone into the call and to the sound device
			        player.onEof();
			        player.startTransmit(aud_med);
			        player.startTransmit(speaker_med);
			    }
		    }
			
		} catch (Exception e) {
			Log.d(TAG, e.getLocalizedMessage());
		}
	}
	
	private void initDialMap()
	{
	}
	

}
