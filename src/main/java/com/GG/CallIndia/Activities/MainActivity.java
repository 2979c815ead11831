/*
 * Hosts four tabs for dialing, history, credit and help, and holds them behind setup. On first
 * launch it writes default settings. On each resume it checks three runtime permissions and the
 * stored SIP password, and opens WelcomeActivity for result when either is missing. When that
 * result returns with a password stored, it selects the dial tab and asks the application to load
 * its initial settings; with none, it finishes. It also replaces the application's shared DB
 * handle and highlights the selected tab.
 */
package com.GG.CallIndia.Activities;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import com.GG.CallIndia.R;
import com.GG.IntCalls.Utils.DB;
import com.tapjoy.Tapjoy;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	protected static final String TAG = "MainActivity";
	/**
	 * This activity's own handle, separate from app._db and closed in onDestroy.
	 */
	private DB _db;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		_db = new DB(getApplicationContext());
		InitServerSettings();
		SipClientApplication app = (SipClientApplication)getApplication();
		// Any earlier shared handle is closed before it is replaced, so only one app-level handle
		// stays open.
		if (app._db != null)
			app._db.close();
		app._db = new DB(getApplicationContext());

		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		Resources res = getResources();
		// Set before any tab is added so that tab selections recolor the tab bar.
		tabHost.setOnTabChangedListener(this);

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, DialActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost
				.newTabSpec("dial")
				.setIndicator(res.getString(R.string.tabDialText),
						res.getDrawable(R.drawable.tab_quick))
				.setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, HistoryActivity.class);
		spec = tabHost
				.newTabSpec("history")
				.setIndicator(res.getString(R.string.tabHistoryText),
						res.getDrawable(R.drawable.tab_config))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, CreditActivity.class);
		spec = tabHost
				.newTabSpec("credit")
				.setIndicator(res.getString(R.string.tabCreditText),
						res.getDrawable(R.drawable.tab_credit))
				.setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, AboutActivity.class);
		spec = tabHost
		.newTabSpec("aboutus")
		.setIndicator("Help", res.getDrawable(R.drawable.tab_more))
		.setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTabByTag("dial");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tapjoy.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tapjoy.onActivityStop(this);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		TabHost tabHost = getTabHost();
		
		// Every tab is reset to transparent first, so only the current tab ends up black.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		View v = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
		v.setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checking for missing permissions and empty settings
		boolean permissionsOk = false;
		int recordPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all three
		// are granted; one denied permission gives -1.
		recordPermission += ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
		recordPermission += ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
		
		if (recordPermission == PackageManager.PERMISSION_GRANTED)
			permissionsOk = true;

		String sipPwd = _db.getString("SipyPwd", "");

		// Either gap opens WelcomeActivity with request code 0, on every resume until both are
		// fixed.
		if ((!permissionsOk) ||
			(sipPwd.contentEquals("")))
		{
			Intent conf = new Intent().setClass(getApplicationContext(),
					WelcomeActivity.class);
			startActivityForResult(conf, 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
    
    }
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if (requestCode==0)
		{
			//Coming from welcome activity - check if sip password was created
			String sipPwd = _db.getString("SipyPwd", "");
			if (sipPwd.contentEquals(""))
			{
				//Still empty - exit app
				finish();
				return;
			}
		}
				// Reached for any request code once the password check passes.
				getTabHost().setCurrentTabByTag("dial");
				
				SipClientApplication app = (SipClientApplication)getApplication();
				app._initSettings = true;
				app.getInitialSettings(this);
		}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		_db.close();
		
	}
	
	private void InitServerSettings()
	{
		try
		{
		// The flag defaults to true when absent and is cleared at once, so the defaults below are
		// written only on the first run.
		boolean brandNew = _db.getBoolean("NewInstall", true);
		if (brandNew)
		{
			//First install - update db
			_db.putBoolean("NewInstall", false);
		}

		// The empty "SipyPwd" written here is what makes onResume open WelcomeActivity after a
		// fresh install.
		if (brandNew)	//First install
		{
			_db.putBoolean("OtherSipProvider", false);
			_db.putString("Domain", "");
			_db.putString("User", "");
			_db.putString("Pwd", "");
			
			_db.putString("SipyDomain", "203.0.113.10:443");
			_db.putString("SipyUser", "");
			_db.putString("SipyPwd", "");
			
			_db.putString("RecordFolder", "CallRecorder");
			
			_db.putString("Timeout", "");
			_db.putInt("RegisterTimeout", 3000);
			
			_db.putString("NatMode", "");
			_db.putString("StunServer", "");
			_db.putString("TurnServer", "");
			
			_db.putString("Codec", "PCMA/8000");
			_db.putInt("AudioMode", -1);
			_db.putBoolean("Echo", false);
			_db.putBoolean("Silence", false);
			
			_db.putInt("QuickNumber", 3);
			_db.putString("QuickNumberInternal", String.valueOf(3));
			_db.putString("QuickName1", "");
			_db.putString("QuickName2", "");
			_db.putString("QuickName3", "");
			_db.putString("QuickPhone1", "");
			_db.putString("QuickPhone2", "");
			_db.putString("QuickPhone3", "");
			
			_db.putString("LastPhone", "");
			_db.putInt("FastHangup", 0);

			}
		}
		catch (Exception e)
		{
			// Any failure while writing defaults is only logged, and the activity carries on.
			Log.d("galit", e.getMessage());
		}
		}
	}
