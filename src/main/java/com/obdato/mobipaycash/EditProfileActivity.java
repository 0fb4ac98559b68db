/*
 * Lets a signed-in user edit their profile. onCreate fills the name, email and phone fields from
 * SessionManagement, and the save button runs checkValidation before starting the RegisterUser
 * background task. RegisterUser posts the fields to the domain's update_profile endpoint. It then
 * copies the returned details back into the session and writes the returned token to a private
 * file. The progress dialog is created in onPreExecute and dismissed in onPostExecute, which shows
 * a confirm or alert message depending on whether the background step returned "success" or
 * "error".
 */
package com.obdato.mobipaycash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditProfileActivity extends Activity implements Animation.AnimationListener{

	LinearLayout layout1;
	
	ScrollView scrolview1;
	
	private Button btnRegister;
	private TextView loginLink;
	private EditText fname, email,phone, password, cpassword;

	private ProgressDialog pDialog;
	private String profile_url = "";
	
	/**
	 * Static, so every instance of this activity shares it; onCreate sets it from the session and
	 * RegisterUser sends it as the "id" parameter.
	 */
	private static String customer_id = "0";
	Animation animMoveBTT;
	
	SessionManagement session;
	/**
	 * Private app file that writeToFile overwrites with the token returned after a successful
	 * update.
	 */
	private static final String FILENAME = "RechargeOnlineNew.txt";
	
	Integer[] imageId = { R.drawable.user, R.drawable.wallet, R.drawable.myorder,
			R.drawable.editpro, R.drawable.aboutus, R.drawable.rat,
			R.drawable.upsupp, R.drawable.contactus, R.drawable.logout,

	};
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);
		// Endpoint is the domain string resource with "update_profile" appended.
		profile_url = getResources().getString(R.string.domain) + "update_profile";

        session = new SessionManagement(getApplicationContext());

		EditProfileActivity.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		customer_id = session.getUserId();
		
		
		fname = (EditText) findViewById(R.id.profile_first_name);
		email = (EditText) findViewById(R.id.profile_email);
		phone = (EditText) findViewById(R.id.profile_phone);
		password = (EditText) findViewById(R.id.profile_password);
		cpassword = (EditText) findViewById(R.id.profile_confirm_password);
		btnRegister = (Button) findViewById(R.id.btnSaveProfile);
				
		layout1 = (LinearLayout)findViewById(R.id.ep_layout1);
		scrolview1 = (ScrollView)findViewById(R.id.ep_scrollView1);
		
		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);
		layout1.startAnimation(animMoveBTT);
		scrolview1.startAnimation(animMoveBTT);
		
		// The email field is shown but locked, yet it is still validated and sent with the update.
		email.setEnabled(false);

		String uname = session.getUserName();
		fname.setText(uname);
		
		String em = session.getUserEmail();
		email.setText(em);
		
		String ph = session.getUserPhone();
		phone.setText(ph);
		
		btnRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// checkValidation shows its own alert on failure, so the request starts only when
				// every check passed.
				if (checkValidation()) {
					new RegisterUser().execute();
				}

			}
		});

	}
	
	/**
	 * MODE_PRIVATE replaces any earlier contents, so the file holds only the latest data; an
	 * IOException is caught and ignored, so a write failure does not change the task's result.
	 */
	private void writeToFile(String data) {
	    try {
	        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(FILENAME, Context.MODE_PRIVATE));
	        outputStreamWriter.write(data);
	        outputStreamWriter.close();
	    }
	    catch (IOException e) {
	    } 
	}
	
	private class RegisterUser extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Starts as "success" and becomes "error" when the response is empty or cannot be
			// parsed; onPostExecute compares against exactly these strings.
			String result = "success";
			ArrayList<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
			namevaluepair.add(new BasicNameValuePair("id", customer_id ));
			namevaluepair.add(new BasicNameValuePair("name", fname.getText().toString()));
			namevaluepair.add(new BasicNameValuePair("email", email.getText().toString()));
			// A blank password field adds no "password" pair at all, so the request then carries
			// only id, name, email and phone.
			if(password.getText().toString().length() > 0){
				namevaluepair.add(new BasicNameValuePair("password", password.getText().toString()));
			}
			namevaluepair.add(new BasicNameValuePair("phone", phone.getText().toString()));
		
			ServiceHandler sh = new ServiceHandler();
			String response = sh.makeServiceCall(profile_url, 2,namevaluepair);
			if (response.length() < 1) {
				result = "error";
			} else {
				String name = "";
				// This local customer_id shadows the static field, so the id returned by the
				// server goes only into the session, not into the field.
				String customer_id = "";
				String user_email = "";
				String user_token = "";
				String user_phone = "";
				try {
					// All five keys are read before the session is touched, so a missing key or a
					// non-JSON body throws before updateUserDetails and leaves the session
					// unchanged, with result "error".
					JSONObject jo = new JSONObject(response);
				
					name = jo.getString("name");
					customer_id = jo.getString("customer_id");
					user_email = jo.getString("email");
					user_token = jo.getString("token_id");
					user_phone = jo.getString("phone");
					session.updateUserDetails(name, user_email, customer_id, user_token, 
							user_phone);
					writeToFile(user_token);

				} catch (Exception e) {
					e.printStackTrace();
					result = "error";
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog from onPreExecute is closed before the outcome message appears.
			if (pDialog.isShowing())
				pDialog.dismiss();

			if (result.equals("success")) {
				Crouton.makeText(EditProfileActivity.this, "Profile updated successfully.",
						Style.CONFIRM).show();
			} else {
				Crouton.makeText(
						EditProfileActivity.this,
						"There is some issue. Please contact adminstrator!",
						Style.ALERT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(EditProfileActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, so only one alert shows. Phone is
	 * optional and only checked when filled. The password pair is checked only when password has
	 * text: "abc" with an empty confirmation asks to re-enter, "abc" with "abd" reports a
	 * mismatch, and an empty password with a filled confirmation passes.
	 */
	private boolean checkValidation() {
		boolean ret = true;

		if (!Validation.hasText(fname)) {
			ret = false;
			Crouton.makeText(EditProfileActivity.this, "Please enter name", Style.ALERT).show();
		}else if (!Validation.hasText(email)) {
			ret = false;
			Crouton.makeText(EditProfileActivity.this, "Please enter email ID",Style.ALERT).show();
		}else if (!Validation.isEmailAddress(email, false)) {
			ret = false;
			Crouton.makeText(EditProfileActivity.this, "Invalid email",Style.ALERT).show();
		}
		else if (Validation.hasText(phone) && !Validation.isPhoneNumber(phone, false)) {
			ret = false;
			Crouton.makeText(EditProfileActivity.this, "Please enter 10 digit mobile number",Style.ALERT).show();
		}
		else if(Validation.hasText(password) && !Validation.hasText(cpassword)){
			ret = false;
			Crouton.makeText(EditProfileActivity.this, "Please re-enter password in confirm password",Style.ALERT).show();
		}
		else if(Validation.hasText(password) && !Validation.isMatchPassword(password.getText().toString(), cpassword.getText().toString())){
			ret = false;
			Crouton.makeText(EditProfileActivity.this, "Password & Confirm Password does not match",Style.ALERT).show();
		}

		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}



	/**
	 * The entrance animation's listener callbacks take no action, so the animation only affects
	 * how the screen appears.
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
