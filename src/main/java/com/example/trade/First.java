package com.example.trade;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.trade.AppGlobals.AppState;

/**
 * Page 0, the start screen: a loading circle and one status line that reports the start-up steps
 * (configuration, quote connection, synchronisation). With login_mode 1 the start picture
 * (R.drawable.first) becomes the background of rootLayout.
 */
public final class First extends LinearLayout {
    public final LinearLayout rootLayout;
    public final ProgressBar loadingView;
    public final TextView statusView;

    public First(StockMain stockMain) {
        super(stockMain);
        setOrientation(VERTICAL);
        rootLayout = new LinearLayout(stockMain);
        rootLayout.setOrientation(VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        rootLayout.setBackgroundResource(R.color.w_aa_back);
        addView(rootLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(stockMain);
        rootLayout.addView(loadingView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        statusView = new TextView(stockMain);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextColor(Color.GRAY);
        statusView.setTextSize(14.0f);
        int pad = AppState.dipToPx(stockMain, 12.0f);
        statusView.setPadding(pad, pad, pad, pad * 4);
        rootLayout.addView(statusView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows text (in the current language) on the status line; step 0 is the configuration, 1 the
     * quote connection and synchronisation. */
    public final void showStatus(int step, String text) {
        statusView.setText(AppState.translate(text));
    }
}
