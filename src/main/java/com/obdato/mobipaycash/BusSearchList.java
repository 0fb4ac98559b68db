/*
 * Shows the bus trips found for a source, destination and date, and lets the user pick one or
 * change the date. onCreate reads the ids and date from the intent extras, then starts
 * getExtraCharges, which fills sur with the service charge, and SearchBusAsync. SearchBusAsync
 * posts the search to the server and parses availableTrips into row maps plus two parallel lists
 * of route ids and seat counts, then binds the rows in onPostExecute. A row tap reads those
 * parallel lists at the tapped position and opens SeatArrangement. Picking a new date clears the
 * rows and runs the search again, and each search also stores its raw response and date in the
 * SetterGetter application object.
 */
package com.obdato.mobipaycash;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusSearchList extends AppCompatActivity {
	private String bus_result_url = "";
	private String surcharge_url = "";
	ListAdapter adapter, adapter_title;
	/**
	 * One map per trip, keyed by the names SimpleAdapter binds to the row views. SearchBusAsync
	 * clears and refills it on every search, and doInBackground returns this same list.
	 */
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mylist_title;
	HashMap<String, String> map1, map2;
	TextView date, not_found;
	String dept_time, bus_type, travel, fare, arrv_time, route_id, is_AC,
			available_seat;
	String id = "";
	/**
	 * route_id_list holds trip ids in the same order as oslist rows, so a ListView position
	 * indexes both.
	 */
	ArrayList<String> route_id_list, bp_names_id;
	/**
	 * seat_count_values holds the seat counts, filled in step with route_id_list.
	 */
	ArrayList<String> seat_count_values, bp_names_values;
	ListView list;
	private ProgressDialog pDialog;
	SessionManagement session;
	String from_id, to_id, date_value, seat_count;
	/**
	 * The application object cast to SetterGetter. It carries search data to other screens.
	 */
	SetterGetter sg;
	/**
	 * The service charge read by getExtraCharges and handed to SeatArrangement.
	 */
	String sur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_search);

		date = (TextView) findViewById(R.id.change_date);
		surcharge_url= getResources().getString(R.string.domain) + "surCharges";
		 bus_result_url = getResources().getString(R.string.domain) + "busservicelist";
		not_found = (TextView) findViewById(R.id.not_found_text);
		list = (ListView) findViewById(R.id.abrlisview2_reserv);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		session = new SessionManagement(getApplicationContext());
		pDialog = new ProgressDialog(this);
		route_id_list = new ArrayList<String>();
		seat_count_values = new ArrayList<String>();
		bp_names_values = new ArrayList<String>();
		bp_names_id = new ArrayList<String>();
		// Holds the last picked date so the picker reopens on it. It starts at the current date,
		// not at the date passed in the extras.
		final Calendar myCalendar1 = Calendar.getInstance();
		sg=(SetterGetter)getApplicationContext();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from_id = extras.getString("source_id");
			to_id = extras.getString("destination_id");
			date_value = extras.getString("date");

			date.setText(date_value);
			getSupportActionBar().setTitle(
					extras.getString("source_name") + " to "
							+ extras.getString("destination_name"));
			// Run one after the other: the service charge is in before any trip can be tapped.
			new getExtraCharges().execute();
			new SearchBusAsync().execute();
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// This index stays valid because route_id_list and seat_count_values are filled in
				// the same loop as oslist, which backs the rows.
				String selected_row = route_id_list.get(position);
				String seat_count = seat_count_values.get(position);
				sg.setSeatCount(seat_count);
				Intent in = new Intent(BusSearchList.this,
						SeatArrangement.class);
				in.putExtra("id", selected_row);
				in.putExtra("seat count", seat_count);
				// sur is set only by getExtraCharges, which ends before the rows appear. If its
				// response lacked the expected keys, this passes null.
				in.putExtra("sur", sur);
				startActivity(in);

			}
		});

		final DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// monthOfYear is zero-based, as Calendar.MONTH expects. The formatter below prints
				// it one-based, so index 2 becomes "03".
				myCalendar1.set(Calendar.YEAR, year);
				myCalendar1.set(Calendar.MONTH, monthOfYear);
				myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				String myFormat = "yyyy-MM-dd";
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
				date.setText(sdf.format(myCalendar1.getTime()));
				// The search refills the lists the rows and taps read, off the main thread, so the
				// rows are taken away until it sets them again.
				list.setAdapter(null);
				new SearchBusAsync().execute();
				pDialog.setTitle("Loading..");
				pDialog.show();
			}

		};

		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog picker = new DatePickerDialog(
						BusSearchList.this, datepicker,
						myCalendar1.get(Calendar.YEAR),
						myCalendar1.get(Calendar.MONTH),
						myCalendar1.get(Calendar.DAY_OF_MONTH));

				picker.show();

			}

		});

		if (!isInternetPresent) {
			Intent openNetworkScreen = new Intent(getApplicationContext(),
					NetworkNotPresentActivity.class);
			startActivityForResult(openNetworkScreen, 0);

		} else {

			// The dialog can't be cancelled by the user. SearchBusAsync.onPostExecute closes it
			// once the search started from the extras branch ends.
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
			new SearchBusAsync();
		}

	}

	class SearchBusAsync extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... arg0) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("sourceList", from_id));
			nameValuePairs.add(new BasicNameValuePair("destinationList", to_id));
			// The date is read from the date view, so a search started from onDateSet uses the
			// date set just before execute.
			nameValuePairs.add(new BasicNameValuePair("datepicker", date
					.getText().toString()));
			ServiceHandler sh = new ServiceHandler();
			String operdata = sh.makeServiceCall(bus_result_url,
					2, nameValuePairs);
			// Removes every character outside the 0x00-0x7F range before parsing, so non-ASCII
			// text in trip names is dropped rather than shown.
			operdata = operdata.replaceAll("[^\\x00-\\x7F]", "");
			sg.setBusListData(operdata);
			sg.setDate(date.getText().toString());
			// Clearing first keeps rows from earlier searches out of the new results and keeps the
			// three parallel lists aligned.
			oslist.clear();
			route_id_list.clear();
			seat_count_values.clear();
			try {
				JSONObject array = new JSONObject(operdata);

				JSONArray oparr = array.getJSONArray("availableTrips");
				for (int i = 0; i < oparr.length(); i++) {
					JSONObject c = oparr.getJSONObject(i);

					
					is_AC = c.getString("AC");
					available_seat = c.getString("availableSeats");
					// getString throws JSONException for a missing key. That ends the loop, and
					// trips parsed before the bad one stay in the lists.
					arrv_time = c.getString("arrivalTime");
					// strip the JSON array brackets and quotes from the fares list
					fare = c.getString("fares").replace("[\"", "")
							.replace("\"]", "").replace("\",\"", ",");
					dept_time = c.getString("departureTime");
					bus_type = c.getString("busType");
					travel = c.getString("travels");
					route_id = c.getString("id");
					// These lists are appended in the same pass as oslist.add below, which keeps
					// index i identical across all three.
					route_id_list.add(route_id);
					seat_count_values.add(available_seat);
					String is_AC_temp;
					// Any AC value other than the exact string "false" is shown as AC.
					if (is_AC.equals("false")) {
						is_AC_temp = "NON-AC";
					} else {
						is_AC_temp = "AC";
					}

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("timing", dept_time + " - "
							+ arrv_time);
					// For example, availableSeats "12" with AC "true" gives "Seat : 12/AC".
					map.put("seats", "Seat : " + available_seat + "/"
							 + is_AC_temp);
					// With fares ["500","600"], the replaces above give "Base Fare : 500,600".
					map.put("fare", "Base Fare : " + fare);
					map.put("bus_type", bus_type);
					map.put("travels", travel);
					oslist.add(map);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return oslist;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			// Each key in the String array fills the view at the same index in the id array, so
			// "fare" goes to R.id.fare.
			adapter = new SimpleAdapter(BusSearchList.this, oslist,
					R.layout.row_search_product, new String[] { "timing",
							"fare", "seats", "bus_type", "travels" },
					new int[] { R.id.timing, R.id.fare, R.id.seats,
							R.id.bus_type, R.id.travels });
			list.setAdapter(adapter);
			// No trips, or a response that failed to parse, both leave the list empty. Hiding the
			// date view also removes the only way to pick another date on this screen.
			if (list.getCount() == 0) {
				getSupportActionBar().setTitle("Bus not found");
				date.setVisibility(View.GONE);
				not_found.setVisibility(View.VISIBLE);
				Crouton.makeText(BusSearchList.this, "Not found", Style.ALERT)
						.show();

			}
			// Closes the dialog shown either in onCreate or in onDateSet.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}
	
	/**
	 * Fetches the service charge, expecting a JSON object whose "Charges" object holds
	 * "serviceCharge". The result reaches the activity only through the field sur. Any exception,
	 * including a missing key, leaves sur unchanged.
	 */
	public class getExtraCharges extends
	AsyncTask<Void, Void, String> {

@Override
protected String doInBackground(Void... params) {
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	ServiceHandler sh = new ServiceHandler();
	String operdata = sh.makeServiceCall(surcharge_url,
			1, nameValuePairs);
	
	try {
		JSONObject array = new JSONObject(operdata);
		 array = array.getJSONObject("Charges");
		 sur=array.getString("serviceCharge");
	} catch (Exception e) {
	
	}

return null;

	
}
}
	
	
	
	

/**
 * Opens BusReservationTab, then lets the default handling finish this activity.
 */
@Override
public void onBackPressed() {

	Intent in=new Intent(this,BusReservationTab.class);
	startActivity(in);
	super.onBackPressed();
}
}
