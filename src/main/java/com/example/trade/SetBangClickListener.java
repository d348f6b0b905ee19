/*
 * Builds a message from a dialog's two radio buttons and two numeric strings, then closes both the
 * pressed dialog and the listener's own dialog. When the shared trade client exists, direction and
 * a signed amount are packed with the listener's number into bytes and sent as a SetBang message;
 * with no client nothing is sent, but both dialogs still close.
 */
package com.example.trade;

import android.content.DialogInterface;
import android.widget.RadioButton;

import com.example.zzktzb.QuoteRequester;
import com.example.mystruct.JniStruct;
import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

public final class SetBangClickListener implements DialogInterface.OnClickListener {
    public final app.dialog.DialogClickListener bangListener;
    public final RadioButton directionButton;
    public final String firstValue;
    public final String secondValue;
    public final RadioButton signButton;

    public SetBangClickListener(app.dialog.DialogClickListener listener, RadioButton directionButton, String firstValue, String secondValue, RadioButton signButton) {
        this.bangListener = listener;
        this.directionButton = directionButton;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.signButton = signButton;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        QuoteRequester quoteRequester = AppState.tradeClient;
        app.dialog.DialogClickListener listener = this.bangListener;
        if (quoteRequester != null) {
            int direction = 0;
            if (!this.directionButton.isChecked()) {
                direction = 1;
            }
            // Both strings are parsed whichever branch follows, so a non-numeric value in either
            // throws NumberFormatException before anything is sent or any dialog is dismissed.
            int multiple = Integer.parseInt(this.firstValue);
            int amount = Integer.parseInt(this.secondValue);
            // checked sign button sends the first value, otherwise the negated second value
            if (!this.signButton.isChecked()) {
                // Example: values "5" and "3" give an amount of -3 with the sign button unchecked
                // and 5 with it checked.
                amount = -amount;
            } else {
                amount = multiple;
            }
            byte[] bangInfo = JniStruct.GetBangInfo(listener.number, direction, amount);
            AppState.tradeClient.sendTypeBytes(MessageType.SetBang, bangInfo);
        }
        // Both dismiss calls run whether or not a message was sent.
        dialogInterface.dismiss();
        listener.dialog.dismiss();
    }
}
