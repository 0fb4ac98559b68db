/*
 * Walks the bus flow on a fixed 360x640dp screen, so that the reachability checks test a real
 * phone-sized layout. The flow runs from search on BusReservationTab, through seat choice on
 * SeatArrangement and contact and passenger details on ReservationContact, to the
 * ReservationConfirmation ticket, then the history, cancellation and refund. The customer field
 * keeps the user id of the latest busTab call, so history() and wallet() can ask the server
 * directly and compare its answer with the screens. Journey dates are counted from today.
 */
package com.obdato.mobipaycash;

import static com.obdato.mobipaycash.Driver.click;
import static com.obdato.mobipaycash.Driver.domain;
import static com.obdato.mobipaycash.Driver.frame;
import static com.obdato.mobipaycash.Driver.next;
import static com.obdato.mobipaycash.Driver.pickDate;
import static com.obdato.mobipaycash.Driver.session;
import static com.obdato.mobipaycash.Driver.shows;
import static com.obdato.mobipaycash.Driver.tapRow;
import static com.obdato.mobipaycash.Driver.text;
import static com.obdato.mobipaycash.Driver.type;
import static com.obdato.mobipaycash.Driver.waitFor;
import static com.obdato.mobipaycash.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Bus tickets: search, seat choice and booking from the wallet, the booking history and cancelling,
 * on a 360x640dp phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BusTest {

	/**
	 * Dates relative to today keep the journey in the future whenever the tests run.
	 */
	private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
	private static final LocalDate LATER = LocalDate.now().plusDays(2);

	/**
	 * Set by busTab and read by history() and wallet().
	 */
	private String customer;

	@Test
	public void searchListsTheDaysTripsAndAgainFromTheSameForm() throws Exception {
		Activity tab = busTab("bus-search@mail.test", 100, TOMORROW);
		// Searching twice from the same form checks that a second search still lists the trips.
		for (int search = 1; search <= 2; search++) {
			BusSearchList trips = search(tab);
			// The server has two trips on this route for the day.
			assertEquals("search " + search, 2, list(trips).getCount());
			assertEquals("Delhi to Jaipur", trips.getSupportActionBar().getTitle());
			assertEquals(TOMORROW.toString(), text(trips, R.id.change_date));
			// Each trip shows its two base fares: 500 for lower seats such as A1 and 600 for upper
			// seats such as U2.
			assertTrue(shows(trips, "06:30 - 12:00") && shows(trips, "Base Fare : 500,600"));
			assertTrue(shows(trips, "22:00 - 04:30") && shows(trips, "Seat : 28/NON-AC"));
		}
	}

	@Test
	public void searchWantsTheSourceAndDestinationPickedFromTheSuggestions() throws Exception {
		click(Driver.home("bus-typed@mail.test", 100), R.id.home_bus);
		Activity tab = next(BusReservationTab.class);
		AutoCompleteTextView source = (AutoCompleteTextView) tab.findViewById(R.id.autocomplete_source);
		// The sources come from the server, so the test waits for them before typing.
		waitUntil("the sources", () -> source.getAdapter().getCount() > 0);
		// Typing a name without picking a suggestion leaves the field unset.
		type(tab, R.id.autocomplete_source, "Delhi");
		type(tab, R.id.autocomplete_dest, "Jaipur");
		click(tab, R.id.reservation_date);
		pickDate(TOMORROW);
		click(tab, R.id.search_bus);
		waitFor(tab, "Please select source");
		pick(source, "Delhi"); // the destination stays typed
		// Clears the first message so that waitFor sees the new one.
		Crouton.cancelAllCroutons();
		click(tab, R.id.search_bus);
		waitFor(tab, "Please select destination");
		assertNull(shadowOf(Driver.app()).getNextStartedActivity());
	}

	@Test
	public void bookingSendsEachChosenSeatWithItsFareOnTheShownDateAndPaysFromTheWallet() throws Exception {
		BusSearchList trips = search(busTab("bus-book@mail.test", 2000, TOMORROW));
		ListAdapter shown = list(trips).getAdapter();
		click(trips, R.id.change_date);
		pickDate(LATER);
		// Waits until a new adapter has replaced the one shown before the date changed.
		waitUntil("the trips of " + LATER, () -> list(trips).getAdapter() != shown && list(trips).getAdapter() != null);

		// A3, then an upper-deck ladies seat before a lower-deck one; Done, Cancel, let A3 go, Done again
		SeatArrangement plan = seats(trips, "A3", "U2", "A1");
		press(plan, R.id.btn_seat_done);
		// 500 (A3) + 600 (U2) + 500 (A1) = 1600, plus a 25 charge per booking, gives 1625.
		assertTrue(shows(plan, "Total Amount : Rs 1625.0"));
		// The negative button closes the total so that the choice of seats can still change.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A second tap on A3 lets it go.
		seat(plan, "A3").performClick();
		assertEquals("[U2, A1]", text(plan, R.id.selected_seats_values));
		// Passengers take the chosen seats in order: Meera gets U2 and Ravi gets A1.
		ReservationConfirmation ticket = book(plan, "Meera,29,female", "Ravi,34,male");

		assertEquals("booked", text(ticket, R.id.conf_status));
		// The PNR starts with "PNR" and the journey date's digits; the first argument prints the
		// PNR if the check fails.
		assertTrue(text(ticket, R.id.conf_pnr), text(ticket, R.id.conf_pnr).startsWith("PNR" + LATER.toString().replace("-", "")));
		assertEquals(LATER.toString(), text(ticket, R.id.conf_doj));
		// The app keeps the date the trips were last loaded for, and that is the date the booking
		// sends.
		assertEquals(LATER.toString(), Driver.app().getDate()); // the date the booking sends
		JSONArray people = history("booked").getJSONObject(0).getJSONArray("BusPassengerList");
		String booked = "";
		for (int i = 0; i < people.length(); i++) {
			JSONObject p = people.getJSONObject(i);
			booked += p.getString("seatName") + " " + p.getString("name") + " " + p.getString("sex") + " "
					+ p.getString("fare") + "; ";
		}
		assertEquals("U2 Meera female 600; A1 Ravi male 500; ", booked);
		// 2000 - (600 + 500 + 25) = 875.
		assertEquals("875", wallet());
		// The Home button must be reachable on the 640dp screen.
		reachable(ticket, R.id.button_home);

		click(ticket, R.id.button_send_sms);
		waitFor(ticket, "SMS sent to your mobile.");
		click(ticket, R.id.button_send_email);
		waitFor(ticket, "Email sent to your email address.");
	}

	@Test
	public void seatChoiceRefusesAWalletThatCoversTheFaresButNotTheServiceCharge() throws Exception {
		// 500 in the wallet covers A1's 500 fare but not the 25 charge.
		SeatArrangement plan = seats(search(busTab("bus-short@mail.test", 500, TOMORROW)), "A1");
		click(plan, R.id.btn_seat_done);
		// Waiting for either answer lets a wrong outcome fail at once instead of timing out.
		waitUntil("an answer to Done", () -> shows(plan, "Insufficient amount in wallet") || shows(plan, "Total Amount"));
		assertTrue(shows(plan, "Insufficient amount in wallet"));
		assertFalse(shows(plan, "Total Amount"));
	}

	@Test
	public void cancellingTheFirstOfTwoBookingsCancelsItsOwnSeatsAndRefunds() throws Exception {
		BusSearch booked = bookTwice("bus-cancel@mail.test", "A5", "A6");
		assertEquals("Booked Tickets", booked.getSupportActionBar().getTitle());
		// The list shows the newest booking first, so A6 is row 0.
		assertTrue(shows(booked, "Seat : [A6]") && shows(booked, "Seat : [A5]"));
		// Row 0 is the later booking, A6, and option 2 is "Cancel ticket".
		ticketOption(booked, 0, 2);
		// The refund is 90% of the fare: 450 of 500.
		waitFor(booked, "cancelling now refunds Rs 450 of Rs 500");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(booked, "Cancellation status");
		assertTrue(shows(booked, "Seat No. [A6]\nStatus : Successfully cancelled"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Closing the status dialog returns to BusReservationTab.
		click(next(BusReservationTab.class), R.id.reservation_history_cancelled);
		BusSearch cancelled = bookings(1);
		assertTrue(shows(cancelled, "Seat : [A6]") && shows(cancelled, "Reservation status : cancelled"));
		assertEquals("1400", wallet()); // 2000 - 2 x 525 + 90% of 500
	}

	@Test
	public void cancelShowsOnlyItsOwnTicketsPolicyAfterAnotherTicketWasSent() throws Exception {
		BusSearch booked = bookTwice("bus-policy@mail.test", "A7", "U3");
		ticketOption(booked, 1, 0); // SMS the A7 ticket (Rs 500)
		waitFor(booked, "SMS sent to your mobile.");
		ticketOption(booked, 0, 2); // cancel the U3 ticket (Rs 600)
		waitFor(booked, "cancelling now refunds Rs 540 of Rs 600");
		// The policy shows only the ticket being cancelled, not the 500 ticket sent just before.
		assertFalse(shows(booked, "of Rs 500"));
	}

	@Test
	public void contactDetailsMarkTheFieldTheyRefuse() throws Exception {
		SeatArrangement plan = seats(search(busTab("bus-contact@mail.test", 2000, TOMORROW)), "A2");
		press(plan, R.id.btn_seat_done);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReservationContact contact = next(ReservationContact.class);
		type(contact, R.id.reserv_cust_mobile, "98123");
		click(contact, R.id.proceed_p1);
		waitFor(contact, "Invalid mobile number");
		TextView mobile = (TextView) contact.findViewById(R.id.reserv_cust_mobile);
		// The field's error states the rule it refused.
		assertEquals("Enter 10 digit mobile number", String.valueOf(mobile.getError()));
		type(contact, R.id.reserv_cust_mobile, "9812345678");
		click(contact, R.id.proceed_p1);
		// With a valid mobile number, the next missing field, the email, is marked required.
		assertEquals("required", String.valueOf(((TextView) contact.findViewById(R.id.reserv_cust_email)).getError()));
	}

	/** Books the first seat for Asha, then the second for Ravi, and opens the booked tickets from Home. */
	private BusSearch bookTwice(String email, String first, String second) throws Exception {
		BusSearchList trips = search(busTab(email, 2000, LATER));
		// The first confirmation is left behind, and the second booking starts again from the same
		// list of trips.
		book(seats(trips, first), "Asha,30,female");
		ReservationConfirmation ticket = book(seats(trips, second), "Ravi,34,male");
		// press also checks that Home is reachable on the ticket screen.
		press(ticket, R.id.button_home);
		click(next(HomeActivity.class), R.id.home_bus);
		click(next(BusReservationTab.class), R.id.reservation_history_booked);
		return bookings(2);
	}

	/** Taps a booked ticket, waits for its options and proceeds with the one at that position. */
	private static void ticketOption(BusSearch booked, int row, int option) {
		tapRow(booked, R.id.abrlisview2_reserv, row);
		waitFor(booked, "Cancel ticket");
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// Selects the option in the dialog's list, which the positive button then confirms: 0
		// sends an SMS and 2 cancels.
		options.getListView().performItemClick(null, option, option);
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Logs a new customer in with wallet money, opens Home, its bus tab, and fills in Delhi to Jaipur on the day. */
	private Activity busTab(String email, int money, LocalDate day) throws Exception {
		click(Driver.home(email, money), R.id.home_bus);
		customer = session().getUserId();
		Activity tab = next(BusReservationTab.class);
		// pick runs the field's item-click listener as a tap on a suggestion would.
		pick((AutoCompleteTextView) tab.findViewById(R.id.autocomplete_source), "Delhi");
		pick((AutoCompleteTextView) tab.findViewById(R.id.autocomplete_dest), "Jaipur");
		click(tab, R.id.reservation_date);
		pickDate(day);
		return tab;
	}

	/** Waits for the field's suggestions and picks one, as a tap on it does. */
	private static void pick(AutoCompleteTextView field, String name) {
		waitUntil("the suggestion " + name, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
		// A throwaway ListView holds the adapter, so that the listener gets a real AdapterView and
		// position.
		ListView suggestions = new ListView(field.getContext());
		suggestions.setAdapter(field.getAdapter());
		for (int i = 0; i < suggestions.getCount(); i++) {
			if (name.equals(suggestions.getItemAtPosition(i))) {
				// Passing false sets the text without filtering, so the dropdown doesn't open
				// again.
				field.setText(name, false);
				field.getOnItemClickListener().onItemClick(suggestions, null, i, i);
				return;
			}
		}
		// A name with no matching suggestion fails at once.
		throw new AssertionError("no suggestion " + name);
	}

	/** Presses search_bus and waits for the trips and the service charge of the list it opens. */
	private static BusSearchList search(Activity tab) {
		click(tab, R.id.search_bus);
		BusSearchList trips = next(BusSearchList.class);
		// The trips and the service charge arrive separately, so the wait covers both.
		waitUntil("the trips and the service charge", () -> list(trips).getAdapter() != null && trips.sur != null);
		return trips;
	}

	/** Taps the first trip (101, 06:30), then the seat cells named, and chooses its boarding point. */
	private static SeatArrangement seats(BusSearchList trips, String... taps) {
		tapRow(trips, R.id.abrlisview2_reserv, 0);
		SeatArrangement plan = next(SeatArrangement.class);
		// U1 exists once the upper deck is built, so the whole plan is there by then.
		waitUntil("the seat plan", () -> seat(plan, "U1") != null);
		for (String name : taps) {
			seat(plan, name).performClick();
		}
		((Spinner) plan.findViewById(R.id.boarding_points)).setSelection(1);
		frame();
		return plan;
	}

	/** Presses Done and Proceed, fills in the contact and one "name,age,sex" passenger per seat, and books. */
	private static ReservationConfirmation book(SeatArrangement plan, String... passengers) {
		press(plan, R.id.btn_seat_done);
		// The total dialog must be showing before Proceed is pressed.
		assertTrue(shows(plan, "Total Amount : Rs "));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReservationContact contact = next(ReservationContact.class);
		type(contact, R.id.reserv_cust_email, "asha@mail.test");
		type(contact, R.id.reserv_cust_mobile, "9812345678");
		type(contact, R.id.reserv_cust_address, "12 Park Street, Delhi");
		((Spinner) contact.findViewById(R.id.reserv_cust_proof)).setSelection(1);
		frame();
		type(contact, R.id.reserv_cust_proof_no, "ABCDE1234F");
		// The same p1 fields take each passenger in turn, with one proceed_p1 press per seat.
		for (String passenger : passengers) {
			String[] p = passenger.split(",");
			type(contact, R.id.name_p1, p[0]);
			type(contact, R.id.age_p1, p[1]);
			((RadioGroup) contact.findViewById(R.id.rb_p1)).getChildAt(p[2].equals("male") ? 0 : 1).performClick();
			click(contact, R.id.proceed_p1);
		}
		return next(ReservationConfirmation.class);
	}

	/** Presses a button once it is reachable. */
	private static void press(Activity screen, int id) {
		reachable(screen, id);
		click(screen, id);
	}

	/** The view has a height and lies within the window, or inside a ScrollView that scrolls to it. */
	private static void reachable(Activity screen, int id) {
		View view = screen.findViewById(id);
		// A zero height means the view isn't laid out or is hidden.
		assertTrue("height of " + view, view.getHeight() > 0);
		// Walks up the parents; inside a ScrollView the view can be scrolled to, so the window
		// check is skipped.
		for (View up = view; up.getParent() instanceof View; up = (View) up.getParent()) {
			if (up instanceof ScrollView) {
				return;
			}
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view's bottom edge must lie within the window's height.
		assertTrue("bottom of " + view, at[1] + view.getHeight() <= screen.getWindow().getDecorView().getHeight());
	}

	/** The seat's cell label ("A1\nRs.500") on either deck, or null. */
	private static TextView seat(Activity plan, String name) {
		// The trailing newline keeps "A1" from matching "A10".
		TextView lower = find(plan.findViewById(R.id.table_layout), name + "\n");
		return lower != null ? lower : find(plan.findViewById(R.id.table_layout_upper), name + "\n");
	}

	private static TextView find(View view, String prefix) {
		// Only views with the test_text id are seat labels.
		if (view.getId() == R.id.test_text && ((TextView) view).getText().toString().startsWith(prefix)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the BusSearch list a history button started and checks its number of bookings. */
	private static BusSearch bookings(int rows) {
		BusSearch history = next(BusSearch.class);
		waitUntil("the bookings", () -> list(history).getAdapter() != null);
		assertEquals(rows, list(history).getCount());
		return history;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.abrlisview2_reserv);
	}

	private JSONArray history(String filter) throws Exception {
		// Asks the server directly, bypassing the app's screens.
		return new JSONArray(Driver.http(domain() + "reservationHistory", "user_id=" + customer + "&filter=" + filter));
	}

	private String wallet() throws Exception {
		// secret1 is the password the login tests also use for newUser accounts.
		return new JSONObject(Driver.http(domain() + "get_config", "customer_id=" + customer + "&password=secret1"))
				.getString("wallet_amount");
	}
}
