/*
 * Shows each JavaScript alert() message through AppState.showMessage instead of a WebView dialog,
 * then cancels the alert so the page script resumes.
 */
package com.example.trade;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.trade.AppGlobals.AppState;

public final class AlertWebChromeClient extends WebChromeClient
{
    @Override public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        AppState.showMessage(message);
        result.cancel();
        return true;
    }
}
