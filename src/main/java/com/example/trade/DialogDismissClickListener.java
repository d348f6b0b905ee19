package com.example.trade;

import android.content.DialogInterface;

import com.example.trade.AppGlobals.AppState;

/** 各对话框按钮的点击处理，按 mode 区分 */
public final class DialogDismissClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;

    /**
     * target is read only in modes 5 (an ApkDownloader) and 6 (the change-password DialogClickListener).
     */
    public DialogDismissClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
                dialog.dismiss();
                return;
            // The dialog is dismissed and then the download is marked as cancelled.
            case 5:
                dialog.dismiss();
                ((ApkDownloader) target).cancelled = true;
                return;
            case 3:
                dialog.dismiss();
                return;
            // Modes 4 and 7 leave the dialog open. Unknown modes do nothing.
            case 4:
                return;
            case 6:
                // The title colour saved when the change-password page opened comes back.
                if (((DialogClickListener) target).page.selectedIndex != -1) {
                    AppState.stockMain.setStatusBarColor(((DialogClickListener) target).page.selectedIndex);
                }
                dialog.dismiss();
                return;
            case 8:
                dialog.dismiss();
                return;
            case 7:
                return;

            default:
                // 其余情况不做处理
                break;
        }
    }

}
