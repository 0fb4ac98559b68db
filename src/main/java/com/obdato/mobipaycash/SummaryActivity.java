/*
 * Shows the recharge order from the session and lets the user pick a payment mode before moving on
 * to PaymentActivity. onCreate reads config flags from SessionManagement and hides the Proceed
 * button and any payment radio buttons marked "Inactive". It also works out whether the daily
 * wallet transaction limit has been reached, fills and animates the summary fields, and shows any
 * PAYMENT_FAILED message it was started with. The Proceed handler maps the chosen radio label to a
 * payment mode string. For the wallet it first checks the daily limit and the balance, then starts
 * PaymentActivity in a cleared task.
 */
package com.obdato.mobipaycash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

public class SummaryActivity extends AppCompatActivity implements Animation.AnimationListener{
	

	private TextView tname, tmobile, tamount, toperator, tservicecharge, total_amount;
	
	private TextView payment_type_text;
	private Button proceed;
	private ListView list;
	SessionManagement session;
	private RadioButton radioButton;
	private RadioGroup radioMode;
	private ProgressDialog pDialog;
	LinearLayout radioButtonLayout;
	Animation animMoveLTR,animMoveRTL,animMoveBTT,animMoveBlink;
	ScrollView scrollView1;
	
	/**
	 * Both values come from session config in onCreate. checkLimitOfTrans becomes true once the
	 * done count reaches the limit, and stays false when the limit is "no_limit".
	 */
	int daily_wallet_timit=0, daily_done_trans=0;
	boolean checkLimitOfTrans=false;
	String ipaddress="";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(190,190,190)));
		
		session=new SessionManagement(getApplicationContext());
		
		tname = (TextView) findViewById(R.id.summary_name);
		tmobile = (TextView) findViewById(R.id.summary_recharge_mobile);
		toperator = (TextView) findViewById(R.id.summary_recharge_operator);
		tamount = (TextView) findViewById(R.id.summary_recharge_amount);
		tservicecharge = (TextView) findViewById(R.id.summary_service_charge);
		total_amount = (TextView) findViewById(R.id.summary_total_amount);
		proceed = (Button) findViewById(R.id.btnSummaryProceed);
		radioButtonLayout = (LinearLayout)findViewById(R.id.radioButtonLayout);
		scrollView1 = (ScrollView)findViewById(R.id.scrollView1);
		radioMode = (RadioGroup) findViewById(R.id.radioMode);
		payment_type_text = (TextView) findViewById(R.id.payment_type_text);
				pDialog = new ProgressDialog(this);
		pDialog.setCancelable(true);
		
		String recharge_option = session.getConfig("KEY_RECHARGE_OPTION");
		// When recharge is "Inactive", Proceed and the whole mode group are hidden and the gateway
		// flags are not read at all.
		if (recharge_option.equals("Inactive")){
			proceed.setVisibility(View.INVISIBLE);
			radioMode.setVisibility(View.INVISIBLE);
			payment_type_text.setText("Recharge facility is not available currently.");
		} else {
		String is_active_payu = session.getConfig("KEY_PAYU");
		String is_active_em = session.getConfig("KEY_EMVANTAGE");
		String is_active_cce = session.getConfig("KEY_CCAVENUE");
		String is_active_citrush = session.getConfig("KEY_CITRUSH");
		String is_active_atom = session.getConfig("KEY_ATOM");
		String is_active_appnit = session.getConfig("KEY_APPNIT");
		// Only when all six gateway flags are "Inactive" are Proceed and the Pay Online button
		// hidden. If any one is active, both stay visible.
		if (is_active_payu.equals("Inactive") && is_active_em.equals("Inactive") && is_active_cce.equals("Inactive") && is_active_citrush.equals("Inactive") && is_active_atom.equals("Inactive") && is_active_appnit.equals("Inactive")){
			proceed.setVisibility(View.INVISIBLE);
			RadioButton myRadioButtonOnline = (RadioButton) findViewById(R.id.radio_payu);
			myRadioButtonOnline.setVisibility(View.INVISIBLE);
		}
		}
		
		
		String is_active_wallet = session.getConfig("KEY_WALLET");
		
		// Integer.parseInt throws NumberFormatException for a value that is not an integer string,
		// so KEY_DAILY_DONE must hold a number. KEY_DAILY_LIMIT must too, unless it is "no_limit".
		daily_done_trans = Integer.parseInt(session.getConfig("KEY_DAILY_DONE"));
		String daily_wallet_timit_str = session.getConfig("KEY_DAILY_LIMIT");
		
		// Example: limit "5" and done "5" gives 5 >= 5, so wallet payments are refused. With done
		// "4" they are allowed. With "no_limit" the count is never compared.
		if(daily_wallet_timit_str.equals("no_limit"))
		{
			checkLimitOfTrans = false;
		}
		else 
		{
			daily_wallet_timit = Integer.parseInt(daily_wallet_timit_str);
			if(daily_done_trans >= daily_wallet_timit)
			{
				checkLimitOfTrans = true;
			}
		}
		
		// Hiding the wallet button does not affect the limit computed above. That limit is only
		// consulted when the wallet mode is chosen.
		if (is_active_wallet.equals("Inactive")){
			RadioButton myRadioButton = (RadioButton) findViewById(R.id.radio_wallet);
			myRadioButton.setVisibility(View.INVISIBLE);
		}
		
		String is_active_bitcoin = session.getConfig("KEY_BITCOIN");
		if (is_active_bitcoin.equals("Inactive")){
			RadioButton myRadioButton = (RadioButton) findViewById(R.id.radio_bitcoin);
			myRadioButton.setVisibility(View.INVISIBLE);
		}
		
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String from_payment = extras.getString("PAYMENT_FAILED");
			// A non-empty PAYMENT_FAILED message is shown as an alert that stays for 8000 ms.
			if(from_payment.length()>0){
				Crouton.makeText(this, from_payment, Style.ALERT).setConfiguration(new Configuration.Builder().setDuration(8000).build()).show();
				}
		}
		
		

		// Besides the name, the session's user details map holds the pending recharge: number,
		// operator, amount, service charge and total.
		HashMap<String, String> user = session.getUserDetails();

		String name = user.get("name");
		String mobile = user.get("mobile").toString();
		String operator_name = user.get("operator_name").toString();
		String amount = user.get("amount").toString();
		String servicecharge = user.get("service_charge").toString();
		String totalamount = user.get("total_amount").toString();
		
		
		tname.setText("Name: " + name);
		tmobile.setText("Number: " + mobile);
		toperator.setText("Operator: " + operator_name);
		tamount.setText("Amount: " + amount);
		tservicecharge.setText("Service Charge: " + servicecharge);
		total_amount.setText("Total Amount: " + totalamount);
		
		animMoveBTT = AnimationUtils.loadAnimation(this, R.anim.move_btt);
		animMoveBTT.setAnimationListener(this);
		
		animMoveLTR = AnimationUtils.loadAnimation(this, R.anim.move_ltr);
		animMoveLTR.setAnimationListener(this);
		
		animMoveRTL = AnimationUtils.loadAnimation(this, R.anim.move_rtl);
		animMoveRTL.setAnimationListener(this);
        
		animMoveBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
		animMoveBlink.setAnimationListener(this);
        
		
		// Alternating right-to-left and left-to-right slides make the summary rows come in from
		// opposite sides. The Proceed button blinks.
		radioButtonLayout.startAnimation(animMoveBTT);
		tname.startAnimation(animMoveRTL);
		tmobile.startAnimation(animMoveLTR);
		toperator.startAnimation(animMoveRTL);
		tamount.startAnimation(animMoveLTR);
		tservicecharge.startAnimation(animMoveRTL);
		total_amount.startAnimation(animMoveLTR);
		proceed.startAnimation(animMoveBlink);
		
		proceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A user id of "0" in the session means it is missing, so no payment is started.
				if(session.getUserId().equals("0"))
				{
					Crouton.makeText(SummaryActivity.this, "Please re-login, some internal data is missing!!", Style.ALERT).show();
				}else
				{
					
				   int selectedId = radioMode.getCheckedRadioButtonId();

				   radioButton = (RadioButton) findViewById(selectedId);

				   // The checked button's visible label decides the mode, so these string
				   // comparisons depend on the exact label text in the layout.
				   String mode = radioButton.getText().toString();
				   // falls back to the button label when no mapping applies
				   String payment_mode = mode;
					
				    if(mode.equals("My Wallet")) {
				    	payment_mode ="active_wallet";				    	
				    } else if(mode.equals("Pay Online")) {
				    	if (session.getConfig("KEY_PAYU").equals("Active")){
				    		payment_mode ="payu";
				    	} else if (session.getConfig("KEY_EMVANTAGE").equals("Active")){
				    		payment_mode ="emvantage";
				    	} else if (session.getConfig("KEY_CCAVENUE").equals("Active")){
				    		payment_mode ="ccavenue";
				    	} else if (session.getConfig("KEY_CITRUSH").equals("Active")){
				    		payment_mode ="citruspay";
				    	} else if (session.getConfig("KEY_ATOM").equals("Active")){
				    		payment_mode ="atom";
				    	}else if (session.getConfig("KEY_APPNIT").equals("Active")){
				    		payment_mode ="appnit";
				    		}				    		
				    	
					} else if(mode.equals("Pay By Bitcoins")) {
						payment_mode ="active_bitcoin";
					}
				
				    // Wallet payments pass two gates in order: the daily transaction limit first,
				    // then the balance.
				    if (payment_mode.equals("active_wallet"))
					{
				    if(checkLimitOfTrans)
				    {
				      Crouton.makeText(SummaryActivity.this, "Oops.... You have reached your daily wallet transaction limit. Please try after mid night", Style.ALERT).show();
				    } 
				    else if(Double.parseDouble(session.getRechargeAmount()) > Double.parseDouble(session.getWalletAmount()))
				    {
				    	Crouton.makeText(SummaryActivity.this, "Insufficient amount in wallet", Style.ALERT).show();
				    }else
						{
				    	Intent openPaymentScreen = new Intent(getApplicationContext(), PaymentActivity.class);
						openPaymentScreen.putExtra("PAYMENT_MODE", payment_mode);
						// NEW_TASK together with CLEAR_TASK removes the current task's activities,
						// this summary included, so going back does not return here.
						openPaymentScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivityForResult(openPaymentScreen, 0);
						}
					}else {
				    	Intent openPaymentScreen = new Intent(getApplicationContext(), PaymentActivity.class);
						openPaymentScreen.putExtra("PAYMENT_MODE", payment_mode);
						openPaymentScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivityForResult(openPaymentScreen, 0);
					}
		
				
				}
				
				
				
			}
		});
		
		
	}
	
	
	/**
	 * Walks the network interfaces and their addresses in enumeration order and returns the text
	 * form of the first non-loopback address, which may be IPv4 or IPv6. It returns null when
	 * there is none or when a SocketException is thrown.
	 */
	public String getipAddress() {
		try {
		     for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            if (!inetAddress.isLoopbackAddress()) {
		            	return inetAddress.getHostAddress();
		            }
		        }
		   }
		}catch (SocketException ex) 
		{
		
		}
		return null;
	}


	/**
	 * The animation callbacks do nothing.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}


	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}


	@Override
	public void onAnimationStart(Animation arg0) {
		
	}

}
