package com.example.trade;

import android.graphics.Color;
import android.view.View;

import com.example.mystruct.QHGit;

import com.example.trade.AppGlobals.AppState;

/**
 * Clicks of the trade page (WH_stock_trade). mode 0: title bar and tool row (back, find, about,
 * code picker, reset, stop-loss/take-profit of the selected position, automatic win/loss
 * settings, trade mode 1 or 2); mode 1: a tab, whose index is the tab's tag; mode 2: the buy,
 * sell and close panels, which open the order confirm dialog; mode 3: open (trade mode 1);
 * other modes: close (trade mode 1). The open/close choice is kept as the selected state of
 * openBuyView and closeView.
 */
public final class TradeClickListener implements View.OnClickListener {
    public final WH_stock_trade trade;
    public final int mode;

    public TradeClickListener(WH_stock_trade trade, int mode) {
        this.trade = trade;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        WH_stock_trade trade = this.trade;
        switch (mode) {
            case 0:
                onToolClick(trade, v.getId());
                break;
            case 1:
                trade.setshow(((Integer) v.getTag()).intValue());
                break;
            case 2:
                onPanelClick(trade, v.getId());
                break;
            case 3:
                // 开仓: both sides trade
                trade.openBuyView.setSelected(true);
                trade.closeView.setSelected(false);
                trade.openBuyView.setTextColor(trade.highlightColor);
                trade.closeView.setTextColor(Color.GRAY);
                trade.setBuySelected(true);
                trade.setSellSelected(true);
                break;
            default:
                // 平仓: buy closes sell positions, sell closes buy positions; a side with
                // nothing to close is greyed
                trade.openBuyView.setSelected(false);
                trade.closeView.setSelected(true);
                trade.openBuyView.setTextColor(Color.GRAY);
                trade.closeView.setTextColor(trade.highlightColor);
                trade.setBuySelected(trade.longAvailable > 0);
                trade.setSellSelected(trade.shortAvailable > 0);
                break;
        }
    }

    private static void onToolClick(WH_stock_trade trade, int id) {
        if (id == R.id.wh_trade_back) {
            AppState.whMainPage.goBack();
        } else if (id == R.id.wh_trade_find || id == R.id.wh_trade_select_code) {
            AppState.whMainPage.showSelectCodeDialog();
        } else if (id == R.id.wh_trade_about) {
            AppState.whMainPage.showSystemMenu();
        } else if (id == R.id.qh_kline_reset) {
            // 重置: market price, one lot, no selected position, open
            trade.priceEdit.setText("");
            trade.quantityEdit.setText("1");
            clearSelection(trade);
        } else if (id == R.id.qh_kline_winlost) {
            // 止损止盈 of the selected position
            QHGit git = findGit(trade.selectedGitId);
            if (git != null) {
                trade.chiCangPage.showStopDialog(git);
            }
        } else if (id == R.id.qh_kline_autowin) {
            AppState.whMainPage.showWinLostDialog();
        } else if (id == R.id.qh_kline_trademode1 || id == R.id.qh_kline_trademode2) {
            // Mode 1 (标准): open/close switch, buy and sell place either. Mode 2 (快捷): buy and
            // sell open, the close panel closes the selected position. Runs from the
            // constructor too, before stockView and fsBackground are set: it touches neither.
            int tradeMode = (id == R.id.qh_kline_trademode1) ? 1 : 2;
            AppState.tradeMode = tradeMode;
            trade.tradeMode1View.setTextColor(tradeMode == 1 ? trade.highlightColor : Color.GRAY);
            trade.tradeMode2View.setTextColor(tradeMode == 2 ? trade.highlightColor : Color.GRAY);
            trade.modeBoard.setVisibility(tradeMode == 1 ? View.VISIBLE : View.GONE);
            trade.pc2Panel.setVisibility(tradeMode == 2 ? View.VISIBLE : View.GONE);
            trade.buyTitleView.setText(AppState.translate("买多"));
            trade.sellTitleView.setText(AppState.translate("卖空"));
            clearSelection(trade);
        }
    }

    /** No selected position, open chosen, the labels recounted. */
    private static void clearSelection(WH_stock_trade trade) {
        trade.selectedGitId = -1;
        trade.selectedGitPath = -1;
        trade.openBuyView.callOnClick();
        trade.refreshPosition();
    }

    /** The held position with this id, or null. */
    private static QHGit findGit(int gitId) {
        if (AppState.gits != null) {
            for (QHGit git : AppState.gits) {
                if (git.id == gitId) {
                    return git;
                }
            }
        }
        return null;
    }

    private static void onPanelClick(WH_stock_trade trade, int id) {
        String priceStr = trade.priceEdit.getText().toString();
        double price = AppState.toNumber(priceStr);
        String volumeStr = trade.quantityEdit.getText().toString();
        int volume = (int) AppState.toNumber(volumeStr);
        if (volume == 0) {
            AppState.showToast("数量不能为0");
            return;
        }
        // No price is a market order (1), a typed price a limit order (0).
        int priceType = price > 0.0001 ? 0 : 1;
        String code = trade.currentContractNo;

        if (id == R.id.hq_kline_btn_close) {
            // Trade mode 2: closes the selected position on the opposite side.
            if (trade.selectedGitId == -1) {
                return;
            }
            trade.showOrderDialog("平仓", code, trade.selectedGitId, 1 - trade.selectedGitPath, 1, priceType,
                    volume, price);
            return;
        }

        int direction = (id == R.id.hq_kline_btn_sell) ? 1 : 0;
        String caption = (direction == 1) ? "卖出" : "买入";
        // A greyed side has nothing to trade.
        if ((direction == 0 && !trade.buySelected) || (direction == 1 && !trade.sellSelected)) {
            return;
        }
        int openClose = 0;
        int gitId = 0;
        if (AppState.tradeMode == 1 && trade.closeView.isSelected()) {
            openClose = 1;
            // The selected position is closed when this side closes it and it is still held (a
            // selection outlives its position in this mode), else the server picks.
            if (trade.selectedGitId > -1 && trade.selectedGitPath == 1 - direction && findGit(trade.selectedGitId) != null) {
                gitId = trade.selectedGitId;
            }
        }
        trade.showOrderDialog(caption, code, gitId, direction, openClose, priceType, volume, price);
    }
}
