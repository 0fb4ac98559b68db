/*
 * Runs the second step of a datacard recharge. It receives the number in the "DATACARD" extra,
 * asks the server for that number's operator, preselects the operator in a spinner, then validates
 * the amount and posts the recharge request before opening the summary screen. onCreate loads
 * views and animations, checks connectivity and starts GetOperatorName. That task's onPostExecute
 * picks the spinner index and calls showForm to reveal the inputs. Spinner selection matches the
 * chosen label against the operator JSON kept in SessionManagement, which sets is_operator and
 * operator_name. Proceed runs checkValidation, which starts VerifyMobileNumber; on a "success"
 * result, submitForm saves the details and opens SummaryActivity.
 */
package com.obdato.mobipaycash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatacardActivity extends AppCompatActivity implements Animation.AnimationListener {

	Spinner op_spinner;
	EditText amount;
	TextView mobileNo;
	Button btnProceed;
	SessionManagement session;
	LinearLayout dragLayoutAmount,datacardMainLayout;
	View amountUndrline;
	Animation animMoveBTT,animMoveBlink,animMoveLTR,animMoveRTL,animFadeIn;
	private Handler mHandler = new Handler();
	/**
	 * Labels and icons are parallel arrays, so index i of images goes with index i of imageId. The
	 * indexes 1 to 8 are also hard-coded in GetOperatorName.onPostExecute, so adding or reordering entries
	 * must change both places.
	 */
	String images[] = { "Select Operator", "Aircel", "Airtel", "BSNL", "MTS",
			"Reliance", "TATA Docomo", "Tata Indicom", "Vodafone " };
	Integer[] imageId = { R.drawable.white_circle, R.drawable.aircel, R.drawable.airtel,
			R.drawable.bsnl, R.drawable.mts, R.drawable.reliance,
			R.drawable.tata_docomo, R.drawable.tata_indicom, R.drawable.vodafone };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datacard);


		// Both endpoint URLs are built by appending a path to the domain string resource. They
		// must be set here, before GetOperatorName and VerifyMobileNumber read them.
		operator_name_url = getResources().getString(R.string.domain)+"get_operator_name";
		verify_mobile_url = getResources().getString(R.string.domain)+"authenticate_contact";
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();	
		// The dialog is created before any task runs, because checkValidation, submitForm and both
		// tasks' onPostExecute dismiss it whenever it is showing.
		pDialog = new ProgressDialog(this);
		// Set variables
		datacardMainLayout = (LinearLayout) findViewById(R.id.datacardMainLayout);
		amount = (EditText) findViewById(R.id.datacardamount);
		amountUndrline = (View) findViewById(R.id.datacardamountUndrline);
		datacardOperatorImg = (ImageView) findViewById(R.id.datacardOperatorImg);
		mobileNo = (TextView) findViewById(R.id.datacardmobileNo);
		btnProceed = (Button) findViewById(R.id.datacardbtnProceed);
		op_spinner    = (Spinner) findViewById(R.id.spinner1);
		
		// Hide views
		amount.setVisibility(View.GONE);
		amountUndrline.setVisibility(View.GONE);
		btnProceed.setVisibility(View.GONE);
		op_spinner.setVisibility(View.GONE);
		
		
		// The number comes from DatacardRechargeActivity. Without the extra, the field keeps
		// whatever text it already has, and the lookup posts that text.
		Bundle extras = getIntent().getExtras(); 
        if(extras !=null) {
            String recharge_no = extras.getString("DATACARD");
            if(recharge_no!=null)
            	mobileNo.setText(recharge_no);        	
        }

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();


        session = new SessionManagement(getApplicationContext());


		// Animate views
		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);
		animMoveBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
		animMoveBlink.setAnimationListener(this);
		animMoveRTL = AnimationUtils.loadAnimation(this, R.anim.move_rtl);
		animMoveRTL.setAnimationListener(this);
		animMoveLTR = AnimationUtils.loadAnimation(this, R.anim.move_ltr);
		animMoveLTR.setAnimationListener(this);
		animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		animFadeIn.setAnimationListener(this);
		datacardMainLayout.startAnimation(animMoveBTT);
		datacardOperatorImg.startAnimation(animMoveBlink);
		
		if (pDialog.isShowing())
            pDialog.dismiss();

		// With no connection, the network screen opens, and neither the spinner adapter nor the
		// lookup is set up, so the form stays hidden.
		if (!isInternetPresent) {
			Intent i = new Intent(getApplicationContext(),NetworkNotPresentActivity.class);
			startActivityForResult(i, 0);
			overridePendingTransition(R.anim.righttoleft, R.anim.stable);
		} else {

            /**
             * Populate the operator spinner from the operator array
             */

			OperatorAdapter adapter = new OperatorAdapter(this, R.layout.custom_spinner_operator, images);
			op_spinner.setAdapter(adapter);

			// The lookup reads mobileNo on its background thread, so the extra has to be applied
			// to mobileNo before this call.
			new GetOperatorName().execute();
			
		}

        // operator_data is the operator list saved in the session, and the spinner listener parses
        // this same string on every selection. The value "0" also opens the network screen.
        String operator_data = session.getDataOperator();
        if("0".equals(operator_data)){
            Intent i = new Intent(getApplicationContext(),NetworkNotPresentActivity.class);
            startActivityForResult(i, 0);
        }

		/**
		 * Operator Spinner Click Listener
		 * */
		op_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

                // The label is read back from the row view, so this depends on OperatorAdapter
                // writing the name into csoName.
                TextView text = (TextView) view.findViewById(R.id.csoName);
                String opName = text.getText().toString();

                // Only entries with type "3" are considered. A name match stores that entry's id
                // in is_operator. With no match, no operator stays chosen.
                is_operator = "Select Operator";
                operator_name = null;
                try {
                    // If the list can't be parsed, the reset values stay in place and no operator
                    // can be chosen.
                    JSONArray OperatorList = new JSONArray(operator_data);

                    // The loop does not stop at a match. If two type "3" entries share a name, the
                    // id of the last one wins.
                    for (int i = 0;i < OperatorList.length();i++ ){
                        JSONObject operator = null;
                        try {
                            operator = OperatorList.getJSONObject(i);
                            if(operator.getString("type").equals("3")){
                                if(operator.getString("name").equals(opName)){
                                    is_operator = operator.getString("id");
                                    operator_name = operator.getString("name");
                                }else{


                                    // For example, picking the placeholder at position 0 keeps
                                    // is_operator at "Select Operator", which checkValidation then
                                    // rejects.
                                    if(parent.getItemAtPosition(position).toString().equals("Select Operator")){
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
			public void onNothingSelected(AdapterView<?> arg0) {
				// Clearing both fields here means checkValidation rejects the form until an
				// operator is picked again.
				is_operator = "Select Operator";
				operator_name = null;
			}
		});
		
		
		// Blink proceed button while an amount is entered
		amount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 1) {
					btnProceed.startAnimation(animMoveBlink);
				} else {
					btnProceed.clearAnimation();
				}
			}
		});
		
		// Click event for btnproceed
		btnProceed.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The dialog is shown before validation. checkValidation dismisses it on failure;
				// otherwise VerifyMobileNumber.onPostExecute or submitForm dismisses it.
				pDialog.setMessage("Please wait...");
	            pDialog.setCancelable(false);
	            pDialog.show();
				checkValidation();
			}
		});
		
		
		
		mobileNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number can only be changed on the previous screen.
				Toast.makeText(DatacardActivity.this, "Please Go Back, \n If You Want To Change Number", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	// Show final recharge view elements
	private void showForm() {
		// Stops the blinking operator image before hiding it, then slides the amount field and its
		// underline in from opposite sides and fades the button in.
		datacardOperatorImg.clearAnimation();
		datacardOperatorImg.setVisibility(View.GONE);
		op_spinner.setVisibility(View.VISIBLE);		
		amount.setVisibility(View.VISIBLE);
		amountUndrline.setVisibility(View.VISIBLE);
		btnProceed.setVisibility(View.VISIBLE);
		amount.startAnimation(animMoveRTL);
		amountUndrline.startAnimation(animMoveLTR);
		btnProceed.startAnimation(animFadeIn);
	}

	// Check validation on click of send button
	private boolean checkValidation() {

		// The checks run in order, and only the first one that fails sets the message. With
		// KEY_ATOM "Active": "" fails as an incorrect amount, "5" fails the 10 INR minimum, and
		// "50" passes. With any other KEY_ATOM value, the digits-only and minimum checks are
		// skipped, but "12.5" or "1 0" still fail as an invalid amount.
		boolean ret = true;	
		String Errmsg = "There is some issue. Try again later.";
		if (is_operator.equals("Select Operator")) {
			ret = false;
			Errmsg = "Please select operator";
		} else if (amount.getText().toString().length() < 1 || (!amount.getText().toString().matches("[0-9]+") && session.getConfig("KEY_ATOM").equals("Active"))) {
			ret = false;
			Errmsg = "Please enter correct recharge amount";
		} else if(amount.getText().toString().contains(".") || amount.getText().toString().contains(" ") ){
			ret = false;
			Errmsg = "Invalid amount";
		}else if(session.getConfig("KEY_ATOM").equals("Active")){
			// This branch is reached only when the text is digits only, so parseDouble gets a
			// whole number. A value of exactly 10 passes.
			if(Double.parseDouble(amount.getText().toString()) < 10){
				ret = false;
				Errmsg = "Please choose an amount greater than 10 INR.";
			}
		}
		
		if (!ret) {
				Crouton.makeText(this, Errmsg, Style.ALERT)
				.show();

			if (pDialog.isShowing())
				pDialog.dismiss();
		}else{
			// Passing validation only starts the server check. The form is submitted later, from
			// VerifyMobileNumber.onPostExecute.
			new VerifyMobileNumber().execute();
		}
		return ret;
	}
	
	
	private void submitForm() {
		
		// Store recharge details in session

		session.createDataSession(mobileNo.getText().toString(),is_operator,operator_name,amount.getText().toString());

		if (pDialog.isShowing())
            pDialog.dismiss();
		Intent i = new Intent(getApplicationContext(),SummaryActivity.class);
		startActivityForResult(i, 0);
		
	}
	
	private void show_error(String msg){
		Crouton.makeText(DatacardActivity.this, msg, Style.ALERT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private ProgressDialog pDialog;		
	
	private String operator_name_url = "";
	/**
	 * The text "Select Operator" means no operator is chosen. Any other value is the id sent as
	 * operator_id.
	 */
	String is_operator = "Select Operator";
	String operator_name = null;
	/**
	 * Set by GetOperatorName from the lookup response. It stays null if the response could not be parsed.
	 */
	String operator =  null;
	/**
	 * Posts the number with rType "3" to operator_name_url in the background and stores the
	 * reply's operator_name in the outer field operator.
	 */
	private class GetOperatorName extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
			.add(new BasicNameValuePair("rNumber", mobileNo.getText().toString()));
			nameValuePairs
			.add(new BasicNameValuePair("rType", "3"));
			ServiceHandler sh = new ServiceHandler();

			String userdata = sh.makeServiceCall(operator_name_url,
					2, nameValuePairs);
			// An empty reply returns "No data found", which onPostExecute treats as a failure. A
			// reply that can't be parsed still returns "success", but operator stays null, so
			// onPostExecute shows the alert in that case too.
			if (userdata.length() < 1) {
				return "No data found";
			} else {

				JSONObject jo;
				try {
					jo = new JSONObject(userdata);
					
					operator = jo.getString("operator_name");
					
					return "success";

				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
			return "success";
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
	            pDialog.dismiss();
			// For example, a reply of " Airtel " is trimmed and selects index 2. An unlisted name
			// selects the placeholder at index 0 but still reveals the form.
			if(result.equals("success") && operator!=null){

				if(operator.trim().equals("Aircel")){
					op_spinner.setSelection(1);
				}else if(operator.trim().equals("Airtel")){
					op_spinner.setSelection(2);
				}else if(operator.trim().equals("BSNL")){
					op_spinner.setSelection(3);
				}else if(operator.trim().equals("MTS")){
					op_spinner.setSelection(4);
				}else if(operator.trim().equals("Reliance")){
					op_spinner.setSelection(5);
				}else if(operator.trim().equals("TATA Docomo")){
					op_spinner.setSelection(6);
				}else if(operator.trim().equals("Tata Indicom")){
					op_spinner.setSelection(7);
				}else if(operator.trim().equals("Vodafone")){
					op_spinner.setSelection(8);
				}else{
					op_spinner.setSelection(0);
				}

				showForm();
			}else{
				// On failure showForm is not called, so the input views stay hidden.
				Crouton.makeText(DatacardActivity.this, "Please Select Operator", Style.ALERT).show();
			}
		}
	}

	/**
	 * Draws both the closed spinner and each dropdown row from the same layout, pairing
	 * images[position] with imageId[position].
	 */
	public class OperatorAdapter extends ArrayAdapter<String> {
		
		public OperatorAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);

		}
		
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.custom_spinner_operator, parent, false);
			TextView label = (TextView) row.findViewById(R.id.csoName);
			// The label set here is the text the spinner listener later reads back from csoName.
			label.setText(images[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.csoImageView);
			icon.setImageResource(imageId[position]);
			return row;
		}

	}

	/**
	 * All three animation callbacks are empty, so the animations drive no logic in this activity.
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
	/**
	 * This image is the blinking placeholder shown while the lookup runs; showForm hides it.
	 */
	ImageView datacardOperatorImg;
	TextView datacardOperatorName;
	
	private String verify_mobile_url = "";
	

	/**
	 * Posts the number, operator id, amount and type "3" to verify_mobile_url, and returns either
	 * "success" or a message to show.
	 */
	private class VerifyMobileNumber extends AsyncTask<Void, Void, String> {


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				submitForm();
			} else {
				if (pDialog.isShowing())
					pDialog.dismiss();
				show_error(result);
			}
		}			
		
		@Override
		protected String doInBackground(Void... params) {
			String Error = "error";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("number", mobileNo.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("operator_id", is_operator));
			nameValuePairs.add(new BasicNameValuePair("amount",amount.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("type",
						"3"));

			ServiceHandler sh = new ServiceHandler();

			String data = sh.makeServiceCall(verify_mobile_url,
					2, nameValuePairs);

			JSONObject jo;
			try {
				jo = new JSONObject(data);
				String status = jo.getString("status");
				
				// The server's message becomes the result when status is "0". A missing key or an
				// unparsable reply gives "error", which onPostExecute shows as the alert text.
				Error = jo.getString("message");
				
				// Any status other than "0" counts as accepted. The reply's charges, transaction
				// id, verification data, session and rrout are then saved to the session before
				// the result becomes "success".
				if(!status.equals("0")){
					
					String total_amount = jo.getString("total_amount");
					String service_charge = jo.getString("service_charge");	
					String TransactionId = jo.getString("TransactionId");
					String NbrVerification = jo.getString("NbrVerification");
					String Session = jo.getString("Session");
					String reType = "3";
					String rrout = jo.getString("rrout");
					session.updateRechargeDetails(total_amount,service_charge, TransactionId, rrout, NbrVerification, Session, reType);
					Error = "success";
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Error = "error";
			}
			
            return Error;
		}
		
	 }		
	
	

}
