package com.example.trade;

import android.view.View;

/**
 * The login dialogs' register link (mode 0: showLoginDialog, 1: showLoginDialogAlt). Opens what
 * StockMain.openPayPage picks: the configured newreglink, the trade server's register page, or
 * RegisterActivity.
 */
public final class RegisterClickListener implements View.OnClickListener {
    public final int mode;
    public final StockMain stockMain;

    public RegisterClickListener(StockMain stockMain, int mode) {
        this.mode = mode;
        this.stockMain = stockMain;
    }

    @Override
    public final void onClick(View view) {
        stockMain.openPayPage();
    }
}
