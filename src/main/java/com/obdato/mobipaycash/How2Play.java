/*
 * Shows the World Cup game's rules from the how2play layout; it holds no logic of its own.
 */
package com.obdato.mobipaycash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The World Cup game's rules.
 */
public class How2Play extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how2play);
	}
}
