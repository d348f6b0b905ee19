/*
 * Dispatches a button press on a StockMain dialog by action code: 0 closes the dialog and sets up
 * the main page, then either starts quotes or asks for login; 1 acts on the download address; 3
 * starts an update check on a new thread; 4 and 5 only dismiss; 2 and any other value finish the
 * activity and end the process.
 */
package com.example.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import com.example.trade.AppGlobals.AppState;

public final class StockMainClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final StockMain stockMain;

    public StockMainClickListener(StockMain stockMain, int i) {
        this.action = i;
        this.stockMain = stockMain;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        StockMain stockMain = this.stockMain;
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                // Preferences and page 0 are applied in both branches; loginMode 1 starts the
                // quote thread directly, and any other mode shows the login dialog instead.
                if (AppState.loginMode == 1) {
                    stockMain.applyPreferences();
                    stockMain.showPage(0);
                    stockMain.startQuoteThread();
                    return;
                }
                stockMain.applyPreferences();
                stockMain.showPage(0);
                stockMain.showLoginDialog();
                return;
            case 1:
                // A case-insensitive match on "apk" anywhere in the address selects an in-app
                // download; otherwise the address is handed to another app through ACTION_VIEW.
                if (AppState.downloadUrl.toLowerCase().indexOf("apk") > -1) {
                    if (Build.VERSION.SDK_INT > 23) {
                        // Above API 23, a result other than 0 (PERMISSION_GRANTED) makes this
                        // press only request the storage permission and return, so no download
                        // starts from it.
                        if (ActivityCompat.checkSelfPermission(AppState.stockMain, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                            ActivityCompat.requestPermissions(stockMain, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 111);
                            return;
                        }
                    }
                    new ApkDownloader(AppState.stockMain, AppState.downloadUrl).download();
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(AppState.downloadUrl));
                stockMain.startActivity(intent);
                return;
            case 2:
                stockMain.finish();
                System.exit(0);
                dialogInterface.dismiss();
                return;
            case 3:
                new Thread(new UpdateCheckThread(stockMain)).start();
                dialogInterface.dismiss();
                return;
            case 4:
                dialogInterface.dismiss();
                return;
            case 5:
                dialogInterface.dismiss();
                return;
            default:
                stockMain.finish();
                System.exit(0);
                return;
        }
    }
}
