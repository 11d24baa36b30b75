/*
 * Holds the panel that slides over the page with a web view filling it on a white background;
 * callers reach the web view through getInternalView to load an address into it.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.utils.widgets.SlidingView;

/**
 * The web panel.
 */
public class FooBar {

    /**
     * A panel that slides over the page and shows a web page.
     */
    public static class FooView extends SlidingView {

        private final WebView webView;

        public FooView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            webView = new WebView(context);
            // A plain WebViewClient makes links tapped in the page load inside this web view
            // rather than being handed to another app.
            webView.setWebViewClient(new WebViewClient());
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public WebView getInternalView() {
            return webView;
        }
    }
}
