/*
 * Final confirmation on gp_tradepayin2. Mode 0 only dismisses the dialog. Other modes send a
 * PayFunds JSON request with member id, pay mode, amount, order number and message, show a success
 * message, and close both the dialog and the screen.
 */
package com.example.trade;

import android.content.DialogInterface;

import com.example.trade.AppGlobals;
import com.example.trade.AppGlobals.MessageType;

import org.json.JSONObject;

/** 入金申请提交 */
public final class PaySubmitClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final gp_tradepayin2 activity;

    public PaySubmitClickListener(gp_tradepayin2 referrer, int mode) {
        this.mode = mode;
        this.activity = referrer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                return;
            default:
                // Every JSON value is written as a quoted string, the texts escaped. funds comes
                // from payAmount, which PayConfirmClickListener mode 0 sets before opening this
                // screen.
                StringBuilder sb = new StringBuilder("{\"mid\":").append("\"")
                        .append(AppGlobals.AppState.userInfo.Id).append("\",").
                        append("\"paymode\":").append("\"").
                        append(activity.selectedIndex).append("\",").append("\"funds\":")
                        .append(JSONObject.quote(AppGlobals.AppState.payAmount)).append(",")
                        .append("\"orderid\":").append(JSONObject.quote(activity.orderNo)).append(",")
                        .append("\"msg\":").append(JSONObject.quote(activity.accountInfo)).append("}");

                // The body has the shape
                // {"mid":"...","paymode":"...","funds":"...","orderid":"...","msg":"..."}. mid and
                // paymode are placed between quotes without escaping.
                AppGlobals.AppState.tradeClient.sendTypeString(MessageType.PayFunds, sb.toString());

                // Success is reported as soon as sendTypeString returns. No reply from the server
                // is awaited here.
                AppGlobals.AppState
                        .showMessage(AppGlobals.AppState.context, AppGlobals.AppState.translate("申请提交成功"));
                dialog.dismiss();
                activity.finish();
        }
    }

}
