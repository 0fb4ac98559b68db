/*
 * Robolectric tests that drive the real screens through Driver's helpers against the backend
 * package's server. They cover start-up routing, sign-up with an OTP, login and logout, Home's
 * config refresh, profile editing, support tickets and ServiceCode's notification. Each test makes
 * its own account under a distinct email. Each one follows the screens a tap starts by chaining
 * open, click and next, and polls with waitUntil and waitFor while background fetches finish.
 */
package com.obdato.mobipaycash;

import static com.obdato.mobipaycash.Driver.app;
import static com.obdato.mobipaycash.Driver.click;
import static com.obdato.mobipaycash.Driver.domain;
import static com.obdato.mobipaycash.Driver.fund;
import static com.obdato.mobipaycash.Driver.newUser;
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
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;

/** Start, sign up, log in and out, home, profile, tickets and the notification service. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Test
	public void startRoutesNewUserToMainActivityOnce() {
		open(MainActivityPre.class);
		next(MainActivity.class);
		// By the time it routes, the splash has already stored the operator data it fetched into
		// the session.
		assertTrue(session().getDataOperator().contains("Airtel"));

		// Fetches run one after another on AsyncTask's serial executor: once this marker has run, any
		// second fetch has run too, and it would have started a second screen.
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		waitUntil("the splash's fetches to end", marker::isDone);
		// Null here means the splash started MainActivity exactly once.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void startRoutesLoggedInUserHomeAndOfflineToNetworkScreen() throws Exception {
		newUser("start@mail.test");
		// a paid recharge that RechargeActivity has yet to submit, as PaymentActivity marks it, is no app update
		session().setDoRechargeStatus("1");
		open(MainActivityPre.class);
		next(HomeActivity.class);

		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectionDetector report offline, so the splash routes to
		// NetworkNotPresentActivity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open(MainActivityPre.class);
		Activity offline = next(NetworkNotPresentActivity.class);
		// Pressed while still offline, the go-back button keeps the user on this screen, shows its
		// message and starts nothing.
		click(offline, R.id.gobackbtn);
		waitFor(offline, "activate your internet connection");
		assertNull(shadowOf(app()).getNextStartedActivity());

		// With a connected Wi-Fi network in place, the same button carries on to Home.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		click(offline, R.id.gobackbtn);
		next(HomeActivity.class);
	}

	@Test
	public void signUpSendsOtpAndOpensHome() {
		Activity main = open(MainActivity.class);
		click(main, R.id.signup);
		Activity signUp = next(SignUp.class);
		fillSignUp(signUp, "signup@mail.test", "secret1");
		click(signUp, R.id.btnRegister);
		View otp = signUp.findViewById(R.id.otp);
		// The first press only sends the form; the OTP field appears once the server has accepted
		// it.
		waitUntil("the OTP field", otp::isShown);

		// the server checks the code it texted; a wrong one is refused with its reason
		String code = Backend.sms.get("9812345678");
		// Picks a code sure to differ from the texted one: "111111" when the texted code is
		// "000000", otherwise "000000".
		type(signUp, R.id.otp, code.equals("000000") ? "111111" : "000000");
		click(signUp, R.id.btnRegister);
		waitFor(signUp, "Wrong OTP");
		assertNull(shadowOf(app()).getNextStartedActivity());
		type(signUp, R.id.otp, code);
		click(signUp, R.id.btnRegister);
		next(HomeActivity.class);
		// isLoggedIn returns the string "1" or "0", not a boolean.
		assertEquals("1", session().isLoggedIn());
		assertEquals("signup@mail.test", session().getUserEmail());
		assertEquals("Asha", session().getUserName());
		assertEquals("secret1", session().getUserPass());
	}

	@Test
	public void signUpRefusesMismatchedPasswordAndTakenEmail() throws Exception {
		newUser("taken@mail.test");
		Activity signUp = open(SignUp.class);
		fillSignUp(signUp, "other@mail.test", "secret1");
		type(signUp, R.id.register_confirm_password, "secret2");
		click(signUp, R.id.btnRegister);
		waitFor(signUp, "Password & Confirm Password does not match");
		// The mismatch is caught on the device: no dialog was ever shown, so no request went out.
		assertNull(ShadowDialog.getLatestDialog());

		// The stand-in refuses the taken email; the app shows no message, only keeps the OTP field hidden.
		fillSignUp(signUp, "taken@mail.test", "secret1");
		click(signUp, R.id.btnRegister);
		// The progress dialog closing marks the server's reply.
		waitUntil("the stand-in's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(signUp.findViewById(R.id.otp).isShown());
		// SignUpF1's data field is still empty after the refusal.
		assertEquals("", ((SignUpF1) signUp.getFragmentManager().findFragmentById(R.id.signup_form)).data);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void logInOpensHomeAndLogoutClearsSession() throws Exception {
		newUser("login@mail.test");
		session().logoutUser();
		// logoutUser starts a screen of its own, and nextIntent takes it out of the way so that
		// the checks below see only the login flow.
		Driver.nextIntent();

		Activity main = open(MainActivity.class);
		click(main, R.id.signin);
		Activity login = next(Login.class);
		type(login, R.id.login_email, "login@mail.test");
		type(login, R.id.login_password, "secret1");
		click(login, R.id.btnLogin);
		Activity home = next(HomeActivity.class);
		assertEquals("login@mail.test", session().getUserEmail());

		click(home, R.id.home_logout);
		next(Login.class);
		assertEquals("0", session().isLoggedIn());
		// After logout, both the logged-in flag and the user id read "0".
		assertEquals("0", session().getUserId());
	}

	@Test
	public void logInRefusesEmptyEmailAndWrongPassword() throws Exception {
		newUser("refused@mail.test");
		session().logoutUser();
		Driver.nextIntent();

		Activity login = open(Login.class);
		type(login, R.id.login_email, "");
		type(login, R.id.login_password, "secret1");
		click(login, R.id.btnLogin);
		waitFor(login, "Please enter email");
		// The user waits for the alert to go before the next one can show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		type(login, R.id.login_email, "refused@mail.test");
		type(login, R.id.login_password, "wrong");
		click(login, R.id.btnLogin);
		waitFor(login, "Invalid email or password");
		// A wrong password leaves the session logged out and starts no screen.
		assertEquals("0", session().isLoggedIn());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void homeStoresConfigAndWallet() throws Exception {
		// The new account is funded with 700, and Home's refresh must carry "700" into the
		// session.
		fund(newUser("home@mail.test"), 700);
		open(HomeActivity.class);
		waitUntil("the wallet amount", () -> session().getWalletAmount().equals("700"));
		// These are the values the test server's get_config returns for a new account.
		assertEquals("Active", session().getConfig("KEY_WALLET"));
		assertEquals("Active", session().getConfig("KEY_PAYU"));
		assertEquals("10", session().getConfig("KEY_DAILY_LIMIT"));
		// An active account with an unchanged password stays on Home.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void homeSendsChangedPasswordToLogin() throws Exception {
		String id = newUser("changed@mail.test");
		// Changing the password on the server behind the session's back makes get_config answer
		// "passchang".
		Driver.http(domain() + "update_profile", "id=" + id + "&name=Asha&phone=9812345678&password=elsewhere1");
		open(HomeActivity.class);
		Activity login = next(Login.class);
		// The status travels in PRE_SUCC, and LoginF1 turns it into the message checked below.
		assertEquals("passchang", login.getIntent().getStringExtra("PRE_SUCC"));
		assertTrue(shows(login, "Your password is changed"));
	}

	@Test
	public void editProfileSavesNameAndPhone() throws Exception {
		newUser("profile@mail.test");
		Activity home = open(HomeActivity.class);
		click(home, R.id.home_profile);
		Activity profile = next(EditProfileActivity.class);
		type(profile, R.id.profile_first_name, "Asha Rao");
		type(profile, R.id.profile_phone, "9899912345");
		click(profile, R.id.btnSaveProfile);
		waitFor(profile, "Profile updated successfully.");
		assertEquals("Asha Rao", session().getUserName());
		assertEquals("9899912345", session().getUserPhone());
	}

	@Test
	public void raiseATicketReturnsHomeWithSuccess() throws Exception {
		newUser("ticket@mail.test");
		Activity home = open(HomeActivity.class);
		click(home, R.id.home_ticket);
		Activity ticket = next(RaiseATicket.class);
		type(ticket, R.id.rat_msg, "My recharge did not arrive");
		click(ticket, R.id.rat_send);
		Activity back = next(HomeActivity.class);
		// RaiseATicket returns to a new Home whose RAT_SUCC extra shows the confirmation.
		waitFor(back, "Success");
	}

	@Test
	public void raiseATicketRefusesEmptyMessage() throws Exception {
		newUser("empty@mail.test");
		Activity ticket = open(RaiseATicket.class);
		click(ticket, R.id.rat_send);
		// An empty message is refused and the ticket screen stays open.
		waitFor(ticket, "Raised Ticket Could't Sent");
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void serviceNotifiesOnceStartedTwiceAndOpensHome() throws Exception {
		newUser("service@mail.test");
		open(HomeActivity.class);
		// Home's onCreate started ServiceCode.
		assertEquals(ServiceCode.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Built separately from Home's start; start ids 1 and 2 stand for two startService calls.
		ServiceController<ServiceCode> service = Robolectric.buildService(ServiceCode.class).create().startCommand(0, 1)
				.startCommand(0, 2);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted;
		try {
			waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
			posted = shadowOf(notifications).getAllNotifications();
		} finally {
			// Destroyed in finally so the service's timer stops even when the wait times out.
			service.destroy();
		}
		// Two starts still post a single notification.
		assertEquals(1, posted.size());
		Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
		// The last of the content intent's saved intents must target HomeActivity.
		assertEquals(HomeActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
		// destroyed, the service has stopped its timer: no task runs on it any more
		assertThrows(IllegalStateException.class, () -> service.get().timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	/**
	 * Fills every sign-up field with the same name and phone; the phone is the number whose texted
	 * OTP the test reads.
	 */
	private static void fillSignUp(Activity signUp, String email, String password) {
		type(signUp, R.id.register_first_name, "Asha");
		type(signUp, R.id.register_email, email);
		type(signUp, R.id.register_phone, "9812345678");
		type(signUp, R.id.register_password, password);
		type(signUp, R.id.register_confirm_password, password);
	}
}
