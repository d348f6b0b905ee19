package com.example.trade;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHStockBase;
import com.example.trade.AppGlobals.AppState;
/**
 * Contract picker of the condition-order dialog (ConditionOrderListener, qh_cond_find). A contract
 * row (tag = index into the page's quotes) makes that contract the condition's: its name, its
 * price step and format and its last price go into the dialog, then the picker closes. The OK
 * button only closes the picker.
 */
public final class ContractPickListener implements View.OnClickListener {
    public final QHTiaoJian page;
    public final Dialog dialog;
    public final TextView nameText;
    public final EditText priceText;

    public ContractPickListener(QHTiaoJian page, Dialog dialog, TextView nameText, EditText priceText) {
        this.page = page;
        this.dialog = dialog;
        this.nameText = nameText;
        this.priceText = priceText;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qh_select_code_ok) {
            dialog.dismiss();
            return;
        }
        MiniTapAPIQuoteWhole[] quotes = page.quotes;
        int index = (Integer) v.getTag();
        if (quotes == null || index < 0 || index >= quotes.length) {
            return;
        }
        MiniTapAPIQuoteWhole quote = quotes[index];
        page.contractNo = quote.ContractNoId;
        QHStockBase stock = AppState.stockMap.get(quote.ContractNoId);
        // As in QHTiaoJian.showCondDialog: without stock info only the code is shown, and the step
        // and format carry over.
        if (stock == null) {
            nameText.setText(quote.ContractNoId);
        } else {
            nameText.setText(AppState.translate(stock.symbol_name));
            page.priceStep = Math.pow(10.0, 0 - stock.Digit);
            page.priceFormat = "%." + stock.Digit + "f";
            priceText.setText(String.format(page.priceFormat, quote.QLastPrice));
        }
        dialog.dismiss();
    }
}
