/*
 * Sends clear-order requests as message 36, each built by JniStruct.GetClearOrder from an order id
 * and three zeros. Action 0 walks QHToDay's order list and sends one request per order that passes
 * the filter. Action 1 sends one request for the QHEntrust held in the clicked view's tag. Any
 * other action does nothing.
 */
package com.example.trade;

import android.view.View;

import com.example.trade.AppGlobals.AppState;

import com.example.mystruct.JniStruct;
import com.example.mystruct.QHEntrust;

public final class EntrustCancelListener implements View.OnClickListener {

    public final QHToDay day;
    /**
     * 0 acts on the whole list, 1 on the clicked row's order.
     */
    public final int action;

    public EntrustCancelListener(QHToDay day, int action) {
        this.action = action;
        this.day = day;
    }

    @Override
    public final void onClick(View v) {
        QHToDay day = this.day;
        switch (this.action) {
            case 0: {
                if (day.orderList.adapter.items.size() == 0) {
                    return;
                }

                for (int i = 0; i < day.orderList.adapter.items.size(); i++) {
                    QHEntrust bean = (QHEntrust) day.orderList.adapter.items.get(i);

                    // Orders with status 2 are skipped, as are orders whose num is not above
                    // clienh_num. num 5 with clienh_num 5 is skipped, while num 5 with clienh_num
                    // 3 is sent.
                    if (bean.status == 2 || bean.num <= bean.clienh_num) {
                        continue;
                    }

                    // The client is checked again for each order. The 20 ms pause spaces the
                    // requests out one after another.
                    if (AppState.tradeClient != null) {
                        byte[] extData = JniStruct.GetClearOrder(bean.id, 0, 0, 0);
                        AppState.tradeClient.send(36, extData);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }

            case 1: {
                // The view's tag must be a QHEntrust. A null tag sends nothing.
                QHEntrust bean = (QHEntrust) v.getTag();
                if (bean != null) {
                    if (AppState.tradeClient != null) {
                        byte[] extData = JniStruct.GetClearOrder(bean.id, 0, 0, 0);
                        AppState.tradeClient.send(36, extData);
                    }
                }
                break;
            }

            default:
        }
    }
}
