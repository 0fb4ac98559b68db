/*
 * Lets the user top up a wallet balance. It shows the session's stored amount and hides payment
 * options whose gateway settings are all "Inactive". It checks the typed amount, turns the chosen
 * radio button into a payment-mode code and passes the code and amount to WalletPaymentActivity.
 * The same screen is reopened with a PAYMENT_FAILED extra, whose text it shows as an alert.
 * Session config values decide both which options are visible and which mode code is sent.
 */
package com.obdato.mobipaycash;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class WalletActivity extends AppCompatActivity implements
Animation.AnimationListener
{
	private EditText cash_amount; 
	private Button btnAddCash;
	private RadioGroup radioMode;
	private RadioButton radioButton;
	private TextView curr_amt;
	private ProgressDialog pDialog;
	LinearLayout layout1, layout2;
	Animation animMoveBTT;
	SessionManagement session;
	/*************** Image array ************/
	Integer[] imageId = {R.drawable.user,
			R.drawable.wallet,
			R.drawable.myorder,
			R.drawable.editpro,
			R.drawable.aboutus,
			R.drawable.rat,
			R.drawable.upsupp,
			R.drawable.contactus,
			R.drawable.logout};

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView
		(R.layout.activity_wallet);
		session = new SessionManagement(getApplicationContext());
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		btnAddCash=(Button) findViewById(R.id.btnAddCash);
		curr_amt=(TextView) findViewById(R.id.curr_amt);
		cash_amount = (EditText)findViewById(R.id.cash_amount);
		radioMode=(RadioGroup)findViewById(R.id.radioMode);
		pDialog = new ProgressDialog(this);
		layout1 = (LinearLayout) findViewById(R.id.au_layout1);
		layout2 = (LinearLayout) findViewById(R.id.au_layout2);
		// One Animation instance is loaded and started on both layouts, so they slide in together
		// with the same timing.
		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);
		layout1.startAnimation(animMoveBTT);
		layout2.startAnimation(animMoveBTT);

		// Current wallet amount from the session
		String get_curr_amt = session.getWalletAmount();
		// The amount is shown as the session returns it, with no formatting, after a fixed "Rs."
		// label.
		curr_amt.setText("Current Amount \n Rs. "+get_curr_amt);
		
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			String from_payment = extras.getString("PAYMENT_FAILED");
			if(from_payment.length() > 0){
				// The 10000 ms duration keeps failure messages from the payment screen visible for
				// ten seconds, longer than the plain alerts below.
				Crouton.makeText(WalletActivity.this, from_payment, de.keyboardsurfer.android.widget.crouton.Style.ALERT).setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(10000).build()).show();
			}
		}
		String is_active_payu = session.getConfig("KEY_PAYU");
		String is_active_em = session.getConfig("KEY_EMVANTAGE");
		String is_active_cce = session.getConfig("KEY_CCAVENUE");
		String is_active_citrush = session.getConfig("KEY_CITRUSH");
		String is_active_atom = session.getConfig("KEY_ATOM");
		String is_active_appnit = session.getConfig("KEY_APPNIT");
		// The online option is hidden only when all six gateway keys read "Inactive"; if any one
		// holds another value it stays shown. INVISIBLE keeps the button's space in the layout.
		if(is_active_payu.equals("Inactive") && is_active_em.equals("Inactive") && is_active_cce.equals("Inactive") && is_active_citrush.equals("Inactive") && is_active_atom.equals("Inactive") && is_active_appnit.equals("Inactive")){
			//to hide radio button view
			View payu = this.findViewById(R.id.radio_payu);
			payu.setVisibility(View.INVISIBLE);
		}
		
		if(session.getConfig("KEY_BITCOIN").equals("Inactive")){
			//to hide radio button view
			View payu = this.findViewById(R.id.radio_bitcoin);
			payu.setVisibility(View.INVISIBLE);
		}
		btnAddCash.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The regex accepts digits only, so "250" passes while "25.5", "-5" or "1,000" go
				// to the error branch below.
				if (Validation.hasText(cash_amount) && cash_amount.getText().toString().matches("[0-9]+")) {
					// A user id of "0" is treated as a missing login, and nothing is opened.
					if(session.getUserId().equals("0")){
						Crouton.makeText(WalletActivity.this, "Please re-login, some internal data is missing!!", de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
					}
					else{
						// get selected radio button from radioGroup
						int selectedId = radioMode.getCheckedRadioButtonId();
		
						// find the radiobutton by returned id
						radioButton = (RadioButton) findViewById(selectedId);
						String selected_mode = radioButton.getText().toString();
						
						// The mode is picked by the button's displayed text, so changing a label
						// in the layout changes which branch runs.
						if(selected_mode.equals("Pay By Bitcoins"))
						{
							selected_mode="active_bitcoin";
						}
						else if(selected_mode.equals("Pay Online"))
						{
							// The first gateway in this fixed order whose key is "Active" wins.
							// For example, with KEY_PAYU inactive and KEY_EMVANTAGE active the
							// mode is "emvantage". If none is active, selected_mode keeps the text
							// "Pay Online".
							if(session.getConfig("KEY_PAYU").equals("Active"))
								selected_mode="payu";
							else if(session.getConfig("KEY_EMVANTAGE").equals("Active"))
								selected_mode="emvantage";
							else if(session.getConfig("KEY_CCAVENUE").equals("Active"))
								selected_mode="ccavenue";
							else if(session.getConfig("KEY_CITRUSH").equals("Active"))
								selected_mode="citruspay";
							else if(session.getConfig("KEY_ATOM").equals("Active"))
								selected_mode="atom";
							else if(session.getConfig("KEY_APPNIT").equals("Active"))
								selected_mode="appnit";
						}
												
						// The amount is parsed as a double only for this check. With mode "atom",
						// "9" is refused and "10" goes on.
						if (selected_mode.equals("atom") && Double.parseDouble(cash_amount.getText().toString()) < 10) {
							Crouton.makeText(WalletActivity.this, "Please choose an amount greater than 10 INR.", de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
						}
						else{
							Intent openWalletPaymentScreen = new Intent(getApplicationContext(), WalletPaymentActivity.class);
							openWalletPaymentScreen.putExtra("PAYMENT_MODE",selected_mode);
							openWalletPaymentScreen.putExtra("CASH_AMOUNT",cash_amount.getText().toString());
							// These flags clear the current task, so this screen is not left
							// underneath the payment page.
							openWalletPaymentScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivityForResult(openWalletPaymentScreen, 0);
						}
					}
				}else{
					String Errmsg;
					Errmsg = "Please enter correct amount";
					Crouton.makeText(WalletActivity.this, Errmsg, de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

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
