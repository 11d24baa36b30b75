/*
 * Puts one fixed set of settings on the web view it is given through a single static call, keeping
 * no state.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.graphics.Color;
import android.webkit.WebView;

/**
 * The settings all the reader's web views share.
 */
public class WebViewHelper {

	public static void configure(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		// A transparent background lets whatever lies behind the view show through where the page
		// paints nothing.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
	}
}
