/*
 * Loads the payment page in a WebView by POSTing the session's stored recharge data plus the
 * chosen payment mode, then handles each navigation the page makes. A URL containing
 * "payment_success/" stores its last path segment as the recharge id, marks the recharge as
 * pending and opens RechargeActivity in a fresh task. A URL containing "payment_failed" reopens
 * SummaryActivity with a failure message, and any other URL is loaded in the same WebView. A
 * non-cancelable progress dialog covers each page load.
 */
package com.obdato.mobipaycash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.apache.http.util.EncodingUtils;

/**
 * Pays the recharge priced on SummaryActivity: posts the stored recharge data and PAYMENT_MODE to
 * the payment page. A paid recharge goes on to RechargeActivity, a failed one back to
 * SummaryActivity.
 */
public class PaymentActivity extends AppCompatActivity {
	private WebView webview;
	private ProgressDialog pDialog;
	SessionManagement session;
	private String payment_recharge = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		payment_recharge = getResources().getString(R.string.domain) + "payment_recharge";
		getSupportActionBar().hide();
		session = new SessionManagement(getApplicationContext());
		pDialog = new ProgressDialog(this);
		webview = (WebView) findViewById(R.id.webView1);
		// Callers must pass PAYMENT_MODE; with no extras at all, getExtras() is null and this line
		// throws.
		String payment_mode = getIntent().getExtras().getString("PAYMENT_MODE");

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (pDialog.isShowing())
					pDialog.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checked before "payment_failed". For example, ".../payment_success/4521" stores
				// "4521".
				if (url.contains("payment_success/")) {
					// the recharge is paid: RechargeActivity submits it with this id
					session.updateRechargeId(url.substring(url.lastIndexOf("/") + 1));
					// "1" is the mark AccountsTest also sets for a paid recharge that
					// RechargeActivity has yet to submit.
					session.setDoRechargeStatus("1");
					Intent openRecharge = new Intent(getApplicationContext(), RechargeActivity.class);
					openRecharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(openRecharge);
				} else if (url.contains("payment_failed")) {
					Intent openSummary = new Intent(getApplicationContext(), SummaryActivity.class);
					openSummary.putExtra("PAYMENT_FAILED", "Your Payment Failed. Please try again");
					openSummary.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(openSummary);
				} else {
					webview.loadUrl(url);
				}
				// Returning true for every URL stops the WebView from navigating on its own, so
				// the else branch loads the page itself.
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
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(PaymentActivity.this, description, Toast.LENGTH_SHORT).show();
			}
		});

		// getAllData's string is joined as further form fields, so it must already be key=value
		// pairs joined by '&'. The payment mode is appended without URL encoding.
		String data = session.getAllData() + "&payment_mode=" + payment_mode;
		webview.getSettings().setJavaScriptEnabled(true);
		webview.postUrl(payment_recharge, EncodingUtils.getBytes(data, "UTF-8"));
	}
}
