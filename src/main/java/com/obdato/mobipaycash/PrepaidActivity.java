/*
 * Collects a prepaid recharge: the number arrives through the RECHNO or REC_SUCC extra, the server
 * suggests an operator and circle, and the user picks operator, circle and amount before the
 * request is checked and sent on. onCreate hides the form and starts GetOperatorName, plus
 * GetMobileDetails when a number is passed. GetOperatorName preselects an operator and calls
 * showForm. Proceed runs checkValidation, then VerifyMobileNumber, then submitForm, which opens
 * SummaryActivity. The spinner listeners write is_operator_id, operator_name and is_circle, which
 * validation and verification read. The background tasks write operator, circle, temp and isfound.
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener of every animation it loads, so it must implement
 * AnimationListener; all three callbacks do nothing.
 */
public class PrepaidActivity extends AppCompatActivity implements Animation.AnimationListener {

	
	/**
	 * store keeps the RECHNO number. status and circle are written by GetMobileDetails on its
	 * background thread and read back in its onPostExecute.
	 */
	String store = null, status, circle;
	int count = 0;
	Animation animMoveBTT, animFadeIn, animMoveBlink, animMoveRTL, animMoveLTR;
	LinearLayout prepaidMainLayout, dragLayoutAmount;
	EditText  amount;
	TextView mobileNo, prepaidCircleName, prepaidOperatorName;
	ImageView prepaidOperatorImg, prepaidCircleImg;
	Button btnProceed,offer;
	/**
	 * Holds "s" when the last GetMobileDetails run found a recommended offer and "f" otherwise;
	 * the Offer button reads it after its own lookup.
	 */
	String temp = "f";
	/**
	 * Set to true only on the status "0" path of GetMobileDetails and never set back to false
	 * here, so once true it stays true for this activity.
	 */
	Boolean isfound = false;
	private ProgressDialog pDialog;
	SessionManagement session;
	SetterGetter sg;
	private Handler mHandler = new Handler();
	View amountUndrline;
	Spinner op_spinner,circle_spinner;
	/**
	 * Index 0 is the placeholder that checkValidation treats as "no operator chosen". The order
	 * must stay aligned with opimages and with the fixed indices used in GetOperatorName.onPostExecute.
	 */
	String[] opdata = { "Select Operator", "Aircel", "Airtel","BSNL (Validity / Special)","BSNL TopUp","Idea","Loop Mobile","MTNL TopUp","MTNL Validity","MTS","Reliance GSM/CDMA","T24 (Flexi)","T24 (Special)",
			"TATA Docomo flexi","TATA Docomo special","Tata Indicom","Uninor","Uninor Special","Videocon Mobile (Flexi)","Videocon Mobile (Special)","Virgin CDMA","Virgin GSM Flexi","Virgin GSM Special","Vodafone"};
	
	/**
	 * Parallel to opdata: OperatorAdapter uses one position to index both arrays, so both must
	 * keep the same length (24) and order.
	 */
	Integer[] opimages = { R.drawable.white_circle, R.drawable.aircel, R.drawable.airtel,
			R.drawable.bsnl_validity_special, R.drawable.bsnl_topup,R.drawable.idea, 
			R.drawable.loop, R.drawable.mtnl_topup, R.drawable.mtnl_validity, 
			R.drawable.mts, R.drawable.reliance,R.drawable.t24_flexi, R.drawable.t24_special, 
			R.drawable.tata_docomo_flexi,R.drawable.tata_docomo_special,R.drawable.tata_indicom,
			R.drawable.uninor,R.drawable.uninor_special,R.drawable.videocon_mobile_flexi,R.drawable.videocon_mobile_soecial,R.drawable.virqin_cdma,
			R.drawable.virquin_gsm_flexi,R.drawable.virquin_gsm_special,R.drawable.vodafone};
	
