/*
 * DTH variant of the recommended-plans fragment. It uses the same saved offer JSON, tap handling
 * and REC_SUCC extra, but renders rows with row_recommend_dth and leaves the talktime column
 * empty. The "dth" tap branch also clears the saved offer data before opening DthActivity.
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

public class RecommentDth extends Fragment {
    ListView list, list_head;
    SessionManagement session;
    ListAdapter adapter, adapter_title;

    String offerData;

    SetterGetter sg;

    private static final String TAG_Amount = "Amount";
    private static final String TAG_Validity = "Validity";
    private static final String TAG_Description = "Description";

    HashMap<String, String> map1, map2;
    ArrayList<HashMap<String, String>> mylist_title;
    TextView amt, validity, desc;
    ArrayList<HashMap<String, String>> recmdlist = new ArrayList<HashMap<String, String>>();

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recommend, container, false);

        session = new SessionManagement(getActivity());
        sg = ((SetterGetter) getActivity().getApplicationContext());

        list_head = (ListView) v.findViewById(R.id.recmdview1);
        list = (ListView) v.findViewById(R.id.recmdview2);

        mylist_title = new ArrayList<HashMap<String, String>>();
        map1 = new HashMap<String, String>();
        map1.put("amt", "Amt");
        map1.put("talktime", "TT");
        map1.put("validity", "Valid");
        map1.put("desc", "Description");
        mylist_title.add(map1);

        try {

            // The header row still carries the "TT" label for the talktime view, even though data
            // rows leave that view blank.
            adapter_title = new SimpleAdapter(getActivity(), mylist_title,
                    R.layout.row_recommend_dth, new String[]{"amt",
                    "talktime", "validity", "desc"}, new int[]{
                    R.id.amt, R.id.talktime, R.id.validity, R.id.desc});

            list_head.setAdapter(adapter_title);

        } catch (Exception e) {
            e.printStackTrace();
        }

        offerData = session.getOfferData();

        recmdlist.clear();

        try {
            JSONObject jo = new JSONObject(offerData);

            JSONArray ja = new JSONArray(jo.getString("Recommended"));

            for (int i = 0; i < ja.length(); i++) {
                JSONObject cd = ja.getJSONObject(i);

                String amount = cd.getString(TAG_Amount);
                // The value is discarded, but getString still throws if "Talktime" is absent, so
                // each element must carry that key for the list to fill.
                cd.getString("Talktime");
                String validity = cd.getString(TAG_Validity);
                String description = cd.getString(TAG_Description);

                HashMap<String, String> map = new HashMap<String, String>();

                map.put(TAG_Amount, amount);
                map.put(TAG_Validity, validity);
                map.put(TAG_Description, description);

                recmdlist.add(map);

            }

            // The "" key is not in any row map, so SimpleAdapter binds an empty string to the
            // talktime view.
            adapter = new SimpleAdapter(getActivity(), recmdlist,
                    R.layout.row_recommend_dth, new String[]{TAG_Amount,
                    "", TAG_Validity, TAG_Description},
                    new int[]{R.id.amt, R.id.talktime, R.id.validity,
                            R.id.desc});

            list.setAdapter(adapter);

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
                    // Parses the offerData field read at creation, so taps still work after the
                    // session copy is cleared below.
                    JSONObject jo = new JSONObject(offerData);

                    JSONArray ja = new JSONArray(jo.getString("Recommended"));

                    JSONObject cd = ja.getJSONObject(position);

                    amount = cd.getString("Amount");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (sg.getCheck().equals("dth")) {

                    Intent openSummary = new Intent(getActivity(),
                            DthActivity.class);
                    // Only this branch clears the saved offer data; the prepaid branch leaves it
                    // in place.
                    session.clearSessionForOffer();
                    openSummary.putExtra("REC_SUCC", amount);
                    openSummary.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(openSummary);

                } else if (sg.getCheck().equals("prepaid")) {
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
