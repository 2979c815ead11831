/*
 * Shows the account screen: the stored user name and password, toggles for hiding the caller
 * number and for the beep, and buttons to buy credit or correct the registered phone number.
 * Button presses reach clickHandler, which dispatches by view id. Server requests run
 * asynchronously, send the stored user plus a tip hash, and their callbacks dismiss the shared
 * progress dialog and move UI work onto the UI thread with runOnUiThread. Correcting a number is a
 * chain, correctNumber then getNewNumber then correctNumberUpdateServer, where each step starts
 * only from the previous dialog's button. The toggle states live in SipClientApplication fields,
 * so the display is refreshed from them on resume and after each server reply.
 */
package com.GG.CallIndia.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.GG.CallIndia.R;
import com.lanbedex.utils.IFutureCallback;
import com.lanbedex.utils.PhoneUtil;
import com.lanbedex.utils.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreditActivity extends CheapCallsActivity {

	private static final String TAG = "CreditActivity";
	/**
	 * Request code for BuyPopupActivity, matched in onActivityResult so that returning from the
	 * purchase screen refreshes the balance.
	 */
	private static final int PAY_ACTIVITY = 1;

	/**
	 * Reset to 0 at the start of each server request.
	 */
	int _lastError = 0;
	int _creditAmount = 0;
	float _currentCredit = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById lookups below, or they find no views.
		setContentView(R.layout.account);

		//---get the stored userName---
		creditPrefixStr = "";
		// Defaults to an empty string when no user has been stored; the request methods treat that
		// as "not registered".
		String user = _db.getString("SipyUser", "");
		TextView userName = (TextView) findViewById(R.id.lblUserName);
		userName.setText(user);

		String pwd = _db.getString("SipyPwd", "");
		TextView userPwd = (TextView) findViewById(R.id.lblPwd);
		userPwd.setText(pwd);

		Button correctNumBtn = (Button) findViewById(R.id.btnCorrect);
		// The Correct button is hidden only when CheckFacebook equals "1" (ignoring case); any
		// other value, including a missing one, shows it.
		correctNumBtn.setVisibility(_db.getString("CheckFacebook", "").equalsIgnoreCase("1") ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// screen is in front.
		registerBroadcastReceiver(true, false);

		// update the setting from service
		updatePlayBeepDisplay();
		updateHideNumberDisplay();
		updateBalanceDisplay();
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterBroadcastReceiver();
	}

	//------------------------------------------------------------------------
	// Handle button presses
	//------------------------------------------------------------------------
	ProgressDialog _progressDlg = null;

	/**
	 * Ids not listed in the switch are ignored.
	 */
	public void clickHandler(View v) {

		switch(v.getId()) {
		case R.id.btnHideNumberHelp: showHelp(R.string.infoTitle, R.string.hideNumberHelp); break;
		case R.id.toggleHideNumber: hideNumberClicked(); break;
		case R.id.btnBeepHelp: showHelp(R.string.infoTitle, R.string.playBeepHelp); break;			
		case R.id.btnBuyCredit: buyCredit(); break;
		case R.id.btnCorrect: correctNumber(); break;
		}

	}

	//------------------------------------------------------------------------
	// send the hide number selection to the server
	//------------------------------------------------------------------------
	protected void hideNumberClicked() {
		Log.d(TAG, "start hideNumberClicked");
		_lastError = 0;
		String userName = _db.getString("SipyUser", "");      

		// With no registered user, nothing is sent and no progress dialog appears.
		if (userName.contentEquals("")) {
			return;
		}

		// calc hash code
		String hash = String.valueOf( SipClientApplication.calcTip(userName));
		ToggleButton hideNumberToggleBtn = (ToggleButton) findViewById(R.id.toggleHideNumber);
		// The toggle has already flipped when the click arrives, so isChecked gives the newly
		// requested state, sent as "1" or "0".
		String hideNumber = hideNumberToggleBtn.isChecked() ? "1" : "0";

		// show progress dialog
		_progressDlg = new ProgressDialog(this);
		_progressDlg.setMessage("Processing...");
		_progressDlg.setIndeterminate(true);
		_progressDlg.setCancelable(false);
		_progressDlg.show();

		// call server to update the selection
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);

		params.add(new BasicNameValuePair("phone", userName));
		params.add(new BasicNameValuePair("tip", hash));
		params.add(new BasicNameValuePair("block_ani", hideNumber));
		params.add(new BasicNameValuePair("appb", "callindia"));
		params.add(new BasicNameValuePair("version", ServerApi.VERSION));

		ServerApi server = new ServerApi();
		server.fetchSSLArrayAsync(getApplicationContext(), params, true, "https://reg.voip-service.example/callindia/block_ani.php", 0, new IFutureCallback<List<String>>() {
			@Override
			public void futureCallbackSuccess(int id, final List<String> result) {
				if (_progressDlg != null) {
					_progressDlg.dismiss();
				}

				Log.d(TAG, "got credit");
				final SipClientApplication app = (SipClientApplication) getApplication();
				// The first result element is a status code where 0 means success, and the second
				// then holds the server's setting. Example: a reply of "0","1" sets _blockAni to
				// true and leaves the toggle checked.
				if (Integer.parseInt(result.get(0)) == 0) {
					String hideNum = result.get(1);
					app._blockAni = hideNum.equals("1");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateHideNumberDisplay();
						}
					});
				}
				else {
					// _blockAni is left unchanged on failure, so refreshing the display flips the
					// toggle back to the last confirmed state.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Error updating your selection", Toast.LENGTH_SHORT).show();
							updateHideNumberDisplay();
						}
					});
				}

			}

			@Override
			public void futureCallbackError(int id, int error, Object info) {
				if (_progressDlg != null) {
					_progressDlg.dismiss();
				}
				// A transport error also redraws the toggle from _blockAni, undoing the user's
				// flip.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Error updating your selection", Toast.LENGTH_SHORT).show();
						updateHideNumberDisplay();
					}
				});
			}
		});
	}

	//------------------------------------------------------------------------
	// ask the user to confirm correcting the phone number
	//------------------------------------------------------------------------
	protected void correctNumber() {

		// first time check if user have enough credit
		SipClientApplication app = (SipClientApplication) getApplication();
		// _changeNumber uses 0 for allowed, 1 for already corrected and 2 for too little credit.
		// States 0 and 2 are re-evaluated against the balance on every press, while 1 stays fixed.
		// Example: a balance of 2.5 gives 2, and a balance of 5 gives 0.
		if ((app._changeNumber == 2) || (app._changeNumber == 0)) {
			if (app._lastBalance < 3) {
				app._changeNumber = 2;
			}
			else {
				app._changeNumber = 0;				
			}
		}

		// open message box
		String msg = "";		
		// Any other _changeNumber value leaves the message empty.
		if (app._changeNumber == 0) {
			msg = "Please note: it is allowed to correct the number only once so type the numbers carefully";
		}
		else if (app._changeNumber == 1) {
			msg = "You have already corrected your number once - it is not allowed to change it again";			
		}
		else if (app._changeNumber == 2) {
			msg = "You must have at least $3 credit in order to correct the number";						
		}

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle("Correct number");
		dlgBuilder.setMessage(msg);
		dlgBuilder.setCancelable(true);
		// Only state 0 offers Proceed; the other states get a single OK button that just closes
		// the dialog.
		if (app._changeNumber == 0) {
			dlgBuilder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					getNewNumber();
				}
			});
			dlgBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
		}
		else {
			dlgBuilder.setPositiveButton("OK", null);
		}
		
		dlgBuilder.create().show();
	}

	//------------------------------------------------------------------------
	// ask the user for the corrected phone number
	//------------------------------------------------------------------------
	protected void getNewNumber() {
		//country will be chosen already so enter phone number only

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setCancelable(true);
		dlgBuilder.setTitle("Correct phone number");
		dlgBuilder.setMessage("Enter the correct phone number");   

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		dlgBuilder.setView(input);

		dlgBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Concatenating with an empty string turns the Editable text into a String.
				String newNumber = input.getText() + "";

				// get display country prefix
				String prefix = _db.getString("SelPrefix", "");
				// The stored SelPrefix is put in front of the cleaned digits, so the user types
				// the number without the country part.
				newNumber = prefix + PhoneUtil.cleanNumber(newNumber, prefix, getApplicationContext());

				correctNumberUpdateServer(newNumber);
			}
		});

		dlgBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		dlgBuilder.show();
	}

	//-------------------------------------------------------------------------
	// send the corrected phone number to the server
	//-------------------------------------------------------------------------
	protected void correctNumberUpdateServer(String newNumber) {
		Log.d(TAG, "start correctNumber");
		_lastError = 0;

		String userName = _db.getString("SipyUser", "");   
		// Without a stored user, the request is skipped and no dialog is shown.
		if (userName.contentEquals("")) {
			return;
		}

		// calc hash code
		String hash = String.valueOf( SipClientApplication.calcTip(userName));

		// show progress dialog
		_progressDlg = new ProgressDialog(this);
		_progressDlg.setMessage("Processing...");
		_progressDlg.setIndeterminate(true);
		_progressDlg.setCancelable(false);
		_progressDlg.show();

		// call server to change the number
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);

		params.add(new BasicNameValuePair("phone", userName));
		params.add(new BasicNameValuePair("tip", hash));
		params.add(new BasicNameValuePair("newphone", newNumber));
		params.add(new BasicNameValuePair("appb", "callindia"));
		params.add(new BasicNameValuePair("version", ServerApi.VERSION));

		ServerApi server = new ServerApi();
		server.fetchSSLArrayAsync(getApplicationContext(), params, true, "https://reg.voip-service.example/callindia/change_num.php", 0, new IFutureCallback<List<String>>() {
			@Override
			public void futureCallbackSuccess(int id, final List<String> result) {
				if (_progressDlg != null) {
					_progressDlg.dismiss();
				}
				Log.d(TAG, "got credit");
				// A status of 0 means success, 2 means the number is already registered, and any
				// other value gets the generic error message.
				int res = Integer.parseInt(result.get(0));
				if (res == 0) {
					String newNumber = result.get(1);
					SipClientApplication app = (SipClientApplication) getApplication();
					// Marking the state as 1 means later presses of Correct only show the refusal.
					// The stored user is replaced with the number returned by the server, not the
					// one typed.
					app._changeNumber = 1;
					_db.putString("SipyUser", newNumber);					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The label is updated on the UI thread because the callback may run
							// on another thread.
							TextView userName = (TextView) findViewById(R.id.lblUserName);
							userName.setText(newNumber);
						}
					});
				}
				else {
					String msg = "Error updating your selection";
					if (res == 2) {
						msg = "This phone number already exist: please contact support for further instructions";
					}
					// Copied into a final local so the Runnable below can capture it.
					final String txtMsg = msg; 
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), txtMsg, Toast.LENGTH_SHORT).show();
						}
					});
				}

			}

			@Override
			public void futureCallbackError(int id, int error, Object info) {
				if (_progressDlg != null) {
					_progressDlg.dismiss();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The stored user and _changeNumber stay unchanged, so the user can try
						// the correction again.
						Toast.makeText(getApplicationContext(), "Error updating your selection", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	//----------------------------------------------------------------------------
	// Update the toggle button with current play beep setting 
	//----------------------------------------------------------------------------
	protected void updatePlayBeepDisplay() {
		SipClientApplication app = (SipClientApplication) getApplication();
		ToggleButton playBeep = (ToggleButton) findViewById(R.id.toggleBeep);
		// Shows the value held in the application; this screen never changes it.
		playBeep.setChecked(app._playBeep);

	}	

	//----------------------------------------------------------------------------
	// Update the toggle button with current hide number setting 
	//----------------------------------------------------------------------------
	protected void updateHideNumberDisplay() {
		SipClientApplication app = (SipClientApplication) getApplication();
		ToggleButton hideNumber = (ToggleButton) findViewById(R.id.toggleHideNumber);
		// Called after every hide-number reply, so the toggle always ends up showing the value the
		// server last confirmed.
		hideNumber.setChecked(app._blockAni);
	}

	//------------------------------------------------------------
	// Show help according to id
	//------------------------------------------------------------
	protected void  showHelp(int title, int msg) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(msg);
		dlgBuilder.setCancelable(true);
		dlgBuilder.setPositiveButton(R.string.wrnOK, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	                    
				// do nothing
			} });

		dlgBuilder.create().show();
	}

	//------------------------------------------------------------------------
	// Handle results of started activities
	//------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Returned from pay intent?
		if (requestCode == PAY_ACTIVITY) {
			// update balance
			getBalance();
			// Other request codes fall through with nothing done.
			return;
		}        
	}

	//------------------------------------------------------------------------
	// start buy credit activity
	//------------------------------------------------------------------------
	public void buyCredit() {
	    Intent popup = new Intent(getApplicationContext(), BuyPopupActivity.class);
	    // Started for a result so that closing the popup comes back through onActivityResult with
	    // PAY_ACTIVITY.
	    startActivityForResult(popup, PAY_ACTIVITY);
	}


}
