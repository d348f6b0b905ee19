/*
 * Confirms a pay-in from gp_tradepayin for the amount in funds. Mode 0 stores the amount in
 * AppState.payAmount and opens gp_tradepayin2. Other modes build a pay URL and open it in the
 * system browser or in the in-app web screen. Both paths then clear the password and amount
 * fields.
 */
package com.example.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.trade.AppGlobals;

/** 入金确认 */
public final class PayConfirmClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final gp_tradepayin owner;
    public final String funds;

    public PayConfirmClickListener(gp_tradepayin referrer, String targetField, int mode) {
        this.mode = mode;
        this.owner = referrer;
        this.funds = targetField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // 记录金额并转向 gp_tradepayin2
                AppGlobals.AppState.payAmount = funds;
                Intent intent = new Intent(AppGlobals.AppState.context, gp_tradepayin2.class);
                AppGlobals.AppState.context.startActivity(intent);

                // startActivity only queues the new screen, so these fields are already blank when
                // the user comes back.
                owner.passwordInput.setText("");
                owner.fundsInput.setText("");
                return;
            default:
                // The query adds pay=4, the amount, the first entry of owner.bankCodes and the
                // user id, with funds appended as typed. For example, funds "100" gives
                // payUrl?pay=4&funds=100&bank=...&member_id=...
                String strUrl = AppGlobals.AppState.payUrl + "?pay=4" + "&funds=" + funds + "&bank=" + owner.bankCodes[0]
                        + "&member_id=" + AppGlobals.AppState.userInfo.Id;
                // androidInPay 1 opens the URL in an outside browser through ACTION_VIEW. Any other
                // value stores it in url and starts web.
                if (AppGlobals.AppState.androidInPay == 1) {
                    // 用系统浏览器打开
                    Intent intent1 = new Intent();
                    intent1.setAction("android.intent.action.VIEW");
                    intent1.setData(Uri.parse(strUrl));
                    owner.activity.startActivity(intent1);
                } else {
                    // 在内置网页中打开
                    AppGlobals.AppState.url = strUrl;
                    Intent intent1 = new Intent(AppGlobals.AppState.context, web.class);
                    AppGlobals.AppState.context.startActivity(intent1);
                }

                owner.passwordInput.setText("");
                owner.fundsInput.setText("");
        }

    }

}
