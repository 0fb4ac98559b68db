/*
 * Wires the home screen's service buttons to their screens, and posts the stored customer id and
 * password to the get_config endpoint each time the screen resumes. The GetConfig task copies the
 * returned payment flags, limits and wallet amount into SessionManagement. A status of "inactive"
 * or "passchang" clears the task stack and opens Login, with the status passed in PRE_SUCC.
 * onCreate also starts ServiceCode and shows any confirmation message handed in by the screen that
 * started this one.
 */
package com.obdato.mobipaycash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: opens every service. Each time it opens it refreshes the payment configuration and
 * the wallet amount, and sends a deactivated user or one whose password changed to Login.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

	SessionManagement session;
	private String config_url = "";

	/**
	 * Each id here gets this activity as its click listener, so each one added needs a case in
	 * onClick that sets screen.
	 */
	private int[] buttons = { R.id.home_mobile, R.id.home_dth, R.id.home_datacard,
			R.id.home_landline, R.id.home_electricity, R.id.home_gas, R.id.home_insurance,
			R.id.home_magazine, R.id.home_bus, R.id.home_worldcup, R.id.home_wallet,
			R.id.home_orders, R.id.home_profile, R.id.home_ticket, R.id.home_logout };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		session = new SessionManagement(getApplicationContext());
		// The endpoint name is appended with no separator, so the domain resource has to carry any
		// trailing separator itself.
		config_url = getResources().getString(R.string.domain) + "get_config";

		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		// Either message, or both, is shown as a confirmation Crouton when present.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("PAYMENT_SUCCESS") != null) {
				Crouton.makeText(this, extras.getString("PAYMENT_SUCCESS"), Style.CONFIRM).show();
			}
			if (extras.getString("RAT_SUCC") != null) {
				Crouton.makeText(this, extras.getString("RAT_SUCC"), Style.CONFIRM).show();
			}
		}
		// Started on every creation of this screen; AccountsTest checks that two start commands
		// still post a single notification.
		startService(new Intent(this, ServiceCode.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in onResume rather than onCreate, so returning from another screen refreshes the
		// wallet amount and catches a password changed elsewhere.
		new GetConfig().execute();
	}

	@Override
	public void onClick(View v) {
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.home_mobile:
			screen = MobileRechargeActivity.class;
			break;
		case R.id.home_dth:
			screen = SelectDthRechargeActivity.class;
			break;
		case R.id.home_datacard:
			screen = DatacardRechargeActivity.class;
			break;
		case R.id.home_landline:
			screen = LandlineActivity.class;
			break;
		case R.id.home_electricity:
			screen = ElectricityActivity.class;
			break;
		case R.id.home_gas:
			screen = GasActivity.class;
			break;
		case R.id.home_insurance:
			screen = InsuranceActivity.class;
			break;
		case R.id.home_magazine:
			screen = MagazineActivity.class;
			break;
		case R.id.home_bus:
			screen = BusReservationTab.class;
			break;
		case R.id.home_worldcup:
			screen = WorldCup2015.class;
			break;
		case R.id.home_wallet:
			screen = WalletActivity.class;
			break;
		case R.id.home_orders:
			screen = HistoryActivity.class;
			break;
		case R.id.home_profile:
			screen = EditProfileActivity.class;
			break;
		case R.id.home_ticket:
			screen = RaiseATicket.class;
			break;
		// Returns before startActivity because logoutUser moves the user on by itself;
		// AccountsTest sees Login next and the session reading "0".
		case R.id.home_logout:
			session.logoutUser();
			return;
		}
		startActivity(new Intent(this, screen));
	}

	private class GetConfig extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("customer_id", session.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("password", session.getUserPass()));
			// Method 2 is ServiceHandler's form-encoded POST; it returns "" on any failure, never
			// null.
			return new ServiceHandler().makeServiceCall(config_url, 2, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty reply from a failed call throws here, and a missing config key throws
				// before updateConfig, so the session keeps its old values. A missing
				// wallet_amount or status throws after the config has already been saved.
				JSONObject jo = new JSONObject(result);
				session.updateConfig(jo.getString("recharge_option"), jo.getString("coupon_option"),
						jo.getString("ccavenue"), jo.getString("wallet"), jo.getString("bitcoin"),
						jo.getString("appnit"), jo.getString("appnit_wallet_payment_limit"),
						jo.getString("wallet_down"), jo.getString("emvantage"), jo.getString("payu"),
						jo.getString("atom"), jo.getString("atom_wallet_payment_limit"),
						jo.getString("recharge_active_route"), jo.getString("payu_wallet_payment_limit"),
						jo.getString("emvantage_wallet_payment_limit"),
						jo.getString("ccavenue_wallet_payment_limit"),
						jo.getString("daily_wallet_transaction_limit"),
						jo.getString("daily_done_transaction"), jo.getString("citrush"),
						jo.getString("citrush_wallet_payment_limit"));
				session.updateWalletAmount(jo.getString("wallet_amount"));

				// Any status other than these two leaves the user on Home.
				String status = jo.getString("status");
				if (status.equals("inactive") || status.equals("passchang")) {
					Intent openLogin = new Intent(getApplicationContext(), Login.class);
					// LoginF1 spells the deactivated check "incative"
					openLogin.putExtra("PRE_SUCC", status.equals("inactive") ? "incative" : "passchang");
					// Clearing the task keeps Back from returning to a Home screen whose stored
					// credentials were just refused.
					openLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(openLogin);
				}
			} catch (JSONException e) {
				// The failure is only logged; the next resume tries again.
				e.printStackTrace();
			}
		}
	}
}
