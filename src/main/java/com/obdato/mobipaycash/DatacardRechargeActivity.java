/*
 * Runs the first step of a datacard recharge: the user types or picks a number, and Proceed opens
 * DatacardActivity with that number in the "DATACARD" extra. onCreate wires the views, hides the
 * lower layout and starts the entry animations. The text watcher reveals that layout once the
 * field holds exactly 10 characters. The contact picker fills the field through onActivityResult,
 * which fires the same watcher. Proceed checks the number again before leaving, because the
 * watcher checks only the length.
 */
package com.obdato.mobipaycash;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class DatacardRechargeActivity extends AppCompatActivity implements Animation.AnimationListener {
	
	// Static Vars
	private static final int CONTACT_PICKER_RESULT = 1001;
	
	// Views
	LinearLayout dragLayoutDatacardp1,dragPrePostLayout,dragLayoutDatacard,dragDatacardLayout;
	EditText mNo;
	TextView datacardProceed,contactImgtxt;
	ImageView contactImg,cntrImg;
	View view;
	
	// Animation
	Animation animMoveTTB, animZoomIn, animZoomOut,animMoveBTT,animMoveSlow;
	Animation animMoveVerySlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datacard_recharge);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		// Set Varuables
		mNo = (EditText) findViewById(R.id.mobileNo);
		cntrImg = (ImageView) findViewById(R.id.centerImg);
		contactImg = (ImageView) findViewById(R.id.contactImg);
		dragLayoutDatacard = (LinearLayout) findViewById(R.id.dragLayoutDatacard);
		dragLayoutDatacardp1 = (LinearLayout) findViewById(R.id.dragLayoutDatacardP1);
		dragPrePostLayout = (LinearLayout) findViewById(R.id.dragPrePostLayout);
		contactImgtxt = (TextView) findViewById(R.id.contactImgtxt);
		datacardProceed = (TextView) findViewById(R.id.datacardProceed);
		view = (View) findViewById(R.id.mobileNoUndrline);
		dragDatacardLayout = (LinearLayout) findViewById(R.id.dragDatacardLayout);
	
				
		// hide prepostlayout
		dragPrePostLayout.setVisibility(View.GONE);
		
		// Animate views
		animMoveTTB = AnimationUtils.loadAnimation(this, R.anim.move_rtl);
		animMoveTTB.setAnimationListener(this);
		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);
		animZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		animZoomIn.setAnimationListener(this);
		animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		animZoomOut.setAnimationListener(this);
		animMoveSlow = AnimationUtils.loadAnimation(this, R.anim.move_btt_slow);
		animMoveSlow.setAnimationListener(this);
		animMoveVerySlow = AnimationUtils.loadAnimation(this, R.anim.move_btt_very_slow);
		animMoveVerySlow.setAnimationListener(this);
		
		// Set animation and start
		dragLayoutDatacard.startAnimation(animMoveBTT);
		cntrImg.startAnimation(animZoomIn);
		dragLayoutDatacardp1.startAnimation(animMoveTTB);

		// Text watcher for edittext mobile number
		mNo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {					
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This fires only when the length is exactly 10, so the reveal and animations
				// repeat each time the text returns to 10. Shorter or longer text never hides the
				// layout again.
				if(s.length()==10){
					hideKeyboard();
					contactImg.setVisibility(View.GONE);
					contactImgtxt.setVisibility(View.GONE);
					dragPrePostLayout.setVisibility(View.VISIBLE);
					cntrImg.startAnimation(animZoomOut);
					dragDatacardLayout.startAnimation(animMoveSlow);					
				}
			}
		});
		
		// Click event for contact selector button in pre layout
		contactImg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the phone-number picker. The chosen row comes back to onActivityResult
				// under CONTACT_PICKER_RESULT.
				Intent getcontacts = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(getcontacts, CONTACT_PICKER_RESULT);
			}
		});
				
		// Click event for click proceed button
		datacardProceed.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String mobNo = mNo.getText().toString();
				// Accepts exactly 10 digits. Any other length, or any non-digit, shows the alert
				// instead.
				if (mobNo.length()==10 && mobNo.matches("[0-9]+")) {
					Intent open = new Intent(DatacardRechargeActivity.this,DatacardActivity.class);
					open.putExtra("DATACARD", mobNo);
					startActivity(open);
				} else {
					Crouton.makeText(DatacardRechargeActivity.this,"Please enter 10 digit datacard number.", Style.ALERT).show();
				}	
				
			}
		});
	}
	
	// After choosing contact from ContactPicker activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled pick, meaning any result other than RESULT_OK, leaves the field untouched.
	    if(resultCode == RESULT_OK) {
	    	switch (requestCode) {
			case CONTACT_PICKER_RESULT:
				Cursor cursor = null;
				String number ="";
				 try {
					 //The URI of the picked phone entry
		            Uri result = data.getData();
		            //Get the ID of the phone entry from the URI
		            String id = result.getLastPathSegment();		            
		            //Get the phone number from the ROW with the found ID, set the result to number string
		            cursor = getContentResolver().query(Phone.CONTENT_URI, null, "_id = ? ", new String[] { id }, null);
		            // Phone.DATA is the column that holds the number text of the picked row.
		            int numberIdx = cursor.getColumnIndex(Phone.DATA);
		            if (cursor.moveToFirst()) {
		                number = cursor.getString(numberIdx);
		                // Strips every non-digit, then keeps the last 10 characters. For example,
		                // "+91 12345-67890" becomes "911234567890" and then "1234567890".
		                number=number.replace("+", "");
		                number=number.replaceAll("[^0-9]", "");
		                // With fewer than 10 digits, substring throws. The empty catch ignores it,
		                // and number keeps its digits-only form, so "12345" stays "12345".
		                number = number.substring(number.length() - 10);
		            }
		        } catch (Exception ex) {
		        } finally {
		            if (cursor != null) 
		                cursor.close();

		        }	
				
				// Setting the text fires the text watcher, so a 10-digit pick reveals the lower
				// layout just as typing would. If no row is found, number stays "" and the field
				// is cleared.
				mNo.setText(number);
	 
				break;
			default:
				break;
			}
	    }
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// Collapse keyboard
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The callbacks are empty, so the animations drive no logic in this activity.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
				
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
