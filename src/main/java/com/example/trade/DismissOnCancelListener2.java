/*
 * Dismisses the stored dialog whenever it receives a cancel event; every type value takes the same
 * path, so the type only labels the caller.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DismissOnCancelListener2 implements DialogInterface.OnCancelListener
{
    public final Dialog dialog;
    /* 0 = ranking.select_server_dialog ; 1 = ranking.bang_dialog */
    public final int type;

    public DismissOnCancelListener2(Dialog targetDialog, int dialogType) {type = dialogType; dialog = targetDialog;}

    @Override public final void onCancel (DialogInterface arg0)
    {
        switch(type)
        {
            case 0:
                this.dialog.dismiss();
                break;

            default:
                this.dialog.dismiss();
                break;
        }
    }
}
