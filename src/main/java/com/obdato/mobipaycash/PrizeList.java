/*
 * Shows a fixed list of six prizes, each row filled by a SimpleAdapter from a map holding a title,
 * an image resource id, a rank and a coin text. The rows are built only when a connection is
 * present; otherwise the network screen is opened and the list stays empty.
 */
package com.obdato.mobipaycash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PrizeList extends AppCompatActivity {
	TextView pr_cat,pr_title,coin;
	ImageView image;
	ListView list;
	ListAdapter adapter,adapter_head;
	/**
	 * Keys shared by every row map and the adapter's from array; each key fills the view id at the
	 * same place in the to array.
	 */
	private static final String TAG_Title = "Title";
	private static final String TAG_Image = "Image";
	private static final String TAG_Prize = "Prize";
	private static final String TAG_Coin = "Coin";
	/**
	 * Row data in display order, filled once in onCreate.
	 */
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mylist_title;
	HashMap<String, String> maName;
	HashMap<String, String> maLoc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wc_prizes_list);
		ActionBar actionBar = getSupportActionBar();actionBar.hide();
		pr_title=(TextView)findViewById(R.id.prizetitle);
		pr_cat=(TextView)findViewById(R.id.prizecat);
		coin=(TextView)findViewById(R.id.for_coin);
		image=(ImageView)findViewById(R.id.wc_pr_image);
		list= (ListView) findViewById(R.id.pr_listView1);
		final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

		Boolean isInternetPresent = cd.isConnectingToInternet();

		if(!isInternetPresent){
			// internet connection not available
			Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
			startActivityForResult(openNetworkScreen, 0);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// The image is stored as the drawable id turned into a string; SimpleAdapter binds a
			// string to an ImageView by parsing it as a resource id, and only if that fails treats
			// it as a URI.
			map.put(TAG_Title, "Samsung Note-4");map.put(TAG_Image, Integer.toString(R.drawable.sam));map.put(TAG_Prize, "1st Prize");
			map.put(TAG_Coin, "For 95,000 Play Coins");oslist.add(map);
			HashMap<String, String> maName = new HashMap<String, String>();
			maName.put(TAG_Title, "iPhone 6, 16GB");maName.put(TAG_Image, Integer.toString(R.drawable.iphone6));
			maName.put(TAG_Prize, "2nd Prize");maName.put(TAG_Coin, "For 95,000 Play Coins");oslist.add(maName);
			HashMap<String, String> maLoc = new HashMap<String, String>();
			maLoc.put(TAG_Title, "50 inch LED- Samsung");maLoc.put(TAG_Image, Integer.toString(R.drawable.sam50));
			maLoc.put(TAG_Prize, "3rd Prize");maLoc.put(TAG_Coin, "For 3rd Prize Play Coins");oslist.add(maLoc);
			HashMap<String, String> maLoc1 = new HashMap<String, String>();
			maLoc1.put(TAG_Title, "Nikon D5200R");maLoc1.put(TAG_Image, Integer.toString(R.drawable.nikon));
			maLoc1.put(TAG_Prize, "4th Prize");maLoc1.put(TAG_Coin, " For 70,000 Play Coins");oslist.add(maLoc1);
			HashMap<String, String> maLoc2 = new HashMap<String, String>();
			maLoc2.put(TAG_Title, "Voltas - Ac");maLoc2.put(TAG_Image, Integer.toString(R.drawable.voltas));
			maLoc2.put(TAG_Prize, "5th Prize");maLoc2.put(TAG_Coin, " For 40,000 Play Coins");oslist.add(maLoc2);
			HashMap<String, String> maLoc3 = new HashMap<String, String>();
			maLoc3.put(TAG_Title, "Kenstar Turbo Cool");
			maLoc3.put(TAG_Image, Integer.toString(R.drawable.kenstar));
			maLoc3.put(TAG_Prize, "6th Prize");
			maLoc3.put(TAG_Coin, " For 20,000 Play Coins");
			oslist.add(maLoc3);
			// The to array must keep the order of the from keys: title to prizetitle, image to
			// wc_pr_image, rank to prizecat and coin to for_coin.
			adapter = new SimpleAdapter(this, oslist,R.layout.wc_prizes_list_row,
					new String[] { TAG_Title, TAG_Image, TAG_Prize, TAG_Coin },
					new int[] { R.id.prizetitle, R.id.wc_pr_image, R.id.prizecat,R.id.for_coin });
			list.setAdapter(adapter);
		}

	}

}
