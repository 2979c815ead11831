// Stand-in for the AccountKit sign-in screen: shows the phone number and "verifies" whatever the user confirms.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

public class AccountKitActivity extends Activity {
	public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
	public static final String RESULT_KEY = "account_kit_log_in_result";

	public enum ResponseType { TOKEN }

	private PhoneNumber mInitial;
	private EditText mEdtPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountKitConfiguration config = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
		mInitial = config == null ? null : config.getInitialPhoneNumber();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mEdtPhone = new EditText(this);
		mEdtPhone.setId(android.R.id.edit);
		mEdtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		if (mInitial != null)
			mEdtPhone.setText(mInitial.getPhoneNumber());
		layout.addView(mEdtPhone);
		Button btnVerify = new Button(this);
		btnVerify.setId(android.R.id.button1);
		btnVerify.setText("Verify");
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
		layout.addView(btnVerify);
		setContentView(layout);
	}

	/**
	 * Passes the edited number straight to AccountKit.verified with no code sent or checked,
	 * unlike AccountKit, which confirms the number with an SMS code first.
	 */
	private void verify() {
		String number = mEdtPhone.getText().toString();
		if (mInitial != null)
			AccountKit.verified(new PhoneNumber(mInitial.getCountryCode(), number, mInitial.getCountryIso()));
		else
			AccountKit.verified(new PhoneNumber("", number, ""));
		finishWith(RESULT_OK, false);
	}

	@Override
	public void onBackPressed() {
		finishWith(RESULT_CANCELED, true);
	}

	private void finishWith(int resultCode, boolean cancelled) {
		Intent data = new Intent();
		data.putExtra(RESULT_KEY, new AccountKitLoginResult(null, cancelled));
		setResult(resultCode, data);
		finish();
	}
}
