package com.obdato.mobipaycash;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sign-up screen. Its layout holds SignUpF1 (the form) and SignUpF2.
 */
public class SignUp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
	}
}
