/*
 * Handles clicks in two selection dialogs. Type 0 picks a trade server from AppState.serverList
 * and copies its connection fields into AppState. Any other type picks an interface language,
 * stores it in preferences, shuts down the trade client and restarts StockMain's page flow. In
 * both cases the qh_select_code_ok button only dismisses the first dialog.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.ContractInfo;

public final class SelectItemClickListener implements View.OnClickListener
{
    /**
     * dialog is the selection dialog itself; secondDialog sits behind it, and type 0 writes into
     * it, while the language path dismisses it when it is not null.
     */
    public final Dialog dialog, secondDialog;
    public final StockMain main;
    /* 0 = 合约选择 ; 1 = 语言选择 */
    public final int type;

    public SelectItemClickListener(StockMain mainActivity, Dialog firstDialog, Dialog secondDialog, int dialogType) {
        type = dialogType; main = mainActivity; dialog = firstDialog; this.secondDialog = secondDialog;
    }

    @Override public final void onClick (View view)
    {
        switch(type)
        {
            case 0:
                if(view.getId() == R.id.qh_select_code_ok)
                {
                    dialog.dismiss();
                    return;
                }
                // The row tag is an index into AppState.serverList.
                int idx =(int)view.getTag();
                ContractInfo info = AppState.serverList.get(idx);
                AppState.tradeName = info.name;
                AppState.tradeHost = info.host;
                AppState.tradePort = info.port;
                AppState.tradeRegPort = info.regPort;
                // The chosen name is shown in the second dialog's name field.
                TextView tv =(TextView) secondDialog.findViewById(R.id.qh_trade_name);
                tv.setText(AppState.translate(info.name));
                dialog.dismiss();
                break;
            default:
                // Here the view id, not a tag, is the key into AppState.languageList, so the
                // language rows must carry ids that match its keys.
                int key = view.getId();

                if(key == R.id.qh_select_code_ok)
                {
                    dialog.dismiss();
                    return;
                }
                String res = AppState.languageList.get(key);
                // This takes the second comma-separated field, removes ".ini" and lowercases it,
                // so "English,EN.ini" gives "en"; an entry without a comma throws here.
                String value = res.split(",",-1)[1].replace(".ini", "").toLowerCase();
                // Choosing the current language returns at once and leaves the dialog open.
                if(value.equals(AppState.language))
                    return;
                SharedPreferences.Editor ed1 = AppState.prefs.edit();
                ed1.putString("Language", value);
                // commit() writes the preference synchronously, before the steps below run.
                ed1.commit();

                dialog.dismiss();
                if(secondDialog != null)
                    secondDialog.dismiss();

                // Any open trade connection is shut down before the preferences are reapplied and
                // the page flow restarts.
                if(AppState.tradeClient != null)
                    AppState.tradeClient.shutdown();

                this.main.applyPreferences();


                // While the start page shows, startup continues with login when loginMode is 0, or
                // otherwise with the quote thread. With a later page open, page 1 is redrawn.
                if(this.main.currentPage == 0)
                {
                    if(AppState.loginMode == 0)
                        this.main.showLoginDialog();
                    else
                        this.main.startQuoteThread();
                }else
                    this.main.showPage(1);
                break;
        }
    }
}
