/*
 * Login form fragment: it checks email and password locally, posts them to the verify_user
 * endpoint and, on success, saves the returned user details and the password in the session. It
 * then opens HomeActivity in a new task. onCreateView also starts getOpData, which downloads the
 * operator list into the session whatever the login outcome. A non-cancelable popup appears when
 * the hosting intent carries a matching PRE_SUCC value, and its single button acts on its label.
 */
package com.obdato.mobipaycash;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*===============================================================================
 * Login Fragment-1
 ===============================================================================*/
public class LoginF1 extends Fragment implements Animation.AnimationListener {

	private String login_url = "";
	private Button btnlogin;
	private EditText login_email, login_password;
	private TextView registerLink;
	private ProgressDialog pDialog;
	Animation animMove;
	LinearLayout drag1;
	String appPackageName;
	SessionManagement session;
	private static final String FILENAME = "PayDataNew.txt";
	private String operators_url = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.login_f1, container, false);
		drag1 = (LinearLayout) v.findViewById(R.id.drag);
		login_url = getResources().getString(R.string.domain)
				+ "verify_user";
		operators_url = getResources().getString(R.string.domain)
				+ "get_operators";
		session = new SessionManagement(getActivity());
		appPackageName = getActivity().getPackageName();
		pDialog = new ProgressDialog(getActivity());

		btnlogin = (Button) v.findViewById(R.id.btnLogin);
		login_email = (EditText) v.findViewById(R.id.login_email);
		login_password = (EditText) v.findViewById(R.id.login_password);
		animMove = AnimationUtils.loadAnimation(getActivity(), R.anim.move_btt);
		animMove.setAnimationListener(LoginF1.this);

		drag1.startAnimation(animMove);

		// When the hosting intent has extras, they are expected to include PRE_SUCC. Its value
		// selects one of three popups; any other value shows none.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			String check = extras.getString("PRE_SUCC");
			if (check.equals("incative")) {
				showPopup("Alert!!!",
						"Your account has been deactivated due to suspicious transactions. Please email to accounts@support.example for more details.",
						"Exit");
			} else if (check.equals("passchang")) {
				showPopup("Alert!!!", "Your password is changed. Please click Re-login", "Re-login");
			} else if (check.equals("update")) {
				showPopup("New Update Available",
						"New version is available. Please click on update!!", "Update");
			}
		}
		// Runs each time the fragment's view is created, separately from the login request.
		getOpData data = new getOpData();
		data.execute(operators_url);

		btnlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// call asynctask to login user
				if (checkValidation()) {
					new LoginUser().execute();
				}
			}
		});
		return v;
	}

	/*==========================================================================
	 * Custom Popup 
	 =========================================================================*/
	public void showPopup(String title, String message, final String buttonText) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.custom_popup);
		dialog.setTitle(title);

		// set the custom dialog components - text and button
		TextView tvtitle = (TextView) dialog.findViewById(R.id.tvtitle);
		tvtitle.setText(message);

		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		btnYes.setText(buttonText);
		if (buttonText.equals("Update")) {
			btnYes.setBackgroundColor(getResources().getColor(R.color.green));
		} else {
			btnYes.setBackgroundColor(getResources().getColor(R.color.red));
		}
		// act on the button according to its label
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonText.equals("Update")) {
					// The market: URI targets an installed store app. If no activity can handle
					// it, the store's web page for the same package opens instead.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id="
										+ appPackageName)));
					}
				} else if (buttonText.equals("Re-login")) {
					Intent openHomeScreen = new Intent(getActivity(),
							Login.class);
					// Clearing the task means Back cannot return to the popup's screen.
					openHomeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivityForResult(openHomeScreen, 0);
				} else {
					// Any other label, such as "Exit", sends the user to the home screen.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	
	/**
	 * Validating form
	 * */

	private boolean checkValidation() {
		boolean ret = true;

		if (!Validation.hasText(login_email)) {
			ret = false;
			Crouton.makeText(getActivity(),
					"Please enter email", Style.ALERT).show();
		} else {
			if (!Validation.isEmailAddress(login_email, false)) {
				ret = false;
				Crouton.makeText(getActivity(),
						"Invalid email", Style.ALERT).show();
			} else {
				if (!Validation.hasText(login_password)) {
					ret = false;
					Crouton.makeText(getActivity(),
							"Please enter password", Style.ALERT).show();
				}
			}
		}
		return ret;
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

	/**
	 * Async task class to get data by making HTTP call
	 * */
	private class LoginUser extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", login_email
					.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("password",
					login_password.getText().toString()));
			ServiceHandler sh = new ServiceHandler();
			String msg = "Invalid email or password";
			// Making a request to url and getting response
			String sellerdata = sh.makeServiceCall(login_url,
					2, nameValuePairs);
			// An empty reply gives the generic message. A reply missing any of name, customer_id,
			// email, token_id or phone throws before updateUserDetails runs, so nothing is written
			// to the session.
			if (sellerdata.length() < 1) {
				msg = "Invalid email or password";
			} else {

				try {
					JSONObject jo = new JSONObject(sellerdata);
					// retrieving data from json object

					String name = jo.getString("name");
					String customer_id = jo.getString("customer_id");
					String email = jo.getString("email");
					String user_token = jo.getString("token_id");
					String user_phone = jo.getString("phone");
					session.updateUserDetails(name, email, customer_id,
							user_token, user_phone);
					session.updateUserPass(login_password.getText().toString());
					msg = "success";

				} catch (JSONException e) {
					e.printStackTrace();
					msg = "Please check email and password \n try again";
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				Intent openHomeScreen = new Intent(getActivity(),
						HomeActivity.class);
				openHomeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivityForResult(openHomeScreen, 0);
			} else {
				// Restores the label that onPreExecute replaced, so the button can be pressed
				// again.
				btnlogin.setText("SIGN IN");
				// show Error when invalid credential
				Crouton.makeText(getActivity(), result,
						Style.ALERT).show();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The button label shows progress in place of a dialog.
			btnlogin.setText("Please Wait...");
			// Hiding keyborad when form is loading
			hideKeyboard();
		}
	}

	/**
	 * Hides the soft keyboard for the window of the view that currently has focus.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
	/*====================================================================================
	 * Downloading all operators from server
	 =====================================================================================*/
	private class getOpData extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			ServiceHandler sh = new ServiceHandler();
			String operator_data = sh.makeServiceCall(operators_url,
					1, nameValuePairs);
			// A reply of zero or one characters leaves the value already cached in the session
			// untouched.
			if (operator_data.length() > 1) {
				session.createOperatorSession(operator_data);
			}
			return null;
		}
	}
}
