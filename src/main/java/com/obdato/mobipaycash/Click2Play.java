/*
 * Shows a list of matches fetched from the server, one row per match with both teams, their flag
 * images, date, match name and place. onCreate first checks connectivity. Without a connection it
 * opens the network-missing screen and does nothing else. Otherwise it starts GetAllMatchData and
 * makes each row open MatchQues. The task shows a blocking progress dialog, fetches and parses the
 * response on a background thread into the shared oslist field, saves the raw response in the
 * session, and then binds oslist to the list through a SimpleAdapter on the UI thread.
 */
package com.obdato.mobipaycash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Click2Play extends AppCompatActivity
 {
	
	ListView list;
	ListView list_head;
	
	
	ListAdapter adapter;
	ListAdapter adapter_title;
	
	ArrayList<HashMap<String, String>> mylist_title;
	
	HashMap<String, String> map1, map2;
	
	private ProgressDialog pDialog;
	
	/**
	 * Flag drawables in a fixed order that the team-code lookup in doInBackground picks by index,
	 * from CSK at index 0 through DD at index 7; reordering this array changes which flag each
	 * team shows.
	 */
	Integer[] imageId={
			R.drawable.csk, R.drawable.rr, R.drawable.srh, R.drawable.mi, R.drawable.rcb, R.drawable.kkr, R.drawable.kxi, R.drawable.dd,			
			};
	
	/**
	 * Rows built by GetAllMatchData and shown by the adapter; the background task appends to it
	 * and onPostExecute binds this same object, so it is filled before it is displayed.
	 */
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	
	private String allmatch_url = "";	
	
	/**
	 * Map keys shared by the row maps and the SimpleAdapter key array; a value reaches its view
	 * only if the key matches in both places.
	 */
	private static final String TAG_P1 = "P1";
	private static final String TAG_P2 = "P2";
	private static final String TAG_Date = "Date";
	private static final String TAG_Match = "Match";
	private static final String TAG_Place = "Place";
	private static final String TAG_Timage1 = "Timage1";
	private static final String TAG_Timage2 = "Timage2";
	
	
	TextView p1,p2,date,match,palce;
	ImageView timage1,timage2;
	
	SessionManagement session;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.click2play);
		// The full address is the domain string resource followed directly by this path segment,
		// so the domain must end with whatever separator the path needs.
		allmatch_url = getResources().getString(R.string.domain) + "wc_all_matches";
		
		
		final ActionBar bar = getSupportActionBar();

       bar.hide();
		
		p1 = (TextView) findViewById(R.id.p1);
		p2 = (TextView) findViewById(R.id.p2);
		date = (TextView) findViewById(R.id.date);
		match = (TextView) findViewById(R.id.match);
		palce = (TextView)findViewById(R.id.place);
		
		list = (ListView) findViewById(R.id.c2p_listView1);
		
		timage1 = (ImageView) findViewById(R.id.wc_image1);
		timage2 = (ImageView) findViewById(R.id.wc_image2);
		
		session = new SessionManagement(getApplicationContext());
		pDialog = new ProgressDialog(this);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// Without a connection the fetch is skipped and no click listener is set, so the list
		// stays empty.
		if (!isInternetPresent) {
			Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
			startActivityForResult(openNetworkScreen, 0);

		} else {
			GetAllMatchData data = new GetAllMatchData();
			data.execute();

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent openHomeScreen = new Intent(getApplicationContext(), MatchQues.class);
					// The clicked row index is passed as a string, so the third row sends "2".
					// Rows are added in the order of the response's list array, so the index also
					// locates that match in the raw response saved to the session.
					openHomeScreen.putExtra("POS", String.valueOf(arg2));
					startActivityForResult(openHomeScreen, 0);
				}
			});
		}
		
	}
	
	
	
	private class GetAllMatchData extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot dismiss it while the request runs; onPostExecute
			// is what closes it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			ServiceHandler sh = new ServiceHandler();
			String allMatData = sh.makeServiceCall(allmatch_url, 1, nameValuePairs);

			

			try {
				// A malformed body or a missing key throws JSONException, caught below; rows added
				// before the failure stay in oslist.
				JSONObject jo = new JSONObject(allMatData);
				String status = jo.getString("status");

				// Only a status of "success" stores the response and builds rows. Any other status
				// returns the list unchanged, which is empty on the first run and leads to the No
				// Data Found alert.
				if (status.equals("success")) {
					
					// The raw response is saved before the rows are parsed, so it is kept even if
					// a later entry fails to parse.
					session.setAllMatchData(allMatData);
					
					JSONArray array = jo.getJSONArray("list");

					for (int i = 0; i < array.length(); i++) {

						JSONObject c = array.getJSONObject(i);
						
						String team1 = c.getString("game_team1");
						String team1flag = null;
						
						// An unlisted team code leaves team1flag null, so that row's flag key
						// holds null. The resource id is stored as a decimal string because
						// SimpleAdapter binds string values, and for an ImageView it parses such a
						// string as a drawable id.
						if(team1.equals("CSK")){
							team1flag = Integer.toString(imageId[0]);
						}else if(team1.equals("RR")){
							team1flag = Integer.toString(imageId[1]);
						}else if(team1.equals("SRH")){
							team1flag = Integer.toString(imageId[2]);
						}else if(team1.equals("MI")){
							team1flag = Integer.toString(imageId[3]);
						}else if(team1.equals("RCB")){
							team1flag = Integer.toString(imageId[4]);
						}else if(team1.equals("KKR")){
							team1flag = Integer.toString(imageId[5]);
						}else if(team1.equals("KXIP")){
							team1flag = Integer.toString(imageId[6]);
						}else if(team1.equals("DD")){
							team1flag = Integer.toString(imageId[7]);
						}
						
						// Same lookup for the second team, into team2flag.
						String team2 = c.getString("game_team2");
						String team2flag = null;
						
						if(team2.equals("CSK")){
							team2flag = Integer.toString(imageId[0]);
						}else if(team2.equals("RR")){
							team2flag = Integer.toString(imageId[1]);
						}else if(team2.equals("SRH")){
							team2flag = Integer.toString(imageId[2]);
						}else if(team2.equals("MI")){
							team2flag = Integer.toString(imageId[3]);
						}else if(team2.equals("RCB")){
							team2flag = Integer.toString(imageId[4]);
						}else if(team2.equals("KKR")){
							team2flag = Integer.toString(imageId[5]);
						}else if(team2.equals("KXIP")){
							team2flag = Integer.toString(imageId[6]);
						}else if(team2.equals("DD")){
							team2flag = Integer.toString(imageId[7]);
						}
						
						String gameName = c.getString("game_name");
						String matchDis = gameName;
						// row data for a single match
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_P1, team1);
						map.put(TAG_Timage1, team1flag);
						map.put(TAG_Timage2, team2flag);
						map.put(TAG_P2, team2);
						map.put(TAG_Date, c.getString("game_date"));
						map.put(TAG_Match, matchDis);
						map.put(TAG_Place, c.getString("game_place"));
						

						oslist.add(map);

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Returns the shared field itself, which onPostExecute receives as result.
			return oslist;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			// Binds oslist rather than result, which is the same list object. The key array and id
			// array pair up by position, so P1 goes to R.id.p1, Timage1 to R.id.wc_image1, and so
			// on.
			adapter = new SimpleAdapter(Click2Play.this, oslist, R.layout.wc_row, new String[] { TAG_P1, TAG_Timage1,
					TAG_Timage2, TAG_P2, TAG_Date, TAG_Match, TAG_Place }, new int[] { R.id.p1, R.id.wc_image1,
					R.id.wc_image2, R.id.p2, R.id.date, R.id.match, R.id.place });
			list.setAdapter(adapter);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// The alert appears when no rows were built: after a non-success status, a parse
			// failure before the first row, or an empty list array.
			if (list.getCount()<1) {
				Crouton.makeText(Click2Play.this, "No Data Found", Style.ALERT).show();
			}
		}
	}
	
	
	
	
}
