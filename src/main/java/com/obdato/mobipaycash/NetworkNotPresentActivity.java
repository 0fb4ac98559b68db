/*
 * Screen shown when there is no network connection, offering a retry and a shortcut to the system
 * settings. The retry button checks connectivity through ConnectionDetector. When connected, it
 * opens HomeActivity as the only activity of a fresh task. Otherwise it shows a Crouton alert on
 * this screen telling the user to use the settings button.
 */
package com.obdato.mobipaycash;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class NetworkNotPresentActivity extends AppCompatActivity {
    
	private Button goback,setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_not_present);
         android.support.v7.app.ActionBar actionBar=getSupportActionBar();
        // Gray action bar, 190 on each of the red, green and blue channels.
        actionBar.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.rgb(190, 190, 190)));
		goback =(Button)findViewById(R.id.gobackbtn);
		setting = (Button)findViewById(R.id.settting);
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet(); 
		        if(isInternetPresent)
		        {
		        	Intent openHomeScreen = new Intent(NetworkNotPresentActivity.this,HomeActivity.class);
		        	// NEW_TASK together with CLEAR_TASK removes this screen and everything under
		        	// it, so Back from the home screen does not return here.
		        	openHomeScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        	startActivity(openHomeScreen);
		        }
		        else
		        {
		        	Crouton.makeText(NetworkNotPresentActivity.this, "Click on settings option and activate your internet connection.", Style.ALERT).show();
		        	
		        }
			}
		});
		
		setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the general system settings screen; when the user comes back, the retry
				// button checks the connection again.
				Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(dialogIntent);  
			}
		});
		
	}
	
}
