/*
 * In any mode other than 0 this keeps the typed amount to at most two decimals and mirrors
 * owner.fundsInput, divided by AppState.exchangeRate, into owner.usdView. Mode 0 turns every
 * callback into a no-op.
 */
package com.example.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.example.trade.AppGlobals;

/** 资金和密码输入变化 */
public final class AmountTextWatcher implements TextWatcher {
    public final int mode;
    public final gp_tradepayin owner;

    public AmountTextWatcher(gp_tradepayin referrer, int mode) {
        this.mode = mode;
        this.owner = referrer;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0:
                return;
            default:
                String str = s.toString();
                int posit = str.indexOf(".");
                if(posit > 0) {
                    // Counts the digits after the point. For "12.345", posit is 2 and 6 - 2 - 1 =
                    // 3, so index 5 is deleted, leaving "12.34". Editing s fires the watchers
                    // again, so longer input loses one digit per pass. A point at index 0 is never
                    // trimmed.
                    if ((str.length() - posit -1) > 2) {
                        // 最多保留两位小数
                        s.delete(posit + 3, posit + 4);
                    }
                }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                break;
            default:
                // Reads fundsInput rather than s, then clears usdView so an empty field shows
                // nothing. For example, "70" with a rate of 7 shows "=10.00" followed by the
                // translated unit.
                String strFds = owner.fundsInput.getText().toString();
                owner.usdView.setText("");

                if(strFds.length() > 0)
                {
                    double usd = AppGlobals.AppState.toNumber(strFds)/AppGlobals.AppState.exchangeRate;
                    strFds = String.format("%.2f", usd);
                    strFds = "=" + strFds + AppGlobals.AppState.translate("美元");
                    owner.usdView.setText(strFds);
                }
        }
    }

}
