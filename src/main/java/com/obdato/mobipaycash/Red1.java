/*
 * Fragment whose list stays empty until its button is tapped; the tap attaches an adapter over a
 * fixed array of strings.
 */
package com.obdato.mobipaycash;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class Red1 extends Fragment {
    Button b;
    ListView lv;
    /**
     * Repeated entries appear as separate rows; the adapter does not remove duplicates.
     */
    String values[] = {"Java", ".Net", "Php", "C#", "Asp", ".Net", "Php", "C#", "Asp", ".Net", "Php", "C#", "Asp"};
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.red1, container, false);

        b = (Button) v.findViewById(R.id.button1);
        lv = (ListView) v.findViewById(R.id.disList);
        // The adapter is built up front but attached only on click, so the list starts empty.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, values);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Skips the attach when the fragment is no longer attached to an activity.
                if (activity != null) {
                    lv.setAdapter(adapter);
                }


            }
        });


        return v;
    }

}
