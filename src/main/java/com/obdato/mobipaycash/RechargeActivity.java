/*
 * Performs a recharge with no screen of its own: onCreate starts RechargeNumber at once, which
 * posts the request saved in the session to "rechargeItNow". The post is made only while the
 * session's do-recharge flag is "1", and the flag is reset to "0" before sending. The server
 * status is reduced to success, delay, failed, issue or a failure message and handed to
 * ResultActivity, which opens in a new, cleared task.
 */
package com.obdato.mobipaycash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity {

	private ProgressDialog pDialog;
	String status;
	private String do_recharge_url="";
	SessionManagement session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		do_recharge_url = getResources().getString(R.string.domain)
				+ "rechargeItNow";

		getSupportActionBar().hide();

		// Created here so that onBackPressed can call isShowing before the task runs; onPreExecute
		// then replaces it with the dialog it shows.
		pDialog = new ProgressDialog(RechargeActivity.this);
		session = new SessionManagement(getApplicationContext());

		 new RechargeNumber().execute();
	}// End of OnCreate

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	public String generateCurrentDate(){
				
				// Zero-padded year-month-day in the device's default time zone, built from a new
				// Date each call.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				
				return dateFormat.format(date);
		
	}//End of generateCurrentDate
	
	
	public String getCurrentTime() {
	    Calendar cal = Calendar.getInstance();
	    // 24-hour clock, zero-padded, e.g. 9:05:07 PM formats as "21:05:07".
	    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	    return sdf.format(cal.getTime());
	}


	/**
	 * Returns the MD5 digest of the string's bytes, in the platform default charset, as 32
	 * lowercase hex characters.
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

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}

		// convert the byte to hex format method 2
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			String hex = Integer.toHexString(0xff & byteData[i]);
			// Single-digit values are padded so each byte yields exactly two characters, e.g. 0x0a
			// gives "a" and becomes "0a".
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}
		return hexString.toString();
	}// End of MD5

	
	private class RechargeNumber extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			
			String resp = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// The empty list is replaced by the parameters saved in the session.
			nameValuePairs = session.getRechargeData();

			ServiceHandler sh = new ServiceHandler();

			
			 // The flag is cleared before the network call, so a repeated run of this screen does
			 // not resend the same recharge; if it is not "1", the result is "failed" without any
			 // request.
			 if (session.getDoRechargeStatus().equals("1")) {
		            Log.e("request", "" + nameValuePairs);
		            session.setDoRechargeStatus("0");
		            // 2 = POST
		            String jsonStr1 = sh.makeServiceCall(do_recharge_url, 2, nameValuePairs);
		            Log.e("do rechrge response", jsonStr1);
		            Html.fromHtml(jsonStr1);
		            JSONObject json = null;

		            // An empty reply is treated as a failure before any JSON parsing is attempted.
		            if(jsonStr1.length()<1){
		            
		            	resp = "Recharge failed!";
		            }
		            else{
		            	try {
		            		json = new JSONObject(jsonStr1);
		            		// Stored in the activity field as well as mapped to the local result.
		            		status = json.getString("status");

		            		// "success", "delay" and "failed" pass through unchanged; any other
		            		// status value becomes "issue".
		            		if (status.equals("success")) {

								resp = "success";

							} else if (status.equals("delay")) {
								resp = "delay";
							} else if (status.equals("failed")) {
								
								resp = "failed";
							} else {
								resp = "issue";
							}
		            	} catch (JSONException e) {
		            		e.printStackTrace();
		            		// A reply that is not JSON or has no status reports a failure message.
		            		resp = "Recharge failed!";
		            	}}



		        } else {
		            resp = "failed";
		        }

			return resp;

		}// EoDIB

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			Intent openResult = new Intent(getApplicationContext(),
					ResultActivity.class);
			// NEW_TASK with CLEAR_TASK makes ResultActivity the root of a fresh task, so Back
			// cannot return to this screen and re-trigger a recharge.
			openResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			openResult.putExtra("STATUS", result);
			startActivityForResult(openResult, 0);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RechargeActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}// EoAT

}// End of RechargeActivity
