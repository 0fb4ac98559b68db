/*
 * Collects a postpaid recharge amount and operator for the number passed in through the intent,
 * has the server check them, and then opens the summary screen. On start a background lookup finds
 * the number's operator, preselects the matching spinner row and only then reveals the amount
 * field, spinner and button. Choosing a row maps its label to an operator id through the operator
 * list held in the session. Proceed runs local validation, then a second background request whose
 * reply is stored in the session before the details are saved and SummaryActivity is opened.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener of all five animations, but the three callbacks at the end are
 * empty, so an animation finishing or repeating triggers nothing else.
 */
public class PostpaidActivity extends AppCompatActivity implements Animation.AnimationListener  {

    View amountUndrline;
    TextView mobileNo,postpaidOperatorName;
    EditText amount;
    Button btnProceed;
    /**
     * operator holds the name returned by GetOperatorName; it stays null when the reply is empty
     * or has no operator_name key.
     */
    String status,operator;
    String temp="";
    Spinner op_spinner;
    ImageView postpaidOperatorImg;
    SessionManagement session;
    SetterGetter sg;

    private ProgressDialog pDialog;
    LinearLayout dragLayoutAmount,postpaidMainLayout;
    Animation animMoveBTT, animMoveBlink, animMoveRTL, animMoveLTR,animFadeIn;

    ArrayAdapter<String> dataAdapter;
    ArrayAdapter<String> list_circle_adapter;
    private Handler mHandler = new Handler();

    /**
     * These are the spinner labels. Their positions must stay aligned with opimages and with the
     * indexes GetOperatorName passes to setSelection. Position 0 is the placeholder that checkValidation
     * rejects.
     */
    String[] opdata = new String[] {
            "Select Operator", "Airtel" , "BSNL", "Idea", "Loop Mobile", "Reliance*", "Tata Docomo", "Tata Indicome",
            "Tata TeleServices", "Vodafone"
    };

