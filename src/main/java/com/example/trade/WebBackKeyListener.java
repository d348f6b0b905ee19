/*
 * Lets Back step through a WebView's history inside a dialog: on key release it goes back one page
 * when there is one and dismisses the dialog otherwise.
 */
package com.example.trade;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public final class WebBackKeyListener implements View.OnKeyListener
{
    public final WebView webView;
    public final Dialog dialog;
    public WebBackKeyListener(WebView web, Dialog targetDialog) {
        webView=web; dialog=targetDialog;
    }

    @Override public final boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Acting only on ACTION_UP makes one Back press cause one step, while the matching down
        // event is still consumed below.
        if(event.getAction() == KeyEvent.ACTION_UP)
        {
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                if (webView.canGoBack())
                {
                    webView.goBack();
                }else
                {
                    dialog.dismiss();
                }
                return true;
            }
        }
        // Back is reported as handled on press and release; other keys reach the WebView.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
