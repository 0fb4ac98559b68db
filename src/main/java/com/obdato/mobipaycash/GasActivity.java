/*
 * Collects an account number, a gas or water operator and an amount, checks them on the device,
 * and sends them in the background to the server's authenticate_contact endpoint. On a success
 * response it stores the returned charge and transaction details in the session and opens the
 * summary screen. onCreate builds two operator lists from the session's operator JSON, one for
 * entries of type "7" and one for type "9", and swaps the spinner between them as the radio choice
 * changes. The spinner listener writes is_operator, operator_name and type_op, which
 * checkValidation, the request and submitForm then read. The proceed button shows a progress
 * dialog and calls checkValidation, which either shows an error or starts verify_mobile_number,
 * whose result leads to submitForm or an error crouton.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class GasActivity extends Activity implements Animation.AnimationListener {

    ScrollView scrollView1;
    private String verify_mobile_url = "";
    private EditText mobileno;
    private Spinner op_spinner;
    private Button proceed;
    SessionManagement session;
    private EditText gas_amount;
    Animation animMoveBTT, animMoveBlink;
    private ProgressDialog pDialog;
    /**
     * is_operator holds either the placeholder "Select Operator", which checkValidation treats as
     * no selection, or the chosen operator's id; operator_name stays null until an operator is
     * picked.
     */
    String is_operator = "Select Operator",operator_name = null;
    /**
     * Set to "7" or "9" by the spinner listener; it is sent as the request's "type" and saved in
     * the session as the recharge type.
     */
    String type_op;
    private RadioGroup rg;
    private RadioButton rb;

    Integer[] imageId = {
            R.drawable.user,
            R.drawable.wallet,
            R.drawable.myorder,
            R.drawable.editpro,
            R.drawable.aboutus,
            R.drawable.rat,
            R.drawable.upsupp,
            R.drawable.contactus,
            R.drawable.logout

    };


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);


        // The endpoint is the domain string resource with the path appended, so the resource must
        // end with a separator.
        verify_mobile_url = getResources().getString(R.string.domain)+"authenticate_contact";


        // Keeps the soft keyboard hidden when the screen opens, even if a text field would take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();


        session = new SessionManagement(getApplicationContext());
        op_spinner = (Spinner) findViewById(R.id.op_spinner);
        mobileno = (EditText) findViewById(R.id.gas_no);
        proceed = (Button) findViewById(R.id.btnProceed);
        gas_amount = (EditText) findViewById(R.id.gas_recharge_amount);
        rg = (RadioGroup) findViewById(R.id.radioGroup_gas_water);
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);

        animMoveBTT = AnimationUtils.loadAnimation(this,R.anim.move_btt);
        animMoveBTT.setAnimationListener(this);

        animMoveBlink = AnimationUtils.loadAnimation(this,R.anim.blink);
        animMoveBlink.setAnimationListener(this);


        // Without a connection, none of the listeners below are set, so the proceed button does
        // nothing on this screen.
        if(!isInternetPresent){
            Intent openNetworkScreen = new Intent(getApplicationContext() , NetworkNotPresentActivity.class);
            startActivityForResult(openNetworkScreen, 0);
        }
        else{
            scrollView1.startAnimation(animMoveBTT);
            final String operator_data = session.getDataOperator();
            // After the network screen is started, the code still falls through: "0" is not a JSON
            // array, so parsing below throws, and the spinner gets no adapter or listeners, but
            // the amount watcher and the proceed button are still set up.
            if("0".equals(operator_data)){
                Intent openNetworkScreen = new Intent(getApplicationContext() , NetworkNotPresentActivity.class);
                startActivityForResult(openNetworkScreen, 0);
            }
            try {
                JSONArray array = new JSONArray(operator_data);
                // Both lists begin with the placeholder at position 0, so the spinner opens on
                // "Select Operator" rather than on a real operator.
                final List<String> list = new ArrayList<>();
                list.add("Select Operator");
                for(int i =0;i<array.length();i++){
                    JSONObject json = array.getJSONObject(i);
                    if(json.getString("type").equals("7"))
                        list.add(json.getString("name"));
                }

                final List<String> list_water_operator =  new ArrayList<>();
                list_water_operator.add("Select Operator");
                for(int j =0;j<array.length();j++){
                    JSONObject json = array.getJSONObject(j);
                    if(json.getString("type").equals("9"))
                        list_water_operator.add(json.getString("name"));
                }
                // Until the radio selection changes, the spinner shows the type "7" list.
                ArrayAdapter<String> adapterCkeck = new ArrayAdapter<>(this, R.layout.spinner_item,
                        list);
                op_spinner.setAdapter(adapterCkeck);
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId)
                        {
                            // Each switch puts a fresh adapter on the spinner, built from the list
                            // captured for that radio button.
                            case R.id.radio_gas:
                                ArrayAdapter<String> adapterCkeck_gas = new ArrayAdapter<>(GasActivity.this, R.layout.spinner_item,
                                        list);
                                op_spinner.setAdapter(adapterCkeck_gas);
                                break;
                            case R.id.radio_water:
                                ArrayAdapter<String> adapterCkeck_water = new ArrayAdapter<>(GasActivity.this, R.layout.spinner_item,
                                        list_water_operator);
                                op_spinner.setAdapter(adapterCkeck_water);
                                break;
                        }
                    }
                });
                op_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
                        // The selection is matched by name against every entry of both types, and
                        // the loop does not stop at a match, so the last match wins. For example,
                        // with [{type "7", name "A", id "1"}, {type "9", name "A", id "2"}],
                        // picking "A" leaves is_operator "2" and type_op "9".
                        try {
                            JSONArray array = new JSONArray(operator_data);
                            for(int i =0;i<array.length();i++){
                                try {
                                    JSONObject json = array.getJSONObject(i);
                                    if(json.getString("type").equals("7")){
                                        if(json.getString("name").equals(parent.getItemAtPosition(position).toString())){
                                            is_operator = json.getString("id");
                                            operator_name = json.getString("name");
                                            type_op = "7";
                                        }
                                        else if(parent.getItemAtPosition(position).toString().equals("Select Operator"))
                                            is_operator = "Select Operator";
                                    }
                                    else if (json.getString("type").equals("9")){
                                        if(json.getString("name").equals(parent.getItemAtPosition(position).toString())){
                                            is_operator = json.getString("id");
                                            operator_name = json.getString("name");
                                            type_op = "9";
                                        }
                                        else if(parent.getItemAtPosition(position).toString().equals("Select Operator"))
                                            is_operator = "Select Operator";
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
                    public void onNothingSelected(AdapterView<?> parent) {
                        // type_op is not cleared here, so it keeps the type of the last real
                        // selection.
                        is_operator = "Select Operator";
                        operator_name = null;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            gas_amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The button blinks while the amount has at least one character and stops as
                    // soon as the field is emptied.
                    if(s.length() >= 1)
                        proceed.startAnimation(animMoveBlink);
                    else
                        proceed.clearAnimation();
                }
            });

            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown before validation; checkValidation dismisses it on
                    // failure, otherwise it stays up until the request's result is handled.
                    pDialog = new ProgressDialog(GasActivity.this);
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
        // Cancels any croutons still queued so they are not shown once this activity is gone.
        Crouton.cancelAllCroutons();
    }
    /**
     * The checks run in order and the first failure sets the message. Because && binds tighter
     * than ||, the third check fails an empty amount always but a non-digit amount only when
     * KEY_ATOM is "Active". With KEY_ATOM "Active", "5" passes the first four checks and fails the
     * last one, while "10" passes them all.
     */
    private boolean checkValidation() {
        boolean ret = true;
        String Errmsg = "There is some issue. Try again later.";
        if (!Validation.hasText(mobileno)) {
            Errmsg = "Please enter Account number";
            ret = false;
        }
        else if (is_operator.equals("Select Operator")){
            Errmsg = "Please select operator";
            ret = false;
        }
        else if (!Validation.hasText(gas_amount) || !gas_amount.getText().toString().matches("[0-9]+") && session.getConfig("KEY_ATOM").equals("Active")) {
            ret = false;
            Errmsg = "Please enter correct amount";
        }
        else if (gas_amount.getText().toString().contains(".") || gas_amount.getText().toString().contains(" ")) {
            ret = false;
            Errmsg = "Invalid amount";
        }
        else if(session.getConfig("KEY_ATOM").equals("Active") == true && Double.parseDouble(gas_amount.getText().toString()) < 10)
        {
            Errmsg = "Please choose an amount greater than 10 INR.";
            ret = false;
        }


        if(ret == false)
        {
            Crouton.makeText(this,Errmsg, Style.ALERT).show();
            if(pDialog.isShowing())
                pDialog.dismiss();
        }
        else{
            // The request starts only when every check passed, and it reads the same fields again
            // on its own thread.
            new verify_mobile_number().execute();
        }
        return ret;
    }
    /**
     * Posts number, operator_id, amount and type, and returns "success", the server's message when
     * status is "0", or "error" when the response cannot be parsed or is missing a field.
     */
    private class verify_mobile_number extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("number", mobileno.getText()
                    .toString()));
            nameValuePairs.add(new BasicNameValuePair("operator_id", is_operator));
            nameValuePairs.add(new BasicNameValuePair("amount", gas_amount.getText()
                    .toString()));
            nameValuePairs.add(new BasicNameValuePair("type", type_op));
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(verify_mobile_url,  2, nameValuePairs);
            String status_msg = "error";
            String status = "",message = "";
            JSONObject jo = null;
            try {
                jo = new JSONObject(jsonStr);
                status = jo.getString("status");
                message = jo.getString("message");
                // A status of "0" makes the server's message the result, and onPostExecute shows
                // it as an error.
                if (status.equals("0")) {
                    status_msg = message;
                } else {
                    // Any other status needs all six fields below; if any is missing,
                    // JSONException returns "error" before the session is touched, because the
                    // update comes only after every read.
                    String total_amount = jo.getString("total_amount");
                    String service_charge = jo.getString("service_charge");
                    String TransactionId = jo.getString("TransactionId");
                    String NbrVerification = jo.getString("NbrVerification");
                    String Session = jo.getString("Session");
                    // Stores the type that was sent rather than one read from the response.
                    String reType = type_op;
                    String rrout = jo.getString("rrout");

                    session.updateRechargeDetails(total_amount,service_charge,TransactionId,rrout,NbrVerification,Session,reType);
                    status_msg = "success";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return status_msg;
            }
            return status_msg;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only the exact text "success" moves on; anything else, including the literal
            // "error", is shown to the user as is.
            if (result.equals("success")) {
                submitForm();
            } else {
                if(pDialog.isShowing())
                    pDialog.dismiss();

                show_error(result);
            }
        }
    }

    /**
     * Saves the number, operator id, operator name and amount in the session, dismisses the
     * dialog, then opens the summary screen.
     */
    private void submitForm() {
        session.createDataSession(mobileno.getText().toString(), is_operator,operator_name,gas_amount.getText().toString());
        if(pDialog.isShowing())
            pDialog.dismiss();
        Intent openSummary = new Intent(getApplicationContext(), SummaryActivity.class);
        startActivityForResult(openSummary, 0);
    }
    private void show_error(String msg) {
        Crouton.makeText(this, msg, Style.ALERT).show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The activity listens to both animations but reacts to none of their events.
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
