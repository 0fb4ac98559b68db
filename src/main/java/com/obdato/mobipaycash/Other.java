/*
 * Fragment for the Other offer tab. It reads the saved offer JSON from SessionManagement and lists
 * the entries under the Other key. A tap sends the tapped entry's Amount to the prepaid or
 * postpaid screen. A one-row header list uses the same row layout as the offers, so its labels
 * line up with the columns. The tapped position serves as the index into the same JSON array,
 * chosen by the check value in the shared SetterGetter.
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

public class Other extends Fragment 
{
	ListView list,list_head;
	TextView talktime, validity, amt, desc;
	SessionManagement session;
	/**
	 * Keys read from each JSON entry, reused as SimpleAdapter map keys for the offer rows.
	 */
	private static final String TAG_Talktime = "Talktime";
	private static final String TAG_Validity = "Validity";
	private static final String TAG_Amount = "Amount";
	private static final String TAG_Description = "Description";
	String offerData;
	SetterGetter sg;
	
	ListAdapter adapter_title,adapter;
	/**
	 * The list is created with the fragment, not with the view, and onCreateView can run again for
	 * the same fragment. It is therefore cleared before refilling to avoid duplicate rows.
	 */
	ArrayList<HashMap<String, String>> recmdlist = new ArrayList<HashMap<String, String>>();
	
	ArrayList<HashMap<String, String>> mylist_title;
	@SuppressWarnings("unused")
	HashMap<String, String> map1, map2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.other, container, false);
		
		session = new SessionManagement(getActivity());
		sg = (SetterGetter) getActivity().getApplicationContext();
		
		list_head = (ListView) v.findViewById(R.id.otlisview1);
		list = (ListView) v.findViewById(R.id.otlisview2);
	
		mylist_title = new ArrayList<HashMap<String, String>>();
		
		// Header labels. These keys differ from the data keys but bind to the same four views in
		// the same order: amount, talktime, validity, description.
		map1 = new HashMap<String, String>();
		map1.put("amt", "Amt");
		map1.put("talktime", "TT");
		map1.put("validity", "Valid");
		map1.put("desc", "Description");

		mylist_title.add(map1);
		
		try {
			adapter_title = new SimpleAdapter(getActivity(), mylist_title, R.layout.row_recomend_list, new String[] { "amt","talktime", "validity", "desc" }, new int[] {R.id.amt, R.id.talktime, R.id.validity, R.id.desc });
			list_head.setAdapter(adapter_title);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Expected shape: an object whose Other value parses as a JSON array of objects, each with
		// Amount, Talktime, Validity and Description.
		offerData = session.getOfferData();

		recmdlist.clear();

		JSONArray ja;
		String amount, talktime, validity, description;
		
		try {
			JSONObject jo = new JSONObject(offerData);

			ja = new JSONArray(jo.getString("Other"));

			// A missing key in any entry throws and ends the loop. The offer list then gets no
			// adapter, and the catch shows the "no offer" message.
			for (int i = 0; i < ja.length(); i++) 
			{
				JSONObject cd = ja.getJSONObject(i);
				amount = cd.getString(TAG_Amount);
				talktime = cd.getString(TAG_Talktime);
				validity = cd.getString(TAG_Validity);
				description = cd.getString(TAG_Description);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(TAG_Amount, amount);
				map.put(TAG_Talktime, talktime);
				map.put(TAG_Validity, validity);
				map.put(TAG_Description, description);
				recmdlist.add(map);
			}
			
			// Rows keep JSON array order, so row position equals array index, which the click
			// handler relies on.
			adapter = new SimpleAdapter(getActivity(), recmdlist,R.layout.row_recomend_list, new String[] { TAG_Amount, TAG_Talktime, TAG_Validity, TAG_Description },new int[] {R.id.amt, R.id.talktime, R.id.validity, R.id.desc });
			list.setAdapter(adapter);
			
			// An empty Other array parses without error, so this check shows the same message for
			// zero offers.
			if(list.getCount()==0)
			{
				Crouton.makeText(getActivity(), "No Other offer found", Style.ALERT).show();
			}
			
		 }	 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
			Crouton.makeText(getActivity(), "No Other offer found", Style.ALERT).show();
		 }

		// Attached even when parsing failed; in that case the list has no rows to tap.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				
				JSONArray ja;
				String amount = null;
				try {
					// Parses the JSON again on each tap instead of reading recmdlist. amount
					// remains null if this parsing fails.
					JSONObject jo = new JSONObject(offerData);
					
					ja = new JSONArray(jo.getString("Other"));
					
					 JSONObject cd = ja.getJSONObject(position);
					 amount = cd.getString(TAG_Amount);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// getCheck must not return null here. Any value other than postpaid or prepaid
				// makes the tap do nothing.
				if (sg.getCheck().equals("postpaid")) 
				{
					Intent openSummary = new Intent(getActivity(),PostpaidActivity.class);
					openSummary.putExtra("REC_SUCC", amount);
					// NO_HISTORY keeps the opened screen off the back stack once the user leaves
					// it.
					openSummary.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(openSummary);
				} else if (sg.getCheck().equals("prepaid")) 
				{
					Intent openSummary = new Intent(getActivity(),PrepaidActivity.class);
					openSummary.putExtra("REC_SUCC", amount);
					openSummary.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(openSummary);
				}
			}
		});
		
		return v;
	}
}
