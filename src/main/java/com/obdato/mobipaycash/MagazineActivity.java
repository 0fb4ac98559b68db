/*
 * Collects a magazine subscription order (customer number, name, service provider, subscription
 * term and amount), checks it, posts it to the server's authenticate_contact endpoint, and on
 * success stores the returned charge details in the session before opening SummaryActivity.
 * Provider choices come from the operator JSON cached in the session, keeping only entries whose
 * type is "10". The spinner listeners keep is_operator, operator_name and is_circle in step with
 * the selections, and checkValidation reads those fields. Control runs from the proceed click to
 * checkValidation, then to the makePayment task, and on success to submitForm.
 */
package com.obdato.mobipaycash;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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

public class MagazineActivity extends AppCompatActivity {
	//Session Class object
    SessionManagement session;
    
    private EditText mag_cust_no, mag_cust_name, mag_amount;
    
    private Spinner sp_spinner ,ss_spinner;
    
    private Button proceed,offer;
    
    private ProgressDialog pDialog; //To show progress dialog
    
    /**
     * Holds the chosen provider's id, or this sentinel, which checkValidation reads as "no
     * provider chosen".
     */
    String is_operator = "Select Operator";
    
    /**
     * Holds the chosen subscription label; the sentinel equals the first spinner entry, so leaving
     * that entry selected fails validation.
     */
    String is_circle = "Select Service Subscription";
    
    String operator_name = null;
    
    private ListView list;
    
    /**
     * Filled in onCreate from the domain string resource; makePayment posts to it.
     */
    private String verify_mobile_url = "";
    
    String status;
    
    String store = null;
    
    String operator;
    
    int count=0;
    
