/*
 * Fragment that lists recommended plans from the offer JSON saved in the session. It uses a
 * one-row header list and a data list, both rendered with row_recomend_list. The "Recommended"
 * array is turned into maps keyed Amount, Talktime, Validity and Description. A tap re-parses the
 * same saved JSON, reads the Amount at the tapped position, and opens DthActivity or
 * PrepaidActivity depending on the app object's check value, passing the amount as REC_SUCC.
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

public class Recommend extends Fragment {

	ListView list, list_head;
	SessionManagement session;
	ListAdapter adapter, adapter_title;

	String offerData;

	SetterGetter sg;

	private static final String TAG_Talktime = "Talktime";
	private static final String TAG_Amount = "Amount";
	private static final String TAG_Validity = "Validity";
	private static final String TAG_Description = "Description";

	HashMap<String, String> map1, map2;
	ArrayList<HashMap<String, String>> mylist_title;
	TextView amt, talktime, validity, desc;
	ArrayList<HashMap<String, String>> recmdlist = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recommend, container, false);

		session = new SessionManagement(getActivity());
		// The application object must be a SetterGetter, or this cast throws.
		sg = ((SetterGetter) getActivity().getApplicationContext());

		list_head = (ListView) v.findViewById(R.id.recmdview1);
		list = (ListView) v.findViewById(R.id.recmdview2);

		// The header is a one-row list bound to the same row layout and view ids as the data rows,
		// so its labels sit in the same columns.
		mylist_title = new ArrayList<HashMap<String, String>>();
		map1 = new HashMap<String, String>();
		map1.put("amt", "Amt");
		map1.put("talktime", "TT");
		map1.put("validity", "Valid");
		map1.put("desc", "Description");
		mylist_title.add(map1);

		try {

			adapter_title = new SimpleAdapter(getActivity(), mylist_title,
					R.layout.row_recomend_list, new String[] { "amt",
							"talktime", "validity", "desc" }, new int[] {
							R.id.amt, R.id.talktime, R.id.validity, R.id.desc });

			list_head.setAdapter(adapter_title);

		} catch (Exception e) {
			e.printStackTrace();
		}

		offerData = session.getOfferData();

		// recmdlist is a field that survives view recreation; clearing it stops rows from doubling
		// when onCreateView runs again.
		recmdlist.clear();

		try {
			JSONObject jo = new JSONObject(offerData);

			// getString returns an array value as its JSON text, so this parses whether
			// "Recommended" is stored as a real array or as a string.
			JSONArray ja = new JSONArray(jo.getString("Recommended"));

			for (int i = 0; i < ja.length(); i++) {
				JSONObject cd = ja.getJSONObject(i);

				// getString throws if any of the four keys is missing; one bad element aborts the
				// whole parse, leaving no data adapter and no banner.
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

			adapter = new SimpleAdapter(getActivity(), recmdlist,
					R.layout.row_recomend_list, new String[] { TAG_Amount,
							TAG_Talktime, TAG_Validity, TAG_Description },
					new int[] { R.id.amt, R.id.talktime, R.id.validity,
							R.id.desc });

			list.setAdapter(adapter);

			// An empty "Recommended" array gives zero rows and this banner.
			if (list.getCount() == 0) {
				Crouton.makeText(getActivity(), "No recommendation found",
						Style.ALERT).show();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				String amount = null;
				try {
					JSONObject jo = new JSONObject(offerData);

					JSONArray ja = new JSONArray(jo.getString("Recommended"));

					// The position indexes the raw array directly; this matches because exactly
					// one row was added per element, in array order.
					JSONObject cd = ja.getJSONObject(position);

					amount = cd.getString("Amount");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// If parsing failed, amount is still null and is passed on as null; check values
				// other than "dth" and "prepaid" make a tap do nothing.
				if (sg.getCheck().equals("dth")) {

				Intent openSummary = new Intent(getActivity(),
						DthActivity.class);
				openSummary.putExtra("REC_SUCC", amount);
				// NO_HISTORY keeps the opened screen off the back stack once the user leaves it.
				openSummary.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(openSummary);}

				else if (sg.getCheck().equals("prepaid")) {
					Intent openSummary = new Intent(getActivity(),
							PrepaidActivity.class);
					openSummary.putExtra("REC_SUCC", amount);
					openSummary.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(openSummary);
				}

			}
		});

		return v;
	}

}