    /**
     * Drawable for each spinner row, read by the same position as opdata; rows without their own
     * icon use the plain circle.
     */
    Integer[] opimages = new Integer[]{
            R.drawable.white_circle,
            R.drawable.airtel,
            R.drawable.white_circle,
            R.drawable.idea,
            R.drawable.loop,
            R.drawable.reliance,
            R.drawable.white_circle,
            R.drawable.tata_indicom,
            R.drawable.white_circle,
            R.drawable.vodafone
    };
    /**
     * These endpoints are filled in onCreate by appending a path to the domain string resource.
     */
    private String mobile_details_url = "",operator_name_url = "";
    /**
     * is_operator holds the server id of the chosen operator, or the placeholder label when none
     * is chosen; operator_name holds the matching name or null. The spinner listener writes both,
     * and VerifyMobileNumber and submitForm read them.
     */
    String is_operator = "Select Operator",operator_name = null;
    private String verify_mobile_url = "";
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpaid);

        ActionBar actionBar = getSupportActionBar();actionBar.hide();
        mobile_details_url = getResources().getString(R.string.domain)+"get_mobile_details";
        operator_name_url = getResources().getString(R.string.domain)+"get_operator_name";
        verify_mobile_url = getResources().getString(R.string.domain)+"authenticate_contact";

        // The application object is cast to SetterGetter, and its check value is set to postpaid
        // each time this screen is created.
        sg=((SetterGetter)getApplicationContext());
        sg.setCheck("postpaid");
        // Progress Dialog
        pDialog = new ProgressDialog(this);

        postpaidMainLayout= (LinearLayout)findViewById(R.id.postpaidMainLayout);
        amount = (EditText) findViewById(R.id.postpaidamount);
        amountUndrline= (View) findViewById(R.id.postpaidamountUndrline);
        postpaidOperatorImg = (ImageView)findViewById(R.id.postpaidOperatorImg);
        mobileNo = (TextView) findViewById(R.id.postpaidmobileNo);
        btnProceed = (Button)findViewById(R.id.postpaidbtnProceed);
        op_spinner = (Spinner) findViewById(R.id.spinner1);

        // The form stays hidden until GetOperatorName finishes and showForm reveals it. When offline,
        // GetOperatorName never runs, so the form stays hidden.
        amount.setVisibility(View.GONE);
        amountUndrline.setVisibility(View.GONE);
        btnProceed.setVisibility(View.GONE);
        op_spinner.setVisibility(View.GONE);

        // The number comes only from the RECHNO extra; without it the field keeps its layout text,
        // and that text is what both requests send.
        Bundle extras=getIntent().getExtras();
        String recharge_no;
        if(extras !=null) {
            recharge_no = extras.getString("RECHNO");
            if (recharge_no != null) {
                mobileNo.setText(recharge_no);
            }
        }

        final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        session = new SessionManagement(getApplicationContext());

        animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
        animMoveBTT.setAnimationListener(this);
        animMoveBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
        animMoveBlink.setAnimationListener(this);
        animMoveRTL = AnimationUtils.loadAnimation(this, R.anim.move_rtl);
        animMoveRTL.setAnimationListener(this);
        animMoveLTR = AnimationUtils.loadAnimation(this, R.anim.move_ltr);
        animMoveLTR.setAnimationListener(this);
        animFadeIn = AnimationUtils.loadAnimation(this,R.anim.fade_in);
        animFadeIn.setAnimationListener(this);
        postpaidMainLayout.startAnimation(animMoveBTT);
        postpaidOperatorImg.startAnimation(animMoveBlink);

        if(pDialog.isShowing()) pDialog.dismiss();
        if (!isInternetPresent) {
            // internet connection not available
            Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
            // Offline, the network screen is opened on top of this one, which stays behind with
            // its form hidden.
            startActivityForResult(openNetworkScreen, 0);
            overridePendingTransition(R.anim.righttoleft, R.anim.stable);
        }else{
            dataAdapter = new OperatorAdapter(this, R.layout.custom_spinner_operator, opdata);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            op_spinner.setAdapter(dataAdapter);
            // Look up the operator of the entered number
            new GetOperatorName().execute();
        }
        // The operator list is a JSON array string kept in the session; a value of "0" also opens
        // the network screen, even when a connection is present.
        final String operator_data = session.getDataOperator();

        if("0".equals(operator_data)) {
            Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
            startActivityForResult(openNetworkScreen, 0);
        }
        op_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is read from the row view that OperatorAdapter built, so this depends
                // on csoName being in custom_spinner_operator.
                TextView text = (TextView)view.findViewById(R.id.csoName);
                String opName = text.getText().toString();
                // No operator until the list below names this one, so an operator the list lacks
                // leaves none chosen rather than the one picked before.
                is_operator = "Select Operator";
                operator_name = null;
                try {
                    // Every entry with type "4" is checked, and the last whose name equals the
                    // label wins. Example: an entry with type "4", that label as its name and id
                    // "7" sets is_operator to "7" and operator_name to the label. If the whole
                    // string fails to parse, the placeholder set above remains.
                    JSONArray array = new JSONArray(operator_data);
                    for (int i = 0; i<array.length(); i++) {
                        // A malformed entry is skipped and the scan goes on with the next one.
                        try{
                            JSONObject json = array.getJSONObject(i);
                            if(json.getString("type").equals("4")) {
                                if (json.getString("name").equals(opName)) {
                                    is_operator =  json.getString("id");
                                    operator_name = json.getString("name");
                                }else {
                                    // This only sets again the placeholder value already set
                                    // before the loop.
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
            public void onNothingSelected(AdapterView<?> adapterView) {
                is_operator = "Select Operator";
                operator_name = null;
            }
        });
        amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {	}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The proceed button blinks while the amount has at least one character and stops
                // once it is cleared.
                if (s.length() >= 1) {
                    btnProceed.startAnimation(animMoveBlink);
                } else {
                    btnProceed.clearAnimation();
                }
            }
        });
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The dialog stays up through validation and verification; it is dismissed when
                // validation fails, when verification returns anything but success, or in
                // submitForm.
                pDialog.setMessage("Please wait...");pDialog.setCancelable(false);
                pDialog.show();
                checkValidation();
            }
        });
        mobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(PostpaidActivity.this, "Please Go Back, \n If You Want To Change Number", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Posts number, operator id, amount and type "4" to the verify endpoint; only the exact result
     * "success" leads on to submitForm.
     */
    private class VerifyMobileNumber extends AsyncTask<Void,Void,String> {
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any other result is either the server's message, when status is "0", or "error"
            // after a parse failure, and is shown as an alert.
            if(result.equals("success")) {
                submitForm();
            }else {
                if(pDialog.isShowing())pDialog.dismiss();
                show_error(result);
            }
        }
        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("number", mobileNo.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("operator_id", is_operator));
            nameValuePairs.add(new BasicNameValuePair("amount", amount.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("type", "4"));
            String js, msg ="";
            ServiceHandler sh = new ServiceHandler();
            js = sh.makeServiceCall(verify_mobile_url, 2, nameValuePairs);
            try {
                JSONObject jo = new JSONObject(js);
                String status = jo.getString("status");
                msg = jo.getString("message");
                // Any status other than "0" counts as accepted. Every key read below must then be
                // present, since a missing one throws before updateRechargeDetails, so nothing is
                // stored and the result becomes "error".
                if(!status.equals("0")) {
                    String total_amount = jo.getString("total_amount");
                    String service_charge = jo.getString("service_charge");
                    String TransactionId = jo.getString("TransactionId");
                    String NbrVerification = jo.getString("NbrVerification");
                    String Session = jo.getString("Session");
                    String reType = "4";
                    String rrout= jo.getString("rrout");
                    // Storing happens here in the background step, before onPostExecute calls
                    // submitForm, so the details are already in the session when SummaryActivity
                    // opens.
                    session.updateRechargeDetails(total_amount, service_charge,TransactionId,rrout,NbrVerification, Session,reType);
                    msg = "success";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg = "error";
            }
            return msg;
        }
    }
    /**
     * Fetches the operator name for the entered number so onPostExecute can preselect the spinner
     * row.
     */
    private class GetOperatorName extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... arg0) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("rNumber", mobileNo.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("rType", "4"));
            String msg ="";
            ServiceHandler sh = new ServiceHandler();
            String userdata_ = sh.makeServiceCall(operator_name_url, 2, nameValuePairs);
            // An empty reply gives "No data found". A reply that fails to parse still gives
            // "success" but leaves operator null, so no row is preselected.
            if (userdata_.length() <1) {
                msg  = "No data found";
            }else {
                try {
                    JSONObject jo = new JSONObject(userdata_);
                    operator = jo.getString("operator_name");
                    msg = "success";
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "success";
                }
            }
            return msg;
        }
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Every branch below ends in showForm, so the form is revealed whether or not the
            // lookup found anything.
            if(pDialog.isShowing())pDialog.dismiss();
            if(result.equals("success")) {
                if(operator != null ) {
                    // The trimmed name must equal a label exactly. Each position matches opdata,
                    // and an unknown name selects row 0, the placeholder, which fails validation
                    // until the user picks an operator. setSelection fires the item listener,
                    // which then sets is_operator for that row.
                    if (operator.trim().equals("Airtel")) //1
                        op_spinner.setSelection(1);
                    else if (operator.trim().equals("BSNL")) //2
                        op_spinner.setSelection(2);
                    else if (operator.trim().equals("Idea")) //3
                        op_spinner.setSelection(3);
                    else if (operator.trim().equals("Loop Mobile")) //4
                        op_spinner.setSelection(4);
                    else if (operator.trim().equals("Reliance*")) //5
                        op_spinner.setSelection(5);
                    else if (operator.trim().equals("Tata Docomo"))  //6
                        op_spinner.setSelection(6);
                    else if (operator.trim().equals("Tata Indicome")) //7
                        op_spinner.setSelection(7);
                    else if (operator.trim().equals("Tata TeleServices")) //8
                        op_spinner.setSelection(8);
                    else if (operator.trim().equals("Vodafone")) //9
                        op_spinner.setSelection(9);
                    else
                        op_spinner.setSelection(0);
                    showForm();
                }else {
                    showForm();
                }
            }else {
                showForm();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Stops the blinking operator image started in onCreate and hides it, then shows the form
     * controls and slides or fades each one in.
     */
    private void showForm() {
        postpaidOperatorImg.clearAnimation();
        postpaidOperatorImg.setVisibility(View.GONE);
        op_spinner.setVisibility(View.VISIBLE);
        amount.setVisibility(View.VISIBLE);
        amountUndrline.setVisibility(View.VISIBLE);
        btnProceed.setVisibility(View.VISIBLE);
        amount.startAnimation(animMoveRTL);
        amountUndrline.startAnimation(animMoveLTR);
        btnProceed.startAnimation(animFadeIn);
    }

    /**
     * Starts VerifyMobileNumber only when an operator is chosen and the amount passes; on any
     * failure it shows the message as an alert and dismisses the dialog.
     */
    private boolean checkValidation(){
        boolean ret = true;
        String Errmsg = "There is some issue. Try again later.";
        // With KEY_ATOM "Active": "50" passes, "5" fails the minimum and "5.5" fails the digits
        // match, giving "Please enter recharge amount". With any other KEY_ATOM value "5.5"
        // reaches the next check and gets "Invalid amount", while "5" passes because no minimum
        // applies.
        if (is_operator.equals("Select Operator")) {
            ret = false; Errmsg = "Please select operator";
        }else if(amount.getText().toString().length()>=1
                && (amount.getText().toString().matches("[0-9]+")||!session.getConfig("KEY_ATOM").equals("Active"))) {//Digits only while ATOM is active
            if(!(amount.getText().toString().contains(".")||amount.getText().toString().contains(" ")))  {
                if(session.getConfig("KEY_ATOM").equals("Active")) {
                    // This branch is reached only when the digits-only match above succeeded, so
                    // parseDouble sees only digits here, however many.
                    double amount_check = Double.parseDouble(amount.getText().toString());
                    // Only values below 10 are rejected, so exactly 10 passes.
                    if (amount_check < 10) {
                        ret = false;Errmsg = "Please choose an amount greater than 10 INR.";
                    }
                }
            } else {
                ret = false;
                Errmsg = "Invalid amount";
            }
        } else {
            ret = false;Errmsg = "Please enter recharge amount";
        }
        if(!ret) {
            Crouton.makeText(this, Errmsg, Style.ALERT).show();
            if(pDialog.isShowing())pDialog.dismiss();
        }else {
            // Verify Mobile Number
            new VerifyMobileNumber().execute();
        }
        return ret;
    }

    /**
     * Runs on the UI thread from onPostExecute; it saves number, operator id, operator name and
     * amount as the data session, then opens the summary.
     */
    private void submitForm() {
        session.createDataSession(mobileNo.getText().toString(), is_operator, operator_name, amount.getText().toString());
        if(pDialog.isShowing())pDialog.dismiss();
        Intent openSummary = new Intent(getApplicationContext(), SummaryActivity.class);
        startActivityForResult(openSummary, 0);
    }
    /**
     * Builds closed and dropdown rows alike from custom_spinner_operator, taking the label from
     * opdata and the icon from opimages at the same position. It inflates a new view on every call
     * rather than reusing convertView.
     */
    public class OperatorAdapter extends ArrayAdapter<String> {
        public OperatorAdapter(Context context, int textViewResourceId,String[] objects) {
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mySpinner = getLayoutInflater().inflate(R.layout.custom_spinner_operator, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.csoName);
            // Reads the activity's arrays rather than the adapter's items, so both arrays must
            // stay as long as the array passed to the constructor.
            main_text.setText(opdata[position]);
            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.csoImageView);
            left_icon.setImageResource(opimages[position]);
            return mySpinner;
        }
    }
    // Show error message
    private void show_error(String msg) {Crouton.makeText(this, msg, Style.ALERT).show();}
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onAnimationEnd(Animation arg0) {}
    @Override
    public void onAnimationRepeat(Animation arg0) {}
    @Override
    public void onAnimationStart(Animation arg0) {}

}
