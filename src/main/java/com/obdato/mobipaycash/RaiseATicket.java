/*
 * Sends a free-text support message, together with the user's stored name, email and phone, as a
 * POST to the server's "contact_us" endpoint. On success it returns to the home screen; otherwise
 * it shows an alert banner. onCreate reads the URL and the profile fields once. The click handler
 * copies the message into a field that the background task then reads. The task's onPreExecute,
 * doInBackground and onPostExecute share pDialog: it is shown before the request and dismissed
 * after it.
 */
package com.obdato.mobipaycash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiseATicket extends AppCompatActivity implements AnimationListener {

	private ProgressDialog pDialog;
	Button send;
	EditText edt_msg;
	String msg, uname, mno, email;
	SessionManagement session;
	private String sendRAT_url = "";
	Animation animMoveBTT;
	LinearLayout layout1, layout2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.raiseaticket);
		getSupportActionBar().hide();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The domain string resource has "contact_us" appended with no separator, so the resource
		// must already carry any trailing slash.
		sendRAT_url = getResources().getString(R.string.domain)
				+ "contact_us";

		session = new SessionManagement(getApplicationContext());

		send = (Button) findViewById(R.id.rat_send);
		edt_msg = (EditText) findViewById(R.id.rat_msg);

		// Profile fields are read once at creation, so later session changes made while this
		// screen is open are not sent.
		uname = session.getUserName();
		mno = session.getUserPhone();
		email = session.getUserEmail();

		layout1 = (LinearLayout) findViewById(R.id.rat_layout1);
		layout2 = (LinearLayout) findViewById(R.id.rat_layout2);

		// One Animation instance is started on both layouts, so they slide in together; the
		// listener callbacks below are empty.
		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);
		layout1.startAnimation(animMoveBTT);
		layout2.startAnimation(animMoveBTT);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is captured at click time. An empty box is still posted, as an empty
				// "message" value.
				msg = edt_msg.getText().toString();
				// Each click starts a new task. The progress dialog is not cancelable, which
				// blocks further taps while a request runs.
				new sendRAT().execute();
			}
		});

	}

	private class sendRAT extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("name", uname));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("phone", mno));
			nameValuePairs.add(new BasicNameValuePair("message", msg));

			ServiceHandler sh = new ServiceHandler();

			// 2 = POST
			String res = sh.makeServiceCall(sendRAT_url,
					2, nameValuePairs);

			String stat = null;
			JSONObject jo;

			// If the reply is not JSON or has no "status" key, the exception is swallowed and stat
			// stays null, which the check below reports as a failure.
			try {
				jo = new JSONObject(res);
				stat = jo.getString("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String status = null;

			// Only a missing status or exactly "error" fails; any other value counts as success,
			// e.g. {"status":"ok"} gives "success".
			if (stat == null || stat.equals("error")) {
				status = "Raised Ticket Could't Sent, \n Please Try Again";
			} else {

				try {
					jo = new JSONObject(res);
					status = "success";
				} catch (JSONException e) {
					e.printStackTrace();
					status = "success";
				}

			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// result is never null here, because every path in doInBackground assigns a string.
			if (result.equals("success")) {
				Intent openHomeScreen = new Intent(getApplicationContext(), HomeActivity.class);
				// CLEAR_TOP returns to an existing HomeActivity and drops the screens above it;
				// the RAT_SUCC extra marks the arrival as a sent ticket.
				openHomeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openHomeScreen.putExtra("RAT_SUCC","Success");
				startActivityForResult(openHomeScreen, 0);
			} else {
				Crouton.makeText(RaiseATicket.this, result, Style.ALERT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(RaiseATicket.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
