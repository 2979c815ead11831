/*
 * Serves a help popup whose buttons open the about, FAQ or terms page in a browser, each through
 * showUrl, or close the popup with finish.
 */
package com.GG.CallIndia.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.GG.CallIndia.R;
import com.GG.IntCalls.Utils.DB;

/** About activity. Handles About/Help/T&C screen.
 */

public class AboutHelpPopupActivity
	extends CheapCallsActivity {
	protected static final String TAG = "AboutHelpPopupActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_help_popup);
		
	}

    /** Click handler (for buttons).
     * 
     * @param v Button clicked.
     */
    public void clickHandler(View v) {
    	switch(v.getId()) {
		case R.id.btnAbout: aboutClicked(); break;
		case R.id.btnFAQ: faqClicked(); break;
		case R.id.btnTerms: termsClicked(); break;

		case R.id.btnX : finish(); break;
    	}
    }
    
    /** Show about page. */
    protected void aboutClicked()
    {
    	showUrl("http://www.apphelp.example/callindia/app_help/about.php");
    }
    
    /** faq. */
    protected void faqClicked()
    {
    	showUrl("http://www.apphelp.example/callindia/app_help/faq.php");
    }
    
    /** terms. */
    protected void termsClicked()
    {
    	showUrl("http://www.apphelp.example/callindia/terms_app.html");
    }
    
	protected void showUrl(String url)
	{
    	// The DB is opened only long enough to read the user id and is closed before the browser
    	// starts.
    	DB db = new DB(getApplicationContext());
		String sipyUser = db.getString("SipyUser", "");
		db.close();
		Intent intent = new Intent(Intent.ACTION_VIEW,
        		Uri.parse(url + "?lang=English&userid=" + sipyUser));
        startActivity(intent);
	}
}
