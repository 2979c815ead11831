package com.GG.CallIndia.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.GG.CallIndia.R;
import com.lanbedex.utils.ContactUtil;
import com.lanbedex.utils.PhoneUtil;

/**
 * The dial tab: credit, connectivity and the selected country, a number typed or picked from the
 * contacts, and the test call.
 */
public class DialActivity extends CheapCallsActivity {
	private static final int PICK_CONTACT = 1;
	/** The provider's test number; history names it "Test call". */
	private static final String TEST_NUMBER = "500000000";

	private ContactUtil _contactUtil = new ContactUtil();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerBroadcastReceiver(true, true);
		updateBalanceDisplay();
		updateCountry(false);
		updateConnectivity(this, R.id.lblConnectivity);

		// A stored account gets its settings once per run; a new account gets them from MainActivity.
		SipClientApplication app = (SipClientApplication) getApplication();
		if (!app._initSettings && !_db.getString("SipyPwd", "").contentEquals("")) {
			app._initSettings = true;
			_progressDlg = ProgressDialog.show(this, "", "Initializing...", true, false);
			app.getInitialSettings(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterBroadcastReceiver();
	}

	@Override
	public void InitFinished() {
		updateBalanceDisplay();
	}

	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.btnCall:
			callClicked();
			break;
		case R.id.btnTestCall:
			startCall(TEST_NUMBER, TEST_NUMBER);
			break;
		case R.id.btnContacts:
			_contactUtil.selectContact(view, PICK_CONTACT, this, (EditText) findViewById(R.id.edtPhone),
					(EditText) findViewById(R.id.edtName));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		_contactUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The number is read in the selected country's format and called with its country code.
	 */
	protected void callClicked() {
		String prefix = _db.getString("SelPrefix", "");
		if (prefix.contentEquals("")) {
			showError(getString(R.string.Select_country));
			return;
		}
		String input = "" + ((EditText) findViewById(R.id.edtPhone)).getText();
		String number = prefix + PhoneUtil.cleanNumber(input, prefix, this);
		if (!PhoneUtil.isLegalLength(number, prefix, this)) {
			SipClientApplication.logTrace("Dialer: illegal length " + number);
			showError("The number " + input + " is too short or too long for +" + prefix);
			return;
		}
		String name = "" + ((EditText) findViewById(R.id.edtName)).getText();
		startCall(number, name.contentEquals("") ? number : name);
	}

	protected void startCall(String number, String name) {
		Intent it = new Intent(getApplicationContext(), IncallActivity.class);
		it.putExtra("incoming", false);
		it.putExtra("name", name);
		it.putExtra("number", number);
		startActivity(it);
	}
}
