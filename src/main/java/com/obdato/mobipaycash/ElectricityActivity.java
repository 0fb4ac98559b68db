/*
 * Collects an electricity payment: an operator from a spinner, a customer number, a cycle number
 * and an amount. onCreate checks connectivity, builds the spinner from operator JSON cached in the
 * session (only entries of type "6"), and maps each selection back to an operator id. Pressing
 * proceed shows the progress dialog and runs checkValidation. On success the verify_mobile_number
 * task posts the details to the authenticate_contact endpoint and saves the returned charges and
 * transaction fields in the session. submitForm then stores the entry and opens SummaryActivity. A
 * validation or server failure dismisses the dialog and shows an alert.
 */
package com.obdato.mobipaycash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

public class ElectricityActivity extends Activity implements
		Animation.AnimationListener {

	private EditText mobileno, other_no, electricity_amount;

	private Button proceed;
	private Spinner op_spinner;

	private String verify_mobile_url = "";
	private ProgressDialog pDialog;

	SessionManagement session;

	Animation animMoveBTT,animMoveBlink;

	ScrollView scrollView1;

	/**
	 * is_operator holds either the sentinel "Select Operator" or the chosen operator's id, and
	 * checkValidation treats the sentinel as no choice; operator_name keeps the chosen name.
	 */
	String is_operator="Select Operator",operator_name=null;

	Integer[] imageId = { R.drawable.user, R.drawable.wallet, R.drawable.myorder,
			R.drawable.editpro, R.drawable.aboutus, R.drawable.rat,
			R.drawable.upsupp, R.drawable.contactus, R.drawable.logout,
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electricity);
		verify_mobile_url = getResources().getString(R.string.domain)
				+ "authenticate_contact";
		ElectricityActivity.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ConnectionDetector cd = new ConnectionDetector(
                getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();

		session = new SessionManagement(getApplicationContext());


		op_spinner = (Spinner) findViewById(R.id.op_spinner);
		mobileno = (EditText) findViewById(R.id.customer_no);
		other_no = (EditText) findViewById(R.id.cycle_no);
		proceed = (Button) findViewById(R.id.btnProceed);
		electricity_amount = (EditText) findViewById(R.id.electricity_recharge_amount);
		
		 // Created once and reused for every proceed press; checkValidation, submitForm or
		 // onPostExecute dismisses it.
		 pDialog = new ProgressDialog(this);
		
		scrollView1 = (ScrollView)findViewById(R.id.scrollView1);

		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);
		
		animMoveBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
		animMoveBlink.setAnimationListener(this);

		// Without a connection the network screen opens and the rest of setup is skipped, so the
		// spinner and button listeners are never attached.
		if (isInternetPresent == false) {
			Intent openNetworkScreen = new Intent(getApplicationContext(),
                    NetworkNotPresentActivity.class);
			startActivityForResult(openNetworkScreen, 0);

		} else {
			scrollView1.startAnimation(animMoveBTT);

			// get operator data from session
			final String operator_data = session.getDataOperator();

			// Execution continues after starting that screen; parsing "0" as a JSON array then
			// fails, and the catch below skips the spinner setup.
			if ("0".equals(operator_data)) {
				Intent openNetworkScreen = new Intent(getApplicationContext(),
                        NetworkNotPresentActivity.class);
				startActivityForResult(openNetworkScreen, 0);
			}

			try {

				JSONArray array = new JSONArray(operator_data);

				List<String> list = new ArrayList<String>();
				// Position 0 is the sentinel, so a fresh screen starts with no operator chosen.
				list.add("Select Operator");

				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);

					// Only type "6" entries are listed, the same type value the verification
					// request sends.
					if (json.getString("type" ).equals("6")) {
						list.add(json.getString("name"));
					}

				}

				ArrayAdapter<String> adapterCkeck = new ArrayAdapter<String>(
                        this, R.layout.spinner_item, list);
				op_spinner.setAdapter(adapterCkeck);
				op_spinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							// Each selection reparses the cached JSON and scans the type "6"
							// entries for one whose name equals the picked label. With items
							// ["Select Operator", "A", "B"], picking "B" sets is_operator to B's
							// id and operator_name to "B". If two entries share a name, the later
							// one wins.
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long id) {
								try {

									JSONArray array = new JSONArray(
											operator_data);
									for (int i = 0; i < array.length(); i++) {

										// A malformed entry is skipped and the scan continues with
										// the next one.
										try {
											JSONObject json = array
													.getJSONObject(i);

											if (json.getString("type" ).equals("6")) {

												if (json.getString("name").equals(
														parent.getItemAtPosition(
																position)
																.toString())) {
													

													is_operator = json
															.getString("id");
													operator_name = json.getString("name");

												} else if (parent.getItemAtPosition(position).toString().equals("Select Operator")){
													is_operator = "Select Operator";
												}

												
											}

										} catch (JSONException e1) {
											e1.printStackTrace();
										}

									}
								} catch (JSONException jsonError) {

									jsonError.printStackTrace();
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
								is_operator = "Select Operator";
								operator_name = null;
							}
						});

			} catch (JSONException e4) {
				e4.printStackTrace();
			}
			
			electricity_amount.addTextChangedListener(new TextWatcher(){
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				// The proceed button blinks while the amount has text and stops when it is
				// emptied.
				public void afterTextChanged(Editable s) {
					if(s.length() >= 1){
						proceed.startAnimation(animMoveBlink);
					} else{
						proceed.clearAnimation();
					}
				}


			});

			proceed.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The dialog goes up before validation so it stays visible through the network
					// call on success.
					pDialog.setMessage("Please wait...");
		            pDialog.setCancelable(false);
		            pDialog.show();
					
					checkValidation();

				}

			});
		}
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    Crouton.cancelAllCroutons();
	}

	/**
	 * The first failing check sets the message. For the amount: when the KEY_ATOM config is
	 * "Active", only digits pass and the value must be at least 10, so "5" gets the 10 INR message
	 * and "12.5" gets "Please enter correct amount". Otherwise any non-empty text passes the outer
	 * check, but "12.5" or "1 0" gets "Invalid amount". An empty amount always gets "Please enter
	 * correct amount".
	 */
	private boolean checkValidation() {

		boolean ret = true;
		String Errmsg = "There is some issue. Try again later.";
		if (is_operator.equals("Select Operator") ) {
			ret = false;
			Errmsg = "Please select operator";
		}else if (!Validation.hasText(mobileno)) {
			ret = false;
			Errmsg = "Please enter customer number";
		}else if (!Validation.hasText(other_no)) {
			ret = false;
			Errmsg = "Please enter cycle number";
		}
		else if (Validation.hasText(electricity_amount)
				&& (electricity_amount.getText().toString().matches("[0-9]+") || !session.getConfig("KEY_ATOM").equals("Active"))) {

			if (electricity_amount.getText().toString().contains(".") || electricity_amount.getText().toString().contains(" ")) {
				ret = false;
				Errmsg = "Invalid amount";
			}else if(session.getConfig("KEY_ATOM").equals("Active") && Double.parseDouble(electricity_amount.getText().toString()) < 10){
				ret = false;
				Errmsg = "Please choose an amount greater than 10 INR.";
			}

		} else {
			ret = false;
			Errmsg = "Please enter correct amount";
		}
		
		if(!ret){
			Crouton.makeText(this, Errmsg, Style.ALERT).show();
			if (pDialog.isShowing())
                pDialog.dismiss();
		}
		else{
			// On success the dialog stays up; the task's onPostExecute or submitForm closes it.
			new verify_mobile_number().execute();
		}

		return ret;

	}

	private void submitForm() {

		// Stores the number, operator id, name and amount for SummaryActivity; the cycle number is
		// not among them and goes only into the verification request.
		session.createDataSession(mobileno.getText().toString(),
				is_operator, operator_name, electricity_amount.getText().toString());

		if (pDialog.isShowing())
			pDialog.dismiss();

		Intent openSummary = new Intent(getApplicationContext(),
                SummaryActivity.class);
		startActivityForResult(openSummary, 0);

	}


	private void show_error(String msg) {
		Crouton.makeText(this, msg, Style.ALERT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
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

	private class verify_mobile_number extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any result other than "success" is either the server's message or "error", and is
			// shown as the alert text.
			if(result.equals("success")){
				submitForm();
			}else{
				if (pDialog.isShowing())
	                pDialog.dismiss();
				
				show_error(result);
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result = "success";

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("number", mobileno
                    .getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("operator_id",
					is_operator));
			nameValuePairs.add(new BasicNameValuePair("amount",
					electricity_amount.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("account",
					other_no.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("type", "6"));

            ServiceHandler sh = new ServiceHandler();
			String data = sh.makeServiceCall(verify_mobile_url,
					2,nameValuePairs);

			try {

				// A non-JSON body or any missing key turns the result into "error".
				JSONObject jo = new JSONObject(data);

				String status = jo.getString("status");
				
				// The message is read before the status check, so a status of "0" shows the
				// server's own text; any other status replaces it with "success" after the fields
				// are saved.
				result = jo.getString("message");

				if (!status.equals("0")) {
					String total_amount = jo.getString("total_amount");
					String service_charge = jo.getString("service_charge");
					String TransactionId = jo.getString("TransactionId");
					String NbrVerification = jo.getString("NbrVerification");
					String Session = jo.getString("Session");
					// reType matches the type "6" the request sends.
					String reType = "6";
					String rrout = jo.getString("rrout");

					session.updateRechargeDetails(total_amount, service_charge, TransactionId, rrout, NbrVerification, Session, reType);
					
					result = "success";
				} 
			} catch (JSONException e) {
				e.printStackTrace();
				result = "error";
			}
			return result;
		}

	}
}
