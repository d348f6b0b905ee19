/*
 * Click handler that dismisses the dialog it was built with, whatever view was clicked; both
 * switch branches on mode call dismiss, so the mode value never changes the outcome.
 */
package com.example.trade;

import android.app.Dialog;
import android.view.View;

public final class DismissOnClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DismissOnClickListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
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
