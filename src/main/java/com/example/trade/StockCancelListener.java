/*
 * Dismisses its dialog when that dialog is cancelled. Types 0, 1 and 2 only dismiss, while any
 * other type first restores the status bar colour saved on StockMain.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.DialogInterface;

public final class StockCancelListener implements DialogInterface.OnCancelListener
{
    public final Dialog dialog;
    public final StockMain main;
    public final int type;

    public StockCancelListener(StockMain mainActivity, Dialog targetDialog, int dialogType) {
        type = dialogType; main = mainActivity; dialog = targetDialog;
    }

    @Override public final void onCancel (DialogInterface arg0)
    {
        switch(type)
        {
            case 0:
                this.dialog.dismiss();
                break;

            case 1:
                this.dialog.dismiss();
                break;

            case 2:
                this.dialog.dismiss();
                break;

            default:
                int saved = this.main.savedColor;
                // When savedColor is -1 the status bar is left as it is; any other value, 0
                // included, is applied.
                if(saved != -1)
                {
                    this.main.setStatusBarColor(saved);
                }
                this.dialog.dismiss();
                break;
        }
    }
}
