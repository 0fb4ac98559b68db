package com.obdato.mobipaycash;

import static com.obdato.mobipaycash.Driver.click;
import static com.obdato.mobipaycash.Driver.next;
import static com.obdato.mobipaycash.Driver.open;
import static com.obdato.mobipaycash.Driver.session;
import static com.obdato.mobipaycash.Driver.type;
import static com.obdato.mobipaycash.Driver.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, sign up, log in and out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Test
	public void startRoutesNewUserToMainActivity() {
		open(MainActivityPre.class);
		next(MainActivity.class);
		assertEquals(true, session().getDataOperator().contains("Airtel"));
	}

	@Test
	public void logInOpensHomeAndLogoutClearsSession() throws Exception {
		Driver.newUser("login@mail.test");
		session().logoutUser();
		Driver.nextIntent();

		Activity main = open(MainActivity.class);
		click(main, R.id.signin);
		Activity login = next(Login.class);
		type(login, R.id.login_email, "login@mail.test");
		type(login, R.id.login_password, "wrong");
		click(login, R.id.btnLogin);
		waitFor(login, "Invalid email or password");

		type(login, R.id.login_password, "secret1");
		click(login, R.id.btnLogin);
		Activity home = next(HomeActivity.class);
		assertEquals("login@mail.test", session().getUserEmail());

		click(home, R.id.home_logout);
		next(Login.class);
		assertEquals("0", session().isLoggedIn());
	}
}
