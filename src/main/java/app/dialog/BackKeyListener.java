/*
 * Closes its dialog on the back key, with behaviour chosen by the mode fixed at construction.
 * Every mode dismisses on the first back press and consumes the event. Mode 1 also clears the
 * shared AppState.pendingDialog first. Other keys, and repeats of a held back key, return false so
 * the dialog handles them as usual.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.example.trade.AppGlobals.AppState;

public final class BackKeyListener implements DialogInterface.OnKeyListener {

    public final int mode;
    public final Dialog dialog;

    public BackKeyListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                // Key code 4 is KeyEvent.KEYCODE_BACK. Requiring repeat count 0 means only the
                // initial press counts, so holding the key does not call dismiss again on each
                // auto-repeat.
                if (keyCode == 4 && keyEvent.getRepeatCount() == 0) {
                    this.dialog.dismiss();
                    return true;
                }

                return false;

            case 1:
                if (keyCode == 4 && keyEvent.getRepeatCount() == 0) {
                    AppState.pendingDialog = null;
                    this.dialog.dismiss();
                    return true;
                }

                return false;

            case 2:
                if (keyCode == 4 && keyEvent.getRepeatCount() == 0) {
                    this.dialog.dismiss();
                    return true;
                }

                return false;

            default:
                if (keyCode == 4 && keyEvent.getRepeatCount() == 0) {
                    this.dialog.dismiss();
                    return true;
                }

                return false;

        }
    }

}
