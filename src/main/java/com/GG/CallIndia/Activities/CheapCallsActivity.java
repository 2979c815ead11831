/*
 * Base screen for a calling app: it shows the remaining credit in minutes, the chosen country and
 * the connection state, all read from the shared application object and a small key-value
 * database. A broadcast receiver drives the flow. Credit and network broadcasts refresh the
 * labels, and the init-finished broadcast restarts SIP registration, shows any gift, sets up
 * in-app billing and downloads the number-format rules. Billing setup consumes purchases already
 * owned and reports each one to the billing server. Runtime permissions are requested one at a
 * time in a fixed chain. Subclasses fill in the empty hook methods.
 */
package com.GG.CallIndia.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.GG.CallIndia.Manifest;
import com.GG.CallIndia.R;
import com.GG.IntCalls.Utils.DB;
import com.lanbedex.play_billing_util.IabHelper;
import com.lanbedex.play_billing_util.IabResult;
import com.lanbedex.play_billing_util.Inventory;
import com.lanbedex.play_billing_util.Purchase;
import com.lanbedex.utils.CountryCode;
import com.lanbedex.utils.IFutureCallback;
import com.lanbedex.utils.NumberFormatDB;
import com.lanbedex.utils.ServerApi;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheapCallsActivity extends Activity {
	private static final String TAG = "CheapCallsActivity";
	protected String creditPrefixStr = "Credit: "; 
	/**
	 * Created in onCreate and closed in onDestroy. It holds the selected country and prefix, the
	 * user's number under "SipyUser", and the installed number-format version.
	 */
	protected   DB _db= null;
	/**
	 * Shared by init, retry, number-format download and purchase updates. Each handler dismisses
	 * it if it is present, and most then set it to null, so a later handler finding null just
	 * skips it.
	 */
	ProgressDialog _progressDlg = null;
	protected ServerApi _serverApi= null;
	/**
	 * Null until setupGoogleBilling runs and again after cleanGoogleBilling. The setup callback
	 * checks for null to detect that the helper was disposed in the meantime.
	 */
	protected IabHelper _mPlayHelper = null;
	/**
	 * Written only inside the asynchronous billing setup callback, so it reads false until that
	 * callback has run.
	 */
	protected boolean _inAppBillingSupported = false;
	Timer _initTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both objects are made here, so a subclass must call super.onCreate before using _db or
		// _serverApi.
		_db = new DB(getApplicationContext());
		_serverApi= new ServerApi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_db.close();
	}
	
	protected void updateBalanceDisplay() {
		SipClientApplication app = (SipClientApplication) getApplication();
		// Credit minutes are balance divided by price per minute. For example, a balance of 3.0 at
		// 0.02 per minute shows "150.0 minutes". Double division by a zero price gives Infinity,
		// or NaN for a zero balance, rather than an exception.
		double creditMinutes = app._lastBalance / app._pricePerMinute;
		TextView dt = (TextView) findViewById(R.id.lblCredit);
		dt.setText(String.format("%.1f minutes", creditMinutes));	
		// Any balance under one cent, for example 0.005, turns the label red.
		if (app._lastBalance < 0.01 )
			dt.setTextColor(Color.RED);
		else
			dt.setTextColor(Color.BLACK);
	}
	
	protected void updateCountry(boolean showUAEWarning) {
		SipClientApplication app = (SipClientApplication) getApplication();
		TextView txtPrefix = (TextView) findViewById(R.id.lblPrefix);
		TextView noCountry = (TextView) findViewById(R.id.lblNoSelectedCountry);
		ImageView imgFlag = (ImageView) findViewById(R.id.imgFlag);
		TextView lblCountry = (TextView) findViewById(R.id.lblCountry);
		
		// Both values default to "" when nothing is stored. The null-country branch below clears
		// the prefix and flag and shows the "no country" label.
		String selCountry = _db.getString("SelCountry","");	
		String selPrefix = _db.getString("SelPrefix","");		
		CountryCode cc = app._phoneUtil.getCountryByName(selCountry);
		if (cc == null) {
			txtPrefix.setText("");
			// The flag, the "no country" label and the country label are checked for null because
			// a layout may not contain them. txtPrefix is not checked, so every layout using this
			// method needs lblPrefix.
			if (imgFlag != null) {
				imgFlag.setImageBitmap(null);
			}
			if (noCountry!=null)
				noCountry.setVisibility(View.VISIBLE);				
		}
		else {
			InputStream istr= null;
			//flags are loaded from the assets folder
			String flagResource = String.format("Flags/%s.png",cc.getIso().toLowerCase());
			// An open failure is swallowed and leaves istr null, so the close step below is
			// skipped.
			try {
				istr = getResources().getAssets().open(flagResource);
			} catch (IOException e) {
			}
			txtPrefix.setText("+" + selPrefix);
			if (imgFlag != null) {
				Bitmap bmp = BitmapFactory.decodeStream(istr);
				imgFlag.setImageBitmap(bmp);
			}
			if (istr != null) {
				try {
					istr.close();
				} catch (IOException e) {
				}
			}
			if (lblCountry != null)
				lblCountry.setText(selCountry);
			if (noCountry!=null)
				noCountry.setVisibility(View.INVISIBLE);
			//special processing for UAE users:
			if (cc.getPrefixInt() == 971 && showUAEWarning) {
				showUAEDlg(0);
			}
		}		
	}
	
	protected void showUAEDlg(int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	    builder.setTitle(R.string.UAE_users_title);
	    builder.setMessage(R.string.UAE_users_message);
	    builder.setCancelable(true);
	    builder.setPositiveButton(R.string.wrnOK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    builder.create().show();	
	}	
	
	/**
	 * Hook called last in the init-finished handling, after billing setup and the number-format
	 * check have started.
	 */
	public void InitFinished() {
	}
	/**
	 * Both branches post to the UI thread. A _lastError of 0 refreshes the minutes label, and any
	 * other value shows _lastErrorStr as a toast.
	 */
	public void creditRecieved(Context context) {
		SipClientApplication app = (SipClientApplication) getApplication();
		if (app._lastError == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					updateBalanceDisplay();		
				}
			});			
		}
		else {
			runOnUiThread(new Runnable() {
				public void run() {
					SipClientApplication app = (SipClientApplication) getApplication();
					Toast.makeText(getApplicationContext(), app._lastErrorStr, Toast.LENGTH_SHORT).show();
				}
			});
		}	
	}
	/**
	 * Shows placeholder text at once. The new value appears only when a credit-change broadcast
	 * reaches creditRecieved.
	 */
	public void getBalance() {
		TextView dt = (TextView) findViewById(R.id.lblCredit);
		dt.setText("Refreshing credit..");			
		dt.invalidate();
		SipClientApplication app = (SipClientApplication) getApplication();
		app.getBalance();
	}
	
	/**
	 * The dialog has no buttons and is not cancelable, so the user cannot close it.
	 */
	public void showSipError() {
		SipClientApplication app = (SipClientApplication) getApplication();
		String err = app.getSip()._sipInitError;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alertTitleError);
		builder.setMessage("The app failed to initialize: " + err);
		builder.setCancelable(false);		
		builder.create().show();	
	}
	
	/**
	 * Retry opens a fresh progress dialog and asks the application for the initial settings again.
	 * The receiver dismisses that dialog when the init-finished broadcast arrives.
	 */
	public void showInitFinishedError() {
		if (_progressDlg != null)
			_progressDlg.dismiss();
		final Activity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alertTitleError);
		builder.setMessage("Please check your network connection and then Retry");
		builder.setCancelable(false);		
		builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_progressDlg = ProgressDialog.show(activity, "", "Initializing...", true, false);
				((SipClientApplication) getApplication()).getInitialSettings(activity);	
			}
		});
			
		builder.create().show();	
	}
	
	public void showPromotionDlg() {
		SipClientApplication app = (SipClientApplication) getApplication();
		// The gift amount is kept as a string and converted to minutes like the balance: "1.0" at
		// 0.02 per minute gives "50.0 minutes".
		double promotion = Double.parseDouble(app._promotion);
		double creditMinutes = promotion / app._pricePerMinute;
		String msg = String.format("%.1f minutes", creditMinutes);
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	    builder.setTitle("Congratulations, you got a gift!");
	    builder.setMessage("We gave you " + msg + " to use the app and make phone calls. The gift will expire in 2 weeks.");
	    //show the gift only once
	    app._promotion = "0";
	    // Setting _promotion to "0" above makes the receiver's "> 0.001" test fail on later inits,
	    // so the gift shows once.
	    builder.setCancelable(true);
	    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    builder.create().show();		
	}
	
	/**
	 * Combines network state with SIP registration. Connected and registered shows "Ready",
	 * connected but not registered shows "Not registered", and otherwise "Connecting.." while SIP
	 * init runs, else "No network". Any exception, such as a missing label, is only logged.
	 */
	public void updateConnectivity(Activity activity, int lblId) {
		try {
			SipClientApplication app = (SipClientApplication) getApplication();
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A null active network, meaning no network at all, is treated as disconnected.
			NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
			if (info != null) {
				state = info.getState();
			}
			
			TextView lblConnectivity = (TextView) activity.findViewById(lblId);		
			Button btn = (Button) activity.findViewById(R.id.btnCall);		
			Button btnTest = (Button) activity.findViewById(R.id.btnTestCall);		
						
			if (state == NetworkInfo.State.CONNECTED && app.sipRegistered) {
				lblConnectivity.setText("Ready");
				lblConnectivity.setTextColor(Color.WHITE);				
			} else if (state == NetworkInfo.State.CONNECTED &&  !app.sipRegistered) {
				lblConnectivity.setText("Not registered");
				lblConnectivity.setTextColor(Color.BLACK);
			} else if (app._inInitSip) {
				lblConnectivity.setText("Connecting..");
				lblConnectivity.setTextColor(Color.WHITE);
			} else {
				lblConnectivity.setText("No network");
				lblConnectivity.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
			Log.d(TAG, "connectivity exception: " + e.getLocalizedMessage());
		}
	}


	/**
	 * Pairs with registerBroadcastReceiver. Android throws IllegalArgumentException if the
	 * receiver is not registered.
	 */
	protected void unregisterBroadcastReceiver() {
		unregisterReceiver(broadcastReceiver);			
	}
	/**
	 * Credit and network actions are optional per screen. The init, init-error, call-finished,
	 * SIP-error and message actions are always registered. Only senders holding APP_BROADCAST can
	 * reach the receiver.
	 */
	protected void registerBroadcastReceiver(boolean registerCredit, boolean registerNetwork) {
		
		IntentFilter intentFilter = new IntentFilter();
		if (registerCredit)
			intentFilter.addAction("com.intcalls.creditchange");
		if (registerNetwork)
			intentFilter.addAction("com.intcalls.networkchange");
		intentFilter.addAction("com.intcalls.initfinished");
		intentFilter.addAction("com.intcalls.initfinishederror");		
		intentFilter.addAction("com.intcalls.callfinished");		
		intentFilter.addAction("com.intcalls.siperror");
		intentFilter.addAction("com.intcalls.showmsg");

		registerReceiver(broadcastReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);			
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread. It dispatches on the
	 * intent action, and any exception thrown by a handler is caught and logged.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
	  @Override
	  public void onReceive(Context context, final Intent intent) {
		try {
		  Log.d("QuickActivity","message in from receiver");
		  if(intent.getAction().contentEquals("com.intcalls.networkchange")) {
			updateConnectivity((Activity) context, R.id.lblConnectivity);
		  } else if (intent.getAction().contentEquals("com.intcalls.creditchange")) {

			  creditRecieved(context);			  
		  } else if (intent.getAction().contentEquals("com.intcalls.initfinished")) {
			  // The order of init-finished steps is: dismiss the progress dialog, restart SIP
			  // registration, show any gift, set up billing, check the number format, then call
			  // the hook.
			  if (_progressDlg != null)
				  _progressDlg.dismiss();
			  _progressDlg = null;
			  SipClientApplication app = (SipClientApplication) getApplication();
				app.reinitAndRegisterSip();
			  // A missing or non-numeric promotion string throws here and is ignored, so init
			  // carries on.
			  try { 
	              if (Float.parseFloat(app._promotion) > 0.001)
	        		showPromotionDlg();
			  } catch (Exception e) {}
              // The previous helper is disposed first, so a repeated init does not leave two
              // billing helpers running.
              setupGoogleBilling();
			  getNumFormatTable();
			  InitFinished();
			  Log.d(TAG, "receiver init finished");
		  } else if (intent.getAction().contentEquals("com.intcalls.initfinishederror")) {
			  showInitFinishedError();
		  } else if (intent.getAction().contentEquals("com.intcalls.siperror")) {
			  showSipError();
		  } else if (intent.getAction().contentEquals("com.intcalls.showmsg")) {
			  String msg = intent.getStringExtra("msg");
			  showMsgFromServer(msg);
		  } else if (intent.getAction().contentEquals("com.intcalls.callfinished")) {
			  Log.d(TAG, "receiver call finished");
			  // Hook run after each finished call.
			  displayInterstitial();
		  }
		} catch (Exception e)
		{
			Log.e(TAG, "receiver error", e);
		}
	  }
	};	
	public void displayInterstitial() {		
	}
	
	public void showError(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	    builder.setTitle("Error");
	    builder.setMessage(msg);
	    builder.setCancelable(true);
	    builder.setNegativeButton(R.string.btnClose, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    builder.create().show();		
	}
	
	/**
	 * Downloads the rules when no version is stored or the stored one differs from the version the
	 * application advertises. For example, stored "5" and advertised "6" fetches the file with "6"
	 * in its name. The file is written to a fixed path in the app's databases folder.
	 */
	private void getNumFormatTable() {	
		SipClientApplication app = (SipClientApplication)getApplication();
		String currentNumFormatVer = _db.getString("num_format_rule_ver","");
		if (currentNumFormatVer.equalsIgnoreCase("") ||
			!currentNumFormatVer.equalsIgnoreCase(app._downloadNumFormatVer)) {
			//need to download a new numformat (e.g. we are launching the app the first time):
			String urlStr = "https://billing.example/sipbilling1/numformat/format_rules" + app._downloadNumFormatVer + ".sql";
			SipClientApplication.logTrace("attempting to download numformat version " + app._downloadNumFormatVer);
			String fileName = "/data/data/com.GG.CallIndia/databases/format_rules.sql";
			//download a new numformat, install it, and update the number:
			FileOutputStream outStream = null;
			// If the file cannot be opened, an error is shown and the method returns before
			// storing a version, so the next init tries again.
			try { 
				outStream = new FileOutputStream(fileName); 
			} catch (Exception e) { 
				SipClientApplication.logTrace("\"num format open file exception");
				showError("Error updating / installing the app: please close and then reopen the app");
				return;
			}
            ServerApi serverApi= new ServerApi();
            // The expected size and the open stream go to the download. Both callbacks switch to
            // the UI thread before touching dialogs or the database.
            serverApi.fetchStreamAsync(urlStr, app._downloadNumFormatSize, outStream, 0, new IFutureCallback<Object>() {
            		public void futureCallbackSuccess(int callId, Object obj) {
            			//write version number in DB.
            			SipClientApplication.logTrace("success getting num format table");
            			runOnUiThread(new Runnable() {
            				public void run() {
                    			NumberFormatDB fdb;
                    			try {
	                    			// Opening the new database and reading the rule for 972 checks
	                    			// that the downloaded file is a readable SQLite table. A
	                    			// SQLiteException shows an error.
	                    			fdb = new NumberFormatDB(getApplicationContext());
				            	 	fdb.openDataBase();
				            	 	fdb.getFormatRule(972);
                    			} catch (SQLiteException e) {
                    			  	SipClientApplication.logTrace("Error opening new numformat table: " + e.getMessage());
									showError("Error updating / installing the app: please close and then reopen the app (3)");
								}
                    			SipClientApplication app = (SipClientApplication)getApplication();
                    			// Storing the advertised version makes later inits take the
                    			// "already have" branch and skip the download.
                    			_db.putString("num_format_rule_ver", app._downloadNumFormatVer);
                    			SipClientApplication.logTrace("Downloaded numformat table");
            					if (_progressDlg != null)
            					  _progressDlg.dismiss();
            					_progressDlg = null;
            				}
            			});
            			
            		}
            		// On a failed download no version is stored, so the comparison triggers
            		// another download on the next init.
            		public void futureCallbackError(int callId, int err, Object obj) {
            			SipClientApplication.logTrace("error getting num format table");
            			runOnUiThread(new Runnable() {
            				public void run() {
								showError("Error updating / installing the app: please close and then reopen the app (2)");
            				}
            			});
            		}
            });			
		} else { //already have the right numformat version
			// The version already matches, so only the progress dialog from init is cleared.
			if (_progressDlg != null)
			  _progressDlg.dismiss();
			_progressDlg = null;
		}
	}
	
	/********************** google billing  *************************/
	
	//cleanup billing
	protected void cleanGoogleBilling() {
		// dispose throws IabAsyncInProgressException while an async billing call is running. In
		// that case the exception is logged and _mPlayHelper stays set.
		try {
			if (_mPlayHelper != null) {
				_mPlayHelper.dispose();
				_mPlayHelper = null;
			}
		} catch (IabHelper.IabAsyncInProgressException e) {
			SipClientApplication.logTrace("in app billing dispose error: " + e.getMessage());
		}		
	}
	
	/**
	 * Setup is asynchronous. On failure, or if the helper was disposed meanwhile, billing is
	 * marked unsupported. Otherwise owned purchases are queried and all of them consumed, and the
	 * consume listener reports each to the server.
	 */
	protected void setupGoogleBilling() {
		cleanGoogleBilling();
		String base64EncodedPublicKey = SipClientApplication.getBillingKey();
		_mPlayHelper = new IabHelper(this, base64EncodedPublicKey);
		
		// enable debug logging (for a production application, you should set 
		//this to false).
		_mPlayHelper.enableDebugLogging(true);
        // Start setup
		_mPlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "in app billing setup finished.");
				SipClientApplication.logTrace("google in app billing setup");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					_inAppBillingSupported = false;
					SipClientApplication.logTrace("in app billing not supported");
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				if (_mPlayHelper == null) {
					_inAppBillingSupported = false;
					SipClientApplication.logTrace("in app billing object disposed");
					return;
				}
				//query past purchases and consume them
				try {
					SipClientApplication.logTrace("google in app - query past purchases");
					_mPlayHelper.queryInventoryAsync( true, null, null, new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result,Inventory inv) {
							SipClientApplication.logTrace("google in app - query past purchases response");
							Log.d(TAG, "onQueryInventoryFinished finished");
							// With an inventory, every owned purchase is consumed in one batch.
							// Without one, the service is called directly to consume the static
							// test product ID.
							if (inv != null) {
							try {
								SipClientApplication.logTrace("google in app - query past purchases response, consume all");
								_mPlayHelper.consumeAsync(inv.getAllPurchases(), mConsumeMultiFinishedListener);
							} catch (Exception e) {
								SipClientApplication.logTrace("google in app - query past purchases response, consume all error " + e.getMessage());
							}
							}
							else {
								try {
									SipClientApplication.logTrace("google in app - query past purchases response, no inv, consume test");
									//no inventory: consume the static test purchase
			                        _mPlayHelper.mService.consumePurchase(3, getPackageName(), "inapp:"+getPackageName()+":android.test.purchased");
								} catch (Exception e) {
									SipClientApplication.logTrace("google in app - query past purchases response, consume test error " + e.getMessage());
								}
							}
						}
					});
				} catch (Exception e) {
					SipClientApplication.logTrace("google in app - general billing error " + e.getMessage());
				}
			    
				// Set to true once the query has been started, whatever the query later returns or
				// if starting it threw.
				_inAppBillingSupported = true;
				SipClientApplication.logTrace("in app billing supported");
			}
			});
	        Log.d(TAG, "------- activity created");
	}
	
	/**
	 * Walks purchases and results by the same index. Each purchase is reported to the server
	 * whatever its consume result, with an amount derived from its SKU.
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			   for (int i =0;i<results.size();i++)	{
				   Purchase purchase = purchases.get(i);	 
				   IabResult result = results.get(i);
				   SipClientApplication.logTrace("in app billing old purchased consumed now: " + purchase.getOrderId() +
					" result: " + result.getResponse());
				   String pid = purchase.getSku();
			       int amount = getAmountFromProductID(pid);
			       updateServerPurchased(purchase.getOrderId(),
			        purchase.getOriginalJson(), purchase.getSignature(), amount);
			   }	 
		}	
	};	

	/**
	 * Only the one known SKU maps to 5. Any other SKU gives 0, which is still sent to the server
	 * as the amount.
	 */
	protected int getAmountFromProductID(String pid) {
		if (pid.equalsIgnoreCase("com.lanbedex.callindia.5")) return 5;
		return 0;
		}
	

	/**
	 * Shows a non-cancelable progress dialog and posts the purchase to the billing server. Without
	 * a stored user number it dismisses the dialog and stops. The reply's first element is a
	 * status code, where 0 means success, and the second is the new balance.
	 */
	protected void updateServerPurchased(String TID, String jsonData, String signature, int amount) {
		Log.d(TAG, "start updateServerPaid");
        _progressDlg = new ProgressDialog(this);
        _progressDlg.setMessage("Updating server...");
        _progressDlg.setIndeterminate(true);
        _progressDlg.setCancelable(false);        
    	_progressDlg.show();
		String myNumber = _db.getString("SipyUser","");
		if (myNumber.contentEquals("")) {
			_progressDlg.dismiss();
			return;
		}
		// tip is derived from the user's number by calcTip and sent with it.
		String tip = String.valueOf(SipClientApplication.calcTip(myNumber));
		String purchaseURL = "https://billing.example/callindia/billing_recharge_a.php";
		Log.d(TAG, purchaseURL);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("phone", myNumber));
		nameValuePairs.add(new BasicNameValuePair("tip", tip));	   
		nameValuePairs.add(new BasicNameValuePair("TID", TID));
		nameValuePairs.add(new BasicNameValuePair("amount",String.valueOf(amount)));
		nameValuePairs.add(new BasicNameValuePair("appb", "callindia"));
		nameValuePairs.add(new BasicNameValuePair("sigd", jsonData));
		nameValuePairs.add(new BasicNameValuePair("sig", signature));
			_serverApi.fetchSSLArrayAsync(this.getApplicationContext(), nameValuePairs, true, purchaseURL, 0, new IFutureCallback<List<String>>(){
				// Runs off the UI thread, so only application fields are set here and all dialog
				// work is posted to the UI thread. For example, ["0","4.50"] sets the balance to
				// 4.50 and _hasPaid to true, while ["3"] stores 3 as _lastError.
				public void futureCallbackSuccess(int callId, List<String> resultArray){
					Log.d(TAG, "got server pay response");
					String resultStr = resultArray.get(0);
					int resultNum = Integer.parseInt(resultStr);
					SipClientApplication app = (SipClientApplication) getApplication();
					if (resultNum != 0) {
						//we failed
						app._lastError = resultNum;
						SipClientApplication.logTrace("google checkout error updating server: " + resultStr);
						runOnUiThread(new Runnable() { 
										public void run() {
										  Log.d(TAG, "purchase error");
					        			  if (_progressDlg != null)
					        				  _progressDlg.dismiss();
					        			  updateServerPurchasedFinishedError();
										}
									});
									return;
					}
					Log.d(TAG, "got server pay response success");		
					//we succeeded!
					app._lastBalance = Double.parseDouble(resultArray.get(1));
					app._hasPaid = true;
					runOnUiThread(new Runnable() { 
									public void run() {
										if (_progressDlg != null)
											_progressDlg.dismiss();
										SipClientApplication.logTrace("google checkout success updating server");
										updateServerPurchasedFinished();								
										Log.d(TAG, "purchase updated in the server");
									}
								});
						}

				// A network failure only shows a toast. Neither purchase hook is called.
				public void futureCallbackError(int callId, int err, Object obj) {
					Log.d(TAG, "purchase callback network error");
					SipClientApplication.logTrace("google checkout error network updating server");
					runOnUiThread(new Runnable() { 
						public void run() {
							if (_progressDlg != null)
								_progressDlg.dismiss();
							Toast.makeText(getApplicationContext(), "Communication error", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
	}
	
	/**
	 * Hook for subclasses, called on the UI thread after the server accepts a purchase.
	 */
	protected void updateServerPurchasedFinished() {		
	}
	/**
	 * Hook called on the UI thread when the server returns a non-zero status.
	 */
	protected void updateServerPurchasedFinishedError() {		
	}

	/**
	 * Request codes that onRequestPermissionsResult switches on. Each one matches a single
	 * permission request in requestInitialPermissions.
	 */
	private final int REQUEST_PERMISSION_PHONE_STATE=1;
	private final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE=2;
	private final int REQUEST_PERMISSION_CONTACTS=3;
	private final int REQUEST_PERMISSION_RECORD_AUDIO=4;

	/**
	 * Continues the permission chain. A granted storage or audio permission calls
	 * requestInitialPermissions again to move to the next permission. A denial shows a dialog
	 * whose OK asks again, so the chain repeats until granted. A phone-state result, granted or
	 * not, only clears the in-progress flag.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {

	    switch (requestCode) {
	        case REQUEST_PERMISSION_PHONE_STATE: {
	        	_duringRequestInitialPermissions = false;
	            break;
	        }
	        case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE: {
	            // grantResults can be empty when the request is interrupted, which counts as
	            // denied here.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	// Storage grants run the subclass hook and load the number-format database
	            	// before moving on in the chain.
	            	writeExternalStoragePermissionGranted();
	          		((SipClientApplication)getApplication()).getNumFormatDB(this);
	            	//we were waiting for permission before showing requesting permissions:
	            	requestInitialPermissions();
	            }
	            else {
	            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            	builder.setTitle(R.string.alertTitleError);
	            	builder.setMessage("You must agree to save data on your SD card otherwise the app cannot save the recordings");
	            	builder.setCancelable(true);		
	            	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface arg0, int arg1) {
	            			requestInitialPermissions();
	            		}
	            	});
	            	builder.create().show();	     	            	
	            }
	            break;
	        }
	        case REQUEST_PERMISSION_RECORD_AUDIO: {
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	requestInitialPermissions();
	            }
	            else {
	                AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setTitle(R.string.alertTitleError);
		            builder.setMessage("You must enable this permission so the app can work");
		            builder.setCancelable(true);		
		            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface arg0, int arg1) {
	                    	requestInitialPermissions();
		            	}
		            });
		            builder.create().show();	            		
	            }
	            break;
	        }
	    }
	}	
	/**
	 * True while the chain waits for a user answer. Cleared when all three permissions are present
	 * or the phone-state result arrives.
	 */
	boolean _duringRequestInitialPermissions=false;
	/**
	 * Checks storage, then audio, then phone state, and requests only the first one missing before
	 * returning. allPermissionsGranted runs only when all three are already granted at call time.
	 */
	protected void requestInitialPermissions() {		
		_duringRequestInitialPermissions = true;
		if (ContextCompat.checkSelfPermission(this,
          "android.permission.WRITE_EXTERNAL_STORAGE")
        != PackageManager.PERMISSION_GRANTED) {
	        // Permission is not granted
	        ActivityCompat.requestPermissions(this,
	                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
	                REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
			return;
        }
		if (ContextCompat.checkSelfPermission(this,
          "android.permission.RECORD_AUDIO")
        != PackageManager.PERMISSION_GRANTED) {
	        // Permission is not granted
	        ActivityCompat.requestPermissions(this,
	                new String[]{"android.permission.RECORD_AUDIO"},
	                REQUEST_PERMISSION_RECORD_AUDIO);
			return;
        }   
			
		if (ContextCompat.checkSelfPermission(this,
          "android.permission.READ_PHONE_STATE")
        != PackageManager.PERMISSION_GRANTED) {
	        // Permission is not granted
	        ActivityCompat.requestPermissions(this,
	                new String[]{"android.permission.READ_PHONE_STATE"},
	                REQUEST_PERMISSION_PHONE_STATE);        
			return;
		}
		_duringRequestInitialPermissions = false;
		allPermissionsGranted();
	}
	protected void writeExternalStoragePermissionGranted() {				
	}
	protected void allPermissionsGranted() {				
	}
	/**
	 * The text comes from the broadcast's "msg" extra. A "View" button appears only when the
	 * application holds a non-empty _msgUrl, and it opens that URL with ACTION_VIEW.
	 */
	public void showMsgFromServer(String msg) {	
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	    builder.setTitle("Message");
	    builder.setMessage(msg);
	    builder.setCancelable(true);
	    builder.setNegativeButton(R.string.wrnOK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    SipClientApplication app = (SipClientApplication) getApplication();
	    if (app._msgUrl.length() > 0)
	    	builder.setPositiveButton("View", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    	    	SipClientApplication app = (SipClientApplication) getApplication();
	    			Intent intentMsg = new Intent(Intent.ACTION_VIEW,
	    				    Uri.parse(app._msgUrl));
	    				startActivity(intentMsg);		    	
	    		}
	    	});
	    builder.create().show();			
	}		

}
