package app.dialog;

import android.content.DialogInterface;
import android.widget.RadioButton;

import com.example.mystruct.JniStruct;
import com.example.trade.DialogClickListener;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

/**
 * The OK button of the change-password confirmation. Mode 1 sends ReUserPass: tag 0 changes the
 * trade password (the first radio button checked), any other tag the fund password; the server's
 * ReUserPass answer then updates AppState.userInfo.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final DialogClickListener owner;
    public final RadioButton tradePassButton;
    public final String newPass;
    public final int mode;

    public ConfirmClickListener(DialogClickListener owner, RadioButton tradePassButton, String newPass, int mode) {
        this.owner = owner;
        this.tradePassButton = tradePassButton;
        this.newPass = newPass;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 1: {
                int tag = tradePassButton.isChecked() ? 0 : 1;
                if (AppState.tradeClient != null) {
                    AppState.tradeClient.sendTypeBytes(MessageType.ReUserPass, JniStruct.ReUserPassToByte(tag, newPass));
                }
                // The title colour saved when the change-password page opened comes back.
                if (owner.page.selectedIndex != -1) {
                    AppState.stockMain.setStatusBarColor(owner.page.selectedIndex);
                }
                dialog.dismiss();
                break;
            }
            default:
                dialog.dismiss();
                break;
        }
    }
}
