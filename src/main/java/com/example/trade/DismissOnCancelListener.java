/*
 * Cancel callback that dismisses the dialog it was built with and ignores the dialog passed to
 * onCancel; mode only selects a switch branch, and both branches dismiss.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Dialog dialog;

    public DismissOnCancelListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }
}
