package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.trade.ApkDownloader;
import com.example.trade.StockMainClickListener;

import com.example.trade.AppGlobals.AppState;

import java.io.File;

/**
 * The app's shared Handler on the main thread: {@code mode} picks the owner, {@code target} is
 * that owner. Mode 1: RegisterActivity's registration connection. Mode 2: ApkDownloader's
 * UpdateWorker (what 1 progress, 2 done: install Update.apk, 3 failed: obj is the failure text).
 */
public final class h_2 extends Handler {
    public final int mode;
    public final Object target;

    public h_2(int mode, Object target) {
        super(Looper.getMainLooper());
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (mode) {
            case 1:
                // RegisterActivity's registration connection
                ((com.example.camera.RegisterActivity) target).onRegisterMessage(msg);
                break;
            case 2: {
                ApkDownloader downloader = (ApkDownloader) target;
                switch (msg.what) {
                    case 1:
                        downloader.progressBar.setProgress(downloader.progress);
                        break;
                    case 2: {
                        // UpdateWorker saved the package here.
                        File apk = new File(Environment.getExternalStorageDirectory() + File.separator + "Update.apk");
                        if (!apk.exists()) {
                            break;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        downloader.context.startActivity(intent);
                        break;
                    }
                    case 3: {
                        AlertDialog.Builder builder;
                        if (AppState.showMode == 0) {
                            builder = new AlertDialog.Builder(downloader.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                        } else {
                            builder = new AlertDialog.Builder(downloader.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        }
                        // OK finishes StockMain and ends the process (StockMainClickListener 2).
                        AlertDialog dialog = builder.setTitle(AppState.translate("软件更新"))
                                .setMessage(AppState.translate("下载失败") + "\n" + msg.obj)
                                .setCancelable(false)
                                .setPositiveButton(AppState.translate("确定"), new StockMainClickListener(AppState.stockMain, 2))
                                .create();
                        dialog.show();
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppState.textColor);
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
