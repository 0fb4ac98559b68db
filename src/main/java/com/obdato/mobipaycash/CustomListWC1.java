/*
 * Adapter that renders each map in the given list as a row showing its "Name" text and an image
 * loaded by Picasso from its "Image" value.
 */
package com.obdato.mobipaycash;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomListWC1 extends ArrayAdapter<HashMap<String, String>> {
	private final Activity context;
	/**
	 * The same list passed to the ArrayAdapter superclass; getView reads rows from it by position.
	 */
	ArrayList<HashMap<String, String>> oslist;

	public CustomListWC1(Activity context, ArrayList<HashMap<String, String>> oslist) {
		super(context, R.layout.wc_winners_list_row, oslist);
		this.context = context;
		this.oslist = oslist;
		
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call; the view argument is not reused.
		View rowView = inflater.inflate(R.layout.wc_winners_list_row, null, true);
		
		TextView txtTitle = (TextView) rowView.findViewById(R.id.wc_wl_row1c1v1);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.wc_win_imageView1);
				
		txtTitle.setText(oslist.get(position).get("Name"));		
		// Picasso loads the "Image" string asynchronously into the row's ImageView, so the picture
		// may appear after the row is shown.
		Picasso.with(context).load(oslist.get(position).get("Image")).into(imageView);
			
		
		
		return rowView;

	}
	
}
