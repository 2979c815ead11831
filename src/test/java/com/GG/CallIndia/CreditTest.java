/*
 * Robolectric tests for the credit tab and the buy popup, run against the backend test server.
 * They cover labels and toggles fed by the init settings, the one-time number correction, the web
 * payment screen's result, the earn-credit offers chosen by server flags, and in-app purchases
 * owned before the popup opens. Server state is set through recharge, createAccount and system
 * properties before the screens read it. Most checks wait on toasts, dialogs or labels because
 * server answers arrive asynchronously.
 */
package com.GG.CallIndia;

import static com.GG.CallIndia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.GG.CallIndia.Activities.BuyPopupActivity;
import com.GG.CallIndia.Activities.MainActivity;
import com.GG.CallIndia.Activities.WebPayActivity;
import com.lanbedex.play_billing_util.IabHelper;
import com.lanbedex.play_billing_util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.KeyEvent;

import backend.BackendServer;

/** Jobs 12 and 13: the credit tab and buying credit. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {
	/**
	 * Prompt shown after a purchase is recharged; tests wait for it before answering.
	 */
	private static final String EMAIL_PROMPT = "Enter your email and we will send you a password so you can reconnect to your account";

	@Before
	public void setUp() {
		host();
	}

	/**
	 * Starts a registered MainActivity, switches to the credit tab and returns that tab's
	 * activity.
	 */
	private static Activity creditTab() throws Exception {
		MainActivity main = startRegistered();
		main.getTabHost().setCurrentTabByTag("credit");
		return main.getCurrentActivity();
	}

	@Test
	public void creditTabShowsTheAccountAndHidesTheNumber() throws Exception {
		Activity credit = creditTab();
		// The labels show the stored user and password exactly as stored.
		assertEquals(stored("SipyUser"), text(credit, R.id.lblUserName));
		assertEquals(stored("SipyPwd"), text(credit, R.id.lblPwd));
		assertEquals("25.0 minutes", text(credit, R.id.lblCredit));
		assertTrue(((ToggleButton) credit.findViewById(R.id.toggleBeep)).isChecked());
		click(credit, R.id.btnHideNumberHelp);
		assertEquals(app().getString(R.string.hideNumberHelp), dialogMessage());

		click(credit, R.id.toggleHideNumber);
		// Turning hide-number on goes through the server; the wait ends when _blockAni is set.
		waitFor("hide number", () -> app()._blockAni);
		assertTrue(((ToggleButton) credit.findViewById(R.id.toggleHideNumber)).isChecked());
		// With the server stopped, the next toggle fails and shows the error toast. The finally
		// block restarts the server so later tests can reach it.
		BackendServer.stop();
		try {
			click(credit, R.id.toggleHideNumber);
			waitFor("the error", () -> "Error updating your selection".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			BackendServer.start();
		}
	}

	@Test
	public void numberIsCorrectedOnceWithEnoughCredit() throws Exception {
		Activity credit = creditTab();
		click(credit, R.id.btnCorrect);
		// Correction is refused below $3 credit, before any confirmation dialog appears.
		assertEquals("You must have at least $3 credit in order to correct the number", dialogMessage());

		recharge("credit-test", "5");
		click(credit, R.id.btnBuyCredit);
		Intent buy = nextStarted();
		assertEquals(BuyPopupActivity.class.getName(), buy.getComponent().getClassName());
		// Even a cancelled buy popup triggers a credit refresh: the label first reads Refreshing
		// credit.. and then shows the new balance.
		shadowOf(credit).receiveResult(buy, Activity.RESULT_CANCELED, null);
		assertEquals("Refreshing credit..", text(credit, R.id.lblCredit));
		waitFor("the new balance", () -> text(credit, R.id.lblCredit).equals("275.0 minutes"));

		String taken = newLocalPhone();
		// An account is created under the second number first, so correcting to that number must
		// fail with the already-exists toast.
		createAccount("972" + taken);
		click(credit, R.id.btnCorrect);
		assertEquals("Please note: it is allowed to correct the number only once so type the numbers carefully", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		answer(taken);
		waitFor("the error", () -> "This phone number already exist: please contact support for further instructions"
				.equals(ShadowToast.getTextOfLatestToast()));

		String local = newLocalPhone();
		click(credit, R.id.btnCorrect);
		press(AlertDialog.BUTTON_POSITIVE);
		// The leading 0 is dropped and 972 put in front; the result becomes both the shown and the
		// stored user.
		answer("0" + local);
		waitFor("the new number", () -> text(credit, R.id.lblUserName).equals("972" + local));
		assertEquals("972" + local, stored("SipyUser"));
		// A second correction is refused once one has succeeded.
		click(credit, R.id.btnCorrect);
		assertEquals("You have already corrected your number once - it is not allowed to change it again", dialogMessage());
	}

	@Test
	public void buyOpensPaypalWhoseReturnPageMarksThePayment() throws Exception {
		grantAll();
		storeAccount();
		BuyPopupActivity buy = start(BuyPopupActivity.class, null);
		click(buy, R.id.btnBuy1);
		Intent pay = nextStarted();
		assertEquals(WebPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(stored("SipyUser"), pay.getStringExtra("user"));
		// The payment screen gets the stored user and the first package's price.
		assertEquals("5.0", pay.getStringExtra("price"));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		WebPayActivity web = start(WebPayActivity.class, pay);
		// Back before the return page finishes the screen with RESULT_CANCELED.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
		web = start(WebPayActivity.class, pay);
		WebView page = web.findViewById(R.id.webview);
		// Loading the return page marks the payment, so the next back finishes with RESULT_OK.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.paypal.example/pp_return_form_complete_android.php");
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

		click(buy, R.id.btnOK);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void earnCreditOffersTheOfferwallsByTheirFlags() throws Exception {
		// Set before the tab starts so the init settings arrive with that offer flag off; the
		// second earn button then stays hidden.
		System.setProperty("backend.earnSSads", "0");
		creditTab();
		BuyPopupActivity buy = start(BuyPopupActivity.class, null);
		click(buy, R.id.lblTapjoy);
		Dialog earn = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, earn.findViewById(R.id.btnEarn1).getVisibility());
		assertEquals(View.GONE, earn.findViewById(R.id.btnEarn2).getVisibility());
		earn.findViewById(R.id.btnHelp).performClick();
		assertEquals("https://reg.service.example/callindia/earnhelp.php", nextStarted().getDataString());
		// The first offer closes the dialog and asks the user to try again in a few seconds.
		earn.findViewById(R.id.btnEarn1).performClick();
		assertFalse(earn.isShowing());
		assertEquals("Please try again in a few seconds", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pastPurchaseIsRechargedThenTheEmailIsAsked() throws Exception {
		grantAll();
		storeAccount();
		// An owned purchase is queued before the popup opens, so the popup recharges it on start.
		IabHelper.OWNED.add(new Purchase("GPA.1", "com.lanbedex.callindia.5", "{\"orderId\":\"GPA.1\"}", "sig", ""));
		BuyPopupActivity buy = start(BuyPopupActivity.class, null);
		waitForDialog(EMAIL_PROMPT);
		assertEquals(5.5, app()._lastBalance, 0.001);
		assertTrue(app()._hasPaid);
		// Once credited, the purchase is removed from the owned list and the account is marked as
		// having paid.
		assertTrue(IabHelper.OWNED.isEmpty());

		AlertDialog first = dialog();
		// An empty answer brings up a new dialog with the same prompt.
		answer("");
		assertNotSame(first, dialog());
		assertEquals(EMAIL_PROMPT, dialogMessage());
		answer("me@mail.example");
		waitFor("the popup to close", buy::isFinishing);
		assertEquals("Your purchase was successfully finished", ShadowToast.getTextOfLatestToast());
		// A valid address closes the popup with a success toast and is stored as LastEmail.
		assertEquals("me@mail.example", stored("LastEmail"));
	}

	@Test
	public void rechargeAndEmailErrorsShowTheirTexts() throws Exception {
		grantAll();
		storeAccount();
		Purchase purchase = new Purchase("GPA.2", "com.lanbedex.callindia.5", "{\"orderId\":\"GPA.2\"}", "sig", "");
		IabHelper.OWNED.add(purchase);
		start(BuyPopupActivity.class, null);
		waitForDialog(EMAIL_PROMPT);
		// An address without an @ is rejected with the email error.
		answer("no address");
		waitForDialog("Error updating the email");

		// Adding the same order again, after it was already recharged once, ends in the billing
		// error.
		IabHelper.OWNED.add(purchase);
		start(BuyPopupActivity.class, null);
		waitForDialog("Billing error, please contact support");
	}
}
