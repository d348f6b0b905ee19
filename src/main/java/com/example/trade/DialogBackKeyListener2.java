/*
 * Handles the back key for dialogs shown by StockMain. It acts only on the first event of a press
 * (repeat count 0) and consumes it. Other keys and repeats return false, so default handling goes
 * on. Mode 0 also finishes AppState.stockMain, and mode 1 restores savedColor to the status bar
 * when AppState.showMode is 1. Modes 2, 3 and 5 only dismiss, and all other modes restore
 * savedColor unless it is -1.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.example.trade.AppGlobals;

/** 对话框返回键处理，按 mode 区分 */
public final class DialogBackKeyListener2 implements DialogInterface.OnKeyListener {
    public final int mode;
    public final StockMain stockMain;
    public final Dialog dialog;

    public DialogBackKeyListener2(StockMain referrer, Dialog dialog, int mode) {
        this.mode = mode;
        this.stockMain = referrer;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every branch dismisses this.dialog, the one given to the constructor, not the dialog
        // parameter.
        switch (mode) {
            case 0:
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // Finishes the activity held in AppState.stockMain, not the stockMain field.
                    AppGlobals.AppState.stockMain.finish();
                    this.dialog.dismiss();
                    return true;
                }
                return false;
            case 1:
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (AppGlobals.AppState.showMode == 1) {
                        stockMain.setStatusBarColor(stockMain.savedColor);
                    }
                    this.dialog.dismiss();
                    return true;
                }
                return false;
            case 2:
            case 3:
            case 5:
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    this.dialog.dismiss();
                    return true;
                }
                return false;
            default:
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                    int savedColor = stockMain.savedColor;
                    // -1 marks no saved colour. Mode 1 restores the colour without this check.
                    if (savedColor != -1) {
                        stockMain.setStatusBarColor(savedColor);
                    }
                    this.dialog.dismiss();
                    return true;
                }
                return false;
        }

    }

}
