package com.example.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.trade.AppGlobals.AppState;
/**
 * The app's text watcher for edit fields: {@code owner} holds the field, {@code mode} picks it.
 * Mode 1 is the price field of WH_stock_trade: a typed price shows on the buy and sell panels
 * (the order goes out at that limit price); an emptied field puts the last quote's ask and bid
 * back (a market order), and later quotes refresh them again.
 */
public final class PriceTextWatcher implements TextWatcher {
    public final Object owner;
    public final int mode;

    public PriceTextWatcher(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 1: {
                WH_stock_trade trade = (WH_stock_trade) owner;
                String price = s.toString();
                if (price.length() > 0) {
                    trade.buyPriceView.setText(price);
                    trade.sellPriceView.setText(price);
                    break;
                }
                MiniTapAPIQuoteWhole q = AppState.quoteMap.get(trade.currentContractNo.hashCode());
                if (q != null && trade.currentStock != null) {
                    String fmt = "%." + trade.currentStock.Digit + "f";
                    trade.buyPriceView.setText(String.format(fmt, q.QAskPrice));
                    trade.sellPriceView.setText(String.format(fmt, q.QBidPrice));
                }
                break;
            }
            default:
                break;
        }
    }
}
