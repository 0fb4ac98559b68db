/*
 * Shows a DTH recharge form for one operator and sends it for verification before the summary
 * screen. The operator name comes from the intent extras or from SetterGetter, and onCreate turns
 * it into an operator id by scanning the operator JSON cached in SessionManagement. Proceed runs
 * checkValidation, then VerifyMobileNumber in the background, and on success submitForm stores the
 * recharge data and opens SummaryActivity. The offer button runs GetOperatorPlans, which stores
 * the offer response in the session and opens DthOffer. The fields is_operator and operator_name
 * must be resolved in onCreate before any request, because both tasks and the session writes read
 * them.
 */
package com.obdato.mobipaycash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DthActivity extends Activity implements Animation.AnimationListener  {

	EditText amount,custNo;
	Animation animMoveBTT, animMoveRTL,animMoveLTR,animMoveBlink,animFadeIn;
	Button btnProceed,offer;
	LinearLayout dthMainLayout, dragLayoutAmount;
	ImageView dthOperatorImg;	
	TextView dthOperatorName;
	SessionManagement session;
	/**
	 * Keeps the sentinel "Select Operator" until the operator lookup in onCreate finds a match,
	 * and checkValidation rejects the form while it still holds that text.
	 */
	String is_operator = "Select Operator";
	/**
	 * Set by GetOperatorPlans: "f" when the server reports no offer or status "0", "s" when offers were
	 * stored.
	 */
	String temp = "";
	/**
	 * Filled together with is_operator from the same matched JSON entry, so the id and name saved
	 * by submitForm always come from one record.
	 */
	String operator_name = null;
	/**
	 * The displayed operator name; the lookup compares it with each entry's "name", so a null here
	 * matches nothing.
	 */
	String opName = null;
	private ProgressDialog pDialog;
	ProgressDialog pd;
	/**
	 * Written by GetOperatorPlans on its background thread.
	 */
	String status;
	SetterGetter sg;
	View amountUndrline;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dth);
		// Both endpoints are built from the domain string resource and must be set here, before
		// either AsyncTask can run.
		verify_mobile_url = getResources().getString(R.string.domain)+"authenticate_contact";
		operator_plans_url = getResources().getString(R.string.domain)+"get_operator_plans";

		pDialog = new ProgressDialog(this);
		pd = new ProgressDialog(this);
		
		dthMainLayout = (LinearLayout) findViewById(R.id.dthMainLayout);
		amount = (EditText) findViewById(R.id.dthamount);
		amountUndrline =  findViewById(R.id.dthamountUndrline);
		dthOperatorImg =(ImageView) findViewById(R.id.dthOperatorImg);
		dthOperatorName = (TextView) findViewById(R.id.dthOperatorName);
		custNo = (EditText) findViewById(R.id.dthCustNo);
		btnProceed = (Button) findViewById(R.id.dthbtnProceed);
		offer = (Button) findViewById(R.id.dthbtn_offer);
		// The application object works as a store shared across screens, holding the customer
		// number and the fallback operator name.
		sg = (SetterGetter) getApplicationContext();
		sg.setCheck("dth");
		// Check if Internet present
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		
		session = new SessionManagement(getApplicationContext());

		// Loading animations
		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);
		animMoveBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
		animMoveBlink.setAnimationListener(this);
		animMoveRTL = AnimationUtils.loadAnimation(this, R.anim.move_rtl);
		animMoveRTL.setAnimationListener(this);
		animMoveLTR = AnimationUtils.loadAnimation(this, R.anim.move_ltr);
		animMoveLTR.setAnimationListener(this);
		animFadeIn= AnimationUtils.loadAnimation(this, R.anim.fade_in);
		animFadeIn.setAnimationListener(this);			
					
		// Starting Animations
		dthMainLayout.startAnimation(animMoveBTT);
		amount.startAnimation(animMoveRTL);	
		amountUndrline.startAnimation(animMoveLTR);
		btnProceed.startAnimation(animFadeIn);
		
		Bundle extras = getIntent().getExtras();

		if(extras != null)
		{			
			String opratorName = extras.getString("OPERATOR");
			String check = extras.getString("REC_SUCC");
			
			// A REC_SUCC extra pre-fills the amount with its value and restores the customer
			// number that the customer-number watcher last saved into SetterGetter.
			if(check != null ){		
				amount.setText(check);
				custNo.setText(sg.getCustomerNo());
			}
			
			// Each known name selects its logo, and a name outside this chain keeps the layout's
			// default image.
			if(opratorName != null){
				opName = opratorName;
				dthOperatorName.setText(opratorName);
				
				if(opratorName.equals("Airtel"))
				{
					dthOperatorImg.setImageResource(R.drawable.dth_airtel);
				}
				else if(opratorName.equals("BSNL STV"))
				{
					dthOperatorImg.setImageResource(R.drawable.bsnl);
				}
				else if(opratorName.equals("DISH TV"))
				{
					dthOperatorImg.setImageResource(R.drawable.dishtv);
				}
				else if(opratorName.equals("Reliance Digital TV"))
				{
					dthOperatorImg.setImageResource(R.drawable.dth_reliance);
				}
				else if(opratorName.equals("SUN TV"))
				{
					dthOperatorImg.setImageResource(R.drawable.dthsun);
				}
				else if(opratorName.equals("TATA SKY"))
				{
					dthOperatorImg.setImageResource(R.drawable.dth_tatasky);
				}
				else if(opratorName.equals("VideoconD2h"))
				{
					dthOperatorImg.setImageResource(R.drawable.dth_videocond2h);
				}
				
			}
			else{
				// With no OPERATOR extra, the name comes from SetterGetter, and the offer button
				// is shown blinking straight away instead of waiting for a customer number.
				opratorName				= sg.getOperatorDth();
				opName = opratorName;
				dthOperatorName.setText(opratorName);
				
				if(opratorName.equals("Airtel"))
				{
					dthOperatorImg.setImageResource(R.drawable.dth_airtel);
				}
				else if(opratorName.equals("BSNL STV"))
				{
					dthOperatorImg.setImageResource(R.drawable.bsnl);
				}
				else if(opratorName.equals("DISH TV"))
				{
					dthOperatorImg.setImageResource(R.drawable.dishtv);
				}
				else if(opratorName.equals("Reliance Digital TV"))
				{
					dthOperatorImg.setImageResource(R.drawable.dth_reliance);
				}
				else if(opratorName.equals("SUN TV"))
				{
					dthOperatorImg.setImageResource(R.drawable.dthsun);
				}
				else if(opratorName.equals("TATA SKY"))
				{
					dthOperatorImg.setImageResource(R.drawable.dth_tatasky);
				}
				else if(opratorName.equals("VideoconD2h"))
				{
					dthOperatorImg.setImageResource(R.drawable.dth_videocond2h);
				}
				btnProceed.setAnimation(animMoveBlink);
				offer.setVisibility(View.VISIBLE);
				offer.setAnimation(animMoveBlink);
			}
		}
		
		if (this.pDialog.isShowing()) {	this.pDialog.dismiss();	}
		
		//IF INTERNET CONNECTION NOT PRESENT
				if(isInternetPresent.equals(false))
				{
					// The network screen is started for result, but onCreate still goes on to wire
					// the form underneath it.
					Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
					startActivityForResult(openNetworkScreen,0);
					overridePendingTransition(R.anim.righttoleft,R.anim.stable);
				}
				
				//operator data stored in session
				String operator_data = session.getDataOperator();
				
				// A stored value of "0" is treated like a missing connection and opens the same
				// screen.
				if("0".equals(operator_data)){
					Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
					startActivityForResult(openNetworkScreen,0);
				}
				
				
				//Getting Operator Data
				try {			
					// Keeps the entry whose "type" is "2" and whose "name" equals opName, and a
					// later match overwrites an earlier one. For example, opName "TATA SKY" and an
					// entry {"type":"2","name":"TATA SKY","id":"7"} give is_operator "7". If
					// parsing fails, the sentinel stays and validation reports "Please select
					// operator".
					JSONArray aj = null;
					aj = new JSONArray(operator_data);			
			        for(int i=0; i< aj.length(); i++){
			        JSONObject jsonObj = aj.getJSONObject(i);
		          String opname_db =   jsonObj.getString("type"); 
		          String label_val = jsonObj.getString("name");
		          
		          if(opname_db.equals("2") && label_val.equals(opName)){
		        	  is_operator =  jsonObj.getString("id");
		        	  operator_name =  jsonObj.getString("name");
		          }
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//Add Listener on customer number
				custNo.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					public void afterTextChanged(Editable s) {

						// An empty field hides the offer button. Any other text is saved into
						// SetterGetter on every edit, which keeps the value read back on a
						// REC_SUCC return current.
						if (custNo.getText().toString().isEmpty()) {
							offer.setVisibility(View.GONE);
							offer.clearAnimation();
						}else{
							sg.setCustomerNo(custNo.getText().toString());
							offer.setVisibility(View.VISIBLE);
							offer.setAnimation(animMoveBlink);
							
							
						}						
					}
				});
				
				//Add Listener on Amount
				amount.addTextChangedListener(new TextWatcher() {
					
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {	
						
					}
					
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}					
					
					public void afterTextChanged(Editable s) {
						// The proceed button blinks while at least one character is entered and
						// stops when the field is cleared.
						if(s.length() >= 1){
							btnProceed.startAnimation(animMoveBlink);
						}else{
							btnProceed.clearAnimation();
						}			
					}
				});
				
				//Proceed button onClick Listner	
				
				btnProceed.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The non-cancelable dialog stays up through validation and the network
						// call, and each exit path of checkValidation, VerifyMobileNumber and
						// submitForm dismisses it.
						pDialog.setMessage("Please wait...");
						pDialog.setCancelable(false);
						pDialog.show();
						checkValidation();
					}
				});
				
				offer.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						// An earlier lookup's outcome is dropped; onPostExecute reports this one.
						temp = "";
						new GetOperatorPlans().execute();
						  // The task runs asynchronously, and its onPostExecute is what dismisses
						  // this dialog and reports the outcome.
						  pd.setMessage("Retrieving Offers, Please wait...");
						  pd.setCancelable(false);
						  pd.show();		
						  
						  if(temp.equals("f")){
							  if (pd.isShowing()) {
								  pd.dismiss();
								  }
							  Crouton.makeText(DthActivity.this, "Offer Not Found", Style.ALERT).show();
						  }
					}
				});
				
	}

	/**Checking validation*/
	private boolean checkValidation() {		
		// The checks run in order and only the first failure's message is shown. Take amount
		// "9.5": with KEY_ATOM "Active" it fails the digits-only test and gets "Please enter
		// correct recharge amount"; otherwise it reaches the "." test and gets "Invalid amount".
		// With "Active", "5" gets the minimum-amount message, while "10" passes because the test
		// is strictly less than 10.
		boolean ret = true;		
		String Errmsg = "There is some issue. Try again later.";
		
		if(is_operator.equals("Select Operator")){
			ret = false;
			Errmsg = "Please select operator";
		}else if(custNo.getText().toString().length()< 5 || custNo.getText().toString().contains("  "))
		{
			ret = false;
			Errmsg = "Please enter correct customer id";
		}
		else if(amount.getText().toString().length()< 1 || (!amount.getText().toString().matches("[0-9]+") && session.getConfig("KEY_ATOM").equals("Active"))){
			ret = false;
			Errmsg = "Please enter correct recharge amount";
		}
		else if (amount.getText().toString().contains(".") || amount.getText().toString().contains(" ")) {
			ret = false;
			Errmsg = "Invalid amount";
		}
		else if(session.getConfig("KEY_ATOM").equals("Active") && Double.parseDouble(amount.getText().toString()) < 10){
			ret = false;
			Errmsg = "Please choose an amount greater than 10 INR.";
		}	
		
		if (!ret) {
			show_error(Errmsg);
			if (pDialog.isShowing()) {
				pDialog.dismiss();			
				}
			
		}else{			
			 // When validation passes, the dialog is left showing for VerifyMobileNumber to close.
			 new VerifyMobileNumber().execute(); 
			
		}
		
		return ret;
	}
	
	/** Submitting form*/
	private void submitForm() {		
		// Saves the customer number, operator id and name, and amount in the session before
		// SummaryActivity opens.
		session.createDataSession(custNo.getText().toString(),is_operator,operator_name,amount.getText().toString());
		if (pDialog.isShowing()) { pDialog.dismiss(); }
		//Starting Summary Activity
			Intent openSummary = new Intent(getApplicationContext(), SummaryActivity.class);
			startActivityForResult(openSummary, 0);
	}
	/** Show error messages*/
	private void show_error(String msg) {
		Crouton.makeText(this, msg, Style.ALERT).show();
	}
	
	/**checking recharged details class*/
	private String verify_mobile_url = "";
	private class VerifyMobileNumber extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
						
			// Any result other than "success" is either the server's message or "error", and it is
			// shown as the alert text.
			if (result.equals("success")) { 
				submitForm(); 
				} else {	 
					if (pDialog.isShowing()) { pDialog.dismiss(); }
					show_error(result);
					}
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			// Posts the customer number, resolved operator id, amount and the same "type" value
			// "2" that filtered the operator list.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			  nameValuePairs.add(new BasicNameValuePair("number", custNo.getText().toString()));
			  nameValuePairs.add(new BasicNameValuePair("operator_id",is_operator));
			  nameValuePairs.add(new BasicNameValuePair("amount",amount.getText().toString()));
			  nameValuePairs.add(new BasicNameValuePair("type","2"));
			
			ServiceHandler sh = new ServiceHandler();			
			//Making a request to url and getting a response
			String data =  sh.makeServiceCall(verify_mobile_url,2,nameValuePairs);		
					try {

						// "message" is read before status is checked, so a response without it
						// falls through to "error" even when status is "0". When status is not
						// "0", every listed key must be present, or the JSONException also yields
						// "error".
						JSONObject jo = new JSONObject(data);						
						String status = jo.getString("status");
						String fail_msg = jo.getString("message");
						//Checking Response Status
						if (status.equals("0")) { 
							//Cutomer is not verified showing error
							return fail_msg;
							} else {
								String total_amount = jo.getString("total_amount");
								String service_charge = jo.getString("service_charge");
								String TransactionId = jo.getString("TransactionId");		
								String NbrVerification = jo.getString("NbrVerification");
								String Session = jo.getString("Session");
								String reType = "2";
								String rrout = jo.getString("rrout");
								//Store recharge details in session				
								session.updateRechargeDetails(total_amount,service_charge,TransactionId,rrout,NbrVerification,Session,reType);
								return "success";
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				
				return "error";
		}	
		
	}
	
	private String operator_plans_url = "";
	/*Getting Offers from main*/
	private class GetOperatorPlans extends AsyncTask<Void, Void, String> {
		  
		  /**
		   * before making http calls
		   * */
		  @Override
		  protected void onPreExecute() {
		   super.onPreExecute();
		  }
		   
		  /**
		   * making http request
		   * */
		  
		  @Override
		  protected String doInBackground(Void... arg0) {
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("operator_id", is_operator));
		    
		    // Creating service handler class instance
		    ServiceHandler sh = new ServiceHandler();
		    //Making a request to url and getting response
		    String os = sh.makeServiceCall(operator_plans_url, 2, nameValuePairs);
		    //removing non ascii
		    String operdata = os.replaceAll("[^\\x00-\\x7F]", "");
		    if(operdata.length() < 1){
		     return "No data found";
		    }else{
		     try {         
		      
		      JSONObject jo = new JSONObject(operdata);   
		       status = jo.getString("status");   
		        // Offers count as present only for status "1" with "Recommended" not equal to the
		        // literal string "null". The whole stripped response is then stored through
		        // updateOfferData.
		        if(status.equals("1")){
		           String Recommended = jo.getString("Recommended");
		          if(Recommended.equals("null")){
		           temp = "f";
		                return "error";
		          }else{ 
		          temp = "s";        
		           session.updateOfferData(operdata);
		            return "success";
		          }       
		        }else{
		         
		         // Every status other than "1" returns "statusfail", but temp is set to "f" only
		         // for "0".
		         if(status.equals("0")){
		          temp = "f";
		         }
		         
		         return "statusfail";
		        }
		      
		     } catch (JSONException e) {
		      e.printStackTrace();
		     }
		    }
		  
		   return "error";
		  }

		  /**
		   * after having response
		   * */
		  
		  @Override
		  protected void onPostExecute(String result) {
		   super.onPostExecute(result);
		   // Only "success" opens DthOffer, and every other result shows the same "Offer Not
		   // Found" alert after closing the dialog.
		   if(result.equals("success")){
		     if (pd.isShowing()) {
				  pd.dismiss();
				  }
			 
			 Intent in = new Intent(DthActivity.this, DthOffer.class);
		    startActivity(in);
		   }else{
		    
		     if (pd.isShowing()) {
				  pd.dismiss();
				  }
		     showErr();
		    
		   }
		  }
		  
		  public void showErr(){
			  Crouton.makeText(DthActivity.this, "Offer Not Found", Style.ALERT).show();
		  }
		 }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The activity is registered as the listener for all five animations, but these callbacks take
	 * no action.
	 */
	public void onAnimationEnd(Animation animation) {
		
		
	}

	public void onAnimationRepeat(Animation animation) {
		
		
	}

	public void onAnimationStart(Animation animation) {
		
		
	}

}
