package com.example.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.example.trade.AppGlobals.AppState;

/**
 * Home tab of the main page: app.xml's homeurl in a WebView. Links stay inside the view
 * (UrlLoadingClient mode 0) and the back key walks its history (PageBackKeyListener index 0).
 */
public class MainPage1 extends LinearLayout {
    public final WebView webView;

    public MainPage1(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        if (AppState.showMode == 0) {
            v = inflater.inflate(R.layout.mainpage1_b, null);
        } else {
            v = inflater.inflate(R.layout.mainpage1_w, null);
        }
        addView(v, AppState.fillParams);

        webView = (WebView) v.findViewById(R.id.mainpage1_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new UrlLoadingClient(this));
        webView.setOnKeyListener(new PageBackKeyListener(this, 0));
        AppState.applyTheme(v);

        // Nothing is loaded when app.xml gives no home page.
        if (AppState.homeUrl.length() > 0) {
            webView.loadUrl(AppState.homeUrl);
        }
    }
}
