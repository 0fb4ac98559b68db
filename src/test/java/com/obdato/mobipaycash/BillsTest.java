/*
 * Opens each bill form from Home as a new, unfunded customer, submits it and checks the amount,
 * service charge and total that SummaryActivity shows. Each form's helper fills the fields that
 * form checks and presses its own proceed button. The same helpers feed an amount too long for an
 * int, to show that each form passes it to the server and shows the refusal. Charges come from the
 * test server; for example, electricity 250 plus 7.50 gives 257.50.
 */
package com.obdato.mobipaycash;

import static com.obdato.mobipaycash.Driver.app;
import static com.obdato.mobipaycash.Driver.choose;
import static com.obdato.mobipaycash.Driver.click;
import static com.obdato.mobipaycash.Driver.frame;
import static com.obdato.mobipaycash.Driver.next;
import static com.obdato.mobipaycash.Driver.pickDate;
import static com.obdato.mobipaycash.Driver.selected;
import static com.obdato.mobipaycash.Driver.text;
import static com.obdato.mobipaycash.Driver.type;
import static com.obdato.mobipaycash.Driver.waitFor;
import static com.obdato.mobipaycash.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bill payments from Home: landline, electricity, gas and water, insurance and magazine, priced up to the summary. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

	@Test
	public void landlineBillReachesSummary() throws Exception {
		Activity form = start("landline@mail.test", R.id.home_landline, LandlineActivity.class);
		// ten digits ask the stand-in for the number's operator
		type(form, R.id.landline_no, "9810012345");
		// Waits until the operator spinner has switched to the looked-up operator.
		waitUntil("the number's operator", () -> "Airtel Landline".equals(selected(form, R.id.op_spinner)));
		// landline() then picks its own operator and number, so the summary is priced from those
		// and not from the looked-up ones.
		landline(form, "250");
		// 250 plus a flat 10 gives 260.
		assertSummary(next(SummaryActivity.class), "250", "10", "260");
	}

	@Test
	public void electricityBillReachesSummary() throws Exception {
		Activity form = start("electricity@mail.test", R.id.home_electricity, ElectricityActivity.class);
		electricity(form, "250");
		// 250 plus 7.50 (3%) gives 257.50.
		assertSummary(next(SummaryActivity.class), "250", "7.50", "257.50");
		// Matched with an '&' on both sides so that only the whole field reType=6 matches.
		assertTrue(Driver.session().getAllData().contains("&reType=6&"));
	}

	@Test
	public void gasAndWaterBillsReachSummary() throws Exception {
		Activity form = start("gas@mail.test", R.id.home_gas, GasActivity.class);
		gas(form, "400");
		// 400 plus 9 gives 409.
		assertSummary(next(SummaryActivity.class), "400", "9", "409");

		// The gas form is still alive under the summary, so the same screen is switched to water;
		// frame() lets the spinner reload before choosing.
		click(form, R.id.radio_water);
		frame();
		choose(form, R.id.op_spinner, "Delhi Jal Board");
		type(form, R.id.gas_recharge_amount, "155");
		click(form, R.id.btnProceed);
		// 155 plus 6.55 gives 161.55.
		assertSummary(next(SummaryActivity.class), "155", "6.55", "161.55");
	}

	@Test
	public void insurancePremiumReachesSummary() throws Exception {
		Activity form = start("insurance@mail.test", R.id.home_insurance, InsuranceActivity.class);
		insurance(form, "2000");
		// 2000 plus 20 gives 2020.
		assertSummary(next(SummaryActivity.class), "2000", "20", "2020");
	}

	@Test
	public void magazineSubscriptionReachesSummary() throws Exception {
		Activity form = start("magazine@mail.test", R.id.home_magazine, MagazineActivity.class);
		magazine(form, "300");
		// 300 plus 20 gives 320.
		assertSummary(next(SummaryActivity.class), "300", "20", "320");
	}

	/** With the atom gateway active, an amount too long for an int reaches the stand-in, which refuses it. */
	@Test
	public void amountsTooLongForAnIntAreRefusedWithAtomActive() throws Exception {
		// No wallet money is added; the refusal comes before any payment.
		Activity home = Driver.home("bills-long@mail.test", 0);
		Driver.atomActive();
		// 12345678901 is above Integer.MAX_VALUE (2147483647), so it cannot be parsed as an int.
		String amount = "12345678901", refused = "Enter the amount in whole rupees";
		click(home, R.id.home_landline);
		Activity form = next(LandlineActivity.class);
		landline(form, amount);
		waitFor(form, refused);
		// Home stays under each form, so its next button is clicked directly.
		click(home, R.id.home_electricity);
		electricity(form = next(ElectricityActivity.class), amount);
		waitFor(form, refused);
		click(home, R.id.home_gas);
		gas(form = next(GasActivity.class), amount);
		waitFor(form, refused);
		click(home, R.id.home_insurance);
		insurance(form = next(InsuranceActivity.class), amount);
		waitFor(form, refused);
		click(home, R.id.home_magazine);
		magazine(form = next(MagazineActivity.class), amount);
		waitFor(form, refused);
	}

	@Test
	public void refusedBillShowsStandInMessageAndStays() throws Exception {
		Activity form = start("bills-refused@mail.test", R.id.home_landline, LandlineActivity.class);
		landline(form, "50");
		// 50 is below the operator's allowed range, so the server's message shows and no summary
		// opens.
		waitFor(form, "The amount for BSNL Landline must be between Rs 100 and Rs 10000");
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** A new customer taps a service on HomeActivity. */
	private static Activity start(String email, int button, Class<? extends Activity> screen) throws Exception {
		// A customer with 0 wallet money, as every bill test here uses.
		click(Driver.home(email, 0), button);
		return next(screen);
	}

	private static void landline(Activity form, String amount) {
		choose(form, R.id.op_spinner, "BSNL Landline");
		type(form, R.id.landline_no, "23456789");
		type(form, R.id.account_no, "1234567890");
		type(form, R.id.landline_recharge_amount, amount);
		click(form, R.id.btnProceed);
	}

	private static void electricity(Activity form, String amount) {
		choose(form, R.id.op_spinner, "BSES Rajdhani");
		type(form, R.id.customer_no, "123456789");
		type(form, R.id.cycle_no, "12");
		type(form, R.id.electricity_recharge_amount, amount);
		click(form, R.id.btnProceed);
	}

	private static void gas(Activity form, String amount) {
		choose(form, R.id.op_spinner, "Mahanagar Gas");
		type(form, R.id.gas_no, "123456789012");
		type(form, R.id.gas_recharge_amount, amount);
		click(form, R.id.btnProceed);
	}

	private static void insurance(Activity form, String amount) {
		choose(form, R.id.op_spinner, "LIC of India");
		type(form, R.id.policy_no, "12345678");
		click(form, R.id.date_of_birth);
		// The tap opens a date picker, and pickDate sets the date on it.
		pickDate(LocalDate.of(1990, 3, 7));
		type(form, R.id.insurance_recharge_amount, amount);
		click(form, R.id.btnProceed);
	}

	private static void magazine(Activity form, String amount) {
		choose(form, R.id.mag_sp_spinner, "India Today");
		// The magazine form uses its own spinner and button ids, not op_spinner and btnProceed.
		choose(form, R.id.mag_ss_spinner, "4 Months");
		type(form, R.id.mag_cust_no, "123456");
		type(form, R.id.mag_cust_name, "Asha");
		type(form, R.id.mag_recharge_amount, amount);
		click(form, R.id.mag_btnProceed);
	}

	/**
	 * Compares the labels with their prefixes, so any change to the summary's wording fails the
	 * test.
	 */
	private static void assertSummary(Activity summary, String amount, String charge, String total) {
		assertEquals("Amount: " + amount, text(summary, R.id.summary_recharge_amount));
		assertEquals("Service Charge: " + charge, text(summary, R.id.summary_service_charge));
		assertEquals("Total Amount: " + total, text(summary, R.id.summary_total_amount));
	}
}