	ArrayAdapter<String> dataAdapter,list_circle_adapter;
	/**
	 * Index 0 is the "no circle chosen" placeholder. This array is parallel to crimages, and
	 * GetMobileDetails stores indices into it as the saved circle selection.
	 */
	String[] crdata = { "Select Circle", "Andhra Pradesh", "Assam",
			"Bihar & Jharkhand", "Chennai", "Delhi", "Gujarat", "Haryana",
			"Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kerala",
			"Kolkata", "Maharashtra", "Madhya Pradesh & Chhattisgarh", "Mumbai",
			"North East", "Orissa", "Punjab", "Rajasthan", "Tamil Nadu",
			"Uttar Pradesh \ufffd East", "West Bengal", "Uttar Pradesh \ufffd West" };
	/**
	 * Parallel to crdata and indexed by the same position in CircleAdapter. Some drawables repeat,
	 * for example index 4 (Chennai) reuses the image at index 1.
	 */
	Integer[] crimages = { R.drawable.white_circle, R.drawable.ap, R.drawable.asam,
			R.drawable.bihar, R.drawable.ap, R.drawable.delhi, R.drawable.gj,
			R.drawable.hr, R.drawable.hp, R.drawable.jk, R.drawable.kr,
			R.drawable.kerla, R.drawable.wb, R.drawable.mh, R.drawable.mp,
			R.drawable.mh, R.drawable.north_east, R.drawable.orisa,
			R.drawable.punjab, R.drawable.rj, R.drawable.tn, R.drawable.up,
			R.drawable.wb, R.drawable.up };

