package com.example.trade;

import android.app.Dialog;
import android.view.View;

import com.example.trade.AppGlobals.AppState;

/**
 * Taps in StockMain's dialogs. The login dialogs (showLoginDialog: 0-2, showLoginDialogAlt: 4-7)
 * open the language picker (0, 5) and the trade-server picker (1, 2, 6, 7) over themselves, or
 * close (4). The other modes close their dialog: 3 the web dialog, 8 the trade-server picker,
 * 9 the language picker, 10 the ranking list, 11 the triggered conditions list.
 */
public final class SelectClickListener implements View.OnClickListener {
    public final int mode;
    public final StockMain stockMain;
    public final Dialog dialog;

    public SelectClickListener(StockMain stockMain, Dialog dialog, int mode) {
        this.mode = mode;
        this.stockMain = stockMain;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
            case 5:
                stockMain.showServerSelectDialog(dialog);
                return;
            case 1:
            case 2:
            case 6:
            case 7:
                stockMain.showTradeServerDialog(dialog);
                return;
            case 4:
                // The full-screen login set the status bar to the top colour; light mode restores it.
                if (AppState.showMode == 1) {
                    stockMain.setStatusBarColor(stockMain.savedColor);
                }
                dialog.dismiss();
                return;
            case 11:
                // This dialog recoloured the status bar; -1 means nothing was saved.
                if (stockMain.savedColor != -1) {
                    stockMain.setStatusBarColor(stockMain.savedColor);
                }
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
