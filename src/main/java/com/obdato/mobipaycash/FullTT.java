/*
 * Shows a one-row header list above a list of full-talktime offers read from the offer JSON stored
 * in the session, and opens the postpaid or prepaid recharge screen with the tapped offer's
 * amount. onCreateView binds the header adapter, reads the session's offer string, turns its
 * "Fulltalktime" array into one map per row and binds those maps. The click listener parses the
 * same stored string again and looks up the tapped row by position. The check value on the
 * application object picks which screen opens.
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

public class FullTT  extends Fragment{
	ListAdapter adapter,adapter_title;
	ListView list,list_head;
	TextView talktime,validity,amt,desc;
	/**
	 * Created once with the fragment, so it is cleared before each fill to keep a recreated view
	 * from showing duplicate rows.
	 */
	ArrayList<HashMap<String, String>> recmdlist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mylist_title;
	HashMap<String,String> map1,map2;
	SetterGetter sg;
	SessionManagement session;
	/**
	 * Snapshot of the session's offer data taken in onCreateView; the click listener reuses it, so
	 * both see the same rows even if the session changes later.
	 */
	String offerData;

	/**
	 * These keys name both the JSON fields read and the map keys the adapter shows, so renaming
	 * one changes both the parsing and the binding.
	 */
	private static final String TAG_Amount = "Amount";
	private static final String TAG_Talktime = "Talktime";
	private static final String TAG_Validity = "Validity";
	private static final String TAG_Description = "Description";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fulltt,container,false);
		session = new SessionManagement(getActivity());
		// The cast assumes the application object is a SetterGetter; any other application class
		// makes it throw ClassCastException.
		sg = (SetterGetter) getActivity().getApplicationContext();
		list_head = (ListView)v.findViewById(R.id.ttlisview1);
		list = (ListView) v.findViewById(R.id.ttlisview2);
		// The header row uses its own keys but binds to the same view ids in the same row layout
		// as the offers, so the header labels line up with the data columns.
		mylist_title = new ArrayList<HashMap<String, String>>();
		map1 = new HashMap<String, String>();
		map1.put("amt", "Amt");
		map1.put("talktime", "TT");
		map1.put("validity", "Valid");
		map1.put("desc", "Description");
		mylist_title.add(map1);
		// Any failure while binding the header is only printed; the header list is then left
		// without an adapter while the offers still load.
		try
		{
			adapter_title = new SimpleAdapter(getActivity(), mylist_title,
					R.layout.row_recomend_list, new String[] { "amt","talktime","validity","desc" }, new int[] {
							R.id.amt,R.id.talktime,R.id.validity,R.id.desc });
			list_head.setAdapter(adapter_title);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		offerData = session.getOfferData();
		recmdlist.clear();
		try {
			JSONObject jo = new JSONObject(offerData);
			// The "Fulltalktime" value is read as a string and parsed again as an array; a missing
			// key jumps to the catch below, so no adapter is set and no crouton is shown.
			JSONArray ja = new JSONArray(jo.getString("Fulltalktime"));
			for(int i =0;i<ja.length();i++)
			{
				JSONObject cd = ja.getJSONObject(i);
				// All four fields are required for each offer; one missing field ends the loop
				// with JSONException, and the rows parsed so far are never bound.
				String amount = cd.getString(TAG_Amount);
				String talktime = cd.getString(TAG_Talktime);
				String validity = cd.getString(TAG_Validity);
				String description = cd.getString(TAG_Description);
				HashMap<String,String> map = new HashMap<String, String>();
				map.put(TAG_Amount,amount);
				map.put(TAG_Talktime,talktime);
				map.put(TAG_Validity,validity);
				map.put(TAG_Description, description);
				recmdlist.add(map);
			}
			adapter = new SimpleAdapter(getActivity(),
					recmdlist,R.layout.row_recomend_list,
					new String[] {TAG_Amount,TAG_Talktime,TAG_Validity,TAG_Description},
					new int[]{R.id.amt,R.id.talktime,R.id.validity,R.id.desc});
			list.setAdapter(adapter);
			// The crouton appears only when the array parsed cleanly but was empty.
			if(list.getCount() == 0)
			{
				Crouton.makeText(getActivity(), "No full talktime found", Style.ALERT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Registered even when parsing failed, in which case the list has no rows to tap.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Stays null if the lookup below fails, and null is then what the next screen
				// receives.
				String amount = null;
				try {
					JSONObject jo = new JSONObject(offerData);
					JSONArray ja = new JSONArray(jo.getString("Fulltalktime"));
					// The list position equals the array index because rows were added in array
					// order with none skipped.
					JSONObject jol = ja.getJSONObject(position);
					amount = jol.getString("Amount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Any check value other than "postpaid" or "prepaid" makes the tap do nothing.
				if(sg.getCheck().equals("postpaid"))
				{
					Intent openSummary = new Intent(getActivity(), PostpaidActivity.class);
					openSummary.putExtra("REC_SUCC",amount);
					// With FLAG_ACTIVITY_NO_HISTORY, the started activity is not kept on the back
					// stack once the user leaves it.
					openSummary.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(openSummary);
				}
				else if(sg.getCheck().equals("prepaid"))
				{
					Intent openSummary = new Intent(getActivity(), PrepaidActivity.class);
					openSummary.putExtra("REC_SUCC",amount);
					openSummary.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(openSummary);
				}
			}

		});
		return v;
	}
}
