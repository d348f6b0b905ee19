/*
 * Shows a modal "updating" dialog holding a progress bar, then starts an UpdateWorker on this
 * object to do the download. The dialog, the progress bar, the progress count and the cancelled
 * flag are public fields, reachable by the worker, the cancel button's listener and the handler,
 * which all receive this object.
 */
package com.example.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

public final class ApkDownloader {

    public final Context context;
    public final String url;

    public AlertDialog progressDialog;
    public ProgressBar progressBar;
    public int progress;
    public boolean cancelled = false;

    /**
     * Built with this object, so it can reach the dialog, the progress bar and the progress
     * fields.
     */
    public final MainThreadHandler handler = new MainThreadHandler(2, this);

    public ApkDownloader(StockMain context, String url) {
        this.context = context;
        this.url = url;
    }

    public final void download() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("正在更新");
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        this.progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogDismissClickListener(5, this));

        this.progressDialog = builder.create();
        this.progressDialog.show();

        // The progress bar and dialog are assigned before the worker starts, so the worker never
        // sees them null.
        new UpdateWorker(this).start();
    }

    /** The same as download(): StockMain starts the update under this name. */
    public final void start() {
        download();
    }
}
