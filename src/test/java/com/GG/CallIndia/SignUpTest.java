/*
 * Walks the sign-up screens (welcome, country choice, permission prompts, registration, phone
 * verification and login to an existing account) against the local backend. Each screen is built
 * with start from the intent the previous screen recorded, and results go back through
 * receiveResult, so the nextStarted calls follow the app's own order. readyRegister gives a
 * registration screen that already has its permissions and the number format database, and it
 * waits for the country that the backend reports. Phone numbers come from newLocalPhone, so each
 * registration uses a number the backend has not seen before.
 */
package com.GG.CallIndia;

import static com.GG.CallIndia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.GG.CallIndia.Activities.CountriesActivity;
import com.GG.CallIndia.Activities.DialActivity;
import com.GG.CallIndia.Activities.ExistingUserActivity;
import com.GG.CallIndia.Activities.MainActivity;
import com.GG.CallIndia.Activities.RegisterActivity;
import com.GG.CallIndia.Activities.SipClientApplication;
import com.GG.CallIndia.Activities.WelcomeActivity;
import com.GG.IntCalls.Utils.DB;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.lanbedex.utils.NumberFormatDB;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 7: welcome, country, permissions, registration and login. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
	@Before
	public void setUp() {
		host();
	}

	/** A registration screen with the permissions given and the number formats installed. */
	private RegisterActivity readyRegister() throws Exception {
		// Permissions are granted and the format database is created before the start, so the
		// screen asks for nothing and can check numbers at once.
		grantAll();
		new NumberFormatDB(app()).createDataBase();
		RegisterActivity register = start(RegisterActivity.class, null);
		// The country arrives from the backend on another thread, so the prefix label is polled
		// until it shows +972.
		waitFor("country", () -> text(register, R.id.lblPrefix).equals("+972"));
		return register;
	}

	private Intent waitForStarted() {
		// The one-element array lets the lambda keep the intent it popped; nextStarted consumes
		// each intent, so it can't be fetched a second time.
		Intent[] started = new Intent[1];
		waitFor("a started activity", () -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	@Test
	public void newUserSignsUpFromFirstRun() {
		// Without a stored account, MainActivity starts the welcome screen; that intent is kept so
		// the result can be handed back later.
		MainActivity main = start(MainActivity.class, null);
		Intent welcomeIntent = nextStarted();
		WelcomeActivity welcome = start(WelcomeActivity.class, welcomeIntent);
		((CheckBox) welcome.findViewById(R.id.chkTerms)).setChecked(true);
		click(welcome, R.id.btnOK);
		Intent registerIntent = nextStarted();
		assertEquals(RegisterActivity.class.getName(), registerIntent.getComponent().getClassName());

		RegisterActivity register = start(RegisterActivity.class, registerIntent);
		waitFor("country from getcountry.php", () -> text(register, R.id.lblPrefix).equals("+972"));
		// Allowing each requested permission in turn lets the screen install the number format
		// database, which the file check that follows confirms.
		allowRequestedPermissions(register);
		assertTrue(new File("/data/data/com.GG.CallIndia/databases/format_rules.sql").exists());
		String local = newLocalPhone();
		// The number is typed with a leading 0 as a user would enter it; the stored user must be
		// 972 followed by the number without that 0.
		type(register, R.id.edtPhone, "0" + local);
		click(register, R.id.btnOK);
		// Registration talks to the backend in the background, and the screen finishes when it is
		// done.
		waitFor("registration", register::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		String pwd = stored("SipyPwd");
		assertEquals("972" + local, stored("SipyUser"));
		// Timeout is stored encrypted, so it is decrypted with getDecryptedNum before its digits
		// are checked.
		assertTrue(SipClientApplication.getDecryptedNum(stored("Timeout")).startsWith("4242"));
		// The new account is also written to the key chain as the user and the password.
		assertArrayEquals(new String[] { "972" + local, pwd }, SipClientApplication.readKeyChain());

		// Results are replayed back up the chain: registration to welcome, which then finishes,
		// and welcome to MainActivity, whose cancelled result still leads on to the dial tab.
		shadowOf(welcome).receiveResult(registerIntent, Activity.RESULT_OK, null);
		assertTrue(welcome.isFinishing());
		shadowOf((Activity) main).receiveResult(welcomeIntent, Activity.RESULT_CANCELED, null);
		DialActivity dial = (DialActivity) main.getCurrentActivity();
		waitFor("SIP registration", () -> text(dial, R.id.lblConnectivity).equals("Ready"));
		assertEquals("25.0 minutes", text(dial, R.id.lblCredit));
		// A new account gets a gift dialog, after which the app's promotion field is expected to
		// read 0.
		assertEquals("Congratulations, you got a gift!", "" + shadowOf(dialog()).getTitle());
		assertEquals("0", app()._promotion);
	}

	@Test
	public void welcomeNeedsTheTermsTickedAndLinksThemWithTheUser() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// Without the terms box ticked, OK only shows a toast and starts nothing.
		click(welcome, R.id.btnOK);
		assertEquals(app().getString(R.string.errTerms), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// The terms link includes the stored user id, so one is written to the database first.
		DB db = new DB(app());
		db.putString("SipyUser", "972541234567");
		db.close();
		click(welcome, R.id.btnWelcomeTerms);
		assertEquals("http://www.app-terms.example/callindia/terms_app.html?lang=English&userid=972541234567",
				nextStarted().getDataString());
	}

	@Test
	public void countryComesFromTheSim() {
		// Only the network operator of the telephony shadow sets the country here, and the screen
		// is expected to show India and its flag straight after the start, without waiting.
		shadowOf(app().getSystemService(TelephonyManager.class)).setNetworkOperator("40410");
		RegisterActivity register = start(RegisterActivity.class, null);
		assertEquals("+91", text(register, R.id.lblPrefix));
		assertEquals("India", text(register, R.id.lblCountry));
		assertNotNull(((ImageView) register.findViewById(R.id.imgFlag)).getDrawable());
		// The country that was found is also saved as SelPrefix.
		assertEquals("91", stored("SelPrefix"));
	}

	@Test
	public void unknownCountryIsChosenByHandAndNumbersAreChecked() throws Exception {
		// An empty country from the backend leaves the screen without a country, so a network
		// dialog appears and the flag button stays enabled for a manual choice.
		System.setProperty("backend.country", "");
		grantAll();
		new NumberFormatDB(app()).createDataBase();
		RegisterActivity register = start(RegisterActivity.class, null);
		waitForDialog("Please check your network connection");
		assertTrue(register.findViewById(R.id.btnFlag).isEnabled());

		// Pressing OK before any country is chosen asks for a country instead of checking the
		// number.
		click(register, R.id.btnOK);
		assertEquals(app().getString(R.string.Select_country), dialogMessage());

		click(register, R.id.btnFlag);
		CountriesActivity countries = start(CountriesActivity.class, nextStarted());
		ListView list = countries.getListView();
		// The rows are scanned by their toString to find Israel's position, and no row may name
		// INDIA in capitals.
		int israel = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertFalse(list.getAdapter().getItem(i).toString().contains("country=INDIA,"));
			if (list.getAdapter().getItem(i).toString().contains("country=Israel,"))
				israel = i;
		}
		// Building the row view at Israel's position checks that the adapter loads a flag image
		// for it.
		ImageView flag = list.getAdapter().getView(israel, null, list).findViewById(R.id.imgCountry);
		assertNotNull(flag.getDrawable());
		// Picking a row finishes the list and saves the prefix, which the register screen reads
		// when OK is pressed.
		shadowOf(list).performItemClick(israel);
		assertTrue(countries.isFinishing());
		assertEquals("972", stored("SelPrefix"));
		// InitialCountry is written by hand because the number checks take the country name shown
		// in their messages from it.
		DB db = new DB(app());
		db.putString("InitialCountry", "Israel");
		db.close();

		// Two digits fail the general length check; the next two numbers fail Israel's own rules,
		// one too short and one too long, and each gives its own message.
		type(register, R.id.edtPhone, "12");
		click(register, R.id.btnOK);
		assertEquals("The number is too short or too long", dialogMessage());
		type(register, R.id.edtPhone, "5455501");
		click(register, R.id.btnOK);
		assertEquals("The number you entered is too short for Israel.\n\nMake sure you have added the area code.", dialogMessage());
		type(register, R.id.edtPhone, "5455501239");
		click(register, R.id.btnOK);
		assertEquals("The number you entered \n+972 5455501239\nis too long for Israel.", dialogMessage());

		// Switching the stored prefix and country to Mexico shows that the short-number check
		// follows whichever country is stored.
		db.putString("SelPrefix", "52");
		db.putString("InitialCountry", "Mexico");
		db.close();
		type(register, R.id.edtPhone, "5512345");
		click(register, R.id.btnOK);
		assertEquals("The number you entered is too short for Mexico.\n\nMake sure you have added the area code.", dialogMessage());
	}

	@Test
	public void refusedPermissionsAreAskedAgain() {
		// An account already in the key chain is expected to fill in the phone field, without 972,
		// once storage permission is granted.
		SipClientApplication.writeKeyChain("972541112233", "secret");
		RegisterActivity register = start(RegisterActivity.class, null);
		waitFor("country", () -> text(register, R.id.lblPrefix).equals("+972"));
		ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// Denying storage brings up an explanation; pressing OK must ask again, which shows up as
		// a new request object.
		register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("You must agree to save data on your SD card otherwise the app cannot save the recordings", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertNotSame(request, request = shadowOf(register).getLastRequestedPermission());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		// Granting storage both on the app shadow and in the callback lets the screen go on: it
		// fills in the phone, installs the formats and then asks for the microphone.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("541112233", text(register, R.id.edtPhone));
		assertTrue(new File("/data/data/com.GG.CallIndia/databases/format_rules.sql").exists());
		request = shadowOf(register).getLastRequestedPermission();
		assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
		// Denying audio gives a different message and the same second request; once it is allowed,
		// phone state is the next permission asked for.
		register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("You must enable this permission so the app can work", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertNotSame(request, request = shadowOf(register).getLastRequestedPermission());
		assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
		allowRequestedPermissions(register);
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(register).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void phoneIsVerifiedWhenTheBackendAsks() throws Exception {
		// This property makes the backend ask for phone verification, so OK opens the verification
		// activity instead of registering at once.
		System.setProperty("backend.checkFacebook", "1");
		RegisterActivity register = readyRegister();
		String local = newLocalPhone();
		type(register, R.id.edtPhone, local);
		// The first pass verifies a different number, which must be refused with a message; the
		// second pass verifies the typed number, and then registration finishes.
		for (String verified : new String[] { local + "9", local }) {
			click(register, R.id.btnOK);
			Intent kitIntent = waitForStarted();
			assertEquals(AccountKitActivity.class.getName(), kitIntent.getComponent().getClassName());
			AccountKitActivity kit = start(AccountKitActivity.class, kitIntent);
			type(kit, android.R.id.edit, verified);
			click(kit, android.R.id.button1);
			assertTrue(kit.isFinishing());
			// The verification result is handed back as the intent that the verification activity
			// returned.
			shadowOf(register).receiveResult(kitIntent, Activity.RESULT_OK, shadowOf(kit).getResultIntent());
			if (!verified.equals(local))
				assertEquals("Your validated phone is different from your account phone. Please re-enter your phone.", dialogMessage());
		}
		waitFor("registration", register::isFinishing);
		assertEquals("972" + local, stored("SipyUser"));
	}

	@Test
	public void existingNumberLogsInWithItsPassword() throws Exception {
		String local = newLocalPhone();
		// The number is registered at the backend first, so registering it again reports that the
		// account already exists.
		List<String> account = createAccount("972" + local);
		RegisterActivity register = readyRegister();
		type(register, R.id.edtPhone, local);
		click(register, R.id.btnOK);
		waitForDialog(app().getString(R.string.This_account_already_exists));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent loginIntent = nextStarted();
		assertEquals("972" + local, loginIntent.getStringExtra("phone"));

		ExistingUserActivity login = start(ExistingUserActivity.class, loginIntent);
		// OK with no password does nothing visible: the latest dialog is still the same one.
		AlertDialog before = dialog();
		click(login, R.id.btnOK);
		assertSame(before, dialog());
		// The wrong password is the correct one with a 0 appended.
		type(login, R.id.edtPwd, account.get(1) + "0");
		click(login, R.id.btnOK);
		waitForDialog(app().getString(R.string.Incorrect_pwd));
		type(login, R.id.edtPwd, account.get(1));
		click(login, R.id.btnOK);
		waitFor("login", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A successful login stores the password.
		assertEquals(account.get(1), stored("SipyPwd"));

		// Handing the login result back to registration makes that screen finish too.
		shadowOf(register).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertTrue(register.isFinishing());
	}
}
