/*
 * Each click flips AppState.rememberMe, writes it to AppState.prefs under "ReMember" and shows the
 * checked or unchecked icon to match.
 */
package com.example.trade;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.example.trade.AppGlobals;

/** 切换“记住密码”并保存 */
public final class RememberToggleListener implements View.OnClickListener {
    public final int mode;
    public final ImageView icon;

    /**
     * Both modes behave the same: flip rememberMe, store it under "ReMember", then update
     * the icon.
     */
    public RememberToggleListener(ImageView referrer, int mode) {
        this.mode = mode;
        this.icon = referrer;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // The flag is global in AppState, so any screen that reads it sees the change;
                // only the icon belongs to this listener.
                AppGlobals.AppState.rememberMe = !AppGlobals.AppState.rememberMe;
                SharedPreferences.Editor edit = AppGlobals.AppState.prefs.edit();
                edit.putBoolean("ReMember", AppGlobals.AppState.rememberMe);
                // commit writes synchronously, so the stored value is saved before the icon
                // changes. The icon then follows the value read back from AppState.
                edit.commit();
                if (!AppGlobals.AppState.rememberMe)
                    icon.setImageResource(R.drawable.pb_trade_login_save_unchecked);
                else
                    icon.setImageResource(R.drawable.pb_trade_login_save_checked);
                return;
            default:
                AppGlobals.AppState.rememberMe = !AppGlobals.AppState.rememberMe;
                SharedPreferences.Editor editor = AppGlobals.AppState.prefs.edit();
                editor.putBoolean("ReMember", AppGlobals.AppState.rememberMe);
                editor.commit();
                if (!AppGlobals.AppState.rememberMe)
                    icon.setImageResource(R.drawable.pb_trade_login_save_unchecked);
                else
                    icon.setImageResource(R.drawable.pb_trade_login_save_checked);
        }

    }

}
