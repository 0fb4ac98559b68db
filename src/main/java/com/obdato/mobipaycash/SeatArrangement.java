/*
 * Shows a bus seat map for one trip and lets the user pick seats and a boarding point before
 * booking. onCreate reads the trip id, seat count and surcharge from the intent, starts
 * getSeatData to fetch the layout, and fills the boarding-point spinner from the bus list JSON
 * held in the shared SetterGetter. The fetched JSON is kept in data and parsed again by
 * BuildTable, which draws zIndex "0" seats into one table and all other seats into a second, and
 * by the done button, which totals the fares of the seats held in SetterGetter. After the seat,
 * wallet and boarding-point checks pass, showFareDialog adds the surcharge and opens
 * ReservationContact.
 */
package com.obdato.mobipaycash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatArrangement extends Activity {

	/**
	 * Id of the chosen boarding point, set by the spinner listener and passed on as the bp_name
	 * extra; it stays null until the spinner reports a selection.
	 */
	String b_id;
	// Url for seat layout
	private String seat_layout_url = "";
	ProgressDialog pDialog; // Loader
	int c1 = 2;
	/**
	 * data holds the raw seat-layout response from getSeatData, which BuildTable and the done
	 * button both parse again; sur is the surcharge string from the intent, parsed as a double
	 * wherever it is added.
	 */
	String id,seat_count,data,zindex_test="0",sur;
	Spinner boarding_point;
	/**
	 * Text of the current spinner selection; the value "Boarding points" blocks booking in the
	 * done handler, so it must match the first spinner entry.
	 */
	String is_boarding="Boarding points";
	String is_ladies="false";
	String is_true="";
	String is_false="'";
	int flag=0,flag2=0;
	int flagseatsleep1=0,flagseatsleep2=0,flaglsleep=0,flaglseat=0;
	TextView selected_seat_value, selected_seat,selected_seat_fare;
	TableLayout table_layout;
	TableLayout table_layout_zindex1;
	int rowvalue = 1;
	int column,row;
	TextView upper;
	TextView lower;
	/**
	 * Rebuilt on each done press with one fare per selected seat, in selection order.
	 */
	ArrayList<String> temp_ladies_list;
	ArrayList<String> temp_fare_list;
	Button seat_done;
	/**
	 * Parallel lists indexed by spinner position, so entry 0 pairs the placeholder name with the
	 * id "0".
	 */
	ArrayList<String> bp_name_values,bp_names_id;
	String bp_name;
	/**
	 * Application-wide state object that carries the trip id, selected seat names, ladies flags
	 * and fare list between screens.
	 */
	SetterGetter sg;
	SessionManagement session;
	/**
	 * Filled from the seats array in doInBackground, one entry per seat in response order;
	 * onPostExecute uses only the row and column lists, to size the grid.
	 */
	ArrayList<String> available_list,name_list;
	ArrayList<Integer> column_list,row_list;
	ArrayList<String> fare_list;
	ArrayList<Integer> ladies_seat_list,length_list,width_list,zindex_list;
	ArrayList<String> seat_array;
	int y=0;
	/**
	 * temp_fare is the running total for the current done press; that handler resets it, and
	 * showFareDialog then adds the surcharge to it.
	 */
	double t_fare=0.00,temp_fare=0.00;String t;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seat_arrangement);
		seat_layout_url=getResources().getString(R.string.domain)+"seatlayout";

		getActionBar().setTitle("Select your seat");
		getActionBar().setSubtitle("(Click on the fare to book your seat)");

		sg=(SetterGetter)getApplicationContext();

		// Clears seats left in the shared selection from an earlier visit, since the seat toggles
		// and the fare total both read that list.
		sg.ClearSelectedSeat();

		session=new SessionManagement(getApplicationContext());
		
		pDialog=new ProgressDialog(this);
		
		seat_done=(Button)findViewById(R.id.btn_seat_done);

		upper=(TextView)findViewById(R.id.upper_sec);
		lower=(TextView)findViewById(R.id.lower_sec);
		selected_seat_value=(TextView)findViewById(R.id.selected_seats_values);
		selected_seat=(TextView)findViewById(R.id.selected_seats);
		selected_seat_fare=(TextView)findViewById(R.id.selected_seats_fares);
		boarding_point=(Spinner)findViewById(R.id.boarding_points);

		table_layout=(TableLayout)findViewById(R.id.table_layout);
		table_layout_zindex1=(TableLayout)findViewById(R.id.table_layout_upper);

		temp_ladies_list=new ArrayList<String>();
	
		  temp_fare_list=new ArrayList<String>();
		
		bp_names_id=new ArrayList<String>();
		available_list=new ArrayList<String>();
		name_list=new ArrayList<String>();
		column_list=new ArrayList<Integer>();
		row_list=new ArrayList<Integer>();
		fare_list=new ArrayList<String>();
		ladies_seat_list=new ArrayList<Integer>();
		length_list=new ArrayList<Integer>();
		width_list=new ArrayList<Integer>();
		zindex_list=new ArrayList<Integer>();
		seat_array=new ArrayList<String>();
		bp_name_values=new ArrayList<String>();
		
		bp_name_values.add("Boarding points");
		bp_names_id.add("0");
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			id = extras.getString("id");

			sg.setTripId(id);
			
			seat_count=extras.getString("seat count");
			sur = extras.getString("sur");
			// The fetch runs asynchronously, so data and the grid aren't ready yet when onCreate
			// continues below.
			new getSeatData().execute();
		}
		// Each trip in availableTrips whose id matches adds its boardingTimes bpName and bpId; any
		// parse failure is swallowed, leaving only the placeholder entry.
		String bus_data=sg.getBusListData();
		try {
			JSONObject  job=new JSONObject(bus_data);
			JSONArray array_bp=job.getJSONArray("availableTrips");
					for(int i=0;i<array_bp.length();i++){
						JSONObject c=array_bp.getJSONObject(i);
						if(id.equals(c.getString("id"))){
							JSONObject job1=c.getJSONObject("boardingTimes");
							 String  bp_name=job1.getString("bpName");
							 String bp_id=job1.getString("bpId");
							 bp_name_values.add(bp_name);
							 bp_names_id.add(bp_id);
						}
					}
		} catch (Exception e1) {
		}
		
		// LinkedHashSet drops duplicates while keeping first-seen order, so the placeholder stays
		// at position 0.
		LinkedHashSet<String> lhs=new LinkedHashSet<String>();
		lhs.addAll(bp_name_values);
		bp_name_values.clear();
		bp_name_values.addAll(lhs);
		
		LinkedHashSet<String> lhs_id=new LinkedHashSet<String>();
		lhs_id.addAll(bp_names_id);
		bp_names_id.clear();
		bp_names_id.addAll(lhs_id);
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, bp_name_values);
		boarding_point.setAdapter(adapter);
		
		
		// seat_array gets the strings "0" up to seat_count-1; a seat count of 3 gives "0", "1",
		// "2".
		for(int i=0;i<Integer.parseInt(seat_count);i++){
			seat_array.add(i+"");
		}

		boarding_point.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 picks the matching name and id from the two parallel lists.
				is_boarding=bp_name_values.get(arg2);
				b_id=bp_names_id.get(arg2);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		seat_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The total, fare list and ladies flags are rebuilt from scratch, so repeated
				// presses don't add onto earlier results.
				temp_fare=0.00;
				temp_fare_list.clear();
				sg.getLadiesSeat().clear();
				int size=sg.getSelectedSeat().size();
				String n;
				try {
					JSONObject job=new JSONObject(data);
					JSONArray array=job.getJSONArray("seats");
					for(int l=0;l<size;l++){
						// Each fare and ladies flag is looked up by matching the selected seat
						// names against the "name" field of the saved seat JSON, in the order of
						// the selected seats.
						n=sg.getSelectedSeat().get(l);
						for(int i=0;i<array.length();i++){
							JSONObject c=array.getJSONObject(i);
							if(n.equals(c.getString("name"))){
								String seat_fare=c.getString("baseFare");
								String name=c.getString("name");
								temp_fare_list.add(Double.parseDouble(seat_fare)+"");
								sg.setLadiesSeat(c.getString("ladiesSeat"));
								temp_fare=Double.parseDouble(seat_fare)+temp_fare;
							}
							
						}
					}
					// The per-seat fares, in selection order, go to SetterGetter for later
					// screens; a parse failure skips this and leaves temp_fare at what was summed
					// so far.
					sg.settempfarelist(temp_fare_list);
				} catch (Exception e) {
				}
				// Checks run in order: no seat, then wallet shortfall, then missing boarding
				// point. Example: fares 500 and 450 with surcharge 20 against a wallet of 900 give
				// 970 > 900, and the message asks for Rs 70.0 more.
				if(sg.getSelectedSeat().isEmpty())
				{
					Crouton.makeText(SeatArrangement.this, "Please Select Seat", Style.ALERT).show();
				}
				else if(temp_fare+Double.parseDouble(sur)>Double.parseDouble(session.getWalletAmount())){
					Crouton.makeText(SeatArrangement.this, "Surcharge :"+sur+"\n"+"Insufficient amount in wallet\n"+"Wallet amount : Rs "+session.getWalletAmount()+"\n"+"Additional amount needed : Rs "+(temp_fare+Double.parseDouble(sur)-Double.parseDouble(session.getWalletAmount())), Style.ALERT).show();
				}
				else{
					if(is_boarding.equals("Boarding points")){
						Crouton.makeText(SeatArrangement.this, "Please Select Boarding Points", Style.ALERT).show();
					}
					else{
						showFareDialog();
					}
				}
			}
		});

	}

	/**
	 * Sends the trip id under the key chosenone to the seatlayout endpoint, keeps the raw reply in
	 * data, fills the seat lists, then builds the grid on the UI thread once the reply is in.
	 */
	@SuppressWarnings("rawtypes")
	public class getSeatData extends AsyncTask<String, Void, String> {



		@Override
		protected void onPreExecute()
		{
			// A new dialog replaces the one made in onCreate, so the dismiss in onPostExecute acts
			// on this one.
			pDialog=new ProgressDialog(SeatArrangement.this);
			pDialog.setMessage("Loading, Please wait");
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// Building Parameters
				ArrayList<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("chosenone", id));
				ServiceHandler sh=new ServiceHandler();
				System.out.println("Seat Data->"+nameValuePairs);

				// The reply goes into the outer field so that BuildTable and the done button can
				// parse it later.
				data=sh.makeServiceCall(seat_layout_url,2,nameValuePairs);
				try {
					JSONObject job=new JSONObject(data);
					JSONArray array=job.getJSONArray("seats");
					for(int i=0;i<array.length();i++){
						JSONObject c=array.getJSONObject(i);

						String available=c.getString("available");
						String seat_fare=c.getString("baseFare");
						String column=c.getString("column");
						String seat_name=c.getString("name");
						String row=c.getString("row");
						available_list.add(available);
						column_list.add(Integer.parseInt(column));
						row_list.add(Integer.parseInt(row));
						name_list.add(seat_name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.d("exception is", e.toString());
			}
			// Nothing is returned; the results travel through the outer fields.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {

			// Collections.max throws on an empty list, which happens when the service call or JSON
			// parse produced no seats; then no table is built.
			if(!row_list.isEmpty()){
				// The largest row and column numbers bound the grid, and BuildTable loops up to
				// them inclusively, so a maximum column of 4 gives five table rows.
				row=Collections.max(row_list);
				column=Collections.max(column_list);

				table_layout.removeAllViews();

				BuildTable(row,column);
			}

			// The dialog is dismissed whether or not a grid was built.
			if(pDialog.isShowing())
				pDialog.dismiss();
			super.onPostExecute(result);
		}
	}
		
	/**
	 * Each outer pass i builds one TableRow for seat column i, and each inner pass j looks for the
	 * seat whose row equals j, so a seat's column picks the table row and its row picks the place
	 * along it. For every cell the whole seats JSON is parsed and scanned again. Seats with zIndex
	 * "0" go into the first table; any other zIndex goes into the second and makes both deck
	 * labels and that table visible.
	 */
	private void BuildTable(int rows1, int cols) {

		// outer for loop
		for (int i = 0; i <= cols; i++) {

			TableRow row = new TableRow(this);
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(lp);

			TableRow row_zindex1=new TableRow(this);
			LayoutParams lp_zindex1 = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			row_zindex1.setLayoutParams(lp_zindex1);


			// Inner for loop
			for (int j = 0; j <= rows1; j++) {
				try
				{
					JSONObject job=new JSONObject(data);
					JSONArray jdata=job.getJSONArray("seats");
					for(int k=0;k<jdata.length();k++){
						JSONObject oneObject1 = jdata.getJSONObject(k);

						// Pulling items from the array

						String available=oneObject1.getString("available");
						final String seat_fare=oneObject1.getString("baseFare");
						String column=oneObject1.getString("column");
						final String  seat_name=oneObject1.getString("name");
						String row_res=oneObject1.getString("row");
						final String ladies_seat=oneObject1.getString("ladiesSeat");
						String zindex=oneObject1.getString("zIndex");

						final int temp_column=Integer.parseInt(column);
						final int temp_row=Integer.parseInt(row_res);

						if(zindex.equals("0") ){

							zindex_test="0";
							// Only the seat at column i and row j yields a view here; an available
							// seat gets a tappable label, an unavailable one only an image.
							if(i==temp_column && j==temp_row){

								if(available.equals("true")){

									View v = getLayoutInflater().inflate(R.layout.row_test_seat, null);
									final ImageView img = (ImageView) v.findViewById(R.id.test_image);
									final TextView tv=(TextView)v.findViewById(R.id.test_text);

									if(ladies_seat.equals("true")){

										img.setImageResource(R.drawable.non_ac_seater_ladies);
										is_ladies="true";
									}
									else{

										img.setImageResource(R.drawable.ac_semi_sleeper_vacant);
									}


									// The label is the name plus "\nRs." plus the fare; the click
									// handler strips that suffix to get the name back, so
									// "A1\nRs.500" becomes "A1".
									tv.setText(seat_name+"\nRs."+seat_fare);

									tv.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											// A tap adds the seat when it isn't selected yet
											// and removes it when it is.
											if(!sg.getSelectedSeat().contains(tv.getText().toString().replace("\nRs."+seat_fare,""))){
												sg.setSelectedSeat(tv.getText().toString().replace("\nRs."+seat_fare,""));
												selected_seat_value.setText(sg.getSelectedSeat().toString());
												img.setImageResource(R.drawable.ac_sleeper_selected);
											}else{
												sg.removeSelectedSeatName(tv.getText().toString().replace("\nRs."+seat_fare,""));
												selected_seat_value.setText(sg.getSelectedSeat().toString());
												img.setImageResource(R.drawable.ac_semi_sleeper_vacant);
											}
										}
									});
									row.addView(v);
								}
								else if(available.equals("false")){

									View v = getLayoutInflater().inflate(R.layout.row_test_seat, null);
									final ImageView img = (ImageView) v.findViewById(R.id.test_image);
									TextView tv=(TextView)v.findViewById(R.id.test_text);
									img.setImageResource(R.drawable.ac_semi_sleeper_unavailable);
									row.addView(v);

								}
							}
							else if(k==(jdata.length()-1) && j==2)
							{
								// When the last seat in the array is on this deck and isn't at (i,
								// 2), an empty no_seat image is added at j == 2, giving each table
								// row a gap at that point.
								View v = getLayoutInflater().inflate(R.layout.row_test_seat, null);
								final ImageView img = (ImageView) v.findViewById(R.id.test_image);
								TextView tv=(TextView)v.findViewById(R.id.test_text);
								img.setImageResource(R.drawable.no_seat);
								row.addView(v);

							}
						}
						else{
							// zindex_test records the deck of the seat examined last.
							zindex_test="1";

							lower.setVisibility(View.VISIBLE);
							upper.setVisibility(View.VISIBLE);
							table_layout_zindex1.setVisibility(View.VISIBLE);

							if(i==temp_column && j==temp_row){

								if(available.equals("true")){
									View v = getLayoutInflater().inflate(R.layout.row_test_seat, null);
									final ImageView img = (ImageView) v.findViewById(R.id.test_image);
									final TextView tv=(TextView)v.findViewById(R.id.test_text);

									tv.setText(seat_name+"\nRs."+seat_fare);


									if(ladies_seat.equals("true")){

										img.setImageResource(R.drawable.non_ac_vertical_sleeper_ladies);
									}
									else{
										// Seats in the second table use sleeper images instead of
										// the seater ones used above.
										img.setImageResource(R.drawable.volvo_sleeper_vacant);
									}

									tv.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if(!sg.getSelectedSeat().contains(tv.getText().toString().replace("\nRs."+seat_fare,""))){
												sg.setSelectedSeat(tv.getText().toString().replace("\nRs."+seat_fare,""));
												selected_seat_value.setText(sg.getSelectedSeat().toString());
												img.setImageResource(R.drawable.ac_sleeper_selected);
											}else{
												sg.removeSelectedSeatName(tv.getText().toString().replace("\nRs."+seat_fare,""));
												selected_seat_value.setText(sg.getSelectedSeat().toString());
												img.setImageResource(R.drawable.volvo_sleeper_vacant);
											}
										}
									});
									row_zindex1.addView(v);
								}
								else if(available.equals("false")){

									View v = getLayoutInflater().inflate(R.layout.row_test_seat, null);	
									final ImageView img = (ImageView) v.findViewById(R.id.test_image);
									TextView tv=(TextView)v.findViewById(R.id.test_text);
									img.setImageResource(R.drawable.volvo_sleeper_unavailable);
									row_zindex1.addView(v);

								}
							}
							else if(k==(jdata.length()-1) && j==2)
							{
								View v = getLayoutInflater().inflate(R.layout.row_test_seat, null);	
								final ImageView img = (ImageView) v.findViewById(R.id.test_image);
								TextView tv=(TextView)v.findViewById(R.id.test_text);
								img.setImageResource(R.drawable.no_seat);
								row_zindex1.addView(v);


							}

						}
					}
				}catch(Exception e)
				{

				}

			}
			// Added the row
			table_layout.addView(row);

			// Both tables get a row on every pass, even an empty one, so each ends with cols+1
			// rows.
			table_layout_zindex1.addView(row_zindex1);
		}
	}
	
	public void showFareDialog(){
		// The surcharge is added to the total from the done press; since that press resets
		// temp_fare first, it is counted once per press, so 950 with a surcharge of 20 becomes
		// 970.
		temp_fare=temp_fare+Double.parseDouble(sur);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Extra Charges");
		alert.setMessage("Service Charge : Rs "+sur+"\n"+"Total Amount : Rs "+temp_fare);
		alert.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				Intent in = new Intent(SeatArrangement.this,ReservationContact.class);
				// The bp_name extra carries the boarding point id, not its name; the chosen seats
				// and fares reach the next screen through SetterGetter.
				in.putExtra("bp_name", b_id);
				in.putExtra("sur", sur);
				startActivity(in);
			}
		});

		// Cancel only closes the dialog and leaves the surcharge inside temp_fare until the next
		// done press resets it.
		alert.setNegativeButton("Cancel", null);

		alert.show();
	}

}
