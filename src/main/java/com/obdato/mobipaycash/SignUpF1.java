/*
 * Runs a two-step sign-up with a one-time password (OTP). The first tap on the register button
 * checks the form and posts the name, email, password and phone to register_url. If the server
 * answers with status "1", data becomes "sent" and the OTP field appears. Later taps check the
 * form again, now also requiring the OTP, and post the same fields plus the OTP to the same URL.
 * On success the returned user details and the typed password go into SessionManagement, and the
 * home screen opens. The data field alone decides which step a tap runs.
 */
package com.obdato.mobipaycash;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpF1 extends Fragment implements Animation.AnimationListener {

	SessionManagement session;
	Animation animMove;
	LinearLayout drag1;
	private EditText fname, email, password, phone, otp, cpassword;
	private Button btnRegister;
	private ProgressDialog pDialog;
	/**
	 * One Volley queue is created per inflated view, and both sign-up requests go through it.
	 */
	private RequestQueue queue;
	// "sent" once the server has sent an OTP to the phone (the server checks it); empty until then
	String data="";
	 /**
	  * A separator that is shown together with the OTP field once the OTP has been sent.
	  */
	 View view1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.signup_f1, container, false);
		drag1 = (LinearLayout) v.findViewById(R.id.signup_f1_layout);
		animMove = AnimationUtils.loadAnimation(getActivity(), R.anim.move_btt);
		animMove.setAnimationListener(this);
		drag1.startAnimation(animMove);
		// Both steps post to this one URL, and only the extra otp parameter tells the second
		// request apart. It must be set here, before any click can queue a request.
		register_url = getResources().getString(R.string.domain)
				+ "register_user";

		session = new SessionManagement(getActivity());
		pDialog = new ProgressDialog(getActivity());
		queue = Volley.newRequestQueue(getActivity());
		
		fname = (EditText) v.findViewById(R.id.register_first_name);
		email = (EditText) v.findViewById(R.id.register_email);
		phone = (EditText) v.findViewById(R.id.register_phone);
		password = (EditText) v.findViewById(R.id.register_password);
		cpassword = (EditText) v.findViewById(R.id.register_confirm_password);
		btnRegister = (Button) v.findViewById(R.id.btnRegister);
		otp = (EditText) v.findViewById(R.id.otp);
		view1 = (View) v.findViewById(R.id.view1);
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While data is empty, the tap runs the first step, which checks the form without
				// the OTP and asks for one. After the server confirms, the tap checks the OTP too
				// and submits.
				if(data.equals("")){
				if(checkValidation())
				{
					RegisterUser();
				}
				}
				else
				{
					if(validation())
					{
						finalRegistration();
					}	
				}
			}
		});

		return v;
	}

	/**
	 * Sends the first-step request. On status "1" it switches the fragment into OTP mode by
	 * setting data and showing the OTP field and its separator.
	 */
	private void RegisterUser() {
		pDialog.setMessage("Sending OTP..");
		// A dialog the user cannot cancel stays up until the response or error handler dismisses
		// it, so the button cannot queue a second request meanwhile.
		pDialog.setCancelable(false);
		pDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				register_url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(response);
							String status = jo.optString("status");
							// The status is compared to "1" ignoring case. Any other value, or a
							// missing status, only closes the dialog and leaves data empty, so the
							// next tap asks for a new OTP.
							if(status.equalsIgnoreCase("1"))
							{
								data="sent";
								otp.setVisibility(View.VISIBLE);
								view1.setVisibility(View.VISIBLE);
								Crouton.makeText(getActivity(), "Please enter otp sent on your phone.", Style.CONFIRM).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							show_error("There is some issue. Try again later.");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						pDialog.dismiss();
						Toast.makeText(getActivity(), "" + error.toString(),
								Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley calls getParams when it builds the request body, so the values are
				// whatever the fields hold at send time.
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", fname.getText().toString());
				params.put("email", email.getText().toString());
				params.put("password", password.getText().toString());
				params.put("phone", phone.getText().toString());
				return params;
			}
		};
		// 20000 ms timeout with 0 retries: Volley makes one attempt, so a timed-out POST is not
		// sent a second time.
		int socketTimeout = 20000;// 20 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		stringRequest.setRetryPolicy(policy);

		// request add
		queue.add(stringRequest);

	}
	/**
	 * Runs the checks for the second step. They match checkValidation in the same order, with a
	 * final OTP check added. Only the first failing check shows its message. For example, a filled
	 * name with an empty phone shows "Please enter mobile number" and skips the rest.
	 */
	private boolean validation()
	{
		boolean ret = true;
			if (!Validation.hasText(fname)) {
				ret = false;
				Crouton.makeText(getActivity(), "Please enter name", Style.ALERT).show();
				
			} else if (!Validation.hasText(phone)) {
				ret = false;
				Crouton.makeText(getActivity(), "Please enter mobile number", Style.ALERT).show();
			} else if (!Validation.isPhoneNumber(phone, false)) {
				ret = false;
				Crouton.makeText(getActivity(), "Please enter 10 digit mobile number", Style.ALERT).show();
			} else if (!Validation.hasText(email)) {
				ret = false;
				Crouton.makeText(getActivity(), "Please enter email ID", Style.ALERT).show();
			} else if (!Validation.isEmailAddress(email, false)) {
				ret = false;
				Crouton.makeText(getActivity(), "Invalid email", Style.ALERT).show();
			} else if (!Validation.hasText(password)) {
				ret = false;
				Crouton.makeText(getActivity(), "Please enter password", Style.ALERT).show();
			} else if (!Validation.hasText(cpassword)) {
				ret = false;
				Crouton.makeText(getActivity(), "Please re-enter password in confirm password", Style.ALERT).show();
			} else if (!Validation.isMatchPassword(
					password.getText().toString(), cpassword.getText()
							.toString())) {
				ret = false;
				Crouton.makeText(getActivity(),"Password & Confirm Password does not match", Style.ALERT).show();
			} else if (!Validation.hasText(otp)) {
				Crouton.makeText(getActivity(),"Please enter correct otp.", Style.ALERT).show();
				ret = false;
			}
		
		return ret;
	}

	/**
	 * Starts empty and is filled in onCreateView from the domain string resource plus
	 * "register_user".
	 */
	private String register_url = "";

	/**
	 * Sends the full form with the OTP. On success it stores the user in the session and opens
	 * HomeActivity.
	 */
	private void finalRegistration() {
		pDialog.setMessage("Registering..");
		pDialog.setCancelable(false);
		pDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				register_url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(response);
							// a refusal (a wrong OTP) carries the server's reason
							if (jo.optString("status").equals("0")) {
								show_error(jo.optString("message"));
								return;
							}
							// getString throws JSONException when a key is missing. If any of
							// these five keys is absent, the catch shows the generic error and
							// nothing is written to the session.
							String name = jo.getString("name");
							String customer_id = jo.getString("customer_id");
							String user_email = jo.getString("email");
							String user_token = jo.getString("token_id");
							String user_phone = jo.getString("phone");
							session.updateUserDetails(name, user_email,
									customer_id, user_token, user_phone);
							// The stored password comes from the form field, not from the
							// response.
							session.updateUserPass(password.getText().toString());
							Intent openHomeScreen = new Intent(
									getActivity(), HomeActivity.class);
							startActivityForResult(openHomeScreen, 0);

						} catch (Exception e) {
							e.printStackTrace();
							show_error("There is some issue. Try again later.");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						pDialog.dismiss();
						Toast.makeText(getActivity(), "" + error.toString(),
								Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("name", fname.getText().toString());
				params.put("email", email.getText().toString());
				params.put("password", password.getText().toString());
				params.put("phone", phone.getText().toString());
				// This otp parameter is the only difference from the first-step parameters.
				params.put("otp", otp.getText().toString());
				return params;
			}
		};

		int socketTimeout = 20000;// 20 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		stringRequest.setRetryPolicy(policy);

		// request add
		queue.add(stringRequest);
		
	}

	/**
	 * Runs the checks for the first step: name, phone, email and the two password fields, but not
	 * the OTP. It stops at the first failure and shows that field's message through show_error.
	 */
	private boolean checkValidation() {
		boolean ret = true;

		if (!Validation.hasText(fname)) {
			ret = false;
			show_error("Please enter name");
		} else if (!Validation.hasText(phone)) {
			ret = false;
			show_error("Please enter mobile number");
		} else if (!Validation.isPhoneNumber(phone, false)) {
			ret = false;
			show_error("Please enter 10 digit mobile number");
		} else if (!Validation.hasText(email)) {
			ret = false;
			show_error("Please enter email ID");
		} else if (!Validation.isEmailAddress(email, false)) {
			ret = false;
			show_error("Invalid email");
		} else if (!Validation.hasText(password)) {
			ret = false;
			show_error("Please enter password");
		} else if (!Validation.hasText(cpassword)) {
			ret = false;
			show_error("Please re-enter password in confirm password");
		} else if (!Validation.isMatchPassword(password.getText().toString(),
				cpassword.getText().toString())) {
			ret = false;
			show_error("Password & Confirm Password does not match");
		}

		return ret;
	}

	/**
	 * Shows err_msg as an alert Crouton. The declared Void return is always null and no caller
	 * uses it.
	 */
	public Void show_error(String err_msg) {

		Crouton.makeText(getActivity(), err_msg, Style.ALERT).show();
		return null;
	}

	/**
	 * The animation callbacks do nothing.
	 */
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
