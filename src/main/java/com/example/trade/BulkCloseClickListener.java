/*
 * Handles the two buttons of the close-all confirmation opened by PositionActionListener action 1.
 * Strategy 0 only dismisses. Any other strategy walks a copy of AppState.gits and builds one
 * closing order per position with JniStruct.GetOrder. Each order is sent through
 * AppState.tradeClient as message type 35.
 */
package com.example.trade;

import android.content.DialogInterface;

import com.example.mystruct.JniStruct;
import com.example.mystruct.QHGit;

import com.example.trade.AppGlobals.AppState;

/**
 * 批量平仓确认对话框点击监听器。
 * 策略0：点击"取消"关闭对话框
 * 其他：点击"确定"，遍历所有持仓发送平仓订单
 */
public final class BulkCloseClickListener implements DialogInterface.OnClickListener
{
    public final int strategy;

    public BulkCloseClickListener(int type) {strategy=type;}

    @Override
    public final void onClick (DialogInterface dialog, int which)
    {
        switch(strategy)
        {
            case 0:
                dialog.dismiss();
                break;
            default:
                // The loop runs over a clone of the array, so replacing or reordering
                // AppState.gits during sending does not disturb it.
                QHGit[] copy = AppState.gits.clone();
                for(int k =0; k < copy.length; k++)
                {
                    // Positions with keyong 0 have nothing to close, so they produce no order.
                    if(copy[k].keyong == 0)
                        continue;

                    int oid = copy[k].id;
                    String contractNo = copy[k].contract_no;
                    // The order side is the inverse of the position's path: path 0 gives 1, and
                    // path 1 gives 0.
                    int direction = 1 -copy[k].path;
                    int closeType = 1;
                    int volume = copy[k].keyong;
                    double limitPrice = 0;

                    // The client is checked for each position, so a null client means that
                    // position is skipped silently.
                    if(AppState.tradeClient != null)
                    {
                        int memberId = AppState.userInfo.Id;
                        byte[] data = JniStruct.GetOrder(contractNo, oid, direction, closeType, 1, volume, limitPrice, memberId);
                        AppState.tradeClient.send(35, data);
                        // The 20 ms pause runs on the thread delivering the click, so ten orders
                        // add at least 200 ms; an interrupt is only printed and the loop goes on.
                        try {Thread.sleep(20);} catch (InterruptedException e) {e.printStackTrace();}
                    }
                }
                break;
        }
    }
}
