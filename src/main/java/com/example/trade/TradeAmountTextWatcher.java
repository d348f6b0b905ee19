/*
 * Watches the password and amount fields of gp_tradepayout. In mode 0 it only enables okButton
 * while both fields hold text. Other modes also trim the amount to two decimals and show it
 * multiplied by AppState.exchangeRate in usdText, marked with the translated "RMB".
 */
package com.example.trade;

import android.text.Editable;
import android.text.TextWatcher;

import com.example.trade.AppGlobals;

/** 出金输入变化 */
public final class TradeAmountTextWatcher implements TextWatcher {
    public final int mode;
    public final gp_tradepayout owner;

    public TradeAmountTextWatcher(gp_tradepayout referrer, int mode) {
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
                if (posit > 0) {
                    // Same trim as AmountTextWatcher. For "5.678", posit is 1 with three decimals,
                    // so index 4 is deleted, giving "5.67"; each deletion fires the watchers
                    // again.
                    if ((str.length() - posit - 1) > 2) {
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
                String strPwd = owner.passwordEdit.getText().toString();
                String strFunds = owner.fundsEdit.getText().toString();
                // 两项都有输入时才可提交
                if (strPwd.length() != 0 && strFunds.length() != 0) {
                    owner.okButton.setEnabled(true);
                } else {
                    owner.okButton.setEnabled(false);
                }
                break;
            default:
                String strPwd1 = owner.passwordEdit.getText().toString();
                String strFns = owner.fundsEdit.getText().toString();
                owner.usdText.setText("");

                if (strFns.length() > 0) {
                    // Multiplies where AmountTextWatcher divides. "10" with a rate of 7 shows
                    // "=70.00" followed by the translated RMB.
                    double usd = AppGlobals.AppState.toNumber(strFns) * AppGlobals.AppState.exchangeRate;
                    strFns = String.format("%.2f", usd);
                    strFns = "=" + strFns + AppGlobals.AppState.translate("RMB");
                    owner.usdText.setText(strFns);
                }

                // strFns now holds the formatted text, not the input. It is still non-empty
                // exactly when the input was, so the enable check gives the same result.
                if (strPwd1.length() != 0 && strFns.length() != 0) {
                    owner.okButton.setEnabled(true);
                } else {
                    owner.okButton.setEnabled(false);
                }
                break;
        }

    }

}
