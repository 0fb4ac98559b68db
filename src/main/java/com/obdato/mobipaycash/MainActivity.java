package com.obdato.mobipaycash;

import android.app.Activity;
import android.os.Bundle;

/**
 * Welcome screen for a user who isn't logged in. Its layout holds F2, whose buttons open Login
 * and SignUp.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
