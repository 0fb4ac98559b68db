/*
 * Drives each recharge flow from HomeActivity through the number screen, the operator form and
 * sometimes a plan list, ending on SummaryActivity, with Driver's helpers opening every activity
 * the app starts, waiting for background replies and acting as the user. Each test logs in a new
 * customer by a different email, so no test sees another's customer. Every step that starts a
 * screen is followed by next(), which fails if a different activity was started. The private
 * helpers at the end bundle the repeated steps: refusing an eleventh digit, refusing an over-long
 * amount, trimming the stored operator list, picking an operator and waiting for a view before
 * clicking it.
 */
package com.obdato.mobipaycash;

import static com.obdato.mobipaycash.Driver.atomActive;
import static com.obdato.mobipaycash.Driver.choose;
import static com.obdato.mobipaycash.Driver.click;
import static com.obdato.mobipaycash.Driver.frame;
import static com.obdato.mobipaycash.Driver.home;
import static com.obdato.mobipaycash.Driver.next;
import static com.obdato.mobipaycash.Driver.selected;
import static com.obdato.mobipaycash.Driver.nextIntent;
import static com.obdato.mobipaycash.Driver.session;
import static com.obdato.mobipaycash.Driver.tapRow;
import static com.obdato.mobipaycash.Driver.text;
import static com.obdato.mobipaycash.Driver.type;
import static com.obdato.mobipaycash.Driver.waitFor;
import static com.obdato.mobipaycash.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Prepaid, postpaid, DTH and datacard recharges from the home screen to the summary. */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeTest {

	@Test
	public void prepaidFindsOperatorAndCircleAndTakesAPlanToTheSummary() throws Exception {
		// A zero wallet skips funding; home still waits for the stored config and checks that the
		// balance reads 0.
		Activity home = home("mr-prepaid@mail.test", 0);
		// The form's spinner still lists Idea, as pick() below proves, but the session list no
		// longer has it, so proceeding with Idea draws the operator alert.
		withoutOperator("5"); // Idea
		click(home, R.id.home_mobile);
		Activity mobile = next(MobileRechargeActivity.class);
		type(mobile, R.id.mobileNo, "9810012345");
		// The prepaid image shows only once ten digits are typed, so tap waits for it before
		// clicking.
		tap(mobile, R.id.prepaidMobileImg);

		Activity prepaid = next(PrepaidActivity.class);
		// The circle is set when the number lookup replies, so it is polled; the operator is read
		// only after the circle has arrived.
		waitUntil("the circle from the number", () -> "Delhi".equals(selected(prepaid, R.id.spinner2)));
		assertEquals("Airtel", selected(prepaid, R.id.spinner1));
		// Proceed shows late, so the pick and click below wait for it first.
		reveal(prepaid, R.id.btnProceed);
		pick(prepaid, "Idea");
		click(prepaid, R.id.btnProceed);
		waitFor(prepaid, "Please select operator");
		pick(prepaid, "Airtel");
		tap(prepaid, R.id.btnOffer);

		Offer offer = next(Offer.class);
		waitFor(offer, "Unlimited calls, 1GB/day, 100 SMS/day (Delhi)");
		// Tab 2 holds the top-up plans; switching back to tab 0 and running a frame reloads its
		// list before row 0 is tapped.
		offer.getActionBar().setSelectedNavigationItem(2);
		waitFor(offer, "Top up Rs 50");
		offer.getActionBar().setSelectedNavigationItem(0);
		frame();
		// Row 0 of the first tab is the 199 plan, which the form receives as its amount.
		tapRow(offer, R.id.recmdview2, 0);

		Activity again = next(PrepaidActivity.class);
		assertEquals("199", text(again, R.id.amount));
		tap(again, R.id.btnProceed);
		// The service charge is 2% of the amount: 199 gives 3.98 and a total of 202.98.
		assertSummary(next(SummaryActivity.class), "9810012345", "Airtel", "199", "3.98", "202.98");
	}

	@Test
	public void postpaidShowsRefusalThenPricesTheRecharge() throws Exception {
		Activity home = home("mr-postpaid@mail.test", 0);
		withoutOperator("47"); // Vodafone
		// Set after home has stored the config, so the forms opened below read the gateway as
		// active.
		atomActive();
		click(home, R.id.home_mobile);
		Activity mobile = next(MobileRechargeActivity.class);
		// The helper leaves ten digits typed, so the next click proceeds.
		refusesElevenDigits(mobile, R.id.postpaidMobileImg, "9015012345", "Please enter 10 digit mobile number.");
		click(mobile, R.id.postpaidMobileImg);

		Activity postpaid = next(PostpaidActivity.class);
		// The amount field shows after the number lookup, which also sets the operator spinner to
		// Tata Docomo.
		reveal(postpaid, R.id.postpaidamount);
		assertEquals("Tata Docomo", selected(postpaid, R.id.spinner1));
		// 20 is below the Rs 50 minimum named in the alert.
		type(postpaid, R.id.postpaidamount, "20");
		click(postpaid, R.id.postpaidbtnProceed);
		waitFor(postpaid, "The amount for Tata Docomo must be between Rs 50 and Rs 10000");
		refusesLongAmount(postpaid, R.id.postpaidamount, R.id.postpaidbtnProceed);

		// A valid 500 is used so that only the missing operator can cause the refusal.
		pick(postpaid, "Vodafone");
		type(postpaid, R.id.postpaidamount, "500");
		click(postpaid, R.id.postpaidbtnProceed);
		waitFor(postpaid, "Please select operator");
		pick(postpaid, "Tata Docomo");
		click(postpaid, R.id.postpaidbtnProceed);
		// 500 at 2% gives 10, so the total is 510.
		assertSummary(next(SummaryActivity.class), "9015012345", "Tata Docomo", "500", "10", "510");
	}

	@Test
	public void dthTakesAPlanToTheSummary() throws Exception {
		Activity home = home("mr-dth@mail.test", 0);
		atomActive();
		click(home, R.id.home_dth);
		Activity select = next(SelectDthRechargeActivity.class);
		click(select, R.id.dthTatasky);

		Activity dth = next(DthActivity.class);
		// The offer button shows only after the form is ready, so tap waits for it.
		type(dth, R.id.dthCustNo, "1234567890");
		tap(dth, R.id.dthbtn_offer);

		Activity offer = next(DthOffer.class);
		waitFor(offer, "Dhamaal Hindi Sports");
		tapRow(offer, R.id.recmdview2, 0);

		Activity again = next(DthActivity.class);
		assertEquals("300", text(again, R.id.dthamount));
		// A letter inside the amount draws the amount alert before any backend call.
		type(again, R.id.dthamount, "3a0");
		tap(again, R.id.dthbtnProceed);
		waitFor(again, "Please enter correct recharge amount");
		refusesLongAmount(again, R.id.dthamount, R.id.dthbtnProceed);
		type(again, R.id.dthamount, "300");
		click(again, R.id.dthbtnProceed);
		// The operator label comes from the logo tapped on the select screen.
		assertSummary(next(SummaryActivity.class), "1234567890", "TATA SKY", "300", "6", "306");
	}

	@Test
	public void datacardFindsOperatorAndPricesTheRecharge() throws Exception {
		Activity home = home("mr-datacard@mail.test", 0);
		click(home, R.id.home_datacard);
		Activity number = next(DatacardRechargeActivity.class);
		// The datacard number screen uses the same mobileNo field id as the mobile screen.
		refusesElevenDigits(number, R.id.datacardProceed, "9811012345", "Please enter 10 digit datacard number.");
		click(number, R.id.datacardProceed);

		Activity datacard = next(DatacardActivity.class);
		reveal(datacard, R.id.datacardamount);
		// The label carries a trailing space, and the summary repeats it.
		assertEquals("Vodafone ", selected(datacard, R.id.spinner1));
		type(datacard, R.id.datacardamount, "100");
		click(datacard, R.id.datacardbtnProceed);
		// 100 at 2% gives 2, so the total is 102.
		assertSummary(next(SummaryActivity.class), "9811012345", "Vodafone ", "100", "2", "102");
	}

	@Test
	public void dthLogoOpensTheFormOnceAndNotAfterBack() {
		// Built directly, without home or a login, because only the logo's screen start is
		// checked.
		ActivityController<SelectDthRechargeActivity> select = Robolectric.buildActivity(SelectDthRechargeActivity.class).setup();
		click(select.get(), R.id.dthTatasky);
		// Two quick taps must start one activity: the one intent is read, and after two seconds of
		// idling none follows.
		click(select.get(), R.id.dthTatasky);
		assertEquals("TATA SKY", nextIntent().getStringExtra("OPERATOR"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(Driver.app()).getNextStartedActivity());

		// A tap followed by back and teardown before the start runs must leave nothing started.
		click(select.get(), R.id.dthSun);
		select.get().finish(); // back
		select.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(Driver.app()).getNextStartedActivity());
	}

	/** Ten digits reveal the button; with an eleventh it refuses the number and opens nothing; then ten again. */
	private static void refusesElevenDigits(Activity screen, int button, String number, String alert) {
		type(screen, R.id.mobileNo, number);
		reveal(screen, button);
		type(screen, R.id.mobileNo, number + "6");
		click(screen, button);
		waitFor(screen, alert);
		// The refused number must not open the next screen.
		assertNull(shadowOf(Driver.app()).getNextStartedActivity());
		// Ten digits again, so the caller's next click proceeds.
		type(screen, R.id.mobileNo, number);
	}

	/** An amount of eleven digits passes the form's minimum check and the stand-in refuses it. */
	private static void refusesLongAmount(Activity form, int field, int button) {
		type(form, field, "12345678901");
		click(form, button);
		// The refusal comes from the backend's reply, so waitFor polls the looper until it shows.
		waitFor(form, "Enter the amount in whole rupees");
	}

	/** Keeps the session's operator list as the start stores it, less the operator with that id. */
	private static void withoutOperator(String id) throws Exception {
		// Operator ids are compared as strings, as the stored JSON holds them.
		JSONArray all = new JSONArray(session().getDataOperator()), kept = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (!all.getJSONObject(i).getString("id").equals(id)) {
				kept.put(all.getJSONObject(i));
			}
		}
		// Overwrites the stored list, so screens opened later read the trimmed one.
		session().createOperatorSession(kept.toString());
	}

	/** Picks the operator by its label in the spinner, as the user does in its drop-down. */
	private static void pick(Activity activity, String label) {
		choose(activity, R.id.spinner1, label);
		// Checked right after the frame, so a pick that the screen resets fails here instead of at
		// proceed.
		assertEquals(label, selected(activity, R.id.spinner1));
	}

	/** Waits until the screen reveals the view (and runs the layout that follows), as a user waits to act. */
	private static void reveal(Activity activity, int id) {
		// The id's entry name labels the timeout message.
		waitUntil(activity.getResources().getResourceEntryName(id) + " shown", () -> activity.findViewById(id).isShown());
		frame();
	}

	private static void tap(Activity activity, int id) {
		reveal(activity, id);
		click(activity, id);
	}

	private static void assertSummary(Activity summary, String number, String operator, String amount,
			String charge, String total) {
		// The name comes from the registration form that Driver.newUser submits.
		assertEquals("Name: Asha", text(summary, R.id.summary_name));
		assertEquals("Number: " + number, text(summary, R.id.summary_recharge_mobile));
		assertEquals("Operator: " + operator, text(summary, R.id.summary_recharge_operator));
		assertEquals("Amount: " + amount, text(summary, R.id.summary_recharge_amount));
		assertEquals("Service Charge: " + charge, text(summary, R.id.summary_service_charge));
		assertEquals("Total Amount: " + total, text(summary, R.id.summary_total_amount));
	}
}
