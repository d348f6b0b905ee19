/*
 * Saves the checkbox's checked state as the remember-me flag, both in AppState.rememberMe for the
 * running app and under the preference key "ReMember" so that it lasts across launches. Each click
 * reads the box again, so the stored value follows the box's state after the click.
 */
package com.example.zzktzb;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.example.trade.AppGlobals.AppState;

public final class RememberCheckListener implements View.OnClickListener {
    public final int mode;
    public final CheckBox box;
    public RememberCheckListener(final CheckBox box, final int mode) {
        this.mode = mode;
        this.box = box;
    }
    @Override
    public final void onClick(View view) {
        final int i = this.mode;
        final CheckBox checkBox = this.box;
        switch (i) {
            case 0: {
                // commit() writes the preference to storage before returning, so the flag is
                // stored by the time the handler finishes.
                final SharedPreferences.Editor edit = AppState.prefs.edit();
                AppState.rememberMe = checkBox.isChecked();
                edit.putBoolean("ReMember", checkBox.isChecked());
                edit.commit();
                break;
            }
            default: {
                final SharedPreferences.Editor edit = AppState.prefs.edit();
                AppState.rememberMe = checkBox.isChecked();
                edit.putBoolean("ReMember", checkBox.isChecked());
                edit.commit();
                break;
            }
        }
    }
}
