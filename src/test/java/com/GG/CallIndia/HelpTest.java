/*
 * Drives the help tab of a started MainActivity and checks the intents its buttons fire: sharing
 * by SMS, rating, outside pages, the help popup's pages and the support email. setUp stores an
 * account before MainActivity starts, so the app opens its tabs instead of the welcome screen,
 * then switches to the aboutus tab and keeps that tab's activity for the clicks. Each click is
 * read back with nextStarted, which pops the next recorded intent, so the checks must follow the
 * clicks in the same order. The support test also reads the attached log back through the app's
 * content resolver.
 */
package com.GG.CallIndia;

import static com.GG.CallIndia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.GG.CallIndia.Activities.AboutHelpPopupActivity;
import com.GG.CallIndia.Activities.MainActivity;
import com.GG.CallIndia.Activities.SipClientApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 15: the help tab, its popup and the trace log sent to support. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	/**
	 * The activity shown in the about-us tab; every button click in these tests goes to it.
	 */
	private Activity help;
	/**
	 * Shadow of the app's package manager, used to register made-up handler activities so that
	 * intents resolve to them.
	 */
	private ShadowPackageManager packages;

	@Before
	public void setUp() throws Exception {
		// host must run first: it resets the SIP stack and settings and starts the backend that
		// storeAccount posts to.
		host();
		grantAll();
		storeAccount();
		// With a stored account, MainActivity builds its tabs here instead of starting the welcome
		// screen.
		MainActivity main = start(MainActivity.class, null);
		main.getTabHost().setCurrentTabByTag("aboutus");
		help = main.getCurrentActivity();
		packages = shadowOf(app().getPackageManager());
	}

	/**
	 * Builds a minimal resolve entry from one package name; the activity name and the label are
	 * derived from it, so two different names give two distinct handlers.
	 */
	private static ResolveInfo handler(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.nonLocalizedLabel = packageName;
		return info;
	}

	/**
	 * Clicks a button and returns the data URI of the intent it started; it throws a
	 * NullPointerException if the click started nothing.
	 */
	private String opened(int button) {
		click(help, button);
		return nextStarted().getDataString();
	}

	@Test
	public void helpTabSharesRatesAndOpensPages() {
		// Sharing sends an SMS compose intent with no recipient and the friend text from resources
		// as its body.
		click(help, R.id.btnShare);
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(app().getString(R.string.sms_friend_text), sms.getStringExtra("sms_body"));

		String web = "http://play.google.com/store/apps/details?id=com.GG.CallIndia";
		String market = "market://details?id=com.GG.CallIndia";
		// With activity checking on, Robolectric throws ActivityNotFoundException for any intent
		// that no registered activity resolves, so the rate button's result depends on which
		// handlers are registered.
		shadowOf(app()).checkActivities(true);
		// At first only the web page resolves, so rating opens it; once the store scheme also
		// resolves, the same button opens the store link instead.
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler("com.browser"));
		assertEquals(web, opened(R.id.btnRate));
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), handler("com.market"));
		assertEquals(market, opened(R.id.btnRate));
		// Checking is turned off again, so the remaining pages open without any registered
		// handlers.
		shadowOf(app()).checkActivities(false);

		assertEquals("http://www.provider.example/services/", opened(R.id.btnMore));
		assertEquals("https://www.facebook.com/000000000000000", opened(R.id.btnFacebook));

		click(help, R.id.btnHelp);
		// The popup is built from the intent the help button recorded, so it gets the same extras
		// as on a phone.
		AboutHelpPopupActivity popup = start(AboutHelpPopupActivity.class, nextStarted());
		// Each help page carries the language and the stored user id as query parameters.
		String user = "?lang=English&userid=" + stored("SipyUser");
		click(popup, R.id.btnAbout);
		assertEquals("http://www.apphelp.example/callindia/app_help/about.php" + user, nextStarted().getDataString());
		click(popup, R.id.btnFAQ);
		assertEquals("http://www.apphelp.example/callindia/app_help/faq.php" + user, nextStarted().getDataString());
		click(popup, R.id.btnTerms);
		assertEquals("http://www.apphelp.example/callindia/terms_app.html" + user, nextStarted().getDataString());
		click(popup, R.id.btnX);
		assertTrue(popup.isFinishing());
	}

	@Test
	public void supportEmailAttachesTheTraceLog() throws Exception {
		// A line traced before the click must appear in the attached log, next to the trace of the
		// support action itself.
		SipClientApplication.logTrace("a line for support");
		click(help, R.id.btnSupport);
		// With no mail handler registered, the app shows a toast and starts nothing.
		assertEquals("No email app found", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		// Two mail apps resolve the mailto intent; the chooser that follows is expected to carry
		// exactly one extra initial intent.
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null)),
				Arrays.asList(handler("com.mail.one"), handler("com.mail.two")));
		click(help, R.id.btnSupport);

		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// The subject is expected to hold the app name and version, the stored user and the
		// country prefix in brackets.
		assertEquals("Call India 1.0 support, user " + stored("SipyUser") + " (+972)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The log is shared through the app's own provider authority, so it is read back through
		// the content resolver and not from a file path.
		assertEquals("com.GG.CallIndia.provider", attached.get(0).getAuthority());
		try (InputStream in = app().getContentResolver().openInputStream(attached.get(0))) {
			// The \A delimiter matches only at the start of the input, so next returns the whole
			// stream as one string.
			String log = new Scanner(in).useDelimiter("\\A").next();
			assertTrue(log.contains("a line for support"));
			assertTrue(log.contains("send support email"));
		}
	}
}
