/*
 * Shows the 3G offers from the offer JSON kept in the session as a list, under a one-row header
 * list that uses the same row layout so the four columns line up. onCreateView fills both lists
 * from the "3G" array and shows an alert when that array is empty or cannot be read. Tapping a row
 * parses the same JSON again, takes that entry's amount, and opens the postpaid or prepaid screen
 * chosen by the mode held on the application object.
 */
package com.obdato.mobipaycash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeG extends Fragment{
	private static final String TAG_Amount = "Amount";
	private static final String TAG_Validity = "Validity";
	private static final String TAG_Talktime = "Talktime";
	private static final String TAG_Description = "Description";

	ArrayList<HashMap<String, String>> recmdlist = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map1;
	HashMap<String, String> map2;
	ListAdapter adapter, adapter_title;
	
	ArrayList<HashMap<String, String>> mylist_title;

	ListView list, list_head;
	TextView amt,talktime,validity,desc;
	SessionManagement session;
	SetterGetter sg;
	String offerData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.threeg, container, false);
		session = new SessionManagement(getActivity());
		// Casts the application context, so the app's Application class must be SetterGetter or
		// this line throws ClassCastException.
		sg =(SetterGetter) getActivity().getApplicationContext();

		list_head = (ListView)v.findViewById(R.id.thglisview1);
		list = (ListView)v.findViewById(R.id.thglisview2);
		
		mylist_title = new ArrayList<HashMap<String,String>>();
		map1 = new HashMap<String, String>();
		map1.put("amt", "Amt");
		map1.put("talktime", "TT");
		map1.put("validity", "Valid");
		map1.put("desc", "Description");
		mylist_title.add(map1);

		try {
			adapter_title = new SimpleAdapter(getActivity(), mylist_title, R.layout.row_recomend_list, new String[]{
					"amt", "talktime", "validity", "desc"},
					new int[]{R.id.amt,R.id.talktime,R.id.validity,R.id.desc});
			list_head.setAdapter(adapter_title);
		} catch (Exception e) {
			e.printStackTrace();
		}

		offerData = session.getOfferData();
		// recmdlist lives on the fragment instance, so without this a second onCreateView on the
		// same fragment would append every offer again and show duplicates.
		recmdlist.clear();

		try {
			JSONObject jo = new JSONObject(offerData);
			// The value under "3G" is read as text and parsed again as an array; a missing key or
			// text that is not an array throws JSONException and lands in the catch below.
			JSONArray ja = new JSONArray(jo.getString("3G"));

			for (int i = 0; i < ja.length(); i++) {
				JSONObject cd = ja.getJSONObject(i);

				// Every entry needs all four keys. One missing key stops the whole parse, and the
				// list gets no adapter; the catch shows the alert.
				String amount = cd.getString(TAG_Amount);
				String talktime = cd.getString(TAG_Talktime);
				String validity = cd.getString(TAG_Validity);
				String description = cd.getString(TAG_Description);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put(TAG_Amount, amount);
				map.put(TAG_Talktime, talktime);
				map.put(TAG_Validity, validity);
				map.put(TAG_Description, description);
				recmdlist.add(map);
			}
			adapter = new SimpleAdapter(
					getActivity(), recmdlist, R.layout.row_recomend_list, new String[] {
							TAG_Amount,TAG_Talktime,TAG_Validity,
							TAG_Description }, new int[] {
						R.id.amt,R.id.talktime,R.id.validity,R.id.desc });

			list.setAdapter(adapter);
			// A well-formed but empty "3G" array adds no rows, so this check gives the same alert
			// as a parse failure.
			if(list.getCount() == 0){
				Crouton.makeText(getActivity(), "No 3G plan found", Style.ALERT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Crouton.makeText(getActivity(), "No 3G plan found", Style.ALERT).show();
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> l, View v,
						int position, long id) {
					Intent check = null;
					String amount = null;
					try {
						JSONObject jo = new JSONObject(offerData);
						JSONArray ja = new JSONArray(jo.getString("3G"));

						// Row order matches array order because the list was built with index i,
						// so position picks the tapped entry directly; tapping the third row reads
						// entry 2. If any parse step fails, amount stays null and null is put in
						// the intent.
						JSONObject cd = ja.getJSONObject(position);
						amount = cd.getString(TAG_Amount);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Only the exact strings "postpaid" and "prepaid" lead to another screen; any
					// other mode makes the tap do nothing.
					if(sg.getCheck().equals("postpaid")){

						check = new Intent(getActivity(),PostpaidActivity.class);
						check.putExtra("REC_SUCC", amount);
						// setFlags replaces any flags set before; NO_HISTORY keeps the opened
						// screen off the back stack once the user leaves it.
						check.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(check);

					}else if(sg.getCheck().equals("prepaid")){
						check = new Intent(getActivity(),PrepaidActivity.class);
						check.putExtra("REC_SUCC", amount);
						check.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(check);
					}
					
					
				}
			});
		return v;
	}
}