	// json data operator fetch
	private String operator_name_url = "";
	/**
	 * is_operator_id holds the "Select Operator" placeholder until a listed operator is matched,
	 * then that operator's server id. is_circle holds the shown circle name or its placeholder.
	 * operator is written by both lookup tasks.
	 */
	String is_operator_id = "Select Operator", is_circle = "Select Circle",operator_name=null,operator;
	private String verify_mobile_url= "";
	private String mobile_details_url="";
	/**
	 * Setup runs in this order: endpoints, views, hidden form, extras, animations, then either the
	 * network screen or the adapters plus GetOperatorName, and finally the listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepaid);

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		// json fetch
		mobile_details_url = getResources().getString(R.string.domain)+"get_mobile_details";
		verify_mobile_url = getResources().getString(R.string.domain)+"authenticate_contact";
	    operator_name_url = getResources().getString(R.string.domain)+"get_operator_name";
		// The application object is cast to SetterGetter, so the cast only succeeds when that
		// class is the app's Application.
		sg=(SetterGetter)getApplicationContext();
		sg.setCheck("prepaid");
		// GetMobileDetails, started below, uses the session on its background thread.
		session=new SessionManagement(getApplicationContext());
		// The dialog is shown only by the Proceed button. It is dismissed by checkValidation,
		// VerifyMobileNumber, submitForm or GetOperatorName, depending on which path ends the
		// request.
		pDialog = new ProgressDialog(this);
		prepaidMainLayout = (LinearLayout) findViewById(R.id.prepaidMainLayout);
		
		amount = (EditText) this.findViewById(R.id.amount);
		
		amountUndrline = (View) findViewById(R.id.amountUndrline);

		prepaidOperatorImg = (ImageView) findViewById(R.id.prepaidOperatorImg);
		prepaidCircleImg = (ImageView) findViewById(R.id.prepaidCircleImg);
		
		mobileNo = (TextView) findViewById(R.id.mobileNo);

		btnProceed = (Button) findViewById(R.id.btnProceed);
		offer =(Button) findViewById(R.id.btnOffer);
		op_spinner=(Spinner)findViewById(R.id.spinner1);
		circle_spinner = (Spinner)findViewById(R.id.spinner2);
		
		
	
		// The form stays hidden until GetOperatorName finishes and calls showForm. Without a connection
		// GetOperatorName never runs, so the form is never revealed.
		offer.setVisibility(View.GONE);
		amount.setVisibility(View.GONE);
		amountUndrline.setVisibility(View.GONE);
		btnProceed.setVisibility(View.GONE);
		op_spinner.setVisibility(View.GONE);
	circle_spinner.setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			String recharge_no = extras.getString("RECHNO");

			if (recharge_no != null) {

				store = recharge_no;
				mobileNo.setText(recharge_no);
				// This runs alongside GetOperatorName, and both tasks write the operator field, so the
				// value left there depends on which one finishes last.
				new GetMobileDetails().execute();
			}

			// On a REC_SUCC return the amount is put back, and the number comes from SetterGetter
			// rather than from RECHNO.
			String check = extras.getString("REC_SUCC");
			if (check != null) {
				amount.setText(check);
				mobileNo.setText(sg.getMob());
			}

		}

			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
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

			prepaidMainLayout.startAnimation(animMoveBTT);

			prepaidOperatorImg.startAnimation(animMoveBlink);
				prepaidCircleImg.startAnimation(animMoveBlink);

			if (pDialog.isShowing())
				pDialog.dismiss();

			  // Without a connection, neither adapter is attached and GetOperatorName is not
			  // started, so the spinners stay empty and hidden.
			  if(!isInternetPresent)
			  {
				  Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
					startActivityForResult(openNetworkScreen, 0);
					overridePendingTransition(R.anim.righttoleft, R.anim.stable);
			  }
			  else{
		
			  // GetMobileDetails was started earlier, but it reads dataAdapter only in
			  // onPostExecute. That runs on the main thread after onCreate returns, so with a
			  // connection the adapters are attached by then.
			  dataAdapter = new OperatorAdapter(PrepaidActivity.this, R.layout.custom_spinner_operator, opdata);   
			  dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        // attach data adapter to spinner
				op_spinner.setAdapter(dataAdapter); 
				
				
				   // Spinner Drop down elements
				    list_circle_adapter = new CircleAdapter(PrepaidActivity.this, R.layout.custom_spinner_operator, crdata);
				    
					// Drop down layout style - list view with radio button
					list_circle_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					
					// attaching data adapter to spinner
					circle_spinner.setAdapter(list_circle_adapter);
					new GetOperatorName().execute();
			  }
			  // A JSON array of operator objects with "type", "name" and "id" fields. The value
			  // "0" sends the user to the network screen.
			  String operator_data=session.getDataOperator();
				if("0".equals(operator_data)){
					Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
					startActivityForResult(openNetworkScreen, 0);

				}
				// A parse failure of operator_data at the JSONArray line is caught silently, and
				// the op_spinner listener is then never registered, so is_operator_id keeps its
				// placeholder.
				try{
					circle_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							
							 // The selected row comes from CircleAdapter, whose label view is
							 // cscName, so is_circle is the shown circle name, not an index.
							 TextView text = (TextView) view.findViewById(R.id.cscName);
							
								is_circle = text.getText().toString();
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							is_circle = "Select Circle";
							
						}
					});
					JSONArray arr=new JSONArray(operator_data);
					
				    	 List<String> list = new ArrayList<String>();
							list.add("Select Operator");
							for(int i=0; i<arr.length(); i++){
							    JSONObject jo=arr.getJSONObject(i);
							    if(jo.getString("type").equals("1"))
							    	list.add(jo.getString("name"));
							}
							
							
				    op_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
				
							 // The spinner shows opdata names, but the id comes from the session's
							 // operator list. Only a name present in both, among entries with type
							 // "1", yields an id. Any other name leaves no operator chosen.
							 TextView text = (TextView) view.findViewById(R.id.csoName);
							String name=text.getText().toString();
							is_operator_id="Select Operator";
							operator_name=null;
				
							    JSONArray arr;
								try {
									
									arr = new JSONArray(operator_data);
							
									for(int i=0; i<arr.length(); i++){
									    JSONObject jo=arr.getJSONObject(i);
									    if(jo.getString("type").equals("1")){
									    
									    	// The name match is exact and case-sensitive, and the
									    	// loop has no break, so if several type "1" entries
									    	// share a name, the last one's id is kept.
									    	if(jo.getString("name").equals(name)){
									    		 
									    	is_operator_id= jo.getString("id");
									    	operator_name=jo.getString("name");
									    	
									    }
									else if(parent.getItemAtPosition(position).toString().equals("Select Operator")){
										is_operator_id="Select Operator";
									}
									    }
									}
			}
								
								catch (JSONException e) {
									e.printStackTrace();
								}
							
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
							is_operator_id="Select Operator";
							operator_name=null;
						}
					});
				}
				catch(Exception e){}

				// The Proceed button blinks while the amount field has at least one character and
				// stops blinking when it is emptied.
				amount.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
			
					}
			
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
			
					public void afterTextChanged(Editable s) {
					    if (s.length() >= 1 )
					    	btnProceed.startAnimation(animMoveBlink);
					    else
					    	btnProceed.clearAnimation();
					}
				});
				
		// Register Button Click listener
		btnProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog goes up before validation; each later step that ends the flow is
				// responsible for dismissing it.
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.show();
				checkValidation();
			}
		});
		offer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// temp is read once this lookup has finished, so it is this lookup's outcome.
				new GetMobileDetails() {
					@Override
					protected void onPostExecute(String result) {
						// The base onPostExecute runs first and may reselect both spinners before
						// temp is checked.
						super.onPostExecute(result);
						// temp is only ever "s" or "f". If the lookup fails before assigning it,
						// the previous value stays, starting from "f".
						if (temp.equals("s")) {
							Intent in = new Intent(PrepaidActivity.this, Offer.class);
							startActivity(in);
						}

						else if (temp.equals("f")) {
							Crouton.makeText(PrepaidActivity.this, "No Offer Found.",
									Style.ALERT).show();
						}
					}
				}.execute();
			}
		});

		// mobile no.
		mobileNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast t = Toast.makeText(PrepaidActivity.this,
						"Please Go Back, \n If You Want To Change Number",
						Toast.LENGTH_LONG);
				t.show();
			}
		});
		// This restores the circle only when returning with REC_SUCC. It relies on the index that
		// GetMobileDetails saved through updateCircleSelectId.
		String check = extras != null ? extras.getString("REC_SUCC") : null;
		if (check != null) {

			// The saved index is a decimal string written by GetMobileDetails, parsed back to a
			// spinner position.
			circle_spinner.setSelection(Integer.parseInt(session.getCircleSelectId()));

		}
		
	}	private class GetMobileDetails extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
		
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("rNumber", mobileNo.getText().toString()));
		
			ServiceHandler sh = new ServiceHandler();
			String operdata =sh.makeServiceCall(mobile_details_url, 2, nameValuePairs);
			// Every non-ASCII character is removed from the response before the empty check and
			// parsing, so a response made only of such characters counts as no data.
			operdata = operdata.replaceAll("[^\\x00-\\x7F]", "");
			 if (operdata.length() < 1) {
				return "No data found";
			} else {
				try {
					JSONObject jo = new JSONObject(operdata);
					status = jo.getString("status");
					String recommend = jo.getString("Recommended");
					// On status "1", a Recommended value reading "null" means no offer (temp "f");
					// any other value means one exists (temp "s").
					if (status.equals("1")) 
					{
						if(recommend.equals("null")){
							temp="f";
						}else temp="s";
		
					// The whole response text is saved before data is parsed, so it stays saved
					// even if the data parsing below throws.
					session.updateOfferData(operdata);

					// data is itself a JSON string inside the response, so it is parsed again as a
					// separate object.
					JSONObject operdetail = new JSONObject(jo.getString("data"));
					operator=operdetail.getString("operator");
					circle=operdetail.getString("circle");
				
					return "success";
					}
					
					
					// Only status "0" clears temp and sets isfound. Any status other than "0" or
					// "1" returns "statusfail" and leaves temp as it was.
					if (status.equals("0")){
						temp="f";
						isfound = true;
					}
					return "statusfail";
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					return "error";
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result.equals("success")) {

			
					if(operator != null){
						boolean isSetOperator = false;
					// Exact match against opdata after trimming: an operator of "Idea " becomes
					// "Idea" and selects position 5. A name not in opdata leaves the spinner as it
					// is.
					for(int i = 0; i< dataAdapter.getCount(); i++){
						if(operator.trim().equals(dataAdapter.getItem(i).toString())){
							isSetOperator = true;
							op_spinner.setSelection(i);
							break;
						}
					}
					
					// The matched index is saved as a string so a REC_SUCC return can restore it.
					// If no circle matches, neither the spinner nor the saved index changes.
					for(int m = 0; m<list_circle_adapter.getCount();m++ ){
						if(circle.trim().equals(list_circle_adapter.getItem(m).toString())){
							circle_spinner.setSelection(m);
							 session.updateCircleSelectId(Integer.toString(m));
							
							break;
						}
					}
					
					// isfound is set only on the status "0" path, which never returns "success",
					// so this alert shows only when an earlier lookup in this activity had status
					// "0".
					if(isfound){
						Crouton.makeText(PrepaidActivity.this, "No Offer Found",Style.ALERT).show();
					}
					
				}
			}
			
		}
	}
	/**
	 * Replaces the blinking operator and circle images with the spinners, then reveals and
	 * animates the amount field, its underline and Proceed. The Offer button is left to the
	 * adapters.
	 */
	private void showForm() {

		// Stop animation
		
		prepaidOperatorImg.clearAnimation();
		prepaidOperatorImg.setVisibility(View.GONE);
		op_spinner.setVisibility(View.VISIBLE);
		
		prepaidCircleImg.clearAnimation();
		prepaidCircleImg.setVisibility(View.GONE);
		circle_spinner.setVisibility(View.VISIBLE);
		
		amount.setVisibility(View.VISIBLE);
		amountUndrline.setVisibility(View.VISIBLE);
		btnProceed.setVisibility(View.VISIBLE);

		// Start animation
		amount.startAnimation(animMoveRTL);
		
		amountUndrline.startAnimation(animMoveLTR);
	
		
		btnProceed.startAnimation(animFadeIn);
	}

