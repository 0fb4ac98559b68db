/*
 * Supplies a fragment whose whole view is the blue1 layout, inflated without being attached to the
 * container, which the fragment manager adds later.
 */
package com.obdato.mobipaycash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Blue1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.blue1, container, false);
	}

}
