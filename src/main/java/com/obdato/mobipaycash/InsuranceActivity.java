/*
 * Lets the user pick an insurance operator from the session's cached operator list, enter a policy
 * number, date of birth and amount, and check them with the server before opening SummaryActivity.
 * onCreate wires up the spinner, date picker, amount watcher and proceed button. A proceed click
 * shows the progress dialog and calls checkValidation, which starts verify_mobile_number only when
 * every field passes. That task's result comes back on the UI thread, where "success" leads to
 * submitForm and any other text is shown as an alert. The is_operator and operator_name fields
 * carry the spinner choice into validation, the request and the session.
 */
package com.obdato.mobipaycash;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceActivity extends AppCompatActivity implements Animation.AnimationListener {

    private Spinner op_spinner;
	private EditText mobileno,other_no;
	private EditText insurance_amount;
	private Button proceed;
	private ProgressDialog pDialog;
	/**
	 * Built in onCreate from the domain string resource plus "authenticate_contact", and used as
	 * the target of the background request.
	 */
	private String verify_mobile_url = "";
	/**
	 * is_operator holds the chosen operator's id, or the literal "Select Operator" as a sentinel
	 * meaning no choice; checkValidation rejects the form while it equals that sentinel.
	 */
	String is_operator="Select Operator",operator_name=null;

	SessionManagement session;

	ScrollView scrollView1;
	Animation animMoveBTT;
    Animation animMoveBlink;

	Integer[] imageId = { R.drawable.user,
			R.drawable.wallet,R.drawable.myorder,R.drawable.editpro,R.drawable.aboutus,R.drawable.rat,R.drawable.upsupp,R.drawable.contactus,R.drawable.logout
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);

		verify_mobile_url = getResources().getString(R.string.domain)
				+ "authenticate_contact";

		// hide the action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		pDialog = new ProgressDialog(this);
		
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		
		// Shared by the date listener and the field's click handler, so the picker reopens at the
		// last date chosen.
		final Calendar myCalendar = Calendar.getInstance();

		session = new SessionManagement(getApplicationContext());

		op_spinner =(Spinner) findViewById(R.id.op_spinner);
		mobileno = (EditText) findViewById(R.id.policy_no);
		other_no = (EditText)findViewById(R.id.date_of_birth);
		proceed = (Button) findViewById(R.id.btnProceed);
		insurance_amount= (EditText)findViewById(R.id.insurance_recharge_amount);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);


		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);

		animMoveBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
		animMoveBlink.setAnimationListener(this);

		// Writes the picked date into other_no as yyyy-MM-dd; monthOfYear is zero-based like
		// Calendar.MONTH, so picking 5 March 1990 arrives as month 2 and shows "1990-03-05".
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
								  int monthOfYear, int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				String myFormat = "yyyy-MM-dd";
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
				other_no.setText(sdf.format(myCalendar.getTime()));
			}
		};

					
		// With no connection the network screen opens and none of the listeners below are
		// attached, so the form stays inert.
		if(!isInternetPresent)
		{
			Intent openNetworkScreen = new Intent(
					getApplicationContext(), NetworkNotPresentActivity.class);
			startActivityForResult(openNetworkScreen , 0);
		}
		else
		{
			scrollView1.startAnimation(animMoveBTT);
			
			final String operator_data = session.getDataOperator();
			if("0".equals(operator_data))
			{
				Intent openNetworkScreen = new Intent(
						getApplicationContext(), NetworkNotPresentActivity.class);
				startActivityForResult(openNetworkScreen , 0);
			}
			try
		     {
				JSONArray array = new JSONArray(operator_data);
		         List<String> list = new ArrayList<>();
				   // The placeholder comes first and matches the sentinel, so the spinner's
				   // initial selection leaves is_operator marking the form as unchosen.
				   list.add("Select Operator");
				   
		        for (int i = 0; i < array.length(); i++) 
		         {
		                 JSONObject json = array.getJSONObject(i);
		                 // Only entries whose "type" is the string "8" are offered here; other
		                 // operator types in the cached array are skipped.
		                 if(json.getString("type").equals("8"))
		                 {
		                	 list.add(json.getString("name"));
		                 }
		         }
		         ArrayAdapter<String> adapterCkeck = new ArrayAdapter<>(this, R.layout.spinner_item, list);
		         op_spinner.setAdapter(adapterCkeck);
			
		       
		         // On each selection the cached JSON is parsed again and entries are matched by
		         // display name, so if two type "8" entries share a name, the later one's id wins
		         // because the loop does not stop at the first match.
		         op_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			            @Override
			            //implement Spinner.OnItemSelectedListener (give instructions for what to do when an item is selected)
			            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			            	
			            	 try
							     {
									JSONArray array = new JSONArray(operator_data);
									for (int i = 0; i < array.length(); i++) 
							         {
							        	 try 
							             {
							                 JSONObject json = array.getJSONObject(i);
							                 if(json.getString("type").equals("8"))
							                 {
							                	if(json.getString("name").equals(parent.getItemAtPosition(position).toString()))
							                	{
							                		is_operator = json.getString("id");
							                		operator_name = json.getString("name");
							                	}
							                	else if(parent.getItemAtPosition(position).toString().equals("Select Operator"))
							                	{
							                		is_operator = "Select Operator";
							                	}
							                 }
							             } 
							             catch (JSONException e)
							             {
							                 e.printStackTrace();
							             }
							         }
							}
			            	catch(JSONException e)
						     {
			            		 e.printStackTrace();
						     }
			            }
			            @Override
			            //implement Spinner.OnItemSelectedListener (give instructions for what to do when no item is selected)
			            public void onNothingSelected(AdapterView<?> parent) {
				            		is_operator = "Select Operator";
				            		operator_name = null;
			            }
			        });
		     } catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog is shown before validation; checkValidation or the task dismisses it on
			// failure, and submitForm dismisses it on success.
			proceed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					pDialog.setMessage("Please wait...");
					pDialog.setCancelable(false);
					
					pDialog.show();

					checkValidation();
				}
			});
				
					insurance_amount.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// The proceed button blinks while the amount has any text and stops
							// once the field is emptied.
							if(s.length() >= 1)
							{
								proceed.startAnimation(animMoveBlink);
				            }
			                 else
				        	{
				        	 proceed.clearAnimation();

				            }
						}
				});
					other_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
							DatePickerDialog datePickerDialog = new DatePickerDialog(InsuranceActivity.this, date, myCalendar
									.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
									myCalendar.get(Calendar.DAY_OF_MONTH));
							// Capping at the current time stops a future date of birth from being
							// picked.
							datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

							datePickerDialog.show();
					}
				});

		}
			
	}

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Clears any queued Crouton alerts so none stay pending for this activity after it ends.
    	Crouton.cancelAllCroutons();
    }
    
	// check for validations
	private boolean checkValidation() {
		boolean ret = true;
		String Errmsg = "There is some issue. Try again later.";
		if(is_operator.equals("Select Operator"))
		{
			ret = false;
			Errmsg = "Please select operator";
		}
		else if(!Validation.hasText(mobileno))
		{
			ret = false;
			Errmsg = "Please enter policy number";
		}
		else if (!Validation.hasText(other_no)) {
			ret = false;
			Errmsg = "Please enter date of birth";
		}
		else if (Validation.hasText(insurance_amount) && (insurance_amount.getText().toString().matches("[0-9]+") || !session.getConfig("KEY_ATOM").equals("Active"))) {
			if(insurance_amount.getText().toString().contains(".") || insurance_amount.getText().toString().contains(" "))
			{
				ret = false;
				Errmsg = "Invalid amount";
			}
			else if(session.getConfig("KEY_ATOM").equals("Active") && Double.parseDouble(insurance_amount.getText().toString())<10)
			{
					ret = false;
					Errmsg = "Please choose an amount greater than 10 INR.";
			}
		} else {
			ret = false;
			Errmsg = "Please enter correct amount";
		}
		
		// On success the dialog is left showing, because the background task and submitForm still
		// have to finish.
		if (!ret) 
		{
			show_error(Errmsg);
			if (pDialog.isShowing()) pDialog.dismiss();
		}

		else
		{
			verify_mobile_number check = new verify_mobile_number();
			check.execute();
		}
		return ret;
	}

	// show error message
	private void show_error(String Errmsg) {

		Crouton.makeText(this, Errmsg, Style.ALERT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Sends the form to verify_mobile_url off the UI thread and hands back either "success" or a
	 * message to show.
	 */
	private class verify_mobile_number extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			// The result is "success" only when the server status is not "0" and every expected
			// key was present; otherwise it is the server's message or "error".
			if (result.equals("success")) {
				
				submitForm();
			}
			else {
				if (pDialog.isShowing()) pDialog.dismiss();
				show_error(result);
			}

		}

		@Override
		protected String doInBackground(Void... params) {
			String status="",msg="";

			// Building Parameters
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			// The policy number goes out as "number", the date of birth as "account", and the
			// service type is fixed at "8".
			nameValuePairs.add(new BasicNameValuePair("number",mobileno.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("operator_id",is_operator));
			nameValuePairs.add(new BasicNameValuePair("amount",insurance_amount.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("account",other_no.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("type","8"));
			ServiceHandler sh = new ServiceHandler();

			// Making a POST request to url and getting response
			String data = sh.makeServiceCall(verify_mobile_url,
					2, nameValuePairs);

		try {
			JSONObject jo = new JSONObject(data);
			status = jo.getString("status");
			msg = jo.getString("message");

			// For status "0" msg keeps the server's own message, which onPostExecute shows as the
			// alert.
			if(status.equals("0"))
			{

			}
			else
			{
				String total_amount = jo.getString("total_amount");
				String service_charge = jo.getString("service_charge");
				String TransactionId = jo.getString("TransactionId");
				String NbrVerification = jo.getString("NbrVerification");
				String Session = jo.getString("Session");
				String reType = "8";
				String rrout = jo.getString("rrout");

				// Stores the server's totals, charge and transaction fields in the session for the
				// next screens, tagged with recharge type "8".
				session.updateRechargeDetails(total_amount, service_charge, TransactionId, rrout, NbrVerification, Session, reType);
				
				msg = "success"; 
				
			}
			
		} catch (JSONException e) {
			// A body that is not JSON, or one missing any of the keys read above, ends here, and
			// the alert then reads "error".
			msg = "error";
			e.printStackTrace();
		}
		return msg;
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
	private void submitForm() {
		// Saves the policy number, operator id and name, and amount in the session before the
		// summary screen opens, so that screen can read them.
		session.createDataSession(mobileno.getText().toString(), is_operator,operator_name, insurance_amount.getText().toString());

		if (pDialog.isShowing()) pDialog.dismiss();
		Intent openBillsScreen = new Intent(
				getApplicationContext(), SummaryActivity.class);
		startActivityForResult(openBillsScreen , 0);
	}
}
