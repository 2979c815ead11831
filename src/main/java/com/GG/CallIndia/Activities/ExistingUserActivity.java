/*
 * Lets a returning user type a password for the phone number passed in the launching intent's
 * "phone" extra, then logs them in through an HTTPS form post. An OK press runs getSelections to
 * read the password, builds the request fields, shows a blocking progress dialog and posts
 * asynchronously. On return code 0 the callback stores the SIP credentials and closes with
 * RESULT_OK. A nonzero code opens an alert, and a transport error shows a toast. _progressDlg is
 * shared between okClicked and the callbacks.
 */
package com.GG.CallIndia.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.GG.CallIndia.R;
import com.lanbedex.utils.IFutureCallback;
import com.lanbedex.utils.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExistingUserActivity extends CheapCallsActivity {
	final int ALERT_CODE = 3;
	
	/**
	 * Comes from the "phone" extra in onCreate and is later sent both as the phone field and as
	 * the input to calcTip.
	 */
	String _userPhone = "";
	String _userPwd = "";
	
	/**
	 * Set to the server's return code when a login attempt is rejected.
	 */
	int _lastError = 0;
	/**
	 * A new dialog is built on each OK press and dismissed by whichever callback runs.
	 */
	ProgressDialog _progressDlg = null;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.existing_user);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        Intent it = getIntent();
        
        _userPhone = it.getStringExtra("phone");
	}
	
    protected void onResume() {
		super.onResume();
		
	}
    
    public void clickHandler(View view) {
    	switch(view.getId()) {
		case R.id.btnBack: {
			Intent it = new Intent();
			// The result goes on the parent activity when one hosts this activity, otherwise on
			// this one; the success path follows the same rule.
			if (getParent() == null) this.setResult(RESULT_CANCELED, it);
			else getParent().setResult(RESULT_CANCELED, it);
			finish();
		}
			break;
		case R.id.btnOK: okClicked();
			break;
    	}
    }
    
    protected void okClicked() {
    	// An empty password makes this return silently, with no dialog shown and no request sent.
    	if (!getSelections()) return;
    	
    	TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		
		/* calc UDID */
		String udid = "";
		// Without READ_PHONE_STATE the permission branch is empty, so udid stays "" and is sent
		// blank.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
		} else {
			udid = telephonyManager.getDeviceId(); // Requires READ_PHONE_STATE
		}
    	
    	String country = _db.getString("SelCountry", "");
    	String phonemodel = android.os.Build.DEVICE + " " + android.os.Build.VERSION.RELEASE;
    	String tip = String.valueOf(SipClientApplication.calcTip(_userPhone));
    	String adId = ((SipClientApplication) getApplication()).adID;
    	String appVersion = "";
        // If the version lookup fails, appVersion stays "" and the "app" field is sent as just
        // "android_india".
        try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	// The initial capacity is 10, but 14 fields are added, so the list grows past it.
    	List<NameValuePair> colParams = new ArrayList<NameValuePair>(10);
    	colParams.add(new BasicNameValuePair("newuser", "0"));
    	colParams.add(new BasicNameValuePair("pwd", _userPwd));
    	colParams.add(new BasicNameValuePair("phone", _userPhone));
    	colParams.add(new BasicNameValuePair("email", ""));
    	colParams.add(new BasicNameValuePair("phonetype", "1"));
    	colParams.add(new BasicNameValuePair("phonemodel", phonemodel));
    	colParams.add(new BasicNameValuePair("app", "android_india" + appVersion));
    	colParams.add(new BasicNameValuePair("appb", "callindia"));
    	colParams.add(new BasicNameValuePair("udid", udid));
    	colParams.add(new BasicNameValuePair("token", ""));
    	colParams.add(new BasicNameValuePair("country", country));
    	colParams.add(new BasicNameValuePair("adid", adId));
    	colParams.add(new BasicNameValuePair("tip", tip));
    	colParams.add(new BasicNameValuePair("version", ServerApi.VERSION));
    	
		_progressDlg = new ProgressDialog(this);
		_progressDlg.setMessage("Processing...");
		_progressDlg.setIndeterminate(true);
		// Not cancelable, so the dialog blocks input until a callback dismisses it.
		_progressDlg.setCancelable(false);
		_progressDlg.show();
		
		// The UI work in every callback is wrapped in runOnUiThread, so it runs on the main thread
		// whatever thread delivers the callback.
		_serverApi.fetchSSLArrayAsync(getApplicationContext(), colParams, true, "https://reg.voipservice.example/callindia/new_user.php", 0, new IFutureCallback<List<String>>() {
			@Override
			public void futureCallbackSuccess(int token, List<String> data) {
				// The first entry is the numeric return code, and parseInt throws if it is not a
				// number. On code 0 the next four entries are read in a fixed order: password,
				// user, numbers and promotion.
				int retCode = Integer.parseInt(data.get(0));
				if( retCode == 0) {
					String password = data.get(1);
					String user = data.get(2);
					String sNums = data.get(3);
					String sPromotion = data.get(4);
					
					// The numbers string passes through getEncryptedNum before it is stored under
					// the "Timeout" key.
					sNums = SipClientApplication.getEncryptedNum(sNums);
					
					_db.putString("SipyPwd", password);
					_db.putString("SipyUser", user);
					_db.putString("Timeout", sNums);
					_db.putString("block_ani", "0");
					
					// The credentials are saved to _db and the keychain before the UI thread
					// closes the activity.
					SipClientApplication.writeKeyChain(user, password);
					
					((SipClientApplication) getApplication())._promotion = sPromotion;
					
					runOnUiThread(new Runnable() {
						public void run() {
							if (_progressDlg != null) _progressDlg.dismiss();
						
							Toast.makeText(getApplicationContext(), "Logged in successfully", Toast.LENGTH_SHORT).show();
							Intent it = new Intent();
							if (getParent() == null) setResult(RESULT_OK, it);
							else getParent().setResult(RESULT_OK, it);
							finish();
						}
					});
				} else {
					// Every nonzero code ends in the same alert; the code itself only reaches
					// _lastError.
					_lastError = retCode;
					runOnUiThread(new Runnable() {
						public void run() {
							// Failure paths dismiss the dialog too; the next OK press builds a new
							// one.
							if (_progressDlg != null) _progressDlg.dismiss();
							showServerError();
						}
					});
				}
			}
			
			@Override
			public void futureCallbackError(int token, int errCode, Object error) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (_progressDlg != null) _progressDlg.dismiss();
						Toast.makeText(getApplicationContext(), "Communication error", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
    }
    
    protected void showServerError() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.alertTitleError);
    	// The message is always the incorrect-password text, whatever code the server returned.
    	builder.setMessage(R.string.Incorrect_pwd);
    	builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) { }
        });
        builder.create().show();
    }
    
    protected boolean getSelections() {
    	EditText edtPwd = (EditText) findViewById(R.id.edtPwd);
    	// Concatenating with "" turns the Editable into a String for the empty check.
    	String sPwd = "" + edtPwd.getText();
    	if (sPwd.equals("")) {
    		return false;
    	}
    	
    	_userPwd = sPwd;
    	
    	return true;
    }
}
