/*
 * Click handler for the trading page's buttons, where mode selects the action. Mode 0 toggles the
 * contract in the watch list: it saves the list, flips the stock's zx flag, refreshes the market
 * list row, adds, replaces or removes the favorites row, and then updates the toggle's icon and
 * label. Modes 1 to 4 switch tabs, and mode 4 first asks for a login if no trade client exists.
 * Any other mode reads price and volume from the input fields and opens the order dialog.
 */
package com.example.zzktzb;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHStockBase;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.ItemRenderer;
import com.example.trade.QH_Comm_ListView;
import com.example.trade.R;
import com.example.trade.WH_mainpage;

import java.util.ArrayList;

public final class PageClickListener implements View.OnClickListener {
    public final int mode;
    public final WH_mainpage whMainpage;

    public PageClickListener(WH_mainpage whMainpage, int mode) {
        this.mode = mode;
        this.whMainpage = whMainpage;
    }

    @Override
    public final void onClick(View view) {
        final int i = mode;
        final WH_mainpage pageRef = whMainpage;
        switch (i) {
            case 0:
                // Membership in the shared watch list decides the direction of the toggle, and
                // each change is saved at once.
                final ArrayList selfSelectList = AppState.watchList;
                if (selfSelectList.contains(whMainpage.contractNo)) {
                    selfSelectList.remove(whMainpage.contractNo);
                    AppState.save();
                    AppState.showToast("删除自选: "+whMainpage.contractNo);
                    ((QHStockBase) AppState.stockMap.get(whMainpage.contractNo)).zx = false;

                    // The market list row is looked up and re-set so that it redraws with the new
                    // zx flag.
                    MiniTapAPIQuoteWhole quote = (MiniTapAPIQuoteWhole) AppState.stockMain.mainPage.marketPage.quoteList.adapter.findItem(whMainpage.contractNo);
                    AppState.stockMain.mainPage.marketPage.quoteList.replace(quote);
                    // The favorites page may not have built its list yet, and in that case only
                    // the market list is touched.
                    if (AppState.stockMain.mainPage.favoritePage.quoteList != null) {
                        final QH_Comm_ListView favoriteList = AppState.stockMain.mainPage.favoritePage.quoteList;
                        String keyword = whMainpage.contractNo;
                        ArrayList<?> items = favoriteList.adapter.items;
                        ItemRenderer renderer = favoriteList.adapter.itemRenderer;
                        // The renderer's matches() decides which row belongs to the contract;
                        // without a renderer no row is removed.
                        if (renderer != null) {
                            for (int index = 0; index < items.size(); index++) {
                                Object item = items.get(index);
                                if (renderer.matches(item, keyword)) {
                                    // Only the first matching row is removed, and the loop stops
                                    // at once so that the shifted indices are never walked.
                                    items.remove(index);
                                    favoriteList.adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    selfSelectList.add(whMainpage.contractNo);
                    AppState.save();
                    ((QHStockBase) AppState.stockMap.get(whMainpage.contractNo)).zx = true;
                    AppState.showToast("添加 "+whMainpage.contractNo +"到自选");
                    // The quote comes from quoteMap: the market list holds only its current page.
                    MiniTapAPIQuoteWhole quote = AppState.quoteMap.get(whMainpage.contractNo.hashCode());
                    AppState.stockMain.mainPage.marketPage.quoteList.replace(quote);
                    if (AppState.stockMain.mainPage.favoritePage.quoteList != null) {
                        // Adding updates the existing favorites row instead of duplicating it when
                        // findItem already finds one.
                        MiniTapAPIQuoteWhole listed = (MiniTapAPIQuoteWhole) AppState.stockMain.mainPage.favoritePage.quoteList.adapter.findItem(whMainpage.contractNo);
                        if (listed == null) {
                            AppState.stockMain.mainPage.favoritePage.quoteList.add(quote);
                        } else {
                            AppState.stockMain.mainPage.favoritePage.quoteList.replace(quote);
                        }
                    }
                }
                // The icon and label come from mastock.zx: ix006 with the delete text when it is
                // set, and ix004 with the add text otherwise.
                if (pageRef.mastock.zx) {
                    pageRef.mZXI.setImageResource(R.drawable.ix006);
                    pageRef.mZXS.setText(AppState.translate("删自选"));
                } else {
                    pageRef.mZXI.setImageResource(R.drawable.ix004);
                    pageRef.mZXS.setText(AppState.translate("加自选"));
                }
                break;
            case 1:
                whMainpage.showTab(0);
                break;
            case 2:
                whMainpage.showTab(1);
                break;
            case 3:
                whMainpage.showTab(2);
                // The third tab is refreshed on every click, even when it is already shown.
                whMainpage.refreshCurrent();
                break;
            case 4:
            {
                // Without a trade client the login dialog (argument 2) opens instead of the fourth
                // tab.
                if (AppState.tradeClient == null) {
                    AppState.stockMain.showLoginDialogAlt(2);
                } else {
                    whMainpage.showTab(3);
                }
            }
            break;

            default:
                final int id = view.getId();

                final String priceStr = pageRef.mPrice.getText().toString();
                double price = AppState.toNumber(priceStr);
                final String volumeStr = pageRef.mNum.getText().toString();
                // The parsed number is cast to int, so any fraction is dropped; a volume parsed as
                // 0.6 becomes 0 and is rejected below.
                final int volume = (int) AppState.toNumber(volumeStr);
                if (volume == 0) {
                    AppState.showToast("数量不能为0");
                } else {
                    // A price above 0.0001 sends offset 0; a price of 0 or less, such as an empty
                    // field parsed as 0, sends offset 1.
                    int offset = price > 0.0001 ? 0 : 1;

                    // The sell button's id selects action 1 with the sell label; any other id
                    // places a buy with action 0.
                    int action = 0;
                    String direction = AppState.translate("买入");
                    if (id == R.id.wh_main_sell) {
                        action = 1;
                        direction = AppState.translate("卖出");
                    }
                    AppState.stockTrade.showOrderDialog(direction, pageRef.contractNo, 0, action, 0, offset, volume, price);
                }
                break;
        }
    }
}
