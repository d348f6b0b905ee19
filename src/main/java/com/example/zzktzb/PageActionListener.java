/*
 * Click listener whose mode picks the action: page back, page forward, the trading page's system
 * menu, or opening the trading page for the quote stored in the clicked view's tag.
 */
package com.example.zzktzb;

import android.view.View;

import com.example.mystruct.MiniTapAPIQuoteWhole;

import com.example.trade.AppGlobals.AppState;

public final class PageActionListener implements View.OnClickListener {
    public final int mode;

    public PageActionListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                AppState.stockMain.mainPage.prevPage();
                break;
            case 1:
                AppState.stockMain.mainPage.nextPage();
                break;
            case 2:
                // The trading page may not exist yet, so the menu is only shown when it does.
                if( AppState.stockMain.whPage != null ){
                    AppState.stockMain.whPage.showSystemMenu();
                }
                break;
            default:
                // Views with no quote tag do nothing; a tagged view switches to page 2 and shows
                // the quote on tab 1.
                MiniTapAPIQuoteWhole quote;
                if ((quote = (MiniTapAPIQuoteWhole) view.getTag()) != null) {
                    // whMainPage must be assigned first, because the next line reads its order
                    // panel into stockTrade.
                    AppState.whMainPage = AppState.stockMain.whPage;
                    AppState.stockTrade = AppState.whMainPage.mPanel5;
                    AppState.stockMain.showPage(2);
                    AppState.whMainPage.updateQuote(quote);
                    AppState.whMainPage.showTab(1);
                }
        }
    }
}
