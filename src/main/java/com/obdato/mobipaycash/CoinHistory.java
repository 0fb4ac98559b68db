/*
 * Shows the signed-in customer's coin transactions as a list of rows. onCreate checks connectivity
 * and either opens the network-missing screen or starts GetCoinHis. The task shows a blocking
 * progress dialog. On a background thread it sends the customer id from the session to the coin
 * history endpoint and turns each entry of the response's list array into a row map appended to
 * oslist. It then binds oslist to the list view with a SimpleAdapter and shows an alert when
 * nothing was loaded.
 */
package com.obdato.mobipaycash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinHistory extends Activity {

	ListView list;
	ListView list_head;
	ListAdapter adapter;
	ListAdapter adapter_title;
	ArrayList<HashMap<String, String>> mylist_title;
	HashMap<String, String> maTrans, maCoin;
	private ProgressDialog pDialog;
	
	/**
	 * Row map keys; each pairs by position with a view id in the adapter built in onPostExecute.
	 */
	private static final String TAG_Trans = "Trans";
	private static final String TAG_Coin = "Coin";
	private static final String TAG_BalCoin = "BalCoin";
	private static final String TAG_Type = "Type";
	private static final String TAG_Date = "Date";
	TextView Trans, Coin, BalCoin, Type, Date,Option2;
	
	SessionManagement session;
	
	String t1 = "Ind",t2 = "Pak";

	private String coinhis_url = "";
	
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wc_coin_his);
		
		// The endpoint is the domain string resource followed directly by the coin history path
		// segment.
		coinhis_url = getResources().getString(R.string.domain) + "wc_coin_history";
		
		session = new SessionManagement(getApplicationContext());
		pDialog = new ProgressDialog(this);
		// These lookups use the same ids that the adapter writes to in each inflated row.
		Trans = (TextView) findViewById(R.id.wc_ch_row1c1v1);
		Coin = (TextView) findViewById(R.id.wc_ch_row1c2v2);
		BalCoin = (TextView) findViewById(R.id.wc_ch_row1c3v3);
		Type = (TextView) findViewById(R.id.wc_ch_row1c4v4);
		Date = (TextView) findViewById(R.id.wc_ch_row1c5v5);
		
		list = (ListView) findViewById(R.id.ch_listView1);

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// Without a connection no request is made and the list stays empty.
		if (!isInternetPresent) {
			Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
			startActivityForResult(openNetworkScreen, 0);

		} else {
			GetCoinHis coinHis = new GetCoinHis();
			coinHis.execute();

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				}
			});
		}

	}
	
	private class GetCoinHis extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The only request parameter is the customer id read from the session.
			nameValuePairs.add(new BasicNameValuePair("customer_id", session.getUserId()));
			
			ServiceHandler sh = new ServiceHandler();
			String coinhistory = sh.makeServiceCall(coinhis_url, 2, nameValuePairs);

			
			try {
				// A malformed body, or a missing field in any entry, throws JSONException, caught
				// below; entries parsed before the failure remain as rows.
				JSONObject jo = new JSONObject(coinhistory);
				String statuss = jo.getString("status");
				
				// Any status other than "success" leaves oslist unchanged, so a first run then
				// shows No Data Found.
				if (statuss.equals("success")) {
					JSONArray array = jo.getJSONArray("list");

					for (int i = 0; i < array.length(); i++) {

						JSONObject c = array.getJSONObject(i);
						
						// row data for a single transaction
						HashMap<String, String> map = new HashMap<String, String>();

						
						// Each entry must carry all five fields, since getString throws on a
						// missing key; values are stored in their string form.
						map.put(TAG_Trans, c.getString("transcumbet"));
						map.put(TAG_Coin, c.getString("coin"));
						map.put(TAG_BalCoin, c.getString("balance_coin"));
						map.put(TAG_Type, c.getString("type"));
						map.put(TAG_Date, c.getString("date"));
						
						
						oslist.add(map);

						
						
						
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return oslist;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			// The five keys pair by position with the five view ids, so Trans fills wc_ch_row1c1v1
			// and Date fills wc_ch_row1c5v5.
			adapter = new SimpleAdapter(CoinHistory.this, oslist, R.layout.wc_coin_his_row, new String[] { TAG_Trans, TAG_Coin,
					TAG_BalCoin,TAG_Type,TAG_Date }, new int[] { R.id.wc_ch_row1c1v1, R.id.wc_ch_row1c2v2,
					R.id.wc_ch_row1c3v3,R.id.wc_ch_row1c4v4, R.id.wc_ch_row1c5v5 });
			
			list.setAdapter(adapter);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// The alert appears when no rows were built, for example after a non-success status or
			// when the first entry fails to parse.
			if (list.getCount() < 1) {				
				Crouton.makeText(CoinHistory.this, "No Data Found", Style.ALERT).show();
			}
		}
	}
	
}
