package backend;

import backend.Backend.Customer;
import backend.Backend.Params;
import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.money;
import static backend.Backend.obj;

/** Bus booking for the stand-in: trips run every day; seats are counted per trip and date. */
final class Bus {

	private static final Map<String, Booking> bookings = new LinkedHashMap<>(); // id -> booking
	private static int lastBooking;

	private Bus() {
	}

	static final class Seat {
		String name;
		int row, column, deck;
		boolean ladies;
		BigDecimal fare;
	}

	static final class Passenger {
		String name, seat, age, sex;
		BigDecimal fare;
		boolean cancelled;
	}

	static final class Booking {
		String id, tin, pnr, status, customerId, tripDateId, mobile, email, bookedAt;
		JSONObject trip;
		LocalDate date;
		BigDecimal serviceCharge;
		final List<Passenger> passengers = new ArrayList<>();
		final List<String> sent = new ArrayList<>(); // "SMS 2025-01-01 10:00:00", ...

		/** The seats a ticket shows: the ones still held, or all of them once none is. */
		List<Passenger> shown() {
			List<Passenger> held = new ArrayList<>();
			for (Passenger x : passengers) {
				if (!x.cancelled) {
					held.add(x);
				}
			}
			return status.equals("booked") ? held : passengers;
		}

		BigDecimal fares() {
			BigDecimal sum = BigDecimal.ZERO;
			for (Passenger x : shown()) {
				sum = sum.add(x.fare);
			}
			return sum;
		}

		LocalDateTime departure() {
			return date.atTime(LocalTime.parse(trip.optString("departureTime")));
		}
	}

	private static JSONObject bus() {
		return Backend.data.optJSONObject("bus");
	}

	private static BigDecimal serviceCharge() {
		return new BigDecimal(bus().optString("service_charge"));
	}

