/*
 * Serves the about screen: clickHandler maps each button id to one handler, and each handler
 * builds an Intent and passes it to startActivity to open the store page, a web page, an SMS
 * composer, the help popup or a support email. Only the support email path does real work: it
 * reads the user name and prefix from the inherited _db, looks up the installed version, exposes
 * the log file through a FileProvider, then picks an intent style by API level.
 */
package com.GG.CallIndia.Activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.GG.CallIndia.R;
import com.lanbedex.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** About activity. Handles about screen.
 */

public class AboutActivity
extends CheapCallsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
	}
	
    /** Click handler (for buttons).
     * 
     * @param v Button clicked.
     */
    public void clickHandler(View v) {
    	// Ids with no case here do nothing, so a new button needs both a layout entry and a case.
    	switch(v.getId()) {
    		case R.id.btnShare : smsFriend(); break;
    		case R.id.btnRate : rateClicked(); break;
    		case R.id.btnMore : siteClicked(); break;
			case R.id.btnFacebook : facebookClicked(); break;
    		case R.id.btnSupport : emailSupport(); break;
    		case R.id.btnHelp : helpClicked(); break;
    		
    	}
    }
    
    /** Show help popup. */
    protected void helpClicked()
    {
    	startActivity(new Intent().setClass(getApplicationContext(), AboutHelpPopupActivity.class));
    }

    /** Handler for "rate now". */
    protected void rateClicked() {
        // The market: scheme is handled only by a store app; with none installed startActivity
        // throws ActivityNotFoundException and the catch opens the same package page over http in
        // a browser.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        
        try {
            startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    	
    }
    
    /** Handler for "goto web site". */
    protected void siteClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.provider.example/services/")));
        
    }
    
    /** Handler for "goto facebook". */
    protected void facebookClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/000000000000000")));
        
    }
    
    /** Handler for "send sms". */
    protected void smsFriend()
    {
    	String text = getString(R.string.sms_friend_text);
    	
    	// An empty smsto: recipient leaves the number for the user to pick, while sms_body
    	// pre-fills the message text.
    	Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
    	sendIntent.putExtra("sms_body", text);
    	startActivity(sendIntent);
    }
    
    /** Handler for "email to support". */
    protected void emailSupport()
    {
    	SipClientApplication.logTrace("send support email");

    	String userName = _db.getString("SipyUser", "");
    	String initialPrefix = _db.getString("InitialPrefix", "");
    	// Stays empty if the package lookup fails, so the subject then has two spaces in a row
    	// where the version would be.
    	String version = "";
    	try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
    	}
    	// For example app name X, version 1.2, user u123 and prefix 44 give "X 1.2 <support text>
    	// u123 (+44)".
    	String subject = getString(R.string.app_name) + " " + version + " " + getString(R.string.support_text) + " " + userName + " (+" + initialPrefix + ")";

		Uri attachment = null;
		// If the log file cannot be mapped to a content URI, the error is logged and the method
		// returns with nothing sent.
		try {
			attachment = FileProvider.getUriForFile(
					this,
					"com.GG.CallIndia.provider",
					new File(FileUtils.getLogFileName()));
    	} catch (Exception e) {
    		Log.e("AboutActivity", e.getMessage());
    		return;
    	}

    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<Uri> attachmentUris = new ArrayList<Uri>();
			attachmentUris.add(attachment);

			// Resolve mail apps via SENDTO, then offer each one a SEND_MULTIPLE intent with the attachment
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", "support@mail.example", null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The SENDTO query with a mailto URI finds apps that handle email; the loop below
			// rebuilds each match as a SEND_MULTIPLE intent aimed at that exact activity so it can
			// carry the attachment in EXTRA_STREAM.
			List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

			for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
				// LabeledIntent keeps each app's own label and icon so the chooser shows it as
				// that app.
				intentList.add(new LabeledIntent(intent, packageName, resInfo.loadLabel(getPackageManager()), resInfo.icon));
			}

			if (intentList.isEmpty()) {
				Toast.makeText(getApplicationContext(), "No email app found", Toast.LENGTH_SHORT).show();
				return;
			}
			// The last match becomes the chooser's main target and the rest go in as initial
			// intents; with three mail apps, one is the target, two are extras, and all three are
			// listed.
			Intent openInChooser = Intent.createChooser(intentList.remove(intentList.size() - 1), "Send email with attachments...");
			LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			startActivity(openInChooser);
		}
    	else {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + FileUtils.getLogFileName()));
			sendIntent.setType("plain/text");
			startActivity(sendIntent);
		}
    }
}
