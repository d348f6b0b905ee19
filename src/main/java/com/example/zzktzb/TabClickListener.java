/*
 * Click listener for the quote list page, where mode selects the action: 0 and 1 page back and
 * forward, 2 handles the tab strip and menu button, and any other mode opens the trading page for
 * the quote in the view's tag. Selecting a tab moves the highlight from the old title and
 * indicator to the new one, then clears the list and fills it again from AppState.quotes.
 */
package com.example.zzktzb;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.MainPage2;

import java.util.ArrayList;

public final class TabClickListener implements View.OnClickListener {
    public final int mode;
    public final MainPage2 page;

    public TabClickListener(MainPage2 page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        int i = mode;
        if (!(i == 0 || i == 1)) {
            MainPage2 page2;
            int n;
            // This branch works like PageActionListener's default case: it sets the globals, shows
            // page 2 and shows the quote on tab 1.
            if (i != 2) {
                MiniTapAPIQuoteWhole quote;
                if ((quote = (MiniTapAPIQuoteWhole) view.getTag()) != null) {
                    AppState.whMainPage = AppState.stockMain.whPage;
                    AppState.stockTrade = AppState.whMainPage.mPanel5;
                    AppState.stockMain.showPage(2);
                    AppState.whMainPage.updateQuote(quote);
                    AppState.whMainPage.showTab(1);
                }
            } else if ((n = view.getId()) == -1) {
                if (AppState.stockMain.whPage != null) {
                    AppState.stockMain.whPage.showSystemMenu();
                }
            } else if (n != (page2 = page).selectedIndex) {
                final ArrayList indicators = page2.indicatorViews;
                final ArrayList titles = page2.titleViews;
                // selectedIndex is -1 when no tab has been chosen yet, and then no old highlight
                // is reset.
                if (page2.selectedIndex > -1) {
                    ((TextView) titles.get(page2.selectedIndex)).setTextColor(AppState.normalColor);
                    ((TextView) indicators.get(page2.selectedIndex)).setBackgroundColor(Color.TRANSPARENT);
                }
                ((TextView) titles.get(n)).setTextColor(AppState.selectedColor);
                ((TextView) indicators.get(n)).setBackgroundColor(AppState.selectedColor);
                page2.selectedIndex = n;
                // The list is cleared before it is refilled, and it stays empty when there are no
                // quotes yet.
                page2.quoteList.clear();
                if (AppState.quotes != null) {
                    page2.updateQuotes(AppState.quotes);
                }
            }
        } else {
            if (i == 0) {
                page.prevPage();
            } else {
                page.nextPage();
            }
        }
    }
}
