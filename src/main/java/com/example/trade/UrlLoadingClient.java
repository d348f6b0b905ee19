/*
 * Handles link navigation inside a WebView by loading each URL in the same view. Mode 0, used by
 * the MainPage1 constructor, loads only URLs starting with "http" and drops the rest. Returning
 * true in every mode stops WebView's default handling.
 */
package com.example.trade;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlLoadingClient extends WebViewClient {
	
	public int mode;
	
	public final KeyEvent.Callback host;
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		switch (mode) {
		case 0:
			if(url.indexOf("http") == 0){
				webView.loadUrl(url);
			}						
			return true;
		case 1:
			webView.loadUrl(url);
			return true;
		default:
			webView.loadUrl(url);
			return true;
		}
		
	}
	
	public UrlLoadingClient(MainPage1 mPage) {		
		this(mPage, 0);
	}


	public UrlLoadingClient(StockMain smain) {
		this(smain, 1);
	}
	
	public UrlLoadingClient(KeyEvent.Callback host, int mode) {
		super();
		this.mode = mode;
		this.host = host;
	}
}
