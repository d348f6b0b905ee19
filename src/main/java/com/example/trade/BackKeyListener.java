/*
 * Closes a dialog on the first Back press it receives through Dialog.setOnKeyListener; type 0 is
 * used for the server-select dialog and type 1 for the follow dialog.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener
{
    public final Dialog dialog;
    /* 0 = ranking.select_server_dialog ; 1 = ranking.bang_dialog */
    public final int type;

    public BackKeyListener(Dialog targetDialog, int dialogType) {type = dialogType; dialog = targetDialog;}

    @Override public final boolean onKey (DialogInterface arg0,
                                          int keyCode, KeyEvent event)
    {
        // Both types act alike: requiring repeat count 0 ignores auto-repeated Back events, and
        // returning false leaves every other key to the dialog's normal handling.
        switch(type)
        {
            case 0:
                if((keyCode == KeyEvent.KEYCODE_BACK) &&(event.getRepeatCount() ==0))
                {
                    this.dialog.dismiss();
                    return true;
                }
                break;

            default:
                if((keyCode == KeyEvent.KEYCODE_BACK) &&(event.getRepeatCount() ==0) )
                {
                    this.dialog.dismiss();
                    return true;
                }
                break;
        }
        return false;
    }
}