    ArrayAdapter<String> dataAdapter,list_circle_adapter;
  
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine);
        
        verify_mobile_url = getResources().getString(R.string.domain)+"authenticate_contact";
       
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
             
        //Network Check
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());  
        Boolean isInternetPresent = cd.isConnectingToInternet();
        
        //Session Manager
        session = new SessionManagement(getApplicationContext());
        
        //Spinner
        sp_spinner = (Spinner) findViewById(R.id.mag_sp_spinner);
        
        ss_spinner = (Spinner) findViewById(R.id.mag_ss_spinner);
        
        // Input fields
        mag_cust_no = (EditText) findViewById(R.id.mag_cust_no);
        mag_cust_name = (EditText) findViewById(R.id.mag_cust_name);
        
        //Proceed button
        proceed = (Button) findViewById(R.id.mag_btnProceed);
        
        //Magazine amount text field
        mag_amount = (EditText) findViewById(R.id.mag_recharge_amount);

        //To show progress dialog
        pDialog = new ProgressDialog(this);
        
        //List view
        list = (ListView)findViewById(R.id.mag_list);
        
        //To show home button
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        //To dismiss progress dialog
        if(pDialog.isShowing()){
 		   pDialog.dismiss();
 	   	}

        //Check network present or not
        if(!isInternetPresent) {
        	//Open network not present activity
        	 Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
        	 // Without a network the spinners and proceed button are never wired, so this screen
        	 // cannot submit.
        	 startActivityForResult(openNetworkScreen, 0);
        	 overridePendingTransition(R.anim.righttoleft, R.anim.stable);
        }
        else {
        	//If network present
        	final String operator_data = session.getDataOperator();
        	// A cached operator value of "0" also opens the no-network screen, but setup still
        	// continues below; parsing "0" as a JSONArray throws, so the provider spinner gets no
        	// adapter while the subscription spinner, set up first, still works.
        	if("0".equals(operator_data)){
        		Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
        		startActivityForResult(openNetworkScreen, 0);
        		
        	}
        	//Spinner data setup
        	try {
        		
        		 // Index 0 is the placeholder; the other labels are sent as the "subscription"
        		 // value, read straight from the spinner in makePayment.
        		 String[] list_circle_values = new String[]{"Select Service Subscription","1 Month" ,"4 Months","6 Month","Yearly"};
				
				list_circle_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_circle_values);
				
				list_circle_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				ss_spinner.setAdapter(list_circle_adapter);
				
				ss_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						is_circle = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						is_circle = "Select Service Subscription";
					}
				});
				
				
				JSONArray array;
				array = new JSONArray(operator_data);
				List<String> list = new ArrayList<String>();
				
				// The placeholder matches no provider name; picking it sets is_operator back to
				// the "Select Operator" sentinel.
				list.add("Select Service Provider");
	            for(int i=0; i<array.length();i++)
	            {
	                JSONObject json = array.getJSONObject(i);
	                // Only type "10" providers are listed; the same type code is sent with the
	                // payment request.
	                if(json.getString("type").equals("10")){
	                	list.add(json.getString("name"));
	                }

	            }
		        
				dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
				
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				sp_spinner.setAdapter(dataAdapter);
				
				sp_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							
							JSONArray array;
							// The cached JSON is parsed again on each selection to map the visible
							// name back to its id; the loop does not break, so if two type "10"
							// entries share a name, the later one's id is kept.
							array = new JSONArray(operator_data);
				            for(int i=0; i<array.length();i++)
				            {
				            	JSONObject json;
								try {
									json = array.getJSONObject(i);
									if(json.getString("type").equals("10")){
									
										if(json.getString("name").equals(parent.getItemAtPosition(position).toString())){
											is_operator = json.getString("id");
											operator_name = json.getString("name");
										}
										else if(parent.getItemAtPosition(position).toString().equals("Select Service Provider")){
											is_operator = "Select Operator";
										}
				                	}
								} catch (JSONException e) {
									e.printStackTrace();
								}
				            }
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Resetting both fields makes checkValidation report a missing provider.
						is_operator = "Select Operator";
						operator_name = null ;
					}
				});
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
        
	        //On click listener for proceed button.
	        proceed.setOnClickListener(new View.OnClickListener(){
	            //On click function
	            @Override
	            public void onClick(View view) {
	                //Show the progress dialog
	                pDialog.setMessage("Please wait...");
		            pDialog.setCancelable(false);
		            pDialog.show();
	                // checkValidation dismisses this dialog on both outcomes; on success
	                // makePayment shows a new one of its own.
	                checkValidation();
	            }
	        });
        }
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The dialog is dismissed after the superclass handles the back press, in case a request
		// is still showing it.
		pDialog.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If we destroy the activity, let's remove any Croutons from the ViewGroup
		Crouton.cancelAllCroutons();
	}
	
	//Validate the fields
  	private boolean checkValidation() {
  		
  		// The checks run in a fixed order (customer number, provider, subscription, amount, then
  		// name), and only the first failure's message is shown.
  		boolean ret=true;
  		String Errmsg="There is some issue. Try again later.";
  		
  		//Validate customer number
  		if (!Validation.hasText(mag_cust_no)) {
  			ret=false;
  			Errmsg="Please enter customer number";
  		}
  		//Validate Operator
  		else if (is_operator.equals("Select Operator")) {
  			ret=false;
  			Errmsg="Please select service provider";
  		}
  		//Validate subscription
		else if (is_circle.equals("Select Service Subscription")) {
			ret=false;
			Errmsg="Please service service subscription";
		}
		else if (!Validation.hasText(mag_amount)) {
			ret=false;
			Errmsg="Please enter correct magazine amount";
		}
		else{
			// With KEY_ATOM "Active", only all-digit text enters this branch: "150" goes on, while
			// "12.5" falls to the else and gets "Please enter correct magazine amount". With any
			// other KEY_ATOM value the condition is always true, so "12.5" enters and is rejected
			// by the dot check as "Invalid amount".
			if (mag_amount.getText().toString().matches("[0-9]+") || !session.getConfig("KEY_ATOM").equals("Active")) {
				if (mag_amount.getText().toString().contains(".") || mag_amount.getText().toString().contains(" ")) {
					ret = false;
					Errmsg="Invalid amount";
				}
				else{
					// The minimum of 10 applies only when KEY_ATOM is "Active": "9" is rejected
					// and "10" passes. Short-circuiting means parseDouble runs only in that case.
					if (session.getConfig("KEY_ATOM").equals("Active") && Double.parseDouble(mag_amount.getText().toString()) < 10) {
						ret=false;
						Errmsg="Please choose an amount greater than 10 INR.";
					}
					else{
						// The name is checked only after the amount passes, so an empty name is
						// reported only once the amount is acceptable.
						if (!Validation.hasText(mag_cust_name)) {
							ret=false;
							Errmsg="Please enter name";
						}
					}
				}
			}
			else{
				ret=false;
				Errmsg="Please enter correct magazine amount";
			}
		}
  		//Check final validation result.
  		if(ret==false){
  			//If error occurred
  			Crouton.makeText(this,Errmsg, Style.ALERT).show();
  			if(pDialog.isShowing()){
  		   		pDialog.dismiss();
  		   	}
  		}
  		else{
  			// The dialog is dismissed before the task starts because makePayment's onPreExecute
  			// replaces pDialog with a fresh dialog.
  			if(pDialog.isShowing()){
  		   		pDialog.dismiss();
  		   	}
  			//If success
  			new makePayment().execute();
  			
  		}
  		return ret;
  	}
  	
  	//Submit the form
	private void submitForm() {
		// Launch another activity
		//Session storage
		session.createDataSession(mag_cust_no.getText().toString(),is_operator,operator_name, mag_amount.getText().toString());
		//Dismiss the progress dialog
		if(pDialog.isShowing()){
   		    pDialog.dismiss();
   	    }
		//Intent to open summary activity
		Intent openSummary = new Intent(getApplicationContext(), SummaryActivity.class);
		startActivityForResult(openSummary, 0);
	}
	
	//Show error message
	private void show_error(String msg) {
		//Show error message
		Crouton.makeText(this,msg, Style.ALERT).show();
	}
	
	/**
	 * Posts the order off the UI thread and returns "success" when the server accepts it, the
	 * server's own message when status is "0", or "error" when the reply cannot be read.
	 */
	private class makePayment extends AsyncTask<Void, Void, String> {
		
		 @Override
		 protected String doInBackground(Void... arg0) {
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("type", "10"));
			nameValuePairs.add(new BasicNameValuePair("operator_name", operator_name));
			nameValuePairs.add(new BasicNameValuePair("operator_id", is_operator));
			nameValuePairs.add(new BasicNameValuePair("number", mag_cust_no.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("amount", mag_amount.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("customer_name", mag_cust_name.getText().toString()));
			// The subscription sent is the spinner's current label; validation has already ruled
			// out the placeholder.
			nameValuePairs.add(new BasicNameValuePair("subscription", ss_spinner.getSelectedItem().toString()));
			nameValuePairs.add(new BasicNameValuePair("email", session.getUserEmail()));
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a POST request to url and getting response
			String data = sh.makeServiceCall(verify_mobile_url, 2, nameValuePairs);
			// Strip non-ASCII characters from the response
			data = data.replaceAll("[^\\x00-\\x7F]", ""); 
			JSONObject jo;
			String mess;
			try {
				// Any missing key or a reply that is not JSON lands in the catch below, which
				// turns the result into the generic "error".
				jo = new JSONObject(data);
				String status1 = jo.getString("status");
				mess = jo.getString("message");
				// A status of "0" leaves mess holding the server's message, and onPostExecute
				// shows that message to the user.
				if(!status1.equals("0")){
					String total_amount = jo.getString("total_amount");
					String service_charge = jo.getString("service_charge");
					String TransactionId = jo.getString("TransactionId");
					String NbrVerification = jo.getString("NbrVerification");
					String Session = jo.getString("Session");
					// The recharge type stored with these details is always "10", matching the
					// provider type used throughout this screen.
					String reType = "10";
					String rrout = jo.getString("rrout");
					
					// The session must receive these details before the task returns, since
					// SummaryActivity is opened right after and does not get them any other way
					// here.
					session.updateRechargeDetails(total_amount, service_charge, TransactionId,rrout, NbrVerification, Session,reType);
					mess = "success";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mess = "error";
			}
		
			return mess;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Any result other than "success" is shown as an alert, so for the JSON failure case
			// the user sees the literal text "error".
			if(result.equals("success")){
				submitForm();
			}
			else{
				if(pDialog.isShowing()){
		    		pDialog.dismiss();
		    	}
				show_error(result);
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This new dialog replaces the field's reference, so submitForm and the failure branch
			// of onPostExecute dismiss this one, not the dialog created in onCreate.
			pDialog = new ProgressDialog(MagazineActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
		}

	}
}
