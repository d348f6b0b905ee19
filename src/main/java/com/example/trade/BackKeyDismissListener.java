/*
 * Dismisses a dialog on the first press of the back key and reports the event as consumed; every
 * other key event returns false, so the dialog's default key handling still runs.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    public final int action;
    public final Dialog dialog;

    public BackKeyDismissListener(Dialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        Dialog dialog = this.dialog;
        boolean z = false;
        switch (this.action) {
            case 0:
                // back key, first press only
                if (i == 4 && 0 == keyEvent.getRepeatCount()) {
                    dialog.dismiss();
                    return true;
                }
            // Reached for any action other than 0, and by case 0 when its test fails; the same
            // test then fails again, so false is returned.
            default:
                if (i == 4 && 0 == keyEvent.getRepeatCount()) {
                    dialog.dismiss();
                    z = true;
                }
                return z;
        }
    }
}
