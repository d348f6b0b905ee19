/*
 * Handles Back inside a page's web view. On key-down it steps the web view back one page and
 * consumes the key. With no history, on key-up or for any other key, it returns false so Back
 * falls through to the default handling. Index 0 treats the page as MainPage1 and any other index
 * as web.
 */
package com.example.trade;

import android.view.KeyEvent;
import android.view.View;

public final class PageBackKeyListener implements View.OnKeyListener {
    public final KeyEvent.Callback page;
    /**
     * Must match the page's type: 0 for MainPage1, anything else for web, or the cast in onKey
     * fails.
     */
    public final int index;

    public PageBackKeyListener(KeyEvent.Callback page, int index) {
        this.index = index;
        this.page = page;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        switch (index) {
            case 0: {
                // Only key-down is considered. The matching key-up of Back returns false.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    break;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MainPage1 prev = (MainPage1) this.page;
                    // Back is consumed only when there is web history to return to.
                    if (prev.webView.canGoBack()) {
                        prev.webView.goBack();        //goBack()表示返回webView的上一页面
                        result = true;
                    }
                }
                break;
            }

            default: {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    break;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Any index other than 0 casts the page to web.
                    web prev = (web) this.page;
                    if (prev.webView.canGoBack()) {
                        prev.webView.goBack();        //goBack()表示返回webView的上一页面
                        result = true;
                    }
                }
                break;
            }
        }

        return result;
    }
}
