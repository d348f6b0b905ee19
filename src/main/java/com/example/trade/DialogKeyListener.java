/*
 * Dismisses a dialog on the first Back key press and reports the key as handled. Any other key, or
 * a repeated Back, returns false so the dialog's own handling applies. Indexes 0 and 1 only
 * dismiss. Index 2, 3 or any other value first passes WH_mainpage's selectedIndex to the main
 * activity's setStatusBarColor, unless it is -1.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.example.trade.AppGlobals.AppState;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final WH_mainpage dlg;
    public final Dialog dialog;
    /**
     * Picks the branch in onKey. Any value other than 0 or 1 behaves like 2 and 3.
     */
    public final int index;

    public DialogKeyListener(WH_mainpage dlg,
                             Dialog dialog,
                             int index) {
        this.index = index;
        this.dlg = dlg;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Stays false unless a first Back press dismisses the dialog.
        boolean code = false;
        WH_mainpage dlg = this.dlg;
        switch (this.index) {
            case 0: {
                // A repeat count of 0 means only the initial press counts. Holding Back does not
                // trigger a second dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    this.dialog.dismiss();
                    code = true;
                }
                break;
            }

            case 1: {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    this.dialog.dismiss();
                    code = true;
                }

                break;
            }

            case 2: {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // A selectedIndex of -1 skips the status-bar call, but the dialog is still
                    // dismissed.
                    int position = dlg.selectedIndex;

                    if (position != -1) {
                        AppState.stockMain.setStatusBarColor(position);
                    }

                    this.dialog.dismiss();
                    code = true;
                }
                break;
            }

            case 3: {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    int position = dlg.selectedIndex;

                    if (position != -1) {
                        AppState.stockMain.setStatusBarColor(position);
                    }

                    this.dialog.dismiss();
                    code = true;
                }

                break;
            }

            // The default branch has the same body as cases 2 and 3.
            default: {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    int position = dlg.selectedIndex;

                    if (position != -1) {
                        AppState.stockMain.setStatusBarColor(position);
                    }

                    this.dialog.dismiss();
                    code = true;
                }
            }
        }

        return code;
    }
}
