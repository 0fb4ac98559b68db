/*
 * Fetches the user's transaction history from the server in a background task and shows it as a
 * list. onCreate checks for a connection, shows a progress dialog that cannot be cancelled and
 * starts getTrData. The task requests the history URL with the session's user id appended and
 * parses the JSON array into one map per row in oslist. onPostExecute then binds oslist to the
 * list and dismisses the dialog.
 */
package com.obdato.mobipaycash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity {
    private ProgressDialog pDialog;
    SessionManagement session;

    TextView transaction_id,status,date,description,amount;


    /**
     * These are map keys and adapter keys, not JSON field names; for example, the JSON field
     * "transaction_id" is stored under "Order ID".
     */
    private static final String TAG_Status = "Status";
    private static final String TAG_Transaction_id = "Order ID";
    private static final String TAG_DATE = "Date";
    private static final String TAG_Description = "Description";
    private static final String TAG_Amount = "Amount";


    ListAdapter adapter,adapter_title;
    ListView list,list_head;
    ArrayList<HashMap<String, String>> mylist_title;
    /**
     * Shared by the background task and onPostExecute; it is created once per activity, so each
     * run of the task appends to it.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    HashMap<String,String> map1,map2;

    private String tr_history_url = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);


        // The user id goes after the trailing slash, so a user id of 42 gives the domain string
        // followed by "get_transaction_history/42".
        tr_history_url = getResources().getString(R.string.domain)+"get_transaction_history/";


        transaction_id = (TextView)findViewById(R.id.transaction_id);
        status = (TextView)findViewById(R.id.status);
        date = (TextView)findViewById(R.id.date);
        description = (TextView)findViewById(R.id.description);
        amount = (TextView)findViewById(R.id.amount);
        list_head = (ListView)findViewById(R.id.listView1);
        list = (ListView)findViewById(R.id.listView2);

        session = new SessionManagement(getApplicationContext());
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // Without a connection, no dialog is created and the task never starts.
        if(!isInternetPresent){
            Intent openNetworkScreen = new Intent(getApplicationContext() , NetworkNotPresentActivity.class);
            startActivityForResult(openNetworkScreen, 0);
        }
        else{
            // Since the dialog cannot be cancelled, it blocks the screen until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(HistoryActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();


            getTrData data = new getTrData();
            data.execute();



            mylist_title = new ArrayList<HashMap<String, String>>();
            map1 = new HashMap<String, String>();
            map1.put("date", "Date");
            map1.put("description", "Description");
            map1.put("amount", "Amount");
            mylist_title.add(map1);
        }
    }
    private class getTrData extends AsyncTask<Void,Void,ArrayList<HashMap<String,String>>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            String status,transaction_id,date,description,amount;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            String user_id = session.getUserId();
            ServiceHandler sh = new ServiceHandler();
            String transaction_data = sh.makeServiceCall(tr_history_url+user_id, 1, nameValuePairs);

            try {
                // The response must be a top-level JSON array; anything else throws here, and the
                // list ends up empty.
                JSONArray array = new JSONArray(transaction_data);
                // Each entry needs all five fields; one missing field stops the loop, but the rows
                // parsed before it stay in oslist and are still shown.
                for(int i=0;i<array.length();i++){
                    JSONObject c = array.getJSONObject(i);
                    status = c.getString("status");
                    transaction_id = c.getString("transaction_id");
                    date = c.getString("date");
                    description = c.getString("description");
                    amount = c.getString("amount");

                    HashMap<String, String> map = new HashMap<>();
                    map.put(TAG_Status, status);
                    map.put(TAG_Transaction_id,transaction_id);
                    map.put(TAG_DATE,date);
                    map.put(TAG_Description,description);
                    map.put(TAG_Amount,amount);
                    oslist.add(map);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns the shared field itself, so result and oslist in onPostExecute are the same
            // list.
            return oslist;
        }
        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
            // Binds even when no rows were parsed, which leaves the list empty.
            adapter = new SimpleAdapter(HistoryActivity.this,
                    oslist,
                    R.layout.row,
                    new String[] {TAG_Status,TAG_Transaction_id,TAG_DATE,TAG_Description,TAG_Amount},
                    new int[] { R.id.status,R.id.transaction_id,R.id.date,R.id.description,R.id.amount});
            list.setAdapter(adapter);
            if(pDialog.isShowing())
                pDialog.dismiss();
        }
    }

}
