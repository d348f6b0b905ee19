package com.example.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.trade.AppGlobals.AppState;

/**
 * The login dialogs' buttons. Modes 1 (showLoginDialogAlt) and 3 (showLoginDialog) are the login
 * button; modes 0 and 2 are the dialogs' title, which closes the soft keyboard.
 *
 * Login: the user and password are checked for being filled in, the user is saved, and the trade
 * connection starts with the dialog recorded in stockMain.dialog. StockMessageHandler then logs
 * in (40) with AppState.userId/userPass; on success it starts the quote connection if there is
 * none (login 259, then ContrctList, CLASSLIST, STOCK_ALL show page 1), and the login dialog is
 * closed on the quote login (login_mode 0) or on the trade login (login_mode 1). While the dialog
 * is open a failure leaves it up for another try.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final StockMain stockMain;
    public final EditText userInput;
    public final EditText passInput;
    public final Dialog dialog;

    public LoginClickListener(StockMain stockMain, EditText userInput, EditText passInput, Dialog dialog, int mode) {
        this.mode = mode;
        this.stockMain = stockMain;
        this.userInput = userInput;
        this.passInput = passInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
            case 2: {
                InputMethodManager imm = (InputMethodManager) stockMain.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return;
            }
            default: {
                String user = userInput.getText().toString().trim();
                String pass = passInput.getText().toString().trim();
                if (user.length() == 0) {
                    AppState.showToast("\u8bf7\u8f93\u5165\u8d26\u53f7"); // "请输入账号" (Enter account)
                    return;
                }
                if (pass.length() == 0) {
                    AppState.showToast("\u8bf7\u8f93\u5165\u5bc6\u7801"); // "请输入密码" (Enter password)
                    return;
                }
                AppState.userId = user;
                AppState.userPass = pass;
                SharedPreferences.Editor editor = AppState.prefs.edit();
                editor.putBoolean("ReMember", AppState.rememberMe);
                // The user id is kept for the next start only while "remember" is on.
                editor.putString("UserId", AppState.rememberMe ? user : "");
                editor.commit();
                stockMain.dialog = dialog;
                stockMain.startTradeThread();
                return;
            }
        }
    }
}
