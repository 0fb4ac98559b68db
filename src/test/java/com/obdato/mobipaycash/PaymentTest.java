/*
 * Pays for recharges from the wallet or online, tops the wallet up, and reads the order history,
 * following every screen the app starts. priceRecharge prices a Rs 100 Airtel Delhi prepaid
 * recharge up to SummaryActivity, and browse plays the payment WebView by sending its form to the
 * backend and handing the redirect back to the app, which then starts the next screen.
 * Backend.paid and Backend.rechargeReply are static switches shared by all tests, so each test
 * that sets one resets it in finally. Balances are checked in the session once HomeActivity
 * refreshes it, or read straight from get_config.
 */
package com.obdato.mobipaycash;

import static com.obdato.mobipaycash.Driver.browse;
import static com.obdato.mobipaycash.Driver.click;
import static com.obdato.mobipaycash.Driver.domain;
import static com.obdato.mobipaycash.Driver.http;
import static com.obdato.mobipaycash.Driver.next;
import static com.obdato.mobipaycash.Driver.open;
import static com.obdato.mobipaycash.Driver.session;
import static com.obdato.mobipaycash.Driver.shows;
import static com.obdato.mobipaycash.Driver.type;
import static com.obdato.mobipaycash.Driver.waitFor;
import static com.obdato.mobipaycash.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Paying a recharge from the wallet or online, topping up the wallet, and the order history. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Test
	public void walletPaysRechargeAndHistoryListsIt() throws Exception {
		// Funded with 500; the summary prices 100 plus a 2 charge, so 102.
		Activity summary = priceRecharge(Driver.home("pay@mail.test", 500));
		waitFor(summary, "Total Amount: 102");

		click(summary, R.id.radio_wallet);
		click(summary, R.id.btnSummaryProceed);
		Activity payment = next(PaymentActivity.class);
		// The redirect passed to the WebView client starts RechargeActivity, whose recharge call
		// then starts ResultActivity.
		browse((WebView) payment.findViewById(R.id.webView1));
		next(RechargeActivity.class);
		Activity result = next(ResultActivity.class);
		waitFor(result, "Recharge Successful!");

		click(result, R.id.btnResultContinue);
		Activity home = next(HomeActivity.class);
		// 500 minus the 102 paid leaves 398.
		waitUntil("the lowered balance", () -> session().getWalletAmount().equals("398"));

		click(home, R.id.home_orders);
		Activity history = next(HistoryActivity.class);
		waitFor(history, "Prepaid 9810012345 - Airtel (Delhi)");
		ListView rows = (ListView) history.findViewById(R.id.listView2);
		// Each history row is a Map, and its Amount holds the charged total of 102, not the 100
		// recharge.
		assertEquals("102", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("Amount"));
		// The 500 that Driver.home funded through payu shows as its own entry.
		assertTrue(shows(history, "Wallet top-up via payu"));
	}

	@Test
	public void unreadableRechargeReplyAsksForSupportAndResultKeepsBack() throws Exception {
		Activity summary = priceRecharge(Driver.home("pay-unread@mail.test", 200));
		click(summary, R.id.radio_wallet);
		click(summary, R.id.btnSummaryProceed);
		// Set before browse, so the recharge call that follows the payment gets this page in place
		// of a reply the app can read.
		Backend.rechargeReply = "<html><body>Service Unavailable</body></html>";
		Activity result;
		try {
			browse((WebView) next(PaymentActivity.class).findViewById(R.id.webView1));
			next(RechargeActivity.class);
			result = next(ResultActivity.class);
			waitFor(result, "Recharge failed! Please contact support");
		} finally {
			// Reset even on failure, so later tests get normal recharge replies.
			Backend.rechargeReply = null;
		}

		Crouton.cancelAllCroutons(); // else the 8 s message above holds the next one back
		result.onBackPressed();
		// Back is refused on a failed result, so the screen stays open and asks for Continue.
		assertFalse(result.isFinishing());
		waitFor(result, "Please press Continue Recharge");
	}

	@Test
	public void summaryRefusesShortWalletUnpaidOnlineAndInactiveRecharge() throws Exception {
		// An empty wallet cannot cover the 102 total.
		Activity summary = priceRecharge(Driver.home("pay-refused@mail.test", 0));

		click(summary, R.id.radio_wallet);
		click(summary, R.id.btnSummaryProceed);
		waitFor(summary, "Insufficient amount in wallet");
		assertNull(shadowOf(Driver.app()).getNextStartedActivity());

		// Backend.paid is not set, so the online payment comes back unpaid and the app returns to
		// the summary.
		click(summary, R.id.radio_payu);
		click(summary, R.id.btnSummaryProceed);
		Activity payment = next(PaymentActivity.class);
		browse((WebView) payment.findViewById(R.id.webView1));
		waitFor(next(SummaryActivity.class), "Your Payment Failed. Please try again");

		// the recharge option as HomeActivity would store it, the rest as the stand-in answers
		JSONObject c = new JSONObject(http(domain() + "get_config", "customer_id=" + session().getUserId() + "&password=secret1"));
		session().updateConfig("Inactive", c.getString("coupon_option"), c.getString("ccavenue"),
				c.getString("wallet"), c.getString("bitcoin"), c.getString("appnit"),
				c.getString("appnit_wallet_payment_limit"), c.getString("wallet_down"), c.getString("emvantage"),
				c.getString("payu"), c.getString("atom"), c.getString("atom_wallet_payment_limit"),
				c.getString("recharge_active_route"), c.getString("payu_wallet_payment_limit"),
				c.getString("emvantage_wallet_payment_limit"), c.getString("ccavenue_wallet_payment_limit"),
				c.getString("daily_wallet_transaction_limit"), c.getString("daily_done_transaction"),
				c.getString("citrush"), c.getString("citrush_wallet_payment_limit"));
		// A fresh summary reads the stored config on opening, so the refusal is checked at once
		// without waiting.
		Activity inactive = open(SummaryActivity.class);
		assertTrue(shows(inactive, "Recharge facility is not available currently."));
		// The button is made invisible rather than removed, so the check is for INVISIBLE.
		assertEquals(View.INVISIBLE, inactive.findViewById(R.id.btnSummaryProceed).getVisibility());
	}

	@Test
	public void topUpOnlineAndByBitcoinRaisesWallet() throws Exception {
		Activity home = Driver.home("topup@mail.test", 0);
		// Set once for both top-ups and reset in finally, so later tests see unpaid payments
		// again.
		Backend.paid = true;
		try {
			click(home, R.id.home_wallet);
			Activity wallet = next(WalletActivity.class);
			type(wallet, R.id.cash_amount, "200");
			click(wallet, R.id.btnAddCash);
			Activity payment = next(WalletPaymentActivity.class);
			browse((WebView) payment.findViewById(R.id.webView1));
			home = next(HomeActivity.class);
			waitFor(home, "Funds were successfully added to your wallet");
			// The wallet started at 0, so 200 after the first top-up.
			waitUntil("the raised balance", () -> session().getWalletAmount().equals("200"));

			click(home, R.id.home_wallet);
			wallet = next(WalletActivity.class);
			type(wallet, R.id.cash_amount, "300");
			click(wallet, R.id.radio_bitcoin);
			click(wallet, R.id.btnAddCash);
			WebView page = (WebView) next(WalletPaymentActivity.class).findViewById(R.id.webView1);
			// The Bitcoin page loads a URL instead of posting a form, and browse sends the last
			// loaded one, so it waits until one is loaded.
			waitUntil("the Bitcoin page", () -> shadowOf(page).getLastLoadedUrl() != null);
			browse(page);
			home = next(HomeActivity.class);
			waitFor(home, "Funds were successfully added to your wallet");
			// 200 plus 300 gives 500.
			waitUntil("the raised balance", () -> session().getWalletAmount().equals("500"));
		} finally {
			Backend.paid = false;
		}
	}

	@Test
	public void topUpOverLimitOrUnpaidReturnsToWallet() throws Exception {
		click(Driver.home("unpaid@mail.test", 0), R.id.home_wallet);
		Activity wallet = next(WalletActivity.class);
		// 6000 is over the 5000 limit, and the refusal shows once the redirect returns to
		// WalletActivity.
		type(wallet, R.id.cash_amount, "6000");
		click(wallet, R.id.btnAddCash);
		browse((WebView) next(WalletPaymentActivity.class).findViewById(R.id.webView1));
		wallet = next(WalletActivity.class);
		waitFor(wallet, "Maximum Rs.5000 can be added at a time");

		// 200 is within the limit, but Backend.paid is false, so the payment is unpaid.
		type(wallet, R.id.cash_amount, "200");
		click(wallet, R.id.btnAddCash);
		browse((WebView) next(WalletPaymentActivity.class).findViewById(R.id.webView1));
		waitFor(next(WalletActivity.class), "Your Payment Failed. Please try again");
		// Read from the backend itself, so the check does not depend on the session having been
		// refreshed.
		assertEquals("0", new JSONObject(http(domain() + "get_config",
				"customer_id=" + session().getUserId() + "&password=secret1")).getString("wallet_amount"));
	}

	/** Prices a Rs 100 prepaid recharge of an Airtel Delhi number from HomeActivity; answers SummaryActivity. */
	private static Activity priceRecharge(Activity home) throws Exception {
		click(home, R.id.home_mobile);
		Activity mobile = next(MobileRechargeActivity.class);
		type(mobile, R.id.mobileNo, "9810012345");
		click(mobile, R.id.prepaidMobileImg);
		Activity prepaid = next(PrepaidActivity.class);
		Spinner operator = (Spinner) prepaid.findViewById(R.id.spinner1);
		Spinner circle = (Spinner) prepaid.findViewById(R.id.spinner2);
		// The number lookup sets both spinners and shows Proceed; typing the amount before then
		// could act on an unsettled form.
		waitUntil("the operator and circle of the number", () -> prepaid.findViewById(R.id.btnProceed).isShown()
				&& "Airtel".equals(operator.getSelectedItem()) && "Delhi".equals(circle.getSelectedItem()));
		// Runs the layout that follows the reveal before the amount is typed.
		Driver.frame();
		type(prepaid, R.id.amount, "100");
		click(prepaid, R.id.btnProceed);
		return next(SummaryActivity.class);
	}
}
