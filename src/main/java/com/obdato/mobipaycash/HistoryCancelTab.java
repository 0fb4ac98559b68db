/*
 * Shows reservation history buttons, and each wired button opens BusSearch with a "filter" extra
 * naming a reservation state. Booked, failed and cancelled each get a listener that differs only
 * in the filter value.
 */
package com.obdato.mobipaycash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class HistoryCancelTab extends Fragment {
    Button booked,failed,partial,cancelled;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_cancel_tab,container,false);
        booked = (Button) v.findViewById(R.id.reservation_history_booked);
        failed = (Button) v.findViewById(R.id.reservation_history_failed);
        cancelled = (Button) v.findViewById(R.id.reservation_history_cancelled);
        partial = (Button) v.findViewById(R.id.reservation_partial_cancel);
        booked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new BusSearch is started on every tap, with "booked", "failed" or "cancelled"
                // as the filter value.
                Intent in = new Intent(getActivity(),BusSearch.class);
                in.putExtra("filter","booked");
                startActivity(in);
            }
        });
        failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(),BusSearch.class);
                in.putExtra("filter","failed");
                startActivity(in);
            }
        });
        cancelled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(),BusSearch.class);
                in.putExtra("filter","cancelled");
                startActivity(in);
            }
        });
        // The listeners are attached to views in this inflated layout, so they last as long as
        // this view does.
        return v;
    }
}
