package com.example.trade;

import android.view.View;

/**
 * The app's shared click listener for dialogs: {@code owner} built {@code dialog} (or the value
 * the buttons step), {@code mode} picks the dialog.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final Object owner;
    public final Object dialog;
    public final int mode;

    public DialogButtonListener(Object owner, Object dialog, int mode) {
        this.owner = owner;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 3:
                // RegisterActivity's photo source dialog (qhpicmode): cancel closes it
                ((android.app.Dialog) dialog).dismiss();
                break;
            case 4:
                // QHChiCang's stop dialog (st_winlost): the title bar's back closes it, as its
                // cancel button does
                AppGlobals.AppState.pendingDialog = null;
                ((android.app.Dialog) dialog).dismiss();
                break;
            case 5: {
                // RankingClickListener's ranking-period picker: a row (tag = index into
                // modeTitles) picks that period and asks for its ranking; OK only closes
                if (v.getId() != com.example.trade.R.id.qh_select_code_ok) {
                    QHRanking ranking = (QHRanking) owner;
                    ranking.rankType = (Integer) v.getTag();
                    ranking.rankMode.setText(AppGlobals.AppState.translate(ranking.modeTitles[ranking.rankType]) + " ▼");
                    ranking.requestRank();
                }
                ((android.app.Dialog) dialog).dismiss();
                break;
            }
            case 6: {
                // WH_mainpage.showWinLostDialog steppers: the button's tag is its EditText, the
                // EditText's tag the market's price step, dialog the "%.Nf" format
                android.widget.EditText edit = (android.widget.EditText) v.getTag();
                double step = (Double) edit.getTag();
                String text = edit.getText().toString();
                double value = AppGlobals.AppState.toNumber(text);
                int id = v.getId();
                if (id == com.example.trade.R.id.qh_win_m || id == com.example.trade.R.id.qh_lost_m) {
                    value -= step;
                } else {
                    value += step;
                }
                // take-profit and stop-loss points are distances: 0 means none
                if (value < 0) value = 0;
                edit.setText(String.format((String) dialog, value));
                break;
            }
            case 7: {
                // WH_stock_kline "more" periods (gp_kline_zq2): 5, 15, 30, 60, 120, 240 minutes
                // are periods 5 to 10
                int[] ids = {com.example.trade.R.id.hq_zq_min5, com.example.trade.R.id.hq_zq_min15,
                        com.example.trade.R.id.hq_zq_min30, com.example.trade.R.id.hq_zq_min60,
                        com.example.trade.R.id.hq_zq_min120, com.example.trade.R.id.hq_zq_min240};
                for (int i = 0; i < ids.length; i++) {
                    if (v.getId() == ids[i]) {
                        ((WH_stock_kline) owner).setzq(5 + i);
                    }
                }
                ((android.app.Dialog) dialog).dismiss();
                break;
            }
            default:
                break;
        }
    }
}
