/*
 * Runs the first-launch welcome screen, where the user must accept the terms before registering.
 * onCreate loads the layout, hides one label on short screens and calls setTermsPopup, which
 * builds a web-view popup and wires the terms link to open the terms page in a browser with the
 * stored user id. The Next button reaches clickHandler, which starts RegisterActivity only when
 * the terms checkbox is ticked. When registration comes back with RESULT_OK, this screen finishes,
 * so it is not left on the back stack.
 */
package com.GG.CallIndia.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.GG.CallIndia.R;
import com.GG.IntCalls.Utils.DB;
import com.GG.IntCalls.Utils.Prefs;
import com.lanbedex.utils.ServerApi;

public class WelcomeActivity extends CheapCallsActivity {

	ProgressDialog _progressDlg = null;
	View _popUpView;
	PopupWindow _termsPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);
		TextView text3 = (TextView) findViewById(R.id.lblWelcome3);
		Display display = getWindowManager().getDefaultDisplay();
		// getHeight is in pixels, so a 480x800 screen keeps the third label while a 320x480 screen
		// drops it.
		int height = display.getHeight();
		if(height < 533){
			text3.setVisibility(View.GONE);
		}
		setTermsPopup();

		// _serverApi is not declared here, so it belongs to CheapCallsActivity; it is created once
		// per onCreate.
		_serverApi = new ServerApi();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The popup is sized from the display: on 720x1280 it becomes 648x960 (90% by 75%), and
	 * passing true makes it focusable so it takes key input.
	 */
	protected void setTermsPopup(){
		// Captured so the anonymous listeners below can reach the activity for progress and
		// toasts.
		final Activity activity = this; // for popup
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		_popUpView = getLayoutInflater().inflate(R.layout.webpopup, null);
		_termsPopup = new PopupWindow(_popUpView, (int) (width * 0.9), (int) (height * 0.75), true);
		_termsPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		// A non-null background lets the popup be dismissed by Back and by touches outside it.
		_termsPopup.setBackgroundDrawable(new BitmapDrawable());

		ImageButton btnOk = (ImageButton) _popUpView.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				_termsPopup.dismiss();
			}
		});

		WebView webView = (WebView) _popUpView.findViewById(R.id.webview);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Page progress is passed on to the window progress indicator for as long as the
				// popup page loads.
				activity.setProgress(progress * 100);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, "Error loading the page: " + description, Toast.LENGTH_LONG).show();
			}

			public void onPageFinished(WebView view, String url) {
			}
		});

		// The terms link opens the system browser, not the popup web view.
		TextView txtTerms = (TextView) findViewById(R.id.btnWelcomeTerms);
		txtTerms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A fresh DB is opened and closed on each click; if no user id is stored,
				// getString saves and returns "", so the link gets an empty userid.
				DB db = new DB(getApplicationContext());
				String uid = db.getString(Prefs.KEY_SIPY_USER, "");
				db.close();

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-terms.example/callindia/terms_app.html?lang=" +
						"English&userid=" + uid));
				startActivity(intent);
			}
		});
	}

	/**
	 * Referenced from the layout; any view whose id is not btnOK is ignored.
	 */
	public void clickHandler(View view) {

		if (view.getId() == R.id.btnOK) {
			nextClicked();	
		}
	}

	protected void nextClicked() {
		CheckBox chk = (CheckBox) findViewById(R.id.chkTerms);

		// Without the checkbox ticked, a toast is shown and nothing else happens.
		if (!chk.isChecked()) {
			Toast.makeText(getApplicationContext(), R.string.errTerms,
					Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent().setClass(getApplicationContext(),
				RegisterActivity.class);
		// Started for a result so onActivityResult can close this screen once registration
		// succeeds.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any child that returns RESULT_OK finishes this activity,
		// while a cancel leaves it open.
		if(resultCode == RESULT_OK) finish();
	}
}
