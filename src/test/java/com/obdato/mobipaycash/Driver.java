package com.obdato.mobipaycash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Drives the app's screens under Robolectric against the backend stand-in: opens the activities
 * the app starts, waits for its background calls, and plays the browser for its WebView pages.
 */
final class Driver {

	static {
		Backend.start();
	}

	private Driver() {
	}

	static SetterGetter app() {
		return (SetterGetter) RuntimeEnvironment.getApplication();
	}

	/** The backend address the app reads, R.string.domain. */
	static String domain() {
		return app().getString(R.string.domain);
	}

	static SessionManagement session() {
		return new SessionManagement(app());
	}

	/** Runs the main looper a frame at a time, giving background calls real time, until the condition holds. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			frame();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper's tasks of the next frame: layout, animations and posted work. */
	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Opens a screen; croutons still queued for earlier screens are dropped first. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		Crouton.cancelAllCroutons();
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		frame();
		return activity;
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app(), screen));
	}

	/** Waits for the app to start its next activity, checks which one, and opens it. */
	static <T extends Activity> T next(Class<T> screen) {
		Intent intent = nextIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	static Intent nextIntent() {
		final Intent[] started = new Intent[1];
		waitUntil("an activity to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** True when the text shows in the activity's window (its croutons too), a dialog or a toast. */
	static boolean shows(Activity activity, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return contains(activity.getWindow().getDecorView(), text)
				|| (dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text))
				|| (ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
	}

	static void waitFor(Activity activity, String text) {
		waitUntil("\"" + text + "\"", () -> shows(activity, text));
	}

	private static boolean contains(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (contains(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sets the day in the date picker that is showing and presses its OK. */
	static void pickDate(LocalDate day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
	}

	/** Selects the spinner item with this label, as a user's pick. */
	static void choose(Activity activity, int id, String label) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(label)) {
				spinner.setSelection(i);
				frame();
				return;
			}
		}
		fail(label + " is not in the spinner");
	}

	/** The item the spinner shows as chosen. */
	static Object selected(Activity activity, int id) {
		return ((Spinner) activity.findViewById(id)).getSelectedItem();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a row of a list, as the user's finger does. */
	static void tapRow(Activity screen, int listId, int row) {
		ListView list = (ListView) screen.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		frame();
	}

	/** Types into a field, which then has the focus, as when the user taps it. */
	static void type(Activity activity, int id, String text) {
		TextView field = (TextView) activity.findViewById(id);
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Plays the browser: sends what the WebView posted or loaded, and hands the redirect to the app. */
	static void browse(WebView webView) throws Exception {
		PostingWebView shadow = Shadow.extract(webView);
		String location = shadow.postedUrl != null ? http(shadow.postedUrl, new String(shadow.postedData, "UTF-8"))
				: http(shadow.getLastLoadedUrl(), null);
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView, location);
	}

	/** Calls the stand-in; answers a redirect's location, or else the body. */
	static String http(String url, String post) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		if (post != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		if (conn.getHeaderField("Location") != null) {
			return conn.getHeaderField("Location");
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toString("UTF-8");
	}

	/** Registers a customer with the stand-in and logs them in, as SignUpF1 does. */
	static String newUser(String email) throws Exception {
		String form = "name=Asha&email=" + email + "&password=secret1&phone=9812345678";
		http(domain() + "register_user", form);
		String otp = Backend.sms.get("9812345678");
		JSONObject user = new JSONObject(http(domain() + "register_user", form + "&otp=" + otp));
		SessionManagement session = session();
		session.updateUserDetails(user.getString("name"), user.getString("email"),
				user.getString("customer_id"), user.getString("token_id"), user.getString("phone"));
		session.updateUserPass("secret1");
		return user.getString("customer_id");
	}

	/**
	 * A new customer with that much in the wallet, logged in with the operators in the session as
	 * the start screen leaves them, on HomeActivity once it has stored the stand-in's config and
	 * balance.
	 */
	static Activity home(String email, int wallet) throws Exception {
		String id = newUser(email);
		if (wallet > 0) {
			fund(id, wallet);
		}
		session().createOperatorSession(http(domain() + "get_operators", null));
		Activity home = open(HomeActivity.class);
		waitUntil("the stand-in's config", () -> session().getConfig("KEY_WALLET").equals("Active"));
		assertEquals(String.valueOf(wallet), session().getWalletAmount());
		return home;
	}

	/** The ATOM gateway marked active in the stored config, which makes the forms ask digits and at least 10. */
	static void atomActive() {
		SessionManagement session = session();
		session.editor.putString(session.KEY_ATOM, "Active").commit();
	}

	/** Adds money to a customer's wallet through the billing stand-in, with the tests' paid switch. */
	static void fund(String customerId, int amount) throws Exception {
		Backend.paid = true;
		try {
			http(domain() + "payment_wallet", "customer_id=" + customerId + "&wallet_recharge_amount=" + amount
					+ "&wallet_recharge_type=payu");
		} finally {
			Backend.paid = false;
		}
	}
}
