/*
 * A fragment where the user picks a source, a destination and a travel date, then opens
 * BusSearchList. On creation it starts getSource, which loads source names into the source
 * autocomplete. Picking a source looks up its id in the stored raw response and starts
 * DestinationAsync, which loads that source's destinations into the destination autocomplete.
 * Picking a destination looks up its id the same way. The search button checks that both fields
 * still hold the picked names and that a date is set, then passes the ids, names and date on
 * through intent extras and the SetterGetter application object.
 */
package com.obdato.mobipaycash;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusSourceDest extends Fragment {
	private String source_url = "";
	private String destination_url = "";
	SharedPreferences.Editor editor;
	AutoCompleteTextView source, dest;
	TextView date;
	int count = 3;
	ProgressDialog pd;
	String dest_id = "", source_id = "";
	/**
	 * is_source holds the last picked source name and starts as placeholder text.
	 * source_response_data keeps the raw source JSON for id lookups.
	 */
	String is_source = "Enter source", source_response_data = "";
	ArrayList<String> source_list, test, source_id_list, response_id_values,
			destination_list, to_id_values;
	/**
	 * destination_name holds the last picked destination name. It starts empty, so the search
	 * check fails until a destination is picked.
	 */
	String s1, s2, destination_response_data, s3, destination_name = "";
	Button search_bus;
	SetterGetter sg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View v = inflater.inflate(R.layout.source_dest, container, false);
		sg=(SetterGetter)getActivity().getApplicationContext();
		source_url = getResources().getString(R.string.domain) + "bus_service_list";
		destination_url = getResources().getString(R.string.domain) + "destination_list";
		final Calendar myCalendar1 = Calendar.getInstance();

		search_bus = (Button) v.findViewById(R.id.search_bus);
		date = (TextView) v.findViewById(R.id.reservation_date);
		source = (AutoCompleteTextView) v.findViewById(R.id.autocomplete_source);
		dest = (AutoCompleteTextView) v.findViewById(R.id.autocomplete_dest);
		pd = new ProgressDialog(getActivity());
		source_list = new ArrayList<String>();
		source_id_list = new ArrayList<String>();
		test = new ArrayList<String>();
		destination_list = new ArrayList<String>();
		// The dialog is shown after execute on the main thread, but onPostExecute also runs on
		// that thread, so it can't dismiss the dialog before show.
		new BusSourceDest.getSource().execute();
		pd.setMessage("Loading...");
		pd.show();
		pd.setCancelable(false);

		source.setThreshold(1);

		// The adapter holds source_list, which getSource fills once the response arrives, so the
		// suggestions appear after loading.
		ArrayAdapter<String> auto_adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_dropdown_item_1line,
				source_list);
		source.setAdapter(auto_adapter);

		final DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				myCalendar1.set(Calendar.YEAR, year);
				myCalendar1.set(Calendar.MONTH, monthOfYear);
				myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				String myFormat = "yyyy-MM-dd";
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
				date.setText(sdf.format(myCalendar1.getTime()));
			}

		};

		search_bus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The names shown must be the ones picked from the suggestions, whose ids are sent.
				if (!source.getText().toString().equals(is_source)) {
					Crouton.makeText(getActivity(), "Please select source",
							Style.ALERT).show();
				} else if (dest.getText().toString().isEmpty()
						|| !dest.getText().toString().equals(destination_name)) {
					Crouton.makeText(getActivity(),
							"Please select destination", Style.ALERT).show();
				} else if (date.getText().toString().isEmpty()) {
					Crouton.makeText(getActivity(), "Please select date",
							Style.ALERT).show();
				} else {
					Intent in = new Intent(getActivity(), BusSearchList.class);
					// The ids and date go to SetterGetter for later screens. The extras also carry
					// the names, which BusSearchList uses for its title.
					sg.setDate(date.getText().toString());
					sg.setFromId(source_id);
					sg.setToId(dest_id);
					in.putExtra("source_id", source_id);
					in.putExtra("source_name", is_source);
					in.putExtra("destination_id", dest_id);
					in.putExtra("destination_name", destination_name);
					in.putExtra("date", date.getText().toString());
					
					
					startActivity(in);
				}

			}
		});

		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog picker = new DatePickerDialog(getActivity(),
						datepicker, myCalendar1.get(Calendar.YEAR),
						myCalendar1.get(Calendar.MONTH),
						myCalendar1.get(Calendar.DAY_OF_MONTH));
				picker.show();

			}

		});

		source.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
				// Emptying the source also empties the destination text, so the destination check
				// fails until a destination is picked again.
				if (s.length() == 0) {
					dest.setText("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		source.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				

				if (source.getText().toString().equals("")) {
					dest.setText("");
				}

				String name = (String) parent.getItemAtPosition(position);
				is_source = name;
				try {
					// Finds the id by name in the raw response. If names repeat, the last match
					// wins. If nothing matches or parsing fails, source_id keeps its previous
					// value.
					JSONArray array = new JSONArray(source_response_data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						String name_temp = jobj.getString("name");
						if (name.equals(name_temp)) {
							source_id = jobj.getString("id");
						}

					}
				} catch (Exception e) {
				}
				// Each source pick reloads the destinations for the current source_id.
				new DestinationAsync().execute();

			}
		});

		dest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String name = (String) parent.getItemAtPosition(position);
				destination_name = name;
				try {
					// This is the same name lookup used for sources, run against the destinations
					// of the last fetched source. On no match, dest_id keeps its old value.
					JSONArray array = new JSONArray(destination_response_data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						String name_temp = jobj.getString("name");
						if (name.equals(name_temp)) {
							dest_id = jobj.getString("id");
						}

					}
				} catch (Exception e) {
				}
			}
		});

		return v;
	}

	/**
	 * Loads the destinations for source_id into the destination autocomplete and shows the
	 * progress dialog while it runs.
	 */
	private class DestinationAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", source_id));
			ServiceHandler sh = new ServiceHandler();
			destination_response_data = sh.makeServiceCall(destination_url,
					2, nameValuePairs);

			// Non-ASCII characters are stripped here, before storing. The names in the suggestions
			// and the names looked up later therefore come from the same cleaned text.
			destination_response_data = destination_response_data.replaceAll(
					"[^\\x00-\\x7F]", "");

			// An empty response becomes "No data found". That fails JSON parsing in onPostExecute,
			// so no destinations are added.
			return destination_response_data.length() < 1 ? "No data found"
					: destination_response_data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared first so destinations of an earlier source don't mix with the new ones.
			destination_list.clear();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = array.getJSONObject(i);
					String name = jobj.getString("name");
					String id = jobj.getString("id");
					destination_list.add(name);

				}

				dest.setThreshold(1);

				ArrayAdapter<String> destination_adapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_dropdown_item_1line,
						destination_list);
				// Each call sets a new adapter over the refilled destination_list.
				dest.setAdapter(destination_adapter);

			} catch (Exception e) {
			}
			// Closes the dialog opened in onPreExecute, whether or not parsing succeeded.
			if(pd.isShowing()){
				pd.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {

			pd.show();
			super.onPreExecute();
		}
	}

	/**
	 * Loads all source names. It appends to source_list and source_id_list in step without
	 * clearing them first.
	 */
	public class getSource extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			ServiceHandler sh = new ServiceHandler();
			source_response_data = sh.makeServiceCall(source_url,
					1, nameValuePairs);

			// The cleaned string is also what onItemClick parses later to find source ids.
			source_response_data = source_response_data.replaceAll(
					"[^\\x00-\\x7F]", "");

			System.out.println("opreratorData-> " + source_response_data);

			// The "No data found" text fails the JSONArray parse below, so source_list stays empty
			// and the dialog is still dismissed.
			return source_response_data.length() < 1 ? "No data found"
					: source_response_data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = array.getJSONObject(i);
					String name = jobj.getString("name");
					String id = jobj.getString("id");
					source_list.add(name);
					source_id_list.add(id);

				}

			} catch (Exception e) {
			}
			if(pd.isShowing()){
			pd.dismiss();}

		}

	}

}
