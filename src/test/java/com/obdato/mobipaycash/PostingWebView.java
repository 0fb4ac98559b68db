package com.obdato.mobipaycash;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView drops postUrl: this shadow records it, so a test can play the browser.
 */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

	String postedUrl;
	byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}
}