	private static String cityName(String id) {
		JSONArray cities = bus().optJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			if (cities.optJSONObject(i).optString("id").equals(id)) {
				return cities.optJSONObject(i).optString("name");
			}
		}
		return "";
	}

	static JSONArray cities() {
		return bus().optJSONArray("cities");
	}

	static JSONArray destinations(Params p) {
		Set<String> seen = new HashSet<>();
		JSONArray out = new JSONArray();
		JSONArray trips = bus().optJSONArray("trips");
		for (int i = 0; i < trips.length(); i++) {
			JSONObject t = trips.optJSONObject(i);
			if (t.optString("from").equals(p.get("id")) && seen.add(t.optString("to"))) {
				out.put(obj("id", t.optString("to"), "name", cityName(t.optString("to"))));
			}
		}
		return out;
	}

	/** A trip id given to the app is "<trip>-<yyyyMMdd>", as seatlayout receives only that id. */
	private static String tripDateId(JSONObject trip, LocalDate date) {
		return trip.optString("id") + "-" + date.format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** {trip, date} for a trip-date id, or null. */
	private static Object[] findTrip(String tripDateId) {
		int dash = tripDateId.lastIndexOf('-');
		if (dash < 0) {
			return null;
		}
		LocalDate date;
		try {
			date = LocalDate.parse(tripDateId.substring(dash + 1), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException e) {
			return null;
		}
		JSONArray trips = bus().optJSONArray("trips");
		for (int i = 0; i < trips.length(); i++) {
			if (trips.optJSONObject(i).optString("id").equals(tripDateId.substring(0, dash))) {
				return new Object[] {trips.optJSONObject(i), date};
			}
		}
		return null;
	}

	/** The trip's seats from its seat plan: deck 0 (lower, prefix A) and 1 (upper, prefix U), row by row. */
	private static Map<String, Seat> seats(JSONObject trip) {
		Map<String, Seat> out = new LinkedHashMap<>();
		JSONObject plan = bus().optJSONObject("seat_plans").optJSONObject(trip.optString("plan"));
		String[] decks = {"lower", "upper"};
		for (int deck = 0; deck < 2; deck++) {
			JSONObject d = plan.optJSONObject(decks[deck]);
			JSONArray columns = d.optJSONArray("columns");
			int n = 0;
			for (int row = 0; row < d.optInt("rows"); row++) {
				for (int c = 0; c < columns.length(); c++) {
					Seat s = new Seat();
					s.name = d.optString("prefix") + (++n);
					s.row = row;
					s.column = columns.optInt(c);
					s.deck = deck;
					s.ladies = Backend.inArray(d.optJSONArray("ladies"), s.name);
					s.fare = new BigDecimal(trip.optJSONArray("fares").optString(deck));
					out.put(s.name, s);
				}
			}
		}
		return out;
	}

	private static Set<String> taken(String tripDateId) {
		Set<String> out = new HashSet<>();
		for (Booking b : bookings.values()) {
			if (b.status.equals("booked") && b.tripDateId.equals(tripDateId)) {
				for (Passenger x : b.passengers) {
					if (!x.cancelled) {
						out.add(x.seat);
					}
				}
			}
		}
		return out;
	}

	static JSONObject search(Params p) {
		JSONArray out = new JSONArray();
		LocalDate date;
		try {
			date = LocalDate.parse(p.get("datepicker"));
		} catch (DateTimeParseException e) {
			return obj("availableTrips", out, "message", "The date must be yyyy-MM-dd");
		}
		JSONArray trips = bus().optJSONArray("trips");
		for (int i = 0; i < trips.length(); i++) {
			JSONObject t = trips.optJSONObject(i);
			if (!t.optString("from").equals(p.get("sourceList")) || !t.optString("to").equals(p.get("destinationList"))) {
				continue;
			}
			String id = tripDateId(t, date);
			JSONArray fares = t.optJSONArray("fares");
			JSONObject bp = t.optJSONObject("boarding");
			out.put(obj("id", id, "AC", String.valueOf(t.optBoolean("AC")),
					"availableSeats", String.valueOf(seats(t).size() - taken(id).size()),
					"departureTime", t.optString("departureTime"), "arrivalTime", t.optString("arrivalTime"),
					"fares", fares.optString(0) + "," + fares.optString(1), "busType", t.optString("busType"),
					"travels", t.optString("travels"), "doj", date.toString(),
					"boardingTimes", obj("bpId", bp.optString("bpId"), "bpName", bp.optString("bpName"), "time", bp.optString("time"))));
		}
		return obj("availableTrips", out);
	}

	static JSONObject surCharges() {
		return obj("Charges", obj("serviceCharge", money(serviceCharge())));
	}

	static JSONObject seatLayout(Params p) {
		Object[] found = findTrip(p.get("chosenone"));
		JSONArray out = new JSONArray();
		if (found == null) {
			return obj("status", "0", "message", "Unknown bus trip", "seats", out);
		}
		Set<String> taken = taken(p.get("chosenone"));
		for (Seat s : seats((JSONObject) found[0]).values()) {
			out.put(obj("name", s.name, "row", String.valueOf(s.row), "column", String.valueOf(s.column),
					"zIndex", String.valueOf(s.deck), "length", "1", "width", "1",
					"available", String.valueOf(!taken.contains(s.name)), "ladiesSeat", String.valueOf(s.ladies),
					"baseFare", money(s.fare), "fare", money(s.fare)));
		}
		return obj("seats", out);
	}

	/** Reads the app's ",seat0=A1, seat1=U2"-style lists: index -> value for the given key. */
	private static Map<Integer, String> indexed(String text, String key) {
		Map<Integer, String> out = new TreeMap<>();
		Matcher m = Pattern.compile("\\b" + key + "(\\d+)=([^,]*)").matcher(text);
		while (m.find()) {
			out.put(Integer.parseInt(m.group(1)), m.group(2).trim());
		}
		return out;
	}

	static JSONObject block(Params p) {
		Customer c = Backend.customers.get(p.get("user_id"));
		if (c == null) {
			return Backend.refuse("Please log in again");
		}
		Object[] found = findTrip(p.get("trip_id"));
		if (found == null) {
			return Backend.refuse("Unknown bus trip");
		}
		JSONObject trip = (JSONObject) found[0];
		LocalDate date = (LocalDate) found[1];
		if (date.isBefore(LocalDate.now())) {
			return Backend.refuse("This bus has already left");
		}
		if (!p.get("boarding_point").equals(trip.optJSONObject("boarding").optString("bpId"))) {
			return Backend.refuse("Please choose the boarding point of this bus");
		}
		if (!p.get("contact_mobile").matches("[0-9]{10}") || !p.get("contact_email").matches(Backend.EMAIL)) {
			return Backend.refuse("Please give a 10 digit mobile number and a valid email address");
		}
		Map<Integer, String> seatList = indexed(p.raw("seat_list"), "seat"), fares = indexed(p.raw("fare_list"), "fare"),
				ladies = indexed(p.raw("ladies_seat"), "ladies_seat");
		String people = p.raw("passengers_details");
		Map<Integer, String> names = indexed(people, "fname"), ages = indexed(people, "age"), sexes = indexed(people, "sex");
		if (seatList.isEmpty()) {
			return Backend.refuse("Please select a seat");
		}
		if (!p.get("totalseats").equals(String.valueOf(seatList.size()))) {
			return Backend.refuse("totalseats does not match the seats sent");
		}
		Map<String, Seat> plan = seats(trip);
		Booking b = new Booking();
		for (int i = 0; i < seatList.size(); i++) {
			Seat s = plan.get(seatList.get(i));
			if (s == null) {
				return Backend.refuse("There is no seat " + seatList.get(i) + " on this bus");
			}
			for (Passenger x : b.passengers) {
				if (x.seat.equals(s.name)) {
					return Backend.refuse("Seat " + s.name + " is listed twice");
				}
			}
			// fare_list, ladies_seat and passengers pair with seat_list by index
			BigDecimal fare;
			try {
				fare = new BigDecimal(fares.getOrDefault(i, ""));
			} catch (NumberFormatException e) {
				fare = null;
			}
			if (fare == null || fare.compareTo(s.fare) != 0) {
				return Backend.refuse("The fare sent for seat " + s.name + " is not its fare of Rs " + money(s.fare));
			}
			if (!String.valueOf(s.ladies).equalsIgnoreCase(ladies.getOrDefault(i, ""))) {
				return Backend.refuse("The ladies-seat flag sent for seat " + s.name + " is not " + s.ladies);
			}
			if (names.getOrDefault(i, "").isEmpty()) {
				return Backend.refuse("Passenger details are missing for seat " + s.name);
			}
			Passenger x = new Passenger();
			x.name = names.get(i);
			x.age = ages.getOrDefault(i, "");
			x.sex = sexes.getOrDefault(i, "");
			x.seat = s.name;
			x.fare = s.fare;
			b.passengers.add(x);
		}
		b.id = String.valueOf(++lastBooking);
		b.customerId = c.id;
		b.trip = trip;
		b.date = date;
		b.tripDateId = p.get("trip_id");
		b.mobile = p.get("contact_mobile");
		b.email = p.get("contact_email");
		b.bookedAt = Backend.now();
		b.serviceCharge = serviceCharge();
		b.tin = "null";
		b.pnr = "";
		b.status = "booked";
		// From here on a refusal is kept as a failed booking (listed under the "failed" filter).
		String problem = null;
		Set<String> taken = taken(b.tripDateId);
		for (Passenger x : b.passengers) {
			if (problem == null && taken.contains(x.seat)) {
				problem = "Seat " + x.seat + " is already booked";
			}
		}
		BigDecimal total = b.fares().add(b.serviceCharge);
		if (problem == null && c.wallet.compareTo(total) < 0) {
			problem = "Your wallet balance of Rs " + money(c.wallet) + " does not cover Rs " + money(total) + " (fares plus service charge)";
		}
		b.status = problem == null ? "booked" : "failed";
		bookings.put(b.id, b);
		if (problem != null) {
			return Backend.refuse(problem);
		}
		c.wallet = c.wallet.subtract(total);
		b.tin = "TIN" + (700000 + Integer.parseInt(b.id));
		b.pnr = "PNR" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + b.id;
		return ticket(b);
	}

	private static JSONArray passengers(Booking b) {
		JSONArray list = new JSONArray();
		for (Passenger x : b.shown()) {
			list.put(obj("name", x.name, "seatName", x.seat, "age", x.age, "sex", x.sex, "fare", money(x.fare),
					"status", x.cancelled ? "cancelled" : b.status));
		}
		return list;
	}

	/** The blockkey answer shape, also used by transaction_sms and transaction_email. */
	private static JSONObject ticket(Booking b) {
		JSONObject t = b.trip;
		return obj("status", "1", "message", "Ticket " + b.status,
				"BusReservation", obj("mobile", b.mobile, "reservation_status", b.status, "booking_date", b.bookedAt,
						"journey_date", b.date.toString(), "bus_no", t.optString("bus_no"), "availableTripId", b.tripDateId,
						"id", b.id, "TIN", b.tin, "amount", money(b.fares()), "total_amount", money(b.fares().add(b.serviceCharge))),
				"BusPassengerList", passengers(b),
				"ticket_data", obj("busType", t.optString("busType"), "sourceCity", cityName(t.optString("from")),
						"destinationCity", cityName(t.optString("to")), "pnr", b.pnr, "travels", t.optString("travels"),
						"departureTime", t.optString("departureTime"), "boardingPoint", t.optJSONObject("boarding").optString("bpName")));
	}

	static JSONObject send(Params p, String how) {
		Booking b = bookings.get(p.get("id"));
		if (b == null || b.status.equals("failed")) {
			return Backend.refuse("No ticket with id " + p.get("id"));
		}
		b.sent.add(how + " " + Backend.now());
		return Backend.with(ticket(b), "message", "Ticket sent by " + how + " to " + (how.equals("SMS") ? b.mobile : b.email));
	}

	/** The customer's bookings, newest first, with status "booked", "failed" or "cancelled" ("" = all). */
	static JSONArray history(Params p) {
		List<Booking> all = new ArrayList<>(bookings.values());
		JSONArray out = new JSONArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			Booking b = all.get(i);
			if (!b.customerId.equals(p.get("user_id")) || !(p.get("filter").isEmpty() || p.get("filter").equals(b.status))) {
				continue;
			}
			out.put(obj("id", b.id, "TIN", b.tin, "pnr", b.pnr, "mobile", b.mobile, "reservation_status", b.status,
					"journey_date", b.date.toString(), "booking_date", b.bookedAt, "amount", money(b.fares()),
					"total_amount", money(b.fares().add(b.serviceCharge)), "sourceCity", cityName(b.trip.optString("from")),
					"destinationCity", cityName(b.trip.optString("to")), "BusPassengerList", passengers(b)));
		}
		return out;
	}

	/** Percent of the fare refunded when cancelling now: by hours left before departure, 0 after it. */
	private static int refundPercent(Booking b) {
		long minutes = Duration.between(LocalDateTime.now(), b.departure()).toMinutes();
		JSONArray rules = bus().optJSONArray("cancellation");
		for (int i = 0; minutes > 0 && i < rules.length(); i++) {
			if (minutes >= rules.optJSONObject(i).optLong("hours") * 60) {
				return rules.optJSONObject(i).optInt("percent");
			}
		}
		return 0;
	}

	static JSONArray policy(Params p) {
		JSONArray out = new JSONArray();
		Booking b = bookings.get(p.get("id"));
		if (b == null) {
			return out.put("No booking with id " + p.get("id"));
		}
		JSONArray rules = bus().optJSONArray("cancellation");
		for (int i = 0; i < rules.length(); i++) {
			long hours = rules.optJSONObject(i).optLong("hours");
			String when = i == 0 ? "More than " + hours + " hours"
					: hours == 0 ? "Less than " + rules.optJSONObject(i - 1).optLong("hours") + " hours"
					: hours + " to " + rules.optJSONObject(i - 1).optLong("hours") + " hours";
			out.put(when + " before departure: " + rules.optJSONObject(i).optInt("percent") + "% of the fare refunded");
		}
		out.put("After departure: no refund");
		out.put("The service charge of Rs " + money(b.serviceCharge) + " is not refunded");
		if (b.status.equals("booked")) {
			BigDecimal refund = b.fares().multiply(BigDecimal.valueOf(refundPercent(b))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
			out.put("Departure " + b.departure().format(Backend.STAMP) + ": cancelling now refunds Rs " + money(refund)
					+ " of Rs " + money(b.fares()));
		}
		return out;
	}

	static JSONObject cancel(Params p) {
		Booking b = bookings.get(p.get("id"));
		Customer c = Backend.customers.get(p.get("user_id"));
		if (b == null || c == null || !b.customerId.equals(c.id)) {
			return obj("status", "0", "msg", "No such booking for this customer");
		}
		if (!b.status.equals("booked")) {
			return obj("status", "0", "msg", "This ticket is " + b.status);
		}
		List<Passenger> chosen = new ArrayList<>();
		for (String name : p.get("selectedseat").replace("[", "").replace("]", "").split(",")) {
			if (name.trim().isEmpty()) {
				continue;
			}
			Passenger hit = null;
			for (Passenger x : b.passengers) {
				if (!x.cancelled && x.seat.equals(name.trim())) {
					hit = x;
				}
			}
			if (hit == null) {
				return obj("status", "0", "msg", "Seat " + name.trim() + " is not booked on this ticket");
			}
			if (!chosen.contains(hit)) {
				chosen.add(hit);
			}
		}
		if (chosen.isEmpty()) {
			return obj("status", "0", "msg", "No seat chosen");
		}
		int percent = refundPercent(b);
		BigDecimal fares = BigDecimal.ZERO;
		List<String> names = new ArrayList<>();
		for (Passenger x : chosen) {
			x.cancelled = true;
			fares = fares.add(x.fare);
			names.add(x.seat);
		}
		BigDecimal refund = fares.multiply(BigDecimal.valueOf(percent)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		c.wallet = c.wallet.add(refund);
		boolean anyLeft = false;
		for (Passenger x : b.passengers) {
			anyLeft |= !x.cancelled;
		}
		if (!anyLeft) {
			b.status = "cancelled";
		}
		return obj("status", "1", "msg", "Cancelled " + String.join(", ", names) + ": Rs " + money(refund) + " (" + percent
				+ "% of the fare) refunded to your wallet", "refund", money(refund));
	}
}
