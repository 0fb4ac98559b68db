/*
 * Runs a splash screen that waits two seconds on a background thread and then starts GetOpData,
 * which decides where the user goes next. With no connection it opens NetworkNotPresentActivity.
 * When the session's update status is "1" it opens Login with PRE_SUCC set to "update". Otherwise
 * it fetches the operator list, caches it in the session and opens MainActivity or HomeActivity
 * depending on whether isLoggedIn returns "0". Because the activity finishes whenever it is
 * paused, it drops out as soon as the next screen covers it.
 */
package com.obdato.mobipaycash;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class MainActivityPre extends Activity {
	SessionManagement session;
	
	public String operators_url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_pre);
		
		operators_url = getResources().getString(R.string.domain) + "get_operators";

		session = new SessionManagement(getApplicationContext());
		
		Thread timer = new Thread(){
			public void run(){
				try{
					// The finally block starts GetOpData even if the sleep is interrupted.
					sleep(2000);
					}
					catch(Exception e){
						e.printStackTrace();
				}finally{
					GetOpData data = new GetOpData();
					// The URL passed here is ignored; doInBackground reads operators_url from the
					// field.
					data.execute(operators_url);
				}
			}
			
		};
		timer.start();
	}
	
	@Override
	protected void onPause (){
		super.onPause();
		// Finishing on every pause means leaving this screen for any reason ends it.
		finish();
	}

	private class GetOpData extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			//Network Check
	        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());  
	        // All routing, including starting activities, happens in doInBackground; onPreExecute
	        // and onPostExecute only call their superclass methods.
	        Boolean isInternetPresent = cd.isConnectingToInternet();
	        if(!isInternetPresent){
	        	Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
	    		startActivityForResult(openNetworkScreen, 0);
	    		overridePendingTransition(R.anim.righttoleft, R.anim.stable);
	        }
	        else{
	        	// get update check data
				if(session.getUpdateStatus().equals("1")){
					//Intent to open login screen
					Intent openLoginScreen = new Intent(getApplicationContext(), Login.class);
					openLoginScreen.putExtra("PRE_SUCC","update");
					startActivityForResult(openLoginScreen, 0);
				}
				else{
					// get operator data
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					// Creating service handler class instance
					ServiceHandler sh = new ServiceHandler();

					// Making a GET request to operator url and getting response
					String data = sh.makeServiceCall(operators_url, 1, nameValuePairs);
					// A reply of zero or one character counts as a server failure, and nothing is
					// cached or opened in that case.
					if (data.length()>1) {
						//Set operator details to session storage
						session.createOperatorSession(data);
						//Get session log details
						if(session.isLoggedIn().equals("0")){
							//Open Login Screen
							Intent openLoginScreen = new Intent(getApplicationContext(), MainActivity.class);
							startActivityForResult(openLoginScreen, 0);
						}
						else{
							//Open Home Screen
							Intent openHomeScreen = new Intent(getApplicationContext(), HomeActivity.class);
							startActivity(openHomeScreen);
						}
					}
					else{
						// The toast is posted to the UI thread because doInBackground runs on a
						// worker thread.
						runOnUiThread(new Runnable() {
							  public void run()
							  {
								  Toast.makeText(getApplicationContext(),"There is some issue from server end.",Toast.LENGTH_LONG).show();
								  
							  }
								 });
					}
				}
	        }
			// The result is unused; onPostExecute does nothing with it.
			return null;
		}

	}

}
