/*
 * Handles a dialog button press in one of two ways chosen by action: 0 opens the risk-warning
 * address, suffixed with the current language, through an ACTION_VIEW intent, and any other value
 * dismisses the dialog held by the wrapped listener.
 */
package com.example.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.trade.AppGlobals.AppState;

public final class RankingLinkListener implements DialogInterface.OnClickListener {
    public final int action;
    public final app.dialog.DialogClickListener bangListener;

    public RankingLinkListener(app.dialog.DialogClickListener listener, int i) {
        this.action = i;
        this.bangListener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        app.dialog.DialogClickListener listener = this.bangListener;
        switch (this.action) {
            case 0:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Base and language are joined with an underscore, so a base ending in risk with
                // language en yields risk_en.
                intent.setData(Uri.parse(AppState.riskWarningUrl + "_" + AppState.language));
                ((QHRanking) listener.host).context.startActivity(intent);
                return;
            default:
                listener.dialog.dismiss();
                return;
        }
    }
}
