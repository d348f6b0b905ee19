package com.example.zzktzb;

import android.view.View;

import com.example.mystruct.MiniTapAPIQuoteWhole;

import common.AppState;

public final class PageActionListener implements View.OnClickListener {
    public final int mode;

    public PageActionListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                AppState.mainPage.prevPage();
                break;
            case 1:
                AppState.mainPage.nextPage();
                break;
            case 2:
                if( AppState.mainPage.currentPage != null ){
                    AppState.mainPage.currentPage.showSystemMenu();
                }
                break;
            default:
                MiniTapAPIQuoteWhole miniTapAPIQuoteWhole;
                if ((miniTapAPIQuoteWhole = (MiniTapAPIQuoteWhole) view.getTag()) != null) {
                    AppState.currentPage = AppState.mainPage.currentPage;
                    AppState.activePage = AppState.currentPage.orderPanel;
                    AppState.mainPage.switchTab(2);
                    AppState.currentPage.updateQuote(miniTapAPIQuoteWhole);
                    AppState.currentPage.showTab(1);
                }
        }
    }
}
