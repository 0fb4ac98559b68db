/*
 * Runs the wallet top-up inside a WebView. onCreate builds a form string from the user id, amount
 * and mode. It either POSTs that string to the domain's payment_wallet page or, for bitcoin, first
 * calls get_url to fetch a page address from the server. The WebViewClient checks each navigated
 * URL for keywords and sends the user to WalletActivity with a failure message or to HomeActivity
 * with a success message. Other URLs load in the same view. The progress dialog is shared between
 * page loading and the bitcoin request.
 */
package com.obdato.mobipaycash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPaymentActivity extends AppCompatActivity{
	private WebView webview;
	private ProgressDialog pDialog;
	SessionManagement session;
	/**
	 * data is built in onCreate and read later by get_url's getParams, so it must be set before
	 * get_url runs.
	 */
	private String data, integration_url, cash_amount;
	private String payment_wallet = "";
	private String add_bitcoin_url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		
		payment_wallet = getResources().getString(R.string.domain)+"payment_wallet";
		add_bitcoin_url = getResources().getString(R.string.add_bitcoin_url);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		session = new SessionManagement(getApplicationContext());
		pDialog = new ProgressDialog(this);
		webview = (WebView)findViewById(R.id.webView1);
		String payment_mode = "";
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			cash_amount = extras.getString("CASH_AMOUNT");
			payment_mode = extras.getString("PAYMENT_MODE");
		}
		// WalletActivity sends "active_bitcoin"; it is renamed here so the server receives
		// "Bitcoin" as the recharge type.
		if(payment_mode.equalsIgnoreCase("active_bitcoin")){
			payment_mode = "Bitcoin";
		}
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String weburl = view.getUrl();
				if(pDialog.isShowing())
					pDialog.dismiss();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				String weburl = url;
				// The max-exceed check comes first and takes the text after the last slash as the
				// limit. For example ".../payment_max_exceed/5000" gives "Maximum Rs.5000 can be
				// added at a time".
				if(weburl.contains("payment_max_exceed")){
					
					String max_amount = weburl.substring(weburl.lastIndexOf("/") + 1);
					Intent openWallet = new Intent(getApplicationContext(), WalletActivity.class);
					openWallet.putExtra("PAYMENT_FAILED","Maximum Rs."+ max_amount +" can be added at a time");
					startActivityForResult(openWallet, 0);
				}
				else if(weburl.contains("payment_failed")){
					Intent openWallet = new Intent(getApplicationContext(), WalletActivity.class);
					openWallet.putExtra("PAYMENT_FAILED","Your Payment Failed. Please try again");
					startActivityForResult(openWallet, 0);
				}
				else if(weburl.contains("payment_success")){
					Intent openHome = new Intent(getApplicationContext(), HomeActivity.class);
					openHome.putExtra("PAYMENT_SUCCESS","Funds were successfully added to your wallet");
					openHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivityForResult(openHome, 0);
				}
				
				else if(!weburl.equals("null")){
					webview.getSettings().setJavaScriptEnabled(true);
					webview.loadUrl(url);
				}else{
					Intent openWallet_again = new Intent(getApplicationContext(), WalletActivity.class);
					openWallet_again.putExtra("PAYMENT_FAILED","Selected payment method not active!");
					startActivityForResult(openWallet_again, 0);
				}
				// Returning true stops the WebView from loading the URL itself. Pages that should
				// load are loaded by the loadUrl call above.
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.show();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);

				Toast.makeText(WalletPaymentActivity.this, description, Toast.LENGTH_SHORT).show();
			}
		});

		String customer_id = session.getUserId(); //database id of the User
		// For example, user 12 paying 100 online gives
		// "customer_id=12&wallet_recharge_amount=100&wallet_recharge_type=payu".
		data = "customer_id="+customer_id+"&wallet_recharge_amount="+cash_amount.toString()+"&wallet_recharge_type="+payment_mode;

		if(payment_mode.equalsIgnoreCase("Bitcoin")){
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
			get_url();
		}else{
			// postUrl sends these bytes as the POST body, so the first page load is a form
			// submission rather than a GET.
			byte[] postData = EncodingUtils.getBytes(data, "UTF-8");
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.postUrl(payment_wallet, postData);
		}

	}
	/**
	 * POSTs the form string under the single parameter "bitcoin_data" and expects JSON with a
	 * "bitcoin_url" field, which is then loaded in the WebView. A response that is not JSON, or
	 * that lacks the field, returns the user to WalletActivity with a failure message. Network
	 * errors only dismiss the dialog and show a toast.
	 */
	public void get_url(){
		  StringRequest stringRequest = new StringRequest(Request.Method.POST, add_bitcoin_url,
		    new Response.Listener<String>() {
		     @Override
		     public void onResponse(String response) {
		      Log.e("response", response.toString());
		      pDialog.dismiss();
		      JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					integration_url = jsonObject.getString("bitcoin_url");
					Log.e("bitcoin_url",integration_url);
					webview.getSettings().setJavaScriptEnabled(true);
			        webview.loadUrl(integration_url);
				} catch (JSONException e) {
					Intent openWallet = new Intent(getApplicationContext(), WalletActivity.class);
					openWallet.putExtra("PAYMENT_FAILED","Your Payment Failed. Please try again");
					startActivityForResult(openWallet, 0);
				}	      
		     }
		    },
		    new Response.ErrorListener() {
		     @Override
		     public void onErrorResponse(VolleyError error) {
		    	 pDialog.dismiss();
		    	 Log.e("Something went wrong!", error.toString());
		         error.printStackTrace();
		         Toast.makeText(WalletPaymentActivity.this.getApplicationContext(), ""+error.toString(), Toast.LENGTH_LONG).show();
		     }
		    }
		  ) {
		   @Override
		   protected Map<String, String> getParams() throws AuthFailureError {
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("bitcoin_data", data);
		    Log.e("request", ""+params);
		    return params;
		   }
		  };

		  int socketTimeout = 30000;//30 seconds, no retries
		  // This gives a 30-second timeout and zero retries; with no retries the 1.0 backoff
		  // multiplier has no effect.
		  RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
		  stringRequest.setRetryPolicy(policy);
		  // A new request queue is created on each call.
		  RequestQueue requestQueue = Volley.newRequestQueue(this);
		  requestQueue.add(stringRequest);
		 }
}
