/*
 * Shows the outcome of a mobile recharge, using recharge details saved in SessionManagement and a
 * status passed in the "STATUS" intent extra. onCreate fills labelled text views from
 * getUserDetails and chooses a Crouton message by comparing the status with "success", "delay" and
 * "failed". It then starts animations on the result panel and the Continue button. The activity
 * registers itself as the listener of all four animations, but its callbacks do nothing. Back only
 * shows a reminder, so Continue, which starts HomeActivity in a cleared task, is the way out.
 */
package com.obdato.mobipaycash;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

public class ResultActivity extends AppCompatActivity  implements Animation.AnimationListener {

    private TextView tname,tmobile,toperator,tamount,tservicecharge,total_amount,tstatus;
    private Button btnResultContinue;
    SessionManagement session;
    ScrollView scrollView_result;

    Animation animMoveBTT,animMoveLTR,animMoveRTL,animMoveBlink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // The theme must provide an action bar, because getSupportActionBar returns null otherwise
        // and the next call would throw.
        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.rgb(190, 190, 190));
        actionBar.setBackgroundDrawable(colorDrawable);

        session = new SessionManagement(getApplicationContext());


        scrollView_result=(ScrollView)findViewById(R.id.scrollView_result);

        tname=(TextView)findViewById(R.id.result_name);
        tmobile=(TextView)findViewById(R.id.result_recharge_mobile);
        toperator=(TextView)findViewById(R.id.result_recharge_operator);
        tamount=(TextView)findViewById(R.id.result_recharge_amount);
        tservicecharge=(TextView)findViewById(R.id.result_service_charge);
        total_amount=(TextView)findViewById(R.id.result_total_amount);
        tstatus=(TextView)findViewById(R.id.result_status);

        btnResultContinue =(Button)findViewById(R.id.btnResultContinue);

        // toString() on a missing key throws NullPointerException, so "mobile", "operator_name",
        // "amount", "service_charge" and "total_amount" must all be present. A missing "name" only
        // prints "null".
        HashMap<String, String> user = session.getUserDetails();

        tname.setText("Name: "+user.get("name"));
        tmobile.setText("Number: "+user.get("mobile").toString());
        toperator.setText("Operator: " + user.get("operator_name").toString());
        tamount.setText("Amount: " + user.get("amount").toString());
        tservicecharge.setText("Service Charge: " + user.get("service_charge").toString());
        total_amount.setText("Total Amount: " + user.get("total_amount").toString());


        Bundle extras = getIntent().getExtras();

        // When extras exist, STATUS must be set, because equals is called on it directly.
        if (extras != null) {
            String from_recharge = extras.getString("STATUS");
            // The session's recharge data is updated only when the screen is opened with extras.
            session.updateGetRechargeData();

            // Exact, case-sensitive matches choose the message. For example, "delay" shows the
            // in-process confirmation, while "pending" or "Success" falls to the contact-support
            // alert. Each message stays up for 8000 ms.
            if(from_recharge.equals("success")){
                Crouton.makeText(ResultActivity.this, "Recharge Successful!", Style.CONFIRM).setConfiguration(new Configuration.Builder().setDuration(8000).build()).show();
            }else if (from_recharge.equals("delay")){
                Crouton.makeText(ResultActivity.this, "Recharge is in process!", Style.CONFIRM).setConfiguration(new Configuration.Builder().setDuration(8000).build()).show();
            } else if (from_recharge.equals("failed")){
                Crouton.makeText(ResultActivity.this, "Recharge failed! Amount refunded to your wallet", Style.ALERT).setConfiguration(new Configuration.Builder().setDuration(8000).build()).show();
            }else{
                Crouton.makeText(ResultActivity.this, "Recharge failed! Please contact support", Style.ALERT).setConfiguration(new Configuration.Builder().setDuration(8000).build()).show();
            }
            // The raw status text is shown, for example "Recharge Status: delay".
            tstatus.setText("Recharge Status: "+from_recharge);
        }



        animMoveBTT= AnimationUtils.loadAnimation(this,
                R.anim.move_btt);
        animMoveBTT.setAnimationListener(this);

        animMoveLTR= AnimationUtils.loadAnimation(this,
                R.anim.move_ltr);
        animMoveLTR.setAnimationListener(this);

        animMoveRTL= AnimationUtils.loadAnimation(this,
                R.anim.move_rtl);
        animMoveRTL.setAnimationListener(this);

        animMoveBlink = AnimationUtils.loadAnimation(this,R.anim.blink);
        animMoveBlink.setAnimationListener(this);


        // Only animMoveBTT and animMoveBlink are started here; the other two are loaded and given
        // a listener in the same way.
        scrollView_result.startAnimation(animMoveBTT);
        btnResultContinue.startAnimation(animMoveBlink);

        btnResultContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openHomeScreen = new Intent(getApplicationContext(), HomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes this activity and every earlier screen in its
                // task, so HomeActivity becomes the task's only activity.
                openHomeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(openHomeScreen, 0);
            }
        });


    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {


    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes this screen and only repeats the hint.
        Crouton.makeText(ResultActivity.this, "Please press Continue Recharge", Style.ALERT).show();
    }






}
