package com.example.trade;

import android.view.View;

import com.example.trade.AppGlobals.AppState;

/**
 * Clicks on the K-line panel. Mode 0: the header buttons (find and code pick a contract, about
 * opens the system menu, order toggles the quick buy/sell bar after login, back leaves the page)
 * and the button that hides the quote box and tick list. Mode 1: the period buttons, whose tag is
 * the period index.
 */
public final class KlineClickListener implements View.OnClickListener {

	public final WH_stock_kline kline;

	public final int mode;

	public KlineClickListener(WH_stock_kline kline, int mode) {
		this.kline = kline;
		this.mode = mode;
	}

	@Override
	public final void onClick(View v) {
		if (mode == 1) {
			kline.setzq(((Integer) v.getTag()).intValue());
			return;
		}
		WH_mainpage page = AppState.stockMain.whPage;
		switch (v.getId()) {
		case R.id.wh_kline_find:
		case R.id.wh_kline_code:
			page.showSelectCodeDialog();
			break;
		case R.id.wh_kline_about:
			page.showSystemMenu();
			break;
		case R.id.wh_kline_order:
			// Without a trade login the login dialog opens; StockMain.gotoIndex 5 replays this
			// click after login.
			if (AppState.tradeClient == null) {
				AppState.stockMain.showLoginDialogAlt(5);
			} else {
				page.settrade(!page.mtrade);
			}
			break;
		case R.id.wh_kline_back:
			page.goBack();
			break;
		case R.id.qh_kline_hidebtn: {
			// While hidden, refreshCurrent asks for no ticks.
			View side = (View) kline.stockList.getParent();
			kline.mHideTicks = side.getVisibility() == View.VISIBLE;
			side.setVisibility(kline.mHideTicks ? View.GONE : View.VISIBLE);
			kline.hideButton.setImageResource(kline.mHideTicks ? android.R.drawable.ic_media_previous : android.R.drawable.ic_media_next);
			break;
		}
		default:
			break;
		}
	}
}
