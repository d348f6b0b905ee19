/*
 * Routes main-page clicks by the index given at construction. Index 0 opens login when userId is
 * empty and the user centre otherwise. Index 1 shows the menu, and 2, 3 and 4 select pages 0, 1
 * and 2. Any other index selects page 3.
 */
package com.example.trade;

import android.view.View;

import com.example.trade.AppGlobals.AppState;

public final class MainPageClickListener implements View.OnClickListener {

    public final MainPage page;
    public final int index;

    public MainPageClickListener(MainPage page, int index) {
        this.index = index;
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        MainPage mainPage = this.page;

        switch (this.index) {
            case 0: {
                if (AppState.userId.length() == 0) {
                    AppState.stockMain.login();
                } else {
                    AppState.stockMain.showUserCenter();
                }
                break;
            }

            case 1: {
                AppState.stockMain.showMenu();
                break;
            }

            case 2: {
                mainPage.setPage(0);
                break;
            }

            case 3: {
                mainPage.setPage(1);
                break;
            }

            case 4: {
                mainPage.setPage(2);
                break;
            }

            // Every index not matched above, including negative ones, lands here.
            default: {
                mainPage.setPage(3);
                break;
            }
        }
    }
}
