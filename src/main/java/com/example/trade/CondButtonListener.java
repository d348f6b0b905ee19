/*
 * Handles the three buttons of the stop-loss and take-profit condition dialog for one QHChiCang
 * position panel. Add checks every listed QHCond against the contract's latest price from
 * AppState.quoteMap. It joins the filled rows into one "|"-separated record and sends it, or sends
 * a delete-all request if no row is filled, then closes the dialog. Delete asks the server to drop
 * every condition of positionPanel.gitId and resets the list view and positionPanel.conditions to
 * one blank row. Back clears AppState.pendingDialog and closes.
 */
package com.example.trade;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHCond;

import com.example.trade.AppGlobals;
import com.example.trade.AppGlobals.MessageType;

import java.util.ArrayList;
import java.util.HashMap;

/** 止盈止损条件对话框的按钮处理 */
public final class CondButtonListener implements View.OnClickListener {
    public final QHChiCang positionPanel;
    public final Dialog dialog;
    public final int position;
    public final QH_Comm_ListView listView;
    public final EditText input;

    public CondButtonListener(QHChiCang positionPanel, Dialog dialog, int position, QH_Comm_ListView listView,
            EditText input) {
        this.positionPanel = positionPanel;
        this.dialog = dialog;
        this.position = position;
        this.listView = listView;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // Moving focus to input makes any focused condition field lose focus. That is when
            // CondFocusListener writes its value into the QHCond, so the loop below reads the
            // latest entries.
            case R.id.st_cond_add:
                // 需要获得焦点
                this.input.requestFocus();

                HashMap<Integer, MiniTapAPIQuoteWhole> mapquote = AppGlobals.AppState.quoteMap;
                // Quotes are keyed by the hashCode of the contract number. Without a quote,
                // nothing is checked or sent and the dialog stays open.
                if (!mapquote.containsKey(this.positionPanel.contractNo.hashCode())) {
                    return;
                }

                double last = mapquote.get(this.positionPanel.contractNo.hashCode()).QLastPrice; // 最新价
                int count = listView.adapter.getCount();
                String addrec = "";
                boolean addNow = true;

                // 逐行按各自的买卖方向检查止损止盈价是否合法
                for (int i = 0; i < count; i++) {
                    QHCond cd = (QHCond) listView.adapter.getItem(i);

                    double price1 = cd.price1;
                    double price2 = cd.price2;

                    // For path 0, price1 must be below the latest price and price2 above it; path
                    // 1 is the reverse. A price of 0.001 or less counts as unset and is not
                    // checked. For example, with last at 100 on path 0, price1 100 is rejected and
                    // 99 passes.
                    if (cd.path == 0) {
                        if (price1 > 0.001) {
                            if (price1 >= last) {
                                AppGlobals.AppState.showToast("序号:" + (i + 1) + " 止损价必须低于该合约的最新价");
                                addNow = false;
                                break;
                            }
                        }
                        if (price2 > 0.001) {
                            if (price2 <= last) {
                                AppGlobals.AppState.showToast("序号:" + (i + 1) + " 止盈价必须高于该合约的最新价");
                                addNow = false;
                                break;
                            }
                        }
                    }

                    if (cd.path == 1) {
                        if (price1 > 0.001) {
                            if (price1 <= last) {
                                AppGlobals.AppState.showToast("序号:" + (i + 1) + " 止损价必须高于该合约的最新价");
                                addNow = false;
                                break;
                            }
                        }
                        if (price2 > 0.001) {
                            if (price2 >= last) {
                                AppGlobals.AppState.showToast("序号:" + (i + 1) + " 止盈价必须低于该合约的最新价");
                                addNow = false;
                                break;
                            }
                        }
                    }

                    // 拼接有值的条件，发往后台
                    if ((price1 > 0.001) || (price2 > 0.001)) {
                        String startFlag = "False";
                        if (cd.start == 1) {
                            startFlag = "True";
                        }

                        // Each filled row becomes
                        // checkmode1,path,price1,price2,num,startFlag,CondID with "|" between
                        // rows. A start of 1 gives True and any other value gives False.
                        if (addrec.length() > 0) {
                            addrec += "|" + cd.checkmode1 + "," + cd.path + "," + cd.price1 + "," + cd.price2
                                    + "," + cd.num + "," + startFlag + "," + cd.CondID;
                        } else {
                            addrec = cd.checkmode1 + "," + cd.path + "," + cd.price1 + "," + cd.price2 + "," + cd.num
                                    + "," + startFlag + "," + cd.CondID;
                        }
                    }
                }

                // The first invalid row stops the loop with a toast naming its 1-based row number.
                // Nothing is sent and the dialog stays open.
                if (!addNow)
                {
                    return;
                }
                // Both requests go as MessageType.VC_Cond_Del with an "add:" or "delgit:" prefix.
                // Without tradeClient nothing is sent, but the dialog still closes.
                if (AppGlobals.AppState.tradeClient != null) {
                    if (addrec.length() > 0) {
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_Cond_Del, "add:" + addrec);
                    } else
                    // 没有有效条件时删除全部条件
                    {
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_Cond_Del, "delgit:" + this.positionPanel.gitId);
                    }
                }
                dialog.dismiss();
                break;
            case R.id.st_cond_del:
                AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_Cond_Del, "delgit:" + this.positionPanel.gitId);

                // The replacement row has both prices at 0, so adding with only this row sends
                // delgit. It copies gitId, direction, price digits and miniPrice from the panel,
                // and its num is the position passed in.
                QHCond cd = new QHCond();
                cd.time = 0;
                cd.num = this.position;
                cd.start = 1; // 生效
                cd.mode = 2;
                cd.checkmode1 = this.positionPanel.gitId;
                cd.price1 = 0;
                cd.price2 = 0;
                cd.path = this.positionPanel.path; // 买卖方向
                cd.checkmode2 = this.positionPanel.priceDigits;
                cd.tradeprice = this.positionPanel.miniPrice;

                this.listView.clear();
                this.listView.add(cd);

                ArrayList<QHCond> conds = this.positionPanel.conditions;
                conds.clear();
                conds.add(cd);
                break;
            case R.id.st_cond_back:
                // 关闭对话框
                AppGlobals.AppState.pendingDialog = null;
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