	/**
	 * Sends number, operator id, circle name, amount and type "1" to the verification endpoint. On
	 * success it stores the returned recharge details and continues to submitForm; otherwise the
	 * returned text becomes an alert.
	 */
	private class VerifyMobileNumber extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The circle is saved on the main thread before the background request starts.
			session.saveCircle(is_circle);
			super.onPreExecute();
			
		}

		@Override
		protected void onPostExecute(String connection) {
			super.onPostExecute(connection);
			if (connection.equals("success")) {
				submitForm();
			} else {
			
				if (pDialog.isShowing())
					pDialog.dismiss();
				show_error(connection);
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("number", mobileNo.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("operator_id",is_operator_id));
			nameValuePairs.add(new BasicNameValuePair("recharge_circle",is_circle));
			nameValuePairs.add(new BasicNameValuePair("amount",amount.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("type","1"));
			ServiceHandler sh = new ServiceHandler();
			String data = sh.makeServiceCall(verify_mobile_url, 2, nameValuePairs);
			try {
				// A response that is not a JSON object lands in the catch, and the alert then
				// reads "error".
				JSONObject jo = new JSONObject(data);
				String status = jo.getString("status");
				String message = jo.getString("message");
				// Any status other than "0" counts as success, but every field read below must be
				// present; one missing key throws and returns "error".
				if (!status.equals("0")) {
					String total_amount = jo.getString("total_amount");
					String service_charge = jo.getString("service_charge");
					String TransactionId = jo.getString("TransactionId");
					String NbrVerification = jo.getString("NbrVerification");
					String Session=jo.getString("Session");
					// The stored type is fixed at "1", matching the type sent in the request.
					String reType="1";
					String rrout=jo.getString("rrout");
					
					session.updateRechargeDetails(total_amount, service_charge,TransactionId,rrout,NbrVerification,Session,reType);
					return "success";	
				}
					else return message;

			}
			catch (JSONException e) 
			{
				e.printStackTrace();
				return "error";
			}

		}

	}
	
		
		/**
		 * Posts the number with rType "1", reads operator_name, and saves it in the session. Its
		 * onPostExecute maps that name onto the operator spinner and always reveals the form.
		 */
		private  class GetOperatorName extends AsyncTask<Void, Void, String>{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String doInBackground(Void... params) {
			
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
						nameValuePairs.add(new BasicNameValuePair("rNumber", mobileNo.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("rType", "1"));
				
				ServiceHandler sh = new ServiceHandler();
				String userdata = sh.makeServiceCall(operator_name_url,
						2, 
						nameValuePairs);
				
				if( userdata.length()< 1){
					return "No data found";
				}
				else{
						try {
							JSONObject jo = new JSONObject(userdata);
							
							operator=jo.getString("operator_name");
							session.updateOperatorSelectId(operator);
							return "success";
							
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure still returns "success", so the form is shown and
							// operator keeps whatever value it had before.
							return "success";
						}
					}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(pDialog.isShowing())
				pDialog.dismiss();
				
				if ((result.equals("success"))){
					if(operator!= null){
						// Only four names map to fixed opdata positions: Vodafone 23, Airtel 2,
						// Aircel 1 and Reliance 10 ("Reliance GSM/CDMA"). Any other name selects
						// the placeholder. These indices break if opdata is reordered.
						if(operator.trim().equals("Vodafone"))
							op_spinner.setSelection(23);
						else if(operator.trim().equals("Airtel")) 
							op_spinner.setSelection(2);
						else if(operator.trim().equals("Aircel")) 
							op_spinner.setSelection(1);
						else if(operator.trim().equals("Reliance")) 
							op_spinner.setSelection(10);
						else
						op_spinner.setSelection(0);
						
					}else {
						op_spinner.setSelection(0);
					}
					// showForm is called on every result, so any server reply, even an empty one,
					// reveals the form.
					showForm();
					
				}else{
					op_spinner.setSelection(0);
					showForm();
				}
				
			}
		}

	/**
	 * Stores number, operator id, operator name and amount in the session, closes the dialog, and
	 * opens the summary screen.
	 */
	private void submitForm() {

		session.createDataSession(mobileNo.getText().toString(), is_operator_id,operator_name,amount.getText().toString());
		if (pDialog.isShowing())
			pDialog.dismiss();
				Intent openSummary = new Intent(getApplicationContext(),
						SummaryActivity.class);
				startActivityForResult(openSummary, 0);
				
	
		
	}
	/**
	 * Checks operator, circle and amount in that order and keeps only the first failure's message.
	 * "10.5" gives "Invalid amount" when KEY_ATOM is not "Active", and the digits message when it
	 * is. "5" with KEY_ATOM "Active" gives the greater-than-10 message. The caller ignores the
	 * return value.
	 */
	private boolean checkValidation() {

		boolean ret = true;
		String Errmsg = "There is some issue. Try again later.";
		if (is_operator_id.equals("Select Operator")) {
			ret = false;
			Errmsg = "Please select operator";
		}
		
		else if (is_circle.equals("Select Circle")) {
			ret = false;
			Errmsg = "Please select circle";
		}
		
	
		 else if (amount.getText().toString().length() < 1  || (!amount.getText().toString().matches("[0-9]+") && session.getConfig("KEY_ATOM").equals("Active"))) { ret = false; Errmsg = "Please enter correct recharge amount"; }

		else if (amount.getText().toString().contains(".") || amount.getText().toString().contains(" ")) {
			ret = false;
			Errmsg = "Invalid amount";
		}
		else if(session.getConfig("KEY_ATOM").equals("Active") && Double.parseDouble(amount.getText().toString())<10){
			ret = false;
			Errmsg = "Please choose an amount greater than 10 INR.";
		}
				
				
		// On success the dialog stays up until VerifyMobileNumber finishes.
		if (!ret)
			{
			Crouton.makeText(PrepaidActivity.this, Errmsg, Style.ALERT).show();
			if (pDialog.isShowing())
				pDialog.dismiss();
			}	
			
		else
			new VerifyMobileNumber().execute();

		return ret;
	}

	private void show_error(String msg) {

		Crouton.makeText(PrepaidActivity.this, msg, Style.ALERT).show();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	

	/**
	 * The three callbacks are empty, so animations trigger nothing when they start, repeat or end.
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
	 * Formats the current moment in the default time zone as year/month/day and 24-hour time.
	 */
	public String generateCurrentDate(){
		 DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		 Date date = new Date();
		 return dateFormat.format(date);
	}
	
	public String getCurrentTime() {

		Calendar cal = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");	
		return sdf.format(cal.getTime());

	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns the MD5 digest as 32
	 * lowercase hex digits.
	 */
	public String generateMD5(String md5_string) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(md5_string.getBytes());

		byte byteData[] = md.digest();

		// convert the byte to hex format method 1
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			String hex = Integer.toHexString(0xff & byteData[i]);
			// Pads single-digit values so each byte gives two characters: 0x0a becomes "0a", not
			// "a".
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}

		return hexString.toString();
	}
	 /**
	  * Builds a new row for every position without reusing convertView, filling the label and icon
	  * from the same index in crdata and crimages.
	  */
	 public class CircleAdapter extends ArrayAdapter<String> {

	        public CircleAdapter(Context context, int textViewResourceId, String[] objects) {

	            super(context, textViewResourceId, objects);
	        }

	        @Override
	        public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            return getCustomView(position, convertView, parent);
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            return getCustomView(position, convertView, parent);
	        }

	        public View getCustomView(int position, View convertView, ViewGroup parent) {
	          
	            LayoutInflater inflater = getLayoutInflater();
	            View row = inflater.inflate(R.layout.custom_spinner_circle, parent, false);
	     
		            // Set the TextView's contents.
		            TextView label = (TextView)row.findViewById(R.id.cscName);
		            label.setText(crdata[position]);
		            
		            // Set the image content.
		            ImageView icon = (ImageView)row.findViewById(R.id.cscImageView);
		           
		            icon.setImageResource(crimages[position]);
		            // The Offer button shows only when neither spinner is on its placeholder. Both
		            // adapters recheck this each time they draw a row, so the button changes when
		            // a spinner redraws, not in the selection listeners.
		            if(!op_spinner.getSelectedItem().equals("Select Operator") && !circle_spinner.getSelectedItem().equals("Select Circle")){
						  offer.setVisibility(View.VISIBLE);
						  offer.setAnimation(animMoveBlink);
					  }else offer.setVisibility(View.GONE);
		             return row;
		        }
	    }
	 /**
	  * Mirrors CircleAdapter, using the operator row layout with opdata and opimages, and applies
	  * the same Offer-button visibility check.
	  */
	 public class OperatorAdapter extends ArrayAdapter<String> {

	        public OperatorAdapter(Context context, int textViewResourceId, String[] objects) {

	            super(context, textViewResourceId, objects);
	        }

	        @Override
	        public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            return getCustomView(position, convertView, parent);
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            return getCustomView(position, convertView, parent);
	        }

	        public View getCustomView(int position, View convertView, ViewGroup parent) {
	          
	            LayoutInflater inflater = getLayoutInflater();
	            View row = inflater.inflate(R.layout.custom_spinner_operator, parent, false);
	     
		            // Set the TextView's contents.
		            TextView label = (TextView)row.findViewById(R.id.csoName);
		            label.setText(opdata[position]);
		            
		            // Set the image content.
		            ImageView icon = (ImageView)row.findViewById(R.id.csoImageView);
		           
		            icon.setImageResource(opimages[position]);
		            if(!op_spinner.getSelectedItem().equals("Select Operator") && !circle_spinner.getSelectedItem().equals("Select Circle")){
						  offer.setVisibility(View.VISIBLE);
						  offer.setAnimation(animMoveBlink);
					  }else offer.setVisibility(View.GONE);
		             return row;
		        }
	    }
}
