/*
 * The stand-in for the app's backend server, which can't be had.
 *
 * It is a small HTTP server (the JDK's own) on 127.0.0.1:8089 under /android/, the address that
 * R.string.domain points at. It answers every call the app makes and works out each answer from the
 * request, from the fixed data in data.json beside it (operators, number series, plans, bus trips,
 * matches...) and from the state it keeps in memory: customers, wallets, pending and paid recharges,
 * bus bookings, play coins. The state is lost when the JVM ends.
 *
 * Its payment gateways (online payment, Bitcoin, wallet top-up) are a billing stand-in: they answer
 * unpaid (a redirect to payment_failed). Only test code turns on the `paid` switch, which makes them
 * answer paid; nothing in the stand-in itself (no start option, setting, date or request) does.
 * Paying from the wallet is real: it takes money the customer added.
 *
 * Bus endpoints are in Bus.java, the cricket game in WorldCup.java.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Backend {

	/** The billing stand-in's switch: when true, gateway payments succeed. Only tests set it. */
	public static volatile boolean paid = false;

	/** When set (only tests set it), rechargeItNow answers this page instead, as a server in trouble does. */
	public static volatile String rechargeReply = null;

	static final String BASE = "http://127.0.0.1:8089/android/";
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	static final String[] PLAN_GROUPS = {"Recommended", "Fulltalktime", "TopUp", "3G", "2G", "Other"};
	static final String[] GATEWAY_LIMITS = {"appnit_wallet_payment_limit", "atom_wallet_payment_limit", "payu_wallet_payment_limit",
			"emvantage_wallet_payment_limit", "ccavenue_wallet_payment_limit", "citrush_wallet_payment_limit"};
	static final SecureRandom RANDOM = new SecureRandom();
	/** Every request is answered while holding this lock, so the state needs no other care. */
	static final Object LOCK = new Object();

	static JSONObject data;
	private static boolean started;
	private static long sequence = 1000;

	static final Map<String, Customer> customers = new LinkedHashMap<>();
	static final Map<String, String> otps = new HashMap<>();          // email (lower case) -> OTP
	/** The last OTP texted to each phone number: tests read the code here, as the phone would. */
	public static final Map<String, String> sms = new ConcurrentHashMap<>();
	static final Map<String, Pending> pending = new HashMap<>();      // TransactionId -> priced, unpaid recharge
	static final Map<String, Recharge> recharges = new HashMap<>();   // recharge_id -> paid recharge
	static final Map<String, String[]> bitcoinPayments = new HashMap<>(); // token -> {customer_id, amount}
	static final List<JSONObject> tickets = new ArrayList<>();        // contact_us messages

	private Backend() {
	}

	/** Starts the server once per class loader; later calls do nothing. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
			if (in == null) {
				throw new IllegalStateException("class-path resource /backend/data.json is missing");
			}
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			WorldCup.firstDay = LocalDate.now();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8089), 0);
			server.createContext("/android/", Backend::handle);
			server.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (BindException e) {
			// Another class loader of this JVM (or another process) already serves the port.
			System.err.println("backend stand-in: port 8089 is already in use, not starting a second server");
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend stand-in could not start: " + e, e);
		}
		started = true;
	}

	// ---- HTTP plumbing ----

	private static void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath().substring("/android/".length());
			int slash = path.indexOf('/');
			String name = slash < 0 ? path : path.substring(0, slash);
			String rest = slash < 0 ? "" : path.substring(slash + 1);
			Map<String, String> map = new HashMap<>();
			if (ex.getRequestURI().getRawQuery() != null) {
				map.putAll(parseForm(ex.getRequestURI().getRawQuery()));
			}
			map.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (name.equals("wc_winner_image")) {
				reply = WorldCup.image();
			} else {
				synchronized (LOCK) {
					reply = dispatch(name, rest, new Params(map));
				}
			}
		} catch (Exception e) {
			reply = Reply.json(obj("status", "0", "message", "Server error: " + e));
			reply.code = 500;
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.location != null) {
			ex.getResponseHeaders().set("Location", reply.location);
		}
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			ex.getResponseBody().write(reply.body);
		}
		ex.close();
	}

	private static Reply dispatch(String name, String rest, Params p) throws JSONException {
		switch (name) {
			case "verify_user": return verifyUser(p);
			case "register_user": return Reply.json(registerUser(p));
			case "update_profile": return Reply.json(updateProfile(p));
			case "get_config": return Reply.json(config(p));
			case "contact_us": return Reply.json(contactUs(p));
			case "get_transaction_history": return Reply.json(history(rest));
			case "get_operators": return Reply.json(operators());
			case "get_operator_name": return Reply.json(operatorName(p));
			case "get_mobile_details": return Reply.json(mobileDetails(p));
			case "get_operator_plans": return Reply.json(dthPlans(p));
			case "authenticate_contact": return Reply.json(authenticate(p));
			case "payment_recharge": return paymentRecharge(p);
			case "rechargeItNow": return rechargeReply != null ? Reply.html(rechargeReply) : Reply.json(rechargeNow(p));
			case "payment_wallet": return topUp(p.get("customer_id"), p.get("wallet_recharge_amount"), p.get("wallet_recharge_type"));
			case "add_bitcoin": return addBitcoin(p);
			case "bitcoin_pay": return bitcoinPay(rest);
			case "payment_success":
			case "payment_failed":
			case "payment_max_exceed": return Reply.html("<html><body><h3>" + name.replace('_', ' ') + " " + rest + "</h3></body></html>");
			case "bus_service_list": return Reply.json(Bus.cities());
			case "destination_list": return Reply.json(Bus.destinations(p));
			case "busservicelist": return Reply.json(Bus.search(p));
			case "surCharges": return Reply.json(Bus.surCharges());
			case "seatlayout": return Reply.json(Bus.seatLayout(p));
			case "blockkey": return Reply.json(Bus.block(p));
			case "transaction_sms": return Reply.json(Bus.send(p, "SMS"));
			case "transaction_email": return Reply.json(Bus.send(p, "email"));
			case "reservationHistory": return Reply.json(Bus.history(p));
			case "canPolicy": return Reply.json(Bus.policy(p));
			case "cancelticket": return Reply.json(Bus.cancel(p));
			case "wc_all_matches": return Reply.json(WorldCup.matches());
			case "wc_matche_question": return Reply.json(WorldCup.questions(p));
			case "wc_save_ans": return Reply.json(WorldCup.save(p));
			case "wc_coin_history": return Reply.json(WorldCup.coinHistory(p));
			case "wc_winner_list": return Reply.json(WorldCup.winners());
			default:
				Reply r = Reply.json(obj("status", "0", "message", "No such endpoint: " + name));
				r.code = 404;
				return r;
		}
	}

	/**
	 * Reads a form body leniently: the app's WebView posts raw, unencoded query strings, so a value
	 * that can't be URL-decoded is kept as it is, and a piece without '=' (a bare '&' inside a value,
	 * as in "circle=Bihar & Jharkhand") is joined back onto the value before it.
	 */
	static Map<String, String> parseForm(String text) {
		Map<String, String> out = new LinkedHashMap<>();
		String last = null;
		for (String part : text.split("&")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				if (last != null && !part.isEmpty()) {
					out.put(last, out.get(last) + "&" + decode(part));
				}
				continue;
			}
			last = decode(part.substring(0, eq)).trim();
			out.put(last, decode(part.substring(eq + 1)));
		}
		return out;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Request parameters; get() trims and treats a missing value or the text "null" as "". */
	static final class Params {
		final Map<String, String> map;

		Params(Map<String, String> map) {
			this.map = map;
		}

		String get(String key) {
			String v = map.get(key);
			return v == null || v.trim().equals("null") ? "" : v.trim();
		}

		String raw(String key) {
			String v = map.get(key);
			return v == null ? "" : v;
		}
	}

	static final class Reply {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body = new byte[0];
		String location;

		static Reply json(Object o) {
			Reply r = new Reply();
			r.body = o.toString().getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply text(String s) {
			Reply r = json(s);
			r.type = "text/plain; charset=utf-8";
			return r;
		}

		static Reply html(String s) {
			Reply r = json(s);
			r.type = "text/html; charset=utf-8";
			return r;
		}

		static Reply bytes(byte[] b, String type) {
			Reply r = new Reply();
			r.body = b;
			r.type = type;
			return r;
		}

		static Reply redirect(String url) {
			Reply r = html("<html><body><a href=\"" + url + "\">" + url + "</a></body></html>");
			r.code = 302;
			r.location = url;
			return r;
		}
	}

	// ---- small helpers ----

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONObject with(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject refuse(String message) {
		return obj("status", "0", "message", message);
	}

	/** Money as text the app can parse: "100" when whole, else two decimals ("3.10"). */
	static String money(BigDecimal v) {
		BigDecimal s = v.setScale(2, RoundingMode.HALF_UP);
		return s.signum() == 0 || s.stripTrailingZeros().scale() <= 0 ? s.setScale(0, RoundingMode.HALF_UP).toPlainString() : s.toPlainString();
	}

	static String now() {
		return LocalDateTime.now().format(STAMP);
	}

	static String nextId(String prefix) {
		return prefix + (++sequence);
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String config(String key) {
		return data.optJSONObject("config").optString(key);
	}

	static int topUpMax() {
		return data.optJSONObject("wallet").optInt("topup_max");
	}

	static int dailyWalletLimit() {
		String limit = data.optJSONObject("wallet").optString("daily_wallet_transaction_limit");
		return limit.equals("no_limit") ? Integer.MAX_VALUE : Integer.parseInt(limit);
	}

	static JSONObject operator(String id) {
		JSONArray ops = data.optJSONArray("operators");
		for (int i = 0; i < ops.length(); i++) {
			if (ops.optJSONObject(i).optString("id").equals(id)) {
				return ops.optJSONObject(i);
			}
		}
		return null;
	}

	/** The first operator of the given type on the given network, e.g. ("4", "reliance") -> "Reliance*". */
	static JSONObject operatorOnNetwork(String type, String network) {
		JSONArray ops = data.optJSONArray("operators");
		for (int i = 0; i < ops.length(); i++) {
			JSONObject op = ops.optJSONObject(i);
			if (op.optString("type").equals(type) && op.optString("network").equals(network)) {
				return op;
			}
		}
		return null;
	}

	/** {network, circle} for a mobile number from its first four digits, or null. */
	static String[] numberSeries(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() > 10) {
			digits = digits.substring(digits.length() - 10); // drop a country code or trunk prefix
		}
		JSONArray hit = digits.length() == 10 ? data.optJSONObject("prefixes").optJSONArray(digits.substring(0, 4)) : null;
		return hit == null ? null : new String[] {hit.optString(0), hit.optString(1)};
	}

	static boolean inArray(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	// ---- accounts ----

	static final class Customer {
		final String id, email, token;
		String name, phone, password;
		BigDecimal wallet = BigDecimal.ZERO;
		int coins;
		boolean deactivated; // state only: nothing in the protocol sets it
		final List<JSONObject> history = new ArrayList<>();    // newest first
		final List<JSONObject> coinLedger = new ArrayList<>(); // newest first
		LocalDate walletDay;
		int walletPayments;

		Customer(String id, String email, String token) {
			this.id = id;
			this.email = email;
			this.token = token;
		}

		int walletPaymentsToday() {
			return LocalDate.now().equals(walletDay) ? walletPayments : 0;
		}

		JSONObject user() {
			return obj("name", name, "customer_id", id, "email", email, "token_id", token, "phone", phone);
		}

		void record(String status, String id, String description, BigDecimal amount) {
			history.add(0, obj("status", status, "transaction_id", id, "date", now(), "description", description, "amount", money(amount)));
		}

		void coins(String what, int change, String type) {
			coins += change;
			coinLedger.add(0, obj("transcumbet", what, "coin", String.valueOf(Math.abs(change)), "balance_coin", String.valueOf(coins),
					"type", type, "date", now()));
		}
	}

	static Customer byEmail(String email) {
		for (Customer c : customers.values()) {
			if (c.email.equalsIgnoreCase(email.trim())) {
				return c;
			}
		}
		return null;
	}

	private static Reply verifyUser(Params p) {
		Customer c = byEmail(p.get("email"));
		if (c == null || !c.password.equals(p.raw("password"))) {
			return Reply.text(""); // the app reads an empty body as "Invalid email or password"
		}
		return Reply.json(c.user());
	}

	private static JSONObject registerUser(Params p) {
		String name = p.get("name"), email = p.get("email"), phone = p.get("phone"), password = p.raw("password");
		String problem = name.isEmpty() ? "Please enter name"
				: !phone.matches("[0-9]{10}") ? "Please enter a 10 digit mobile number"
				: !email.matches(EMAIL) ? "Invalid email"
				: password.trim().isEmpty() ? "Please enter password"
				: byEmail(email) != null ? "This email is already registered" : null;
		if (problem != null) {
			return refuse(problem);
		}
		String key = email.toLowerCase();
		if (!p.map.containsKey("otp")) {
			String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
			otps.put(key, otp);
			sms.put(phone, otp);
			return obj("status", "1", "message", "OTP sent to " + phone);
		}
		if (!p.get("otp").equals(otps.get(key))) {
			return refuse("Wrong OTP");
		}
		otps.remove(key);
		Customer c = new Customer(String.valueOf(customers.size() + 1), email, randomHex(16));
		c.name = name;
		c.phone = phone;
		c.password = password;
		c.coins("Joining bonus", data.optJSONObject("wallet").optInt("signup_play_coins"), "Credit");
		customers.put(c.id, c);
		return c.user();
	}

	private static JSONObject updateProfile(Params p) {
		Customer c = customers.get(p.get("id"));
		if (c == null) {
			return refuse("Unknown customer");
		}
		if (p.get("name").isEmpty()) {
			return refuse("Please enter name");
		}
		if (!p.get("phone").matches("[0-9]{10}")) {
			return refuse("Please enter a 10 digit mobile number");
		}
		c.name = p.get("name");
		c.phone = p.get("phone");
		if (!p.raw("password").isEmpty()) {
			c.password = p.raw("password");
		}
		return c.user();
	}

	private static JSONObject config(Params p) throws JSONException {
		Customer c = customers.get(p.get("customer_id"));
		String status = c == null || c.deactivated ? "inactive" : c.password.equals(p.raw("password")) ? "active" : "passchang";
		JSONObject out = obj("status", status, "wallet_amount", c == null ? "0" : money(c.wallet));
		JSONObject cfg = data.optJSONObject("config");
		for (Iterator<String> it = cfg.keys(); it.hasNext(); ) {
			String k = it.next();
			out.put(k, cfg.optString(k));
		}
		for (String k : GATEWAY_LIMITS) {
			out.put(k, String.valueOf(topUpMax()));
		}
		out.put("daily_wallet_transaction_limit", data.optJSONObject("wallet").optString("daily_wallet_transaction_limit"));
		out.put("daily_done_transaction", String.valueOf(c == null ? 0 : c.walletPaymentsToday()));
		return out;
	}

	private static JSONObject contactUs(Params p) {
		if (p.get("message").isEmpty()) {
			return obj("status", "error", "message", "Please write a message");
		}
		String id = nextId("TKT");
		tickets.add(obj("ticket_id", id, "name", p.get("name"), "email", p.get("email"), "phone", p.get("phone"),
				"message", p.get("message"), "date", now()));
		return obj("status", "success", "ticket_id", id, "message", "Ticket " + id + " raised");
	}

	private static JSONArray history(String customerId) {
		Customer c = customers.get(customerId);
		return c == null ? new JSONArray() : new JSONArray(c.history);
	}

	// ---- catalogue ----

	private static JSONArray operators() {
		JSONArray out = new JSONArray();
		JSONArray ops = data.optJSONArray("operators");
		for (int i = 0; i < ops.length(); i++) {
			JSONObject op = ops.optJSONObject(i);
			out.put(obj("id", op.optString("id"), "type", op.optString("type"), "name", op.optString("name")));
		}
		return out;
	}

	/** The operator of a number spelled as the calling screen (its rType) compares it. */
	private static JSONObject operatorName(Params p) {
		String[] series = numberSeries(p.get("rNumber"));
		JSONObject op = series == null ? null : operatorOnNetwork(p.get("rType"), series[0]);
		if (op == null) {
			return obj("status", "0", "operator_name", "", "message", "No operator found for this number");
		}
		return obj("status", "1", "operator_name", op.optString("lookup", op.optString("name").trim()),
				"operator_id", op.optString("id"), "circle", series[1]);
	}

	private static JSONObject mobileDetails(Params p) throws JSONException {
		String[] series = numberSeries(p.get("rNumber"));
		JSONObject op = series == null ? null : operatorOnNetwork("1", series[0]);
		if (op == null) {
			return obj("status", "0", "Recommended", JSONObject.NULL, "message", "Number series not found");
		}
		String name = op.optString("name");
		JSONObject found = obj("operator", name, "circle", series[1]);
		JSONObject byCircle = data.optJSONObject("plans").optJSONObject(name);
		JSONObject plans = byCircle == null ? null : byCircle.optJSONObject(series[1]) != null ? byCircle.optJSONObject(series[1]) : byCircle.optJSONObject("*");
		JSONObject out = obj("status", "1", "data", found);
		int count = 0;
		for (String g : PLAN_GROUPS) {
			JSONArray list = plans == null || plans.optJSONArray(g) == null ? new JSONArray() : plans.optJSONArray(g);
			out.put(g, list);
			count += list.length();
		}
		if (count == 0) {
			return obj("status", "0", "Recommended", JSONObject.NULL, "data", found, "message", "No plans found for " + name + " in " + series[1]);
		}
		return out;
	}

	private static JSONObject dthPlans(Params p) {
		JSONObject op = operator(p.get("operator_id"));
		JSONArray plans = op == null || !op.optString("type").equals("2") ? null : data.optJSONObject("dth_plans").optJSONArray(op.optString("name"));
		if (plans == null || plans.length() == 0) {
			return obj("status", "0", "Recommended", JSONObject.NULL, "message", "No plans found for this operator");
		}
		return obj("status", "1", "operator", op.optString("name"), "Recommended", plans);
	}

	// ---- recharges and bill payments ----

	/** A priced recharge waiting for payment (opened by authenticate_contact). */
	static final class Pending {
		String transactionId, session, rrout, type, number, circle, account;
		JSONObject operator;
		BigDecimal amount, charge, total;

		String description() {
			String label = data.optJSONObject("types").optJSONObject(type).optString("label");
			return label + " " + number + " - " + operator.optString("name").trim() + (circle.isEmpty() ? "" : " (" + circle + ")");
		}
	}

	/** A paid recharge (opened by payment_recharge), done or failed by rechargeItNow. */
	static final class Recharge {
		String id, state = "paid";
		Pending tx;
		Customer customer;
		boolean byWallet;
	}

	private static JSONObject authenticate(Params p) {
		String type = p.get("type");
		JSONObject rule = data.optJSONObject("types").optJSONObject(type);
		if (rule == null) {
			return refuse("Unknown recharge type");
		}
		String label = rule.optString("label");
		JSONObject op = operator(p.get("operator_id"));
		if (op == null) {
			return refuse("Please select operator");
		}
		String opName = op.optString("name").trim();
		if (!op.optString("type").equals(type)) {
			return refuse(opName + " is not a " + label + " operator");
		}
		String number = p.get("number");
		if (!number.matches(rule.optString("number"))) {
			return refuse(rule.optString("number_msg"));
		}
		String circle = p.get("recharge_circle");
		if (type.equals("1") && !inArray(data.optJSONArray("circles"), circle)) {
			return refuse("Please select circle");
		}
		String account = p.get("account"), accountRule = rule.optString("account");
		if (accountRule.equals("date")) {
			try {
				if (!LocalDate.parse(account).isBefore(LocalDate.now())) {
					return refuse("The date of birth must be in the past");
				}
			} catch (DateTimeParseException e) {
				return refuse(rule.optString("account_msg"));
			}
		} else if (!accountRule.isEmpty() && !account.matches(accountRule)) {
			return refuse(rule.optString("account_msg"));
		}
		if (type.equals("10")) {
			if (p.get("customer_name").isEmpty()) {
				return refuse("Please enter name");
			}
			if (!inArray(data.optJSONArray("magazine_subscriptions"), p.get("subscription"))) {
				return refuse("Please choose a subscription");
			}
		}
		if (!p.get("amount").matches("[0-9]{1,7}")) {
			return refuse("Enter the amount in whole rupees");
		}
		int amount = Integer.parseInt(p.get("amount"));
		JSONArray range = rule.optJSONArray("amount");
		if (amount < range.optInt(0) || amount > range.optInt(1)) {
			return refuse("The amount for " + opName + " must be between Rs " + range.optInt(0) + " and Rs " + range.optInt(1));
		}
		// service charge = flat + percent of the amount, rounded to paise
		JSONObject charge = rule.optJSONObject("charge");
		Pending t = new Pending();
		t.amount = BigDecimal.valueOf(amount);
		t.charge = new BigDecimal(charge.optString("flat", "0"))
				.add(t.amount.multiply(new BigDecimal(charge.optString("percent", "0"))).divide(BigDecimal.valueOf(100)))
				.setScale(2, RoundingMode.HALF_UP);
		t.total = t.amount.add(t.charge);
		t.transactionId = nextId("TXN");
		t.session = randomHex(16);
		t.rrout = config("recharge_active_route");
		t.type = type;
		t.number = number;
		t.circle = type.equals("1") ? circle : "";
		t.account = account;
		t.operator = op;
		pending.put(t.transactionId, t);
		return obj("status", "1", "message", label + " " + number + " verified for " + opName,
				"total_amount", money(t.total), "service_charge", money(t.charge), "TransactionId", t.transactionId,
				"Session", t.session, "rrout", t.rrout, "NbrVerification", "1");
	}

	/** PaymentActivity posts SessionManagement.getAllData() plus payment_mode; the answer is a redirect. */
	private static Reply paymentRecharge(Params p) {
		Pending t = pending.get(p.get("TransactionId"));
		Customer c = customers.get(p.get("customer_id"));
		if (t == null || c == null || c.deactivated || !t.session.equals(p.get("Session"))) {
			return Reply.redirect(BASE + "payment_failed");
		}
		boolean byWallet = p.get("payment_mode").equals("active_wallet");
		if (byWallet) {
			if (!config("wallet").equals("Active") || c.walletPaymentsToday() >= dailyWalletLimit() || c.wallet.compareTo(t.total) < 0) {
				return Reply.redirect(BASE + "payment_failed");
			}
			c.wallet = c.wallet.subtract(t.total);
			c.walletPayments = c.walletPaymentsToday() + 1;
			c.walletDay = LocalDate.now();
		} else if (!paid) {
			return Reply.redirect(BASE + "payment_failed"); // the billing stand-in answers unpaid
		}
		pending.remove(t.transactionId);
		Recharge r = new Recharge();
		r.id = nextId("");
		r.tx = t;
		r.customer = c;
		r.byWallet = byWallet;
		recharges.put(r.id, r);
		return Reply.redirect(BASE + "payment_success/" + r.id);
	}

	private static JSONObject rechargeNow(Params p) {
		Recharge r = recharges.get(p.get("recharge_id"));
		if (r == null || !r.state.equals("paid") || !r.customer.id.equals(p.get("customer_id"))) {
			return obj("status", "failed", "message", "No paid recharge waiting under this recharge_id");
		}
		String key = md5(r.id + LocalDate.now());
		if (key.equalsIgnoreCase(p.get("key")) && r.tx.session.equals(p.get("Session"))) {
			r.state = "success";
			r.customer.record("success", r.tx.transactionId, r.tx.description(), r.tx.total);
			return obj("status", "success", "message", "Recharge done", "recharge_id", r.id);
		}
		r.state = "failed";
		String refund = "refunded to the original payment";
		if (r.byWallet) {
			r.customer.wallet = r.customer.wallet.add(r.tx.total);
			refund = "refunded to wallet";
		}
		r.customer.record("failed", r.tx.transactionId, r.tx.description() + ", " + refund, r.tx.total);
		return obj("status", "failed", "message", "Recharge failed (bad key), amount " + refund);
	}

	// ---- wallet top-ups: the billing stand-in ----

	private static Reply topUp(String customerId, String amountText, String mode) {
		if (!amountText.matches("[0-9]{1,9}") || Long.parseLong(amountText) < 1) {
			return Reply.redirect(BASE + "payment_failed");
		}
		long amount = Long.parseLong(amountText);
		if (amount > topUpMax()) {
			return Reply.redirect(BASE + "payment_max_exceed/" + topUpMax());
		}
		Customer c = customers.get(customerId);
		String gateway = mode.equals("citruspay") ? "citrush" : mode.toLowerCase();
		if (c == null || c.deactivated || !config(gateway).equals("Active") || !paid) {
			return Reply.redirect(BASE + "payment_failed");
		}
		c.wallet = c.wallet.add(BigDecimal.valueOf(amount));
		c.record("success", nextId("WT"), "Wallet top-up via " + mode, BigDecimal.valueOf(amount));
		return Reply.redirect(BASE + "payment_success");
	}

	/** Bitcoin: bitcoin_data holds "customer_id=..&wallet_recharge_amount=..&wallet_recharge_type=Bitcoin". */
	private static Reply addBitcoin(Params p) {
		Params inner = p.raw("bitcoin_data").isEmpty() ? p : new Params(parseForm(p.raw("bitcoin_data")));
		String token = randomHex(12);
		bitcoinPayments.put(token, new String[] {inner.get("customer_id"), inner.get("wallet_recharge_amount")});
		return Reply.json(obj("bitcoin_url", BASE + "bitcoin_pay/" + token));
	}

	/** The page the app opens after add_bitcoin: it settles the payment once and redirects. */
	private static Reply bitcoinPay(String token) {
		String[] payment = bitcoinPayments.remove(token);
		return payment == null ? Reply.redirect(BASE + "payment_failed") : topUp(payment[0], payment[1], "Bitcoin");
	}

	static byte[] readFile(String path) {
		try {
			return Files.readAllBytes(Path.of(path));
		} catch (IOException e) {
			return null;
		}
	}
}
