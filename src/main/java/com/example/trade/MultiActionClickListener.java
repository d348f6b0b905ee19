/*
 * Runs the confirm action of several dialogs, and mode decides what delegate and payload are. Mode
 * 0 removes a condition row from the list adapter and from the panel's conditions. Modes 1 to 3
 * build an order against a QHGit position and send it through tradeClient. Mode 4 shows the picked
 * start date and requests the log again. Other modes send a withdrawal request and close
 * gp_tradepayout.
 */
package com.example.trade;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import com.example.mystruct.JniStruct;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHGit;

import com.example.trade.AppGlobals;
import com.example.trade.AppGlobals.MessageType;
import condlist.CondListItemHolder;
import com.example.zzktzb.QuoteRequester;

import java.util.ArrayList;

/** 各确认对话框的确定按钮处理，按 mode 区分 */
public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Any value other than 0 to 4 takes the withdrawal branch.
     */
    public final int mode;
    public final View.OnClickListener delegate;
    public final Object payload;

    /**
     * The types of delegate and payload depend on mode. Mode 0 uses PageButtonListener and QHCond. Modes 1 to 3
     * use a QHGit payload. Mode 4 uses QHTongJiHolder and DatePickerDialog. Other modes use
     * gp_tradepayout and the String sent with UserDraw. A mismatched pair throws
     * ClassCastException.
     */
    public MultiActionClickListener(View.OnClickListener delegate, Object payload, int mode) {
        this.mode = mode;
        this.delegate = delegate;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // 删除条件
                PageButtonListener convert = (PageButtonListener) delegate;
                ArrayList<QHCond> conds = ((QHChiCang) ((CondListItemHolder) convert.target).chiCang).conditions;
                QHCond cond = (QHCond) payload;
                // indexOf compares by equals. If payload is not in conditions, nothing is removed
                // but the dialog still closes.
                int index = conds.indexOf(cond);

                if (index > -1) {
                    Object holderObj = convert.target;
                    QH_Comm_ListView listView = (QH_Comm_ListView) ((CondListItemHolder) holderObj).listView;
                    // One index removes from both the adapter items and conditions, so the two
                    // lists must keep their rows in the same order.
                    listView.adapter.items.remove(index);
                    listView.adapter.notifyDataSetChanged();

                    ((QHChiCang) ((CondListItemHolder) holderObj).chiCang).conditions.remove(index);
                    // adjustConditions runs after removal, with the removed cond and the holder's
                    // row position.
                    CondListItemHolder holder = (CondListItemHolder) holderObj;
                    ((QHChiCang) holder.chiCang).adjustConditions((QH_Comm_ListView) holder.listView, holder.position,
                            cond);
                }
                dialog.dismiss();
                return;

            // Modes 1 and 3 send request 35 and differ only in the fourth GetOrder argument (1 or
            // 0). Mode 2 sends request 38. Nothing is sent while tradeClient is null.
            case 1:
                QHGit gitC = (QHGit) payload;
                int localC = gitC.id;
                String contractCodeC = gitC.contract_no;
                // 1 - path turns 0 into 1 and 1 into 0, so the order goes opposite to the held
                // position.
                int posC = 1 - gitC.path;// 多空转换
                int keyongC = gitC.keyong;

                QuoteRequester rqstr = AppGlobals.AppState.tradeClient;
                if (rqstr != null) {
                    // Passes contract, position id, flipped direction, 1, 1, keyong, price 0 and
                    // the user id; GetOrder returns the bytes that are sent.
                    byte[] bC = JniStruct.GetOrder(contractCodeC, localC, posC, 1, 1, keyongC, 0.00,
                            AppGlobals.AppState.userInfo.Id);
                    rqstr.send(35, bC);
                    try {
                        // The 20 ms pause runs on the thread delivering the click, which for a
                        // dialog button is the UI thread.
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;

            case 2:
                QHGit gitL = (QHGit) payload;
                int localL = gitL.id;
                String contractCodeL = gitL.contract_no;
                int posL = 1 - gitL.path;
                int keyongL = gitL.keyong;

                QuoteRequester rqstrL = AppGlobals.AppState.tradeClient;
                if (rqstrL != null) {
                    byte[] bb = JniStruct.GetOrder(contractCodeL, localL, posL, 1, 1, keyongL, 0F,
                            AppGlobals.AppState.userInfo.Id);
                    rqstrL.send(38, bb);
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 3:
                QHGit gitK = (QHGit) payload;
                int local = gitK.id;
                String contractCode = gitK.contract_no;
                int pos = 1 - gitK.path;
                int keyong = gitK.keyong;

                QuoteRequester quoteRequester = AppGlobals.AppState.tradeClient;
                if (quoteRequester != null) {
                    byte[] b = JniStruct.GetOrder(contractCode, local, pos, 0, 1, keyong, 0.00,
                            AppGlobals.AppState.userInfo.Id);
                    quoteRequester.send(35, b);
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 4:
                // 选定日期后重新请求记录
                DatePickerDialog dateDialog = (DatePickerDialog) payload;
                DatePicker datePicker = dateDialog.getDatePicker();
                int year = datePicker.getYear();
                // DatePicker months start at 0, hence the + 1. Month 0 and day 5 format as
                // "-01-05".
                int mon = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                String result = String.format("%04d-%02d-%02d", year, mon, day);
                TongJiClickListener tongJiHolder = (TongJiClickListener) delegate;
                tongJiHolder.owner.startDateView.setText(result);
                QHTongJi tongJiB = tongJiHolder.owner;
                // The chosen date is always shown. The log is cleared and requested again only
                // while tradeClient exists.
                if (AppGlobals.AppState.tradeClient != null) {
                    // The date is read back from startDateView, which was just set to result.
                    // statList is emptied before the request goes out.
                    String startDate = tongJiB.startDateView.getText().toString();
                    tongJiB.statList.clear();
                    AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_ClearLog, startDate);
                }
                return;
            default:
                // 用户确认取款; without tradeClient nothing is sent and the screen stays open.
                if (AppGlobals.AppState.tradeClient != null) {
                    AppGlobals.AppState.tradeClient.sendTypeString(MessageType.UserDraw, (String) payload);
                    // delegate must be a gp_tradepayout here. The screen closes right after the
                    // request is handed off.
                    gp_tradepayout owner = (gp_tradepayout) delegate;
                    owner.finish();
                }
        }
    }

}
