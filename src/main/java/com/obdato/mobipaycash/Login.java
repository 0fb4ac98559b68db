package com.obdato.mobipaycash;

import android.app.Activity;
import android.os.Bundle;

/**
 * Login screen. Its layout holds LoginF1 (the form, which reads this screen's PRE_SUCC extra)
 * and LoginF2.
 */
public class Login extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}
}
