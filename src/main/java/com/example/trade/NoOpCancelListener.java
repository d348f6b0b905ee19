/*
 * Cancel listener that ignores its mode argument and does nothing on cancel.
 */
package com.example.trade;

import android.content.DialogInterface;

/** 取消对话框时不做处理 */
public final class NoOpCancelListener implements DialogInterface.OnCancelListener {

    public NoOpCancelListener(int mode) {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

    }
}
