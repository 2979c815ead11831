/*
 * Shows a buy screen whose buy button opens an in-app web payment screen, plus an earn-credit
 * dialog that launches Tapjoy or IronSource offerwalls. It also holds a Google Play billing path:
 * startGoogleCheckout builds a developer payload and launches the purchase flow, onActivityResult
 * hands the result to the billing helper, and mPurchaseFinishedListener verifies the payload,
 * reports the purchase with updateServerPurchased and then consumes it. After the finished hook,
 * getUserEmail collects an email that updateServerWithEmail posts, closing the screen on success
 * or showing an error chosen by the stored error code. _productID, _random and _amount are set at
 * launch and read in the callbacks, so they must not change while a purchase is open.
 */
package com.GG.CallIndia.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.GG.CallIndia.Manifest;
import com.GG.CallIndia.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.lanbedex.play_billing_util.IabHelper;
import com.lanbedex.play_billing_util.IabResult;
import com.lanbedex.play_billing_util.Purchase;
import com.lanbedex.utils.IFutureCallback;
import com.lanbedex.utils.ServerApi;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class BuyPopupActivity extends CheapCallsActivity implements TJPlacementListener
{
	/**
	 * Shared by the Google checkout and the email upload; while it is showing, onBackPressed
	 * ignores the back key.
	 */
	protected ProgressDialog _progressDlg = null;
	protected String _productID = "";
	/**
	 * Set at each Google checkout launch and read again by verifyDeveloperPayload, so a second
	 * launch before the callback would make the first purchase fail verification.
	 */
	protected String _random = "";
    /**
     * Chooses the result onBackPressed reports: RESULT_OK when true, RESULT_CANCELED otherwise;
     * onCreate resets it to false.
     */
    protected boolean _buyClicked;
	protected String _TID;
	/**
	 * Set from the pressed button; cast to int when the purchase is reported, so 5.0f is sent as
	 * 5.
	 */
	protected float _amount;
    // Request code for the Offerwall activity
    static final int OFFERWALL_REQUEST_CODE = 1000;
    /**
     * Stays null unless the application enables Tapjoy earning, and earnTapjoy checks for that.
     */
    private TJPlacement _tapjoyOfferwallPlacement = null;
    Dialog _earnCreditDlg = null;
	 
	protected static final String TAG = "BuyPopupActivity";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_popup);
		 _buyClicked = false;
		
	     // _serverApi, _db and _mPlayHelper are inherited; the server client must exist before any
	     // purchase or email callback uses it.
	     _serverApi = new ServerApi();
		 
		 setupGoogleBilling();
		 initTapjoy();
		 //superSonic stuff
		 IronSource.setUserId(_db.getString("SipyUser", ""));
		 IronSource.setOfferwallListener(mOfferwallListener);
		 IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY" , IronSource.AD_UNIT.OFFERWALL);

	}

	@Override
	public void onBackPressed()
	{
		// Blocks leaving the screen while a purchase or email upload is in progress, so its
		// callbacks still find the activity.
		if ((_progressDlg != null) && _progressDlg.isShowing())
			return;
		
		int resultCode;
		
		if (_buyClicked)
		{
			resultCode = Activity.RESULT_OK;
		} else
		{
			resultCode = Activity.RESULT_CANCELED;
		}
		
		Intent intent = new Intent();
		
		// When hosted inside a parent activity the result must be set on the parent, or the caller
		// would not receive it.
		if (getParent() == null)
		{
			setResult(resultCode, intent);
		} else
		{
			this.getParent().setResult(resultCode, intent);
		}
		
		finish();
	}	
	
	@Override
	  public void onRequestSuccess(TJPlacement placement) {
	        // We can use isContentAvailable to determine whether we got content or not
	        if (!placement.isContentAvailable()) {
				SipClientApplication.logTrace("Tapjoy: no Offerwall content available");
	        }
	    }

	@Override
		  public void onRequestFailure(TJPlacement placement, TJError error) {
		        // Log message to indicate an error has occurred
		        Log.d("Tapjoy", "Offerwall error: " + error.message);
		    }
	
	@Override
	  public void onContentReady(TJPlacement placement) {
		SipClientApplication.logTrace("Tapjoy offerwall content ready");
	    }

	/**
	 * Requesting again after dismissal keeps isContentReady true for the next earnTapjoy call.
	 */
	@Override
    public void onContentDismiss(TJPlacement placement) {
	        // We'll fetch new content immediately after the old one is dismissed
	        // so that the next call to isContentReady will be true
	        if (_tapjoyOfferwallPlacement != null) {
	            _tapjoyOfferwallPlacement.requestContent();
	        }
	    }

	 
	@Override
	    public void onContentShow(TJPlacement placement) {
	        // Do nothing
	    }

	 @Override
	    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
	        // Do nothing
	    }

	 @Override
	    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
	        // Do nothing
	    }

	 /**
	  * Fetches the offerwall placement only when the application flag allows Tapjoy; if the SDK is
	  * not yet connected no content is requested, so the Tapjoy button shows the retry toast until
	  * a later request succeeds.
	  */
	 void initTapjoy() {
	        if( ((SipClientApplication) this.getApplication())._earnCreditTapjoy){
	            // Setup Tapjoy SDK to allow for the Activity Context
	        	Tapjoy.setActivity(this);
	        	_tapjoyOfferwallPlacement = Tapjoy.getPlacement("callindia-ow-and", this);
	            // Check if Tapjoy SDK is connected in order to request content
	            if (Tapjoy.isConnected() && (_tapjoyOfferwallPlacement != null)) {
	                _tapjoyOfferwallPlacement.requestContent();
	            } else {
	            	SipClientApplication.logTrace("Tapjoy SDK must finish connecting before requesting content");
	            }
	        }
	    }
	   
	 @Override
	    protected void onResume()
	    {
	        super.onResume();
	        SipClientApplication.logTrace("open buy popup");
	        IronSource.onResume(this);
	    }
	 
	 @Override
	    protected void onPause()
	    {
	        super.onPause();
			 Log.d(TAG, "BuyScreen onPause");
			 IronSource.onPause(this);
	    }
	 
	 @Override
	    protected void onDestroy()
	    {
	        // Exceptions from dispose are swallowed so destruction always continues; the field is
	        // nulled so billing callbacks that arrive later return early.
	        try { 
	        	if (_mPlayHelper != null) 
	        		_mPlayHelper.dispose();

	        	} catch(Exception e) {
	            // do nothing
	        }
	       
	        _mPlayHelper = null;
	        super.onDestroy();
	    }
	
	 
	 /**
	  * Handler for layout click attributes; the buy button goes through startBuyCheckout, which
	  * uses the web payment screen.
	  */
	 public void clickHandler(View view)
	{

		switch(view.getId()){
		case R.id.btnOK: onBackPressed();
		break;
		case R.id.btnBuy1: startBuyCheckout(view.getId());
		break;
		case R.id.lblTapjoy: showEarnDlg();
		break;
		}
	}
	
	
	/**
	 * Builds a new dialog on each call and keeps it in a field so each button's listener can
	 * dismiss it; each provider button is shown or hidden by its own application flag.
	 */
	public void showEarnDlg(){
		_earnCreditDlg = new Dialog(BuyPopupActivity.this);
		_earnCreditDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_earnCreditDlg.setContentView(R.layout.earn_credit);
		_earnCreditDlg.setCancelable(true);
		SipClientApplication app = (SipClientApplication) getApplication();
		Button btnTapjoy = (Button) _earnCreditDlg.findViewById(R.id.btnEarn1); 
		btnTapjoy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_earnCreditDlg.dismiss();
				 earnTapjoy();
			}
		});
		btnTapjoy.setVisibility(app._earnCreditTapjoy?View.VISIBLE: View.GONE);
		
		Button btnSSAds = (Button) _earnCreditDlg.findViewById(R.id.btnEarn2);
		
		btnSSAds.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_earnCreditDlg.dismiss();
				 earnSSAds();
			}
		});
		btnSSAds.setVisibility(app._earnCreditSSads?View.VISIBLE: View.GONE);
		
		Button btnCancel = (Button) _earnCreditDlg.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_earnCreditDlg.dismiss();
				
			}
		});
		//help
		Button btnHelp = (Button) _earnCreditDlg.findViewById(R.id.btnHelp); 
		btnHelp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reg.service.example/callindia/earnhelp.php"));
				startActivity(intent);
			}
		});
		
		_earnCreditDlg.show();
		
	}
	
	protected void earnTapjoy(){
		SipClientApplication.logTrace("start earn tapjoy");
		// Shows the offerwall only once content is loaded; otherwise the user is asked to retry in
		// a few seconds.
		if( (_tapjoyOfferwallPlacement != null) && _tapjoyOfferwallPlacement.isContentReady()){
			_tapjoyOfferwallPlacement.showContent();   
		}else{
			Toast.makeText(getApplicationContext(), "Please try again in a few seconds", Toast.LENGTH_LONG).show();
			SipClientApplication.logTrace("tapjoy content not ready");
		}
	}
	
	protected void earnSSAds(){
		SipClientApplication.logTrace("start earn supersonic");
		IronSource.showOfferwall();
	}
	

	//START BILLING UTILS
	protected void startBuyCheckout(int btn_id)
	{
		startPaypalCheckout(btn_id);
	}
	 
	/**
	 * Sends the stored user and the amount as text to WebPayActivity; for the 5 credit button the
	 * price extra is "5.0", since String.valueOf of a float keeps the decimal.
	 */
	protected void startPaypalCheckout(int btn_id)
	{
		String username = _db.getString("SipyUser", "");
		_amount = getAmountFromBtnID(btn_id);
		
		Intent webPayIntent = new Intent(getApplicationContext(), WebPayActivity.class);
		webPayIntent.putExtra("user", username);
		webPayIntent.putExtra("price", String.valueOf(_amount));
		startActivity(webPayIntent);
	}
	/**
	 * The progress dialog is shown before launching and dismissed in onActivityResult or in the
	 * purchase listener.
	 */
	protected void startGoogleCheckout(int btn_id)
	{
		_progressDlg = new ProgressDialog(this);
		_progressDlg.setMessage("Processing...");
		_progressDlg.setIndeterminate(true);
		_progressDlg.setCancelable(false);
		_progressDlg.show();
		_productID = getProductIDFromBtnID(btn_id);
		_amount = getAmountFromBtnID(btn_id);
		SipClientApplication.logTrace("start google checkout: " + _amount);
		
		// The value stored under Timeout is used as the number in both the payload and its later
		// check, so both must read the same key.
		String phone_number = _db.getString("Timeout", "");
		String tip = String.valueOf(SipClientApplication.calcTip(phone_number));
		
		// Keeps the first five characters of a random double, for example 0.7341982 becomes
		// "0.734"; shorter strings are kept whole.
		_random = String.valueOf(new SecureRandom().nextDouble());
		if (_random.length() > 5)
			_random = _random.substring(0, 5);
		
		// Concatenated without separators: tip, number and random fragment, rebuilt the same way
		// in verifyDeveloperPayload.
		String payload = tip + phone_number + _random;
		
		// A failure to launch is logged and shown in an alert; the progress dialog stays up until
		// onActivityResult runs.
		try {
			_mPlayHelper.launchPurchaseFlow(this, _productID, RC_REQUEST,
	                   mPurchaseFinishedListener, payload);
		} catch (Exception e) {
			SipClientApplication.logTrace("Purchase flow problem: " + e.getMessage());
			complain("Google play complains - " + e.getLocalizedMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
		// Dismisses the progress dialog for every request code, not only for billing results.
		if(_progressDlg != null)
			_progressDlg.dismiss();
	    Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	    SipClientApplication.logTrace("Purchase flow google window closed");
	    // A null helper means onDestroy already ran, so the result cannot be processed.
	    if (_mPlayHelper == null){
	    	SipClientApplication.logTrace("google checkout disposed in the middle of purchase 1");
	    	return;
	    }
	        

	    // Pass on the activity result to the helper for handling
	    if (!_mPlayHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	    	SipClientApplication.logTrace("google checkout - handle result");
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	    	SipClientApplication.logTrace("google checkout - result handled");
	        Log.d(TAG, "onActivityResult handled by IABUtil.");

	    }		

	}
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Checks run in order: disposed helper, user cancel, failure, payload mismatch; only a
        // purchase that passes all of them is reported and consumed.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	SipClientApplication.logTrace("google checkout - handling result ");
        	if (_mPlayHelper == null) {
            	SipClientApplication.logTrace("google checkout disposed in the middle of purchase 2");
            	return;
            }
        	// -1005: purchase cancelled by the user
        	if (result.getResponse() == -1005) {
                SipClientApplication.logTrace("google checkout cancelled by the user");
                return;
            }
        	
            // Failures are ignored only for product IDs containing android.test, letting static
            // test responses continue to the payload check.
            if ( !_productID.contains("android.test") && result.isFailure()) {
                SipClientApplication.logTrace("google checkout - error purchase " + result + 
                	"r= " + result.getResponse() + ", purchase: " + purchase);
                complain("Error purchasing the product (" + result + ")");
        		if(_progressDlg != null)
        			_progressDlg.dismiss();
        		
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {

        		if(_progressDlg != null)
        			_progressDlg.dismiss();
            	
            	
                complain("Error purchasing the product - verification failed. Please contact support.");
            	SipClientApplication.logTrace("google checkout error purchase - verification failed");
                return;
            }

            Log.d(TAG, "Purchase successful.");
            SipClientApplication.logTrace("google checkout Purchase successful: " + purchase.getOrderId());
            
            // update server
            updateServerPurchased(purchase.getOrderId(),  purchase.getOriginalJson(), 
            						purchase.getSignature(), (int)_amount);
            
            //this is a single purchase, consume it
            try{
            	// Consuming the single purchase lets the same product be bought again; a failure
            	// here is only logged.
            	_mPlayHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        } catch(Exception e){
	        	SipClientApplication.logTrace("Purchase flow consume problem: " + e.getMessage());
	        }
        }
    };
    
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Consumption only writes logs; crediting is done by the server update, not here.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (_mPlayHelper == null) {
            	SipClientApplication.logTrace("google checkout consumption failed as object is disposed");
            	return;
            }

            if (result.isSuccess()) {
            	SipClientApplication.logTrace("google checkout consumption success " + purchase.getOrderId());
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                SipClientApplication.logTrace("google checkout consumption error " + purchase.getOrderId());
            }

            Log.d(TAG, "End consumption flow.");
        }
    };
    
    
    @Override
    protected void updateServerPurchasedFinished() {
    	// After the purchase report succeeds, an email is required before the screen closes.
    	getUserEmail();
    }
    
    @Override
    protected void updateServerPurchasedFinishedError(){
    	// Shows the message chosen by the error code stored in the application.
    	showServerError();
    }
   
 
    /**
     * Only receivers holding the app's own permission get this broadcast.
     */
    protected void broadcastChange(String action)
    {
    	
    	Intent intent = new Intent(action);
    	sendBroadcast(intent, Manifest.permission.APP_BROADCAST);
    }
    
    /**
     * The dialog cannot be cancelled and has no cancel button; an empty entry reopens it, so the
     * flow continues only with a non-empty email, prefilled from the last one stored.
     */
    protected void getUserEmail(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		final EditText input = new EditText(this);
		String email = _db.getString("LastEmail", "");
		alert.setTitle("Email");
		alert.setMessage("Enter your email and we will send you a password so you can reconnect to your account");
		input.setText(email);
		alert.setView(input);
		
		//cannot cancel we must have valid email
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String value = "" + input.getText();
				
				if(value.equalsIgnoreCase("")){
					getUserEmail();
				}else{
					updateServerWithEmail(value);
				}
			}
		});
		alert.show();
    }
    
    protected void updateServerWithEmail(String email) {
	  	// The email is saved before sending, so a retry dialog opens with the same text.
	  	_progressDlg = new ProgressDialog(this);
		_progressDlg.setMessage("Sending email...");
		_progressDlg.setIndeterminate(true);
		_progressDlg.setCancelable(false);
		_progressDlg.show();
		
	  	//store it
	  	_db.putString("LastEmail", email);
	  	//prepare
	    String phone_number = _db.getString("SipyUser", "");
	    //we need to add tip for auth
	    String tip = String.valueOf(SipClientApplication.calcTip(phone_number));

    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(10);
   	
    	params.add(new BasicNameValuePair("phone", phone_number));
    	params.add(new BasicNameValuePair("tip", tip));
    	params.add(new BasicNameValuePair("email", email));
       	params.add(new BasicNameValuePair("appb", "callindia"));
    	params.add(new BasicNameValuePair("version", ServerApi.VERSION));  	
     
    	// Callbacks may arrive off the main thread, so every dialog, toast and finish call is
    	// posted through runOnUiThread.
    	_serverApi.fetchSSLArrayAsync(getApplicationContext(), params, true, 
				"https://reg.service.example/callindia/update_email.php", 0, new IFutureCallback<List<String>>() {
		
		@Override	
		public void futureCallbackSuccess(int requestID, List<String> response) {
	    	// The first response element is the error code: 0 closes the screen with a success
	    	// toast, and any other value is stored for showServerError.
	    	int err_code = Integer.parseInt(response.get(0));
	    	if (err_code == 0) {
				runOnUiThread(new Runnable() {
				    public void run() {
				    	if(_progressDlg != null)
				    		_progressDlg.dismiss();
				    	
	  					//show toast
   						Toast.makeText (getApplicationContext(), "Your purchase was successfully finished",
     							Toast.LENGTH_LONG).show();
	  					finish();
	  					Log.d(TAG, "purchase updated in the server");
				    }
				 });
	    	}else{
	    		((SipClientApplication) getApplication())._lastError = err_code;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Log.d(TAG, "purchase error");

				    	if(_progressDlg != null)
				    		_progressDlg.dismiss();

						showServerError();

					}
				});
	    	}
		}
			
		@Override	
		public void futureCallbackError(int requestID, int statusCode, Object userData) {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.d(TAG, "email callback network error");
					
			    	if(_progressDlg != null)
			    		_progressDlg.dismiss();
		        	
    				// Network failures show a short toast and leave the screen open; _lastError is
    				// left unchanged.
    				Toast.makeText (getApplicationContext(), "Communication error, please contact support",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	});
	}
    
    /**
     * Maps the stored code to a message; codes 3 and 10 return without a dialog, and a code not
     * listed, such as 9, falls through with empty text.
     */
    protected void showServerError(){
    	 String text = "";
	     int err_code = ((SipClientApplication) getApplication())._lastError;
	    	
	     switch(err_code){
	     case 1: text = "Incorrect number, please contact support";
	     break;
	     case 2: text = "The user doesn't exist, please contact support";
	     break;
	     case 3: //bad tip, no dialog
	     return;
	     case 4: text = "Error adding to db, please contact support";
	     break;
	     case 5: text = "Sip db error, please contact support";
	     break;
	     case 6: text = "Billing error, please contact support";
	     break;
	     case 7: text = "Error updating the email"; 
	     break;
	     case 8: text = "Bad password, please contact support";
	     break;
	     case 10: //network error, no dialog
	     return;
	     case -1: text = "Country not found, please contact support";
	     }
	     AlertDialog.Builder alert = new AlertDialog.Builder(this);
	     alert.setTitle(R.string.alertTitleError);
	     alert.setMessage(text);
	     alert.setCancelable(true);
	     alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
	     {
	     	public void onClick(DialogInterface dialog, int which)
	     	{
	     	}
	     });
	     alert.create().show();
    }
    
    // Verifies that the developer payload of a purchase is valid.
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        String phone_number = _db.getString("Timeout", "");
        String tip = String.valueOf(SipClientApplication.calcTip(phone_number));
        String my_version = tip + phone_number + _random;
                
         return my_version.compareTo(payload) == 0; 
    }	

    /**
     * Logs the message as an error and shows it in a dialog with one OK button.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
 
    
    /**
     * Only btnBuy1 is priced, at 5; any other id gives 0.
     */
    protected int getAmountFromBtnID(int btn_id)
    {
        switch (btn_id)
        {
            case R.id.btnBuy1: return 5;   
        }
        return 0;
    }
   
    /**
     * Only btnBuy1 maps to a Play product; any other id gives an empty product id.
     */
    protected String getProductIDFromBtnID(int btn_id)
    {
        switch (btn_id)
        {
            case R.id.btnBuy1: return  "com.lanbedex.callindia.5";
        }
        return "";
    }
   
    /**
     * Apart from logging, no IronSource event changes state; onOfferwallAdCredited returns false
     * without handling the credits.
     */
    OfferwallListener mOfferwallListener = new OfferwallListener() {

        @Override
        public void onOfferwallAvailable(boolean isAvailable) {
            Log.d( "IronSource", "onOfferwallAvailable: " + isAvailable );
        }

        @Override
        public void onOfferwallOpened() {
        	Log.d( "IronSource", "onOfferwallOpened: " );
        }

        @Override
        public void onOfferwallShowFailed(IronSourceError ironsourceError) {
        	Log.d( "IronSource", "onOfferwallShowFailed: " + ironsourceError.getErrorMessage());
        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits,
                boolean totalCreditsFlag) {
            return false;
        }

        @Override
        public void onGetOfferwallCreditsFailed(IronSourceError ironsourceError) {
        }

        @Override
        public void onOfferwallClosed() {
        	Log.d( "IronSource", "onOfferwallClosed: " );
        }
    };

}
