/*
 * Dismisses its dialog when the dialog is cancelled. Mode 1 first clears AppState.pendingDialog;
 * every other mode only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.example.trade.AppGlobals.AppState;

public final class CancelListener implements DialogInterface.OnCancelListener {

    public final int mode;
    public final Dialog dialog;

    public CancelListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                break;

            case 1:
                // The shared reference is cleared before dismiss, so it no longer points at this
                // dialog once it closes.
                AppState.pendingDialog = null;
                this.dialog.dismiss();
                break;

            case 2:
                this.dialog.dismiss();
                break;

            default:
                this.dialog.dismiss();

        }
    }

}
