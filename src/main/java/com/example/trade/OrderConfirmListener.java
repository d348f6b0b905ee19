package com.example.trade;

import android.app.Dialog;
import android.view.View;

import com.example.mystruct.JniStruct;
import com.example.mystruct.QHContrct;

import com.example.trade.AppGlobals.AppState;

/**
 * Buttons of the order confirm dialog (qhbuy_dialog) that WH_stock_trade.showOrderDialog opens.
 * buy_ok sends the order (35) with JniStruct.GetOrder on the trade connection, buy_cancel only
 * closes the dialog. strategy is the id of the position the order closes (0 = none), direction
 * 0 buy / 1 sell, openCloseFlag 0 open / 1 close, priceType 0 limit / 1 market.
 */
public final class OrderConfirmListener implements View.OnClickListener {
    public final WH_stock_trade trade;
    public final QHContrct contract;
    public final double price;
    public final String contractCode;
    public final int strategy;
    public final int direction;
    public final int openCloseFlag;
    public final int priceType;
    public final int orderQty;
    public final Dialog dialog;

    public OrderConfirmListener(WH_stock_trade trade, QHContrct contract, double price, String contractCode,
            int strategy, int direction, int openCloseFlag, int priceType, int orderQty, Dialog dialog) {
        this.trade = trade;
        this.contract = contract;
        this.price = price;
        this.contractCode = contractCode;
        this.strategy = strategy;
        this.direction = direction;
        this.openCloseFlag = openCloseFlag;
        this.priceType = priceType;
        this.orderQty = orderQty;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.buy_ok) {
            if (orderQty == 0) {
                AppState.showToast("数量不能为0");
                return;
            }
            if (AppState.tradeClient != null) {
                byte[] data = JniStruct.GetOrder(contractCode, strategy, direction, openCloseFlag, priceType,
                        orderQty, price, AppState.userInfo.Id);
                AppState.tradeClient.send(35, data);
            }
        }
        dialog.dismiss();
    }
}
