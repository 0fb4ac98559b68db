/*
 * Collects a landline number, an operator, an account number and an amount, checks them, and
 * passes a server-verified recharge on to SummaryActivity. onCreate fills the spinner with
 * operators of type "5" from the session's cached JSON and attaches three listeners. A ten-digit
 * number starts GetOperatorName, which preselects the spinner item that matches the server's
 * operator name. A non-empty amount makes the proceed button blink, and proceed runs
 * checkValidation. A valid form starts verify_mobile_number, which stores the server's charge and
 * transaction details in the session and then calls submitForm; pDialog and the operator fields
 * are shared by all of these.
 */
package com.obdato.mobipaycash;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandlineActivity extends AppCompatActivity implements
		Animation.AnimationListener {

	private EditText landline_amount,mobileno;
	private Spinner op_spinner;
	private ProgressDialog pDialog;
	/**
	 * Empty until onCreate builds it from the domain string resource plus the endpoint path.
	 */
	private String verify_mobile_url = "";

	SessionManagement session;
	private EditText  other_no;
	private Button  proceed;
	/**
	 * Holds either the chosen operator's id or the sentinel "Select Operator", which
	 * checkValidation treats as no choice.
	 */
	String is_operator = "Select Operator",circle;
	private String operator_name_url = "";
	/**
	 * Set together with is_operator by the spinner listener, and reset to null when nothing is
	 * selected.
	 */
	String operator_name = null;
	/**
	 * store is the ten-digit number sent to GetOperatorName; operator receives the operator name
	 * the server returns for it.
	 */
	String store = null,operator,status;
	/**
	 * Length of the number field after its latest edit. GetOperatorName shows its alert only while
	 * this is still 10, so no alert appears if the number was edited while the request ran.
	 */
	int count = 0;
	/**
	 * Kept so GetOperatorName can search it for the server's operator name.
	 */
	ArrayAdapter<String> dataAdapter;
	ArrayAdapter<String> list_circle_adapter;
	
	Integer[] imageId = { R.drawable.user,
			R.drawable.wallet, R.drawable.myorder, R.drawable.editpro,
			R.drawable.aboutus, R.drawable.rat,
			R.drawable.upsupp,
			R.drawable.contactus, R.drawable.logout };
	ScrollView scrollView1;
	Animation animMoveBTT,animMoveBlink;
	
	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landline);
		verify_mobile_url = getResources().getString(R.string.domain)
				+ "authenticate_contact";
		operator_name_url = getResources().getString(R.string.domain)
				+ "get_operator_name";
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		session = new SessionManagement(getApplicationContext());
		op_spinner=(Spinner)findViewById(R.id.op_spinner);
		mobileno = (EditText) findViewById(R.id.landline_no);
		other_no=(EditText) findViewById(R.id.account_no);
		proceed = (Button) findViewById(R.id.btnProceed);
		landline_amount = (EditText) findViewById(R.id.landline_recharge_amount);
		pDialog = new ProgressDialog(this);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(LandlineActivity.this);
		animMoveBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
		animMoveBlink.setAnimationListener(LandlineActivity.this);
		// check internet connection first
		if (!isInternetPresent) {
			// Without a connection, the network screen opens and none of the listeners below are
			// attached, so the form does nothing.
			Intent openNetworkScreen = new Intent(getApplicationContext(),
					NetworkNotPresentActivity.class);
			startActivityForResult(openNetworkScreen, 0);
		} else {

			scrollView1.startAnimation(animMoveBTT);			
			
			/*======================================================================
			 * add Text Watcher on mobile no to send request
			 * to get operator details
			 ======================================================================*/
			
			mobileno.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					// Only an exact length of ten starts a lookup. Typing the tenth digit sends
					// one request; deleting a digit and typing another sends a second one.
					if (s.length() == 10) {
						// Snapshot of the number that the background task posts.
						store = s.toString();
						count = s.length();
						// make a request to server to get operator

						new GetOperatorName().execute();
					}
					else {
						count = s.length();
					}
				}
			});
						// set operators in spinner from session
			final String operator_data = session.getDataOperator();
			// A value of "0" opens the network screen, but parsing below still runs, and a
			// JSONException there is only logged.
			if ("0".equals(operator_data)) {
				Intent openNetworkScreen = new Intent(getApplicationContext(),
						NetworkNotPresentActivity.class);
				startActivityForResult(openNetworkScreen, 0);
			}
			try {
				JSONArray array = new JSONArray(operator_data);
				List<String> list = new ArrayList<String>();
				// The placeholder at position 0 is the same sentinel string that is_operator uses
				// for no choice, so choosing it fails validation.
				list.add("Select Operator");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					// Only entries of type "5" are listed, so spinner position n (n ≥ 1) is the
					// n-th type-"5" entry.
					if (json.getString("type").equals("5")){
					list.add(json.getString("name"));
				}
				}
				dataAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, list);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				op_spinner.setAdapter(dataAdapter);
				// This adapter, with the custom item layout, replaces dataAdapter on the spinner.
				// Both wrap the same list, so dataAdapter's positions still match the spinner's
				// for GetOperatorName.
				ArrayAdapter<String> adapterCkeck = new ArrayAdapter<String>(
						this, R.layout.spinner_item, list);
				op_spinner.setAdapter(adapterCkeck);
				op_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(
							AdapterView<?> parent, View view,
							int position, long id) {
						
						try {
							// Re-parses the cached JSON on each selection and scans every type-"5"
							// entry for a name equal to the selected label. The loop does not
							// break, so if two entries share a name, the last one's id wins.
							JSONArray array = new JSONArray(operator_data);		
						for (int i = 0; i < array.length(); i++) {
							try {
								JSONObject json = array.getJSONObject(i);
								if (json.getString("type").equals("5")){
								if (json.getString("name").equals(parent.getItemAtPosition(
										position).toString())) {
									is_operator = json.getString("id");
									operator_name = json.getString("name");
								}else{
									// Checked once for each non-matching entry. Choosing the
									// placeholder resets is_operator but leaves operator_name as
									// it was.
									if(parent.getItemAtPosition(
											position).toString()
											.equals("Select Operator")){
										is_operator = "Select Operator";
									}
								}
							    }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					}

					@Override
					public void onNothingSelected(
							AdapterView<?> parent) {
						is_operator = "Select Operator";
						operator_name = null;
					}
				});
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			
			/*=====================================================================
			 * text change listener on recharge amount
			 ======================================================================*/
			
			landline_amount.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The button blinks while the amount has at least one character and stops when
					// the field is emptied.
					if (s.length() >= 1) {
						proceed.startAnimation(animMoveBlink);
					} else {
						proceed.clearAnimation();
					}
				}
			});
			
			
			
			/*======================================================================
			 * click Listener On Proceed Button to show Dialog
			 ======================================================================*/
			proceed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is shown before validation. checkValidation dismisses it on
					// failure; on success, verify_mobile_number or submitForm dismisses it later.
					pDialog.setMessage("Please wait...");
					pDialog.setCancelable(false);
					pDialog.show();
					// validate the whole form
					checkValidation();
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Removes any queued or showing Crouton alerts that belong to this activity.
        Crouton.cancelAllCroutons();
	}
    
	/**
	 * Validating form
	 * */

	private boolean checkValidation() {
		boolean ret = true;
		String Errmsg = "There is some issue. Try again later.";
		if(is_operator.equals("Select Operator")){
			ret = false;
			Errmsg = "Please select operator";
		}else{
			if (!Validation.hasText(mobileno) || !mobileno.getText().toString().matches("[0-9]+")) {
				ret = false;
				Errmsg = "Please enter valid phone number";
			} else {
				if (!Validation.isLandlineNumber(mobileno, is_operator, true)) {
					ret = false;
					Errmsg = "Invalid Phone Number";
				} else {
					if(!Validation.hasText(other_no)){
						ret = false;
						Errmsg = "Please enter account number";
					}else{
						if(!Validation.isAccNumber(other_no, true)){
							ret = false;
							Errmsg = "Please enter 10 digit account number";
						}else{
					if (!Validation.hasText(landline_amount) || !landline_amount.getText().toString().matches("[0-9]+")
							&& session.getConfig("KEY_ATOM").equals("Active")) {
						ret = false;
						Errmsg = "Please enter correct amount";
					} else {
						if (landline_amount.getText().toString().contains(".")
								|| landline_amount.getText().toString().contains(" ")) {
							// check digit doesn't contains dot or space
							ret = false;
							Errmsg = "Invalid amount";
						} else {
							// With KEY_ATOM set to "Active", amounts below 10 are rejected: "9"
							// fails and "10" passes. The dot and space check above runs first.
							if (session.getConfig("KEY_ATOM").equals("Active")
									&& Double.parseDouble(landline_amount.getText().toString()) < 10) {
								ret = false;
								Errmsg = "Please choose an amount greater than 10 INR.";
							}
						}
					}
				}
			}
			}
		}
		}
		if (!ret) {
			// show Error
			show_error(Errmsg);
			// dismiss dialog when form not validate
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} else {
			// verify the number and amount with the server
			new verify_mobile_number().execute();
		}
		return ret;
	}

	/**
	 * Save details to Session
	 * */

	private void submitForm() {
		session.createDataSession(mobileno.getText().toString(),
				is_operator, operator_name,landline_amount.getText().toString());
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Intent openSummary = new Intent(getApplicationContext(),
				SummaryActivity.class);
		startActivityForResult(openSummary, 0);
	}

	/**
	 * Show Error over layout using crouton
	 * */
	private void show_error(String msg) {
		Crouton.makeText(LandlineActivity.this, msg, Style.ALERT).show();
	}
	

	
	
	/*=============================================================
	 * Get operator based on number
	 =============================================================*/
	private class GetOperatorName extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("rNumber",
					store));
			nameValuePairs.add(new BasicNameValuePair("rType", "5"));
			ServiceHandler sh = new ServiceHandler();
			String userdata = sh.makeServiceCall(operator_name_url,
					2, nameValuePairs);
			String msg = "No data found";
			// An empty reply and a reply that fails to parse both produce "No data found", which
			// leads to the alert below.
			if (userdata.length() < 1) {
				msg = "No data found";
			} else {
				try {
					JSONObject jo = new JSONObject(userdata);
					// Written on the background thread and read in onPostExecute on the UI thread
					// after the task has finished.
					operator = jo.getString("operator_name");
					msg = "success";
				} catch (JSONException e) {
					e.printStackTrace();
					msg = "No data found";
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (result.equals("success")) {
				if(operator!= null){
				// Compares the trimmed server name with each adapter item: " Foo " selects the
				// item "Foo". When the position changes, the spinner's item listener runs and sets
				// is_operator. With no match, the selection stays as it was and no alert is shown.
				for (int i = 0; i < dataAdapter.getCount(); i++){
				   if(operator.trim().equals(dataAdapter.getItem(i).toString())){
				      op_spinner.setSelection(i);
				      break;
				   }
				}
			}else {
				if(count==10){
					Crouton.makeText(LandlineActivity.this,
							"Please Select Operator and Circle",
							Style.ALERT).show();
				  }
			}
			}else{
				// Shown only if the field still holds ten characters when the reply arrives.
				if(count==10){
				Crouton.makeText(LandlineActivity.this,
						"Please Select Operator and Circle",
						Style.ALERT).show();
			  }
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	
	
	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class verify_mobile_number extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				submitForm();
			} else {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				show_error(result);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("number", mobileno
					.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("operator_id",
					is_operator));
			nameValuePairs.add(new BasicNameValuePair("amount",
					landline_amount.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("account",
					other_no.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("type", "5"));
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			String msg;
			String data = sh.makeServiceCall(verify_mobile_url,
					2, nameValuePairs);
			try {
				JSONObject jo = new JSONObject(data);
				String status = jo.getString("status");
				msg = jo.getString("message");
				// If any detail field is missing, the JSONException jumps past
				// updateRechargeDetails, so nothing is stored and "error" is returned.
				if (!status.equals("0")) {
					String total_amount = jo.getString("total_amount");
					String service_charge = jo.getString("service_charge");
					String TransactionId = jo.getString("TransactionId");
					String NbrVerification = jo.getString("NbrVerification");
					String Session = jo.getString("Session");
					String reType = "5";
				    String rrout = jo.getString("rrout");
					session.updateRechargeDetails(total_amount,
							service_charge, TransactionId, rrout, NbrVerification,
							Session ,reType);
					msg = "success";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg = "error";
			}
			return msg;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The three AnimationListener callbacks are empty; the interface is implemented only so that
	 * both animations can register this activity.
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
