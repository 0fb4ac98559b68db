/*
 * Shows a list of winners fetched from the domain's "wc_winner_list" address. With no connection
 * it opens NetworkNotPresentActivity instead. Otherwise the GetWinner task posts an empty
 * parameter list through ServiceHandler off the main thread and parses the JSON reply into oslist.
 * It then binds oslist to CustomListWC1 on the main thread. The progress dialog opens before the
 * request and closes after the list is bound.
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
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinnerList extends AppCompatActivity{
	
	ListView list,list_head;
	 HashMap<String, String> maName,maLoc;
	/**
	 * Only oslist is created here. It is filled by the background task and read by the adapter,
	 * which is the state the two steps share.
	 */
	ArrayList<HashMap<String, String>> mylist_title,oslist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> oslisthead = new ArrayList<HashMap<String, String>>();
	SessionManagement session;
		/**
		 * Only TAG_Name and TAG_Image are written into the row maps.
		 */
		private static final String TAG_Desc = "Desc";
		private static final String TAG_Name = "Name";
		private static final String TAG_Loc = "Loc";
		private static final String TAG_Image = "Image";
		ImageView image;
		private ProgressDialog pDialog;
		private String winner_url = "";
		ListAdapter adapter;
		ListAdapter adapter_head;
		TextView Name, Desc, Loc; 

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wc_winners_list);
		winner_url = getResources().getString(R.string.domain) + "wc_winner_list";
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		// Session class instance 
				session = new SessionManagement(getApplicationContext());
				pDialog = new ProgressDialog(this);
		
		Name = (TextView) findViewById(R.id.wc_wl_row1c1v1);
		image = (ImageView) findViewById(R.id.wc_win_imageView1);
		list=(ListView)findViewById(R.id.wl_listView1);
		
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		 Boolean isInternetPresent = cd.isConnectingToInternet();
		 if (!isInternetPresent) {
				Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
				startActivityForResult(openNetworkScreen, 0);
			}else{
				new GetWinner().execute();
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
					}
				}); 
			}
	}

	/**
	 * Runs in three steps: show the dialog, fetch and parse in the background, then bind and alert
	 * on the main thread.
	 */
	private class GetWinner extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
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
			// Instance of the ServiceHandler class
			ServiceHandler sh = new ServiceHandler();
			// Storing the response from the server to the String
			String coinhistory = sh.makeServiceCall(winner_url, 1, nameValuePairs);
			try 
			{
				// Initially creating the JSON object
				JSONObject jo = new JSONObject(coinhistory);

				// Fetching the status
				String status=jo.getString("status");

				// Any status other than "success" leaves oslist empty, which ends in the "No Data
				// Found" alert.
				if(status.equals("success"))
				{
					// Accessing the JSON array present inside the key "list"
					JSONArray ja=jo.getJSONArray("list");
					for(int i=0; i<ja.length();i++)
					{
						JSONObject c = ja.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// The three fields are joined into one text, each line starting with a
						// space. For example desc "Winner", name "A", location "B" becomes "
						// Winner\n A\n B".
						map.put(TAG_Name," "+c.getString("desc")+"\n "+c.getString("name")+"\n "+c.getString("location"));
						map.put(TAG_Image,c.getString("image"));
						oslist.add(map);
					}
				}
			}
			catch(JSONException e)
			{
				// Parse errors are only printed. Rows added before the error stay in oslist and
				// are still shown.
				e.printStackTrace();
			}
			// Returns the shared field, so result and oslist in onPostExecute are the same list.
			return oslist;
		}
			
		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			CustomListWC1 adapter = new CustomListWC1(WinnerList.this,oslist);
			list.setAdapter(adapter);
			  // Dismiss the progress dialog
			if (pDialog.isShowing())
				 pDialog.dismiss();
			 // The count is checked after the adapter is set, so an empty reply, a failed parse or
			 // a non-success status all show this alert.
			 if (list.getCount() < 1){
				 Crouton.makeText(WinnerList.this, "No Data Found",  Style.ALERT).show();
			}
		}
		}
	}
