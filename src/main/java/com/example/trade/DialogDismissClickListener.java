package com.example.trade;

import android.content.DialogInterface;

/** 各对话框按钮的点击处理，按 mode 区分 */
public final class DialogDismissClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;

    /**
     * target is read only in mode 5, where it must be an AppUpdater.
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
            // The dialog is dismissed and then the updater is marked as downloading.
            case 5:
                dialog.dismiss();
                AppUpdater field$0 = (AppUpdater) target;
                field$0.downloading = true;
                return;
            case 3:
                dialog.dismiss();
                return;
            // Modes 4 and 7 leave the dialog open. Unknown modes do nothing.
            case 4:
                return;
            case 6:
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
