package com.example.trade;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

/**
 * The app's shared Handler on the main thread: {@code mode} picks the owner, {@code target} is
 * that owner. Mode 1: RegisterActivity's registration connection. Mode 2: ApkDownloader's
 * UpdateWorker (what 1 progress, 2 done: install Update.apk).
 */
public final class MainThreadHandler extends Handler {
    public final int mode;
    public final Object target;

    public MainThreadHandler(int mode, Object target) {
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
                }
                break;
            }
            default:
                break;
        }
    }
}
