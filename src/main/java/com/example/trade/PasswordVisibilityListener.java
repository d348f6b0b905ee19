/*
 * Toggles the password field between shown and hidden, keeping the state in stockMain.loginState.
 * A state of 0 switches to shown, with the eye20 icon and input type 0x90. A state of 1 switches
 * back to hidden, with eye10 and input type 0x81. Both modes run the same steps.
 */
package com.example.trade;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/** 切换密码明文/密文显示 */
public final class PasswordVisibilityListener implements View.OnClickListener {
    public final int mode;
    public final StockMain stockMain;
    public final ImageView icon;
    public final EditText input;

    public PasswordVisibilityListener(StockMain referrer, ImageView icon, EditText input, int mode) {
        this.mode = mode;
        this.stockMain = referrer;
        this.icon = icon;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {
            case 0:
                if (stockMain.loginState == 0) {

                    stockMain.loginState = 1;
                    icon.setImageResource(R.drawable.eye20);
                    input.setInputType(0x90);
                } else {

                    stockMain.loginState = 0;
                    icon.setImageResource(R.drawable.eye10);

                    // The text is trimmed and set again after the type change, so leading and
                    // trailing spaces are lost when hiding.
                    String password = input.getText().toString().trim();
                    input.setInputType(0x81);
                    input.setText(password);
                }
                // Changing the type or setting the text can move the cursor, so it is put back at
                // the end of the text.
                CharSequence charSeq1 = input.getText();
                input.setSelection(charSeq1.length());
                return;
            default:
                if (stockMain.loginState == 0) {

                    stockMain.loginState = 1;
                    icon.setImageResource(R.drawable.eye20);
                    input.setInputType(0x90);
                } else {

                    stockMain.loginState = 0;
                    icon.setImageResource(R.drawable.eye10);

                    String password = input.getText().toString().trim();
                    input.setInputType(0x81);
                    input.setText(password);
                }
                CharSequence sequence = input.getText();
                input.setSelection(sequence.length());
        }
    }

}
