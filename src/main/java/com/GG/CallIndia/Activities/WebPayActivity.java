/*
 * Shows a payment checkout page in a WebView by posting a form that carries the user value from
 * the launching intent. It shows load progress in the window's progress bar and watches each
 * navigation for the completion return page. Pressing back reports RESULT_OK only if that page was
 * requested, otherwise RESULT_CANCELED, and sets the result on the parent activity when there is
 * one.
 */
package com.GG.CallIndia.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.GG.CallIndia.R;

import org.apache.http.util.EncodingUtils;

public class WebPayActivity extends Activity
{
    WebView mWebView;
    /**
     * Becomes true once navigation reaches the completion page and is never set back to false, so
     * later navigation cannot undo it.
     */
    boolean _result = false ;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		final Activity activity = this;

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webview);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different scales.
				// The progress meter will automatically disappear when we reach 100%
				activity.setProgress(progress * 100);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, "Error loading the page: " + description, Toast.LENGTH_LONG).show();
			}
			// Returning false lets the WebView load every URL itself. The check only records that
			// the completion page was reached.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean	canExitWebView = false;

				if(url.contains("pp_return_form_complete_android.php"))
				{
					_result = true ;
				}

				return	canExitWebView;	// Allow WebView to navigate to the URL.
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

        Intent it = getIntent();
        String user = it.getStringExtra("user");
        String price = it.getStringExtra("price");
        String postData = "hosted_button_id=YOUR_HOSTED_BUTTON_ID&cmd=_s-xclick&custom=" + user;

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is turned on before the form is posted, so the checkout page's scripts run
        // from its first load.
        mWebView.postUrl("https://www.paypal.com/cgi-bin/webscr", EncodingUtils.getBytes(postData, "BASE64"));
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The repeat-count check makes only the first press act, not key auto-repeat. The default
		// back handling still runs after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			int	result = RESULT_CANCELED;
			if(_result)
				result =  RESULT_OK;

			Intent intent = new Intent();
			// When this activity is embedded in a parent, the result is set on the parent so the
			// caller of the parent receives it.
			if (getParent() == null) {
				setResult(result, intent);
			} else {
				getParent().setResult(result, intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
