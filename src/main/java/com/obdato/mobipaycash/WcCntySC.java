/*
 * Shows the wc_cnty_srt_code layout with the action bar hidden and has no other behavior.
 */
package com.obdato.mobipaycash;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class WcCntySC extends AppCompatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wc_cnty_srt_code);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
	}
}
