/*
 * Lets the user type a mobile number or pick one from the contacts, then choose prepaid or
 * postpaid recharge. The number is kept on the application object cast to SetterGetter, so later
 * screens that make the same cast read the same value. Typing, or filling the field from a picked
 * contact, runs the text watcher. Once the field holds 10 characters, the watcher reveals the
 * prepaid and postpaid choices. Each choice checks the field again for exactly ten digits and
 * starts its own activity with the number as the RECHNO extra.
 */
package com.obdato.mobipaycash;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MobileRechargeActivity extends AppCompatActivity implements Animation.AnimationListener {

	ImageView cntrImg,prepaidMobileImg, postpaidMobileImg,contactImg;
	LinearLayout dragLayoutPrepaid,dragLayoutPrepaidp1,dragPrePostLayout,dragPrepaidLayout,dragPostpaidLayout;
	Animation animMoveTTB,animMoveBTT,animZoomIn,animZoomOut,animMoveSlow,animMoveVerySlow;
	/**
	 * Request code passed to the contact picker; onActivityResult handles only results that carry
	 * it.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	/**
	 * number holds the last picked contact number after cleanup. It is an empty string when the
	 * lookup fails before a number is read.
	 */
	String number;TextView contactImgtxt;View view;
	EditText mNo;SetterGetter sg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_recharge);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		// The cast holds only if the application class is SetterGetter. Other makes the same cast
		// and reads the same object.
		sg=(SetterGetter) getApplicationContext();
		mNo = (EditText) findViewById(R.id.mobileNo);
		
		cntrImg = (ImageView) findViewById(R.id.centerImg);
		prepaidMobileImg = (ImageView) findViewById(R.id.prepaidMobileImg);
		postpaidMobileImg = (ImageView) findViewById(R.id.postpaidMobileImg);
		contactImg = (ImageView) findViewById(R.id.contactImg);
		dragLayoutPrepaid = (LinearLayout) findViewById(R.id.dragLayoutPrepaid);
		dragLayoutPrepaidp1 = (LinearLayout) findViewById(R.id.dragLayoutPrepaidP1);
		dragPrePostLayout = (LinearLayout) findViewById(R.id.dragPrePostLayout);
		contactImgtxt = (TextView) findViewById(R.id.contactImgtxt);
		view = (View) findViewById(R.id.mobileNoUndrline);
		dragPrepaidLayout = (LinearLayout) findViewById(R.id.dragPrepaidLayout);
		dragPostpaidLayout = (LinearLayout) findViewById(R.id.dragPostpaidLayout);
		
		// The prepaid and postpaid choices stay hidden until the field first reaches 10
		// characters.
		dragPrePostLayout.setVisibility(View.GONE);

		animMoveTTB = android.view.animation.AnimationUtils.loadAnimation(this,
				R.anim.move_rtl);
		// The activity is the listener for every animation, but its callbacks are empty, so no
		// animation triggers anything when it starts or ends.
		animMoveTTB.setAnimationListener(this);

		animMoveBTT = android.view.animation.AnimationUtils.loadAnimation(this,
				R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);

		animZoomIn = android.view.animation.AnimationUtils.loadAnimation(this,
				R.anim.zoom_in);
		animZoomIn.setAnimationListener(this);

		animZoomOut = android.view.animation.AnimationUtils.loadAnimation(this,
				R.anim.zoom_out);
		animZoomOut.setAnimationListener(this);

		animMoveSlow = android.view.animation.AnimationUtils.loadAnimation(
				this, R.anim.move_btt_slow);
		animMoveSlow.setAnimationListener(this);

		animMoveVerySlow = android.view.animation.AnimationUtils.loadAnimation(
				this, R.anim.move_btt_very_slow);
		animMoveVerySlow.setAnimationListener(this);

		// The entry animations play once at creation. The zoom-out and the slow moves are kept for
		// the moment a number is complete.
		dragLayoutPrepaid.startAnimation(animMoveBTT);
		cntrImg.startAnimation(animZoomIn);
		dragLayoutPrepaidp1.startAnimation(animMoveTTB);

		mNo.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Runs whenever an edit leaves exactly 10 characters, digits or not, so deleting
				// one and typing it again replays the reveal. Shorter or longer input never hides
				// the choices again.
				if (s.length() == 10) {
					MobileRechargeActivity.this.hideKeyboard();
					// Stores the number before any digit check; only the prepaid and postpaid
					// buttons apply that check.
					sg.setMob(mNo.getText().toString());
					contactImg.setVisibility(View.GONE);
					contactImgtxt.setVisibility(View.GONE);
					dragPrePostLayout.setVisibility(View.VISIBLE);
					cntrImg.startAnimation(animZoomOut);
					dragPrepaidLayout.startAnimation(animMoveSlow);
					dragPostpaidLayout.startAnimation(animMoveVerySlow);
				}
			}
		});

		contactImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the Phone content URI, the picker returns one phone data row whose URI ends
				// in that row's _ID, and onActivityResult reads that last segment.
				Intent getcontacts = new Intent(Intent.ACTION_PICK,
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(getcontacts, CONTACT_PICKER_RESULT);
			}
		});

		prepaidMobileImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobNo = mNo.getText().toString();
				// Requires exactly 10 characters, all digits, so "+91..." or a number with spaces
				// fails and shows the toast. An empty field fails the length check.
				if (mobNo.length() == 10 && mobNo.matches("[0-9]+")) {
					Intent open = new Intent(MobileRechargeActivity.this,
							PrepaidActivity.class);
					open.putExtra("RECHNO", mobNo);

					sg.setMob(mobNo);
					startActivity(open);
				} else {
					Toast.makeText(MobileRechargeActivity.this,
							"Please enter 10 digit mobile number.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		postpaidMobileImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobNo = mNo.getText().toString();
				if (mobNo.length() == 10 && mobNo.matches("[0-9]+")) {
					Intent open = new Intent(MobileRechargeActivity.this,
							PostpaidActivity.class);
					open.putExtra("RECHNO", mobNo);

					sg.setMob(mobNo);
					
					startActivity(open);
				} else {
					Toast.makeText(MobileRechargeActivity.this,
							"Please enter 10 digit mobile number.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the field and the stored number as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_RESULT:
				Cursor cursor = null;
				// Reset first, so a failure before the number is read leaves an empty string
				// rather than the previous pick.
				number = "";
				try {
					Uri result = data.getData();
					String id = result.getLastPathSegment();
					// Selects by _ID with the id as a bound argument, so at most one row is
					// expected. moveToFirst is false if the row no longer exists.
					cursor = getContentResolver().query(
							CommonDataKinds.Phone.CONTENT_URI,
							null,
							CommonDataKinds.Phone._ID + " = ? ",
							new String[] { id },
							null);
					int numberIdx = cursor
							.getColumnIndex(CommonDataKinds.Phone.NUMBER);
					if (cursor.moveToFirst()) {
						number = cursor.getString(numberIdx);
						// For example, "+91 (98765) 43.210" becomes "919876543210": every
						// non-digit goes. The trim below keeps "9876543210". If the result is under
						// 10 characters, substring throws, and number keeps the stripped value.
						number = number.replace("+", "");
						number = number.replace(" ", "");
						number = number.replaceAll("[^0-9]", "");
						// keep only the last 10 digits, dropping any country code
						number = number.substring(number.length() - 10);
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// setText runs the text watcher: a 10-character result reveals the choices. An
				// empty result clears the field and stores an empty number.
				mNo.setText(number);
				sg.setMob(number);
				
				break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Hides the soft keyboard through the focused view's window token. HIDE_NOT_ALWAYS leaves the
	 * keyboard open if the user explicitly opened it.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
