/*
 * Shows a bus booking confirmation built from the JSON reply that the app-wide SetterGetter holds,
 * and lets the user ask the server to resend the ticket by SMS or email. onCreate builds both
 * endpoint URLs from the domain resource. It then fills the text views from the "BusReservation",
 * "BusPassengerList" and "ticket_data" objects, and keeps the reservation "id" in trans_id. The
 * two AsyncTask inner classes read trans_id and their URL from the activity and share its one
 * ProgressDialog. Each posts the id in the background, then shows a Crouton chosen by
 * BusSearch.sent on the UI thread.
 */
package com.obdato.mobipaycash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReservationConfirmation extends Activity {
    private String sms_ticket_url="";
    private String email_ticket_url="";

	String reservation_data;
	
	TextView tv_pnr,tv_status,tv_trans_id,tv_bus_no,tv_doi,tv_doj,tv_source,tv_dest,tv_trip_id,tv_passsenger,tv_mob,tv_bus_type;
	
	Button btn_email,btn_sms,btn_book,btn_home;
	
	/**
	 * Filled from the reservation's "id" in onCreate and posted by both tasks; it stays empty if
	 * parsing stops before that key is read.
	 */
	String trans_id="";
	
	/**
	 * One dialog serves both tasks; each sets its own message before showing it, so the text
	 * matches the latest request.
	 */
	ProgressDialog pd;
	
	SetterGetter sg;
	SessionManagement session;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_confirmation);
		
		// The path is appended with no separator, so the domain resource must already end where a
		// path can follow.
		sms_ticket_url=getResources().getString(R.string.domain)+"transaction_sms";
		email_ticket_url=getResources().getString(R.string.domain)+"transaction_email";
		
		pd = new ProgressDialog(this);
		session = new SessionManagement(this);
		
		btn_sms=(Button)findViewById(R.id.button_send_sms);
		btn_email=(Button)findViewById(R.id.button_send_email);
		
		tv_pnr=(TextView)findViewById(R.id.conf_pnr);
		tv_status=(TextView)findViewById(R.id.conf_status);
		tv_trans_id=(TextView)findViewById(R.id.conf_trans_id);
		tv_bus_no=(TextView)findViewById(R.id.conf_bus_no);
		tv_doi=(TextView)findViewById(R.id.conf_doi);
		tv_doj=(TextView)findViewById(R.id.conf_doj);
		tv_source=(TextView)findViewById(R.id.conf_source);
		tv_dest=(TextView)findViewById(R.id.conf_destination);
		tv_trip_id=(TextView)findViewById(R.id.conf_trip_id);
		tv_passsenger=(TextView)findViewById(R.id.conf_passenger_details);
		tv_mob=(TextView)findViewById(R.id.conf_mobile);
		tv_bus_type=(TextView)findViewById(R.id.conf_bus_type);
		
		btn_book=(Button)findViewById(R.id.button_book);
		btn_home=(Button)findViewById(R.id.button_home);
		
		btn_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//send SMS
				new smsAsync().execute();
			}
		});
		
		btn_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//send email
				new emailAsync().execute();
			}
		});
		
		btn_book.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		btn_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(ReservationConfirmation.this,HomeActivity.class);
				startActivity(in);
			}
		});
		
		// The cast holds only while SetterGetter is the application class; ReservationContact's
		// makePayment stores this JSON there before starting this screen.
		sg = (SetterGetter) getApplicationContext();
		reservation_data=sg.getReservationConfirmation();
		
		try {
	
			
			// A non-JSON string, a missing key or an empty BusPassengerList throws into the catch.
			// Every setText runs only after all reads succeed, so any failure leaves every view at
			// its layout text.
			JSONObject j_obj =new JSONObject(reservation_data);
			
			JSONObject array =j_obj.getJSONObject("BusReservation");
			
			String mobile = array.getString("mobile");
			String status= array.getString("reservation_status");
			String booking_date= array.getString("booking_date");
			String journey_date= array.getString("journey_date");
			String bus_no= array.getString("bus_no");
			String trip_id= array.getString("availableTripId");
			trans_id= array.getString("id");
			
			JSONArray ar =j_obj.getJSONArray("BusPassengerList");
			// Only the first passenger's name is shown, even when the booking lists several.
			JSONObject c=ar.getJSONObject(0);
			
			String name=c.getString("name");
			
			
			// Bus type, cities and PNR come from ticket_data, not from BusReservation.
			JSONObject json_object =j_obj.getJSONObject("ticket_data");
			String bustype=json_object.getString("busType");
			String des=json_object.getString("destinationCity");
			String source=json_object.getString("sourceCity");
			String pnr=json_object.getString("pnr");
			
			tv_pnr.setText(pnr);
			tv_status.setText(status);
			tv_trans_id.setText(trans_id);
			tv_bus_no.setText(bus_no);
			tv_doi.setText(booking_date);
			tv_doj.setText(journey_date);
			tv_source.setText(source);
			tv_dest.setText(des);
			tv_trip_id.setText(trip_id);
			tv_mob.setText(mobile);
			tv_bus_type.setText(bustype);
			tv_passsenger.setText(name);
			
			
			
		} catch (Exception e) {
			Crouton.makeText(this, "Booking details not available", Style.ALERT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Starts a fresh HomeActivity before super finishes this one, so Back leads home rather
		// than back to the contact form.
		Intent in = new Intent(this,HomeActivity.class);
		startActivity(in);
		super.onBackPressed();
	}
	
	/**
	 * A new instance is created on every click because an AsyncTask can be executed only once.
	 */
	public class smsAsync extends AsyncTask<Void, Void, String>
	{
		
		@Override
		protected void  onPreExecute()
		{
			pd.setMessage("Sending sms, please wait");
			pd.show();
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			
					// The request carries only the transaction id, so every SMS request from this
					// screen names the same booking.
					nameValuePairs.add(new BasicNameValuePair("id", trans_id));
				
			// Making a request to url and getting response
	    		ServiceHandler sh = new ServiceHandler();

	    		 String data = sh.makeServiceCall(sms_ticket_url, 2, nameValuePairs);
	    		 // Removes every character outside 7-bit ASCII, for example "₹100" becomes "100",
	    		 // before the response is read.
	    		 data = data.replaceAll("[^\\x00-\\x7F]", "");
	    		 
	    		 // Only its status is read; the stored booking stays for a later onCreate.
				return data;

			
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, where the dialog and Crouton must be touched;
			// the dialog is dismissed only if still shown.
			if(pd.isShowing())
			{
				pd.dismiss();
				
			}
			// BusSearch.sent judges the cleaned reply; whenever it returns false, including for an
			// unexpected reply, the retry alert appears.
			if(BusSearch.sent(result))
			{
				Crouton.makeText(ReservationConfirmation.this,"SMS sent to your mobile." , Style.CONFIRM).show();
			}
			else
			{
				Crouton.makeText(ReservationConfirmation.this,"SMS could not be sent, please try again." , Style.ALERT).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Mirrors smsAsync except for the endpoint URL and the messages shown.
	 */
	public class emailAsync extends AsyncTask<Void, Void, String>
	{
		
		@Override
		protected void  onPreExecute()
		{
			pd.setMessage("Sending email, please wait");
			pd.show();
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			
			nameValuePairs.add(new BasicNameValuePair("id", trans_id));
			
			// Making a request to url and getting response
			ServiceHandler sh = new ServiceHandler();
			
			String data = sh.makeServiceCall(email_ticket_url, 2, nameValuePairs);
			// Same 7-bit ASCII filtering as the SMS task, applied before BusSearch.sent reads the
			// reply.
			data = data.replaceAll("[^\\x00-\\x7F]", "");
			
			return data;
			
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(pd.isShowing())
			{
				pd.dismiss();
				
			}
			if(BusSearch.sent(result))
			{
				Crouton.makeText(ReservationConfirmation.this,"Email sent to your email address." , Style.CONFIRM).show();
			}
			else
			{
				Crouton.makeText(ReservationConfirmation.this,"Email could not be sent, please try again." , Style.ALERT).show();
			}
			super.onPostExecute(result);
		}
		
	}
}
