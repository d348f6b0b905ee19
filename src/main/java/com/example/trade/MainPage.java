package com.example.trade;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.trade.AppGlobals.AppState;

/**
 * Page 1 of StockMain: a header (user and menu buttons), the quote and trade status lines, the
 * tab pages and the tab bar. Tabs: 0 home (MainPage1, app.xml's homeurl), 1 markets (MainPage2),
 * 2 favourites (MainPage2 over the watch list), 3 account (MainPage4). showMode 0 inflates the _b
 * layout and any other value _w.
 */
public class MainPage extends LinearLayout {
    public final StockMain stockMain;
    public final MainPage1 homePage;
    public final MainPage2 marketPage;
    public final MainPage2 favoritePage;
    public final MainPage4 accountPage;
    /** The tab pages by tab index. */
    public final View[] pages;
    public final ImageView[] tabIcons = new ImageView[4];
    public final TextView[] tabLabels = new TextView[4];
    /** The tab shown; the tab last shown (AppState.currentTab) survives a rebuild of the page. */
    public int currentTab = 1;

    public MainPage(StockMain stockMain) {
        super(stockMain);
        this.stockMain = stockMain;
        LayoutInflater inflater = LayoutInflater.from(stockMain);
        View v;
        if (AppState.showMode == 0) {
            v = inflater.inflate(R.layout.mainpage_b, null);
        } else {
            v = inflater.inflate(R.layout.mainpage_w, null);
        }
        addView(v, AppState.fillParams);

        v.findViewById(R.id.mainpage_user).setOnClickListener(new MainPageClickListener(this, 0));
        v.findViewById(R.id.mainpage_menu).setOnClickListener(new MainPageClickListener(this, 1));
        TextView title = (TextView) v.findViewById(R.id.mainpage_title);
        if (AppState.mainName.length() > 0) {
            title.setText(AppState.mainName);
        }

        // The status lines show while a connection is missing: SMH hides them on login and
        // shows the quote line again when the quote connection is lost.
        AppState.quoteStatusView = v.findViewById(R.id.mainpage_quote_status);
        AppState.quoteStatusView.setVisibility(AppState.quoteClient == null ? View.VISIBLE : View.GONE);
        AppState.tradeStatusView = v.findViewById(R.id.mainpage_trade_status);
        AppState.tradeStatusView.setVisibility(AppState.tradeClient == null ? View.VISIBLE : View.GONE);

        LinearLayout content = (LinearLayout) v.findViewById(R.id.mainpage_content);
        homePage = new MainPage1(stockMain);
        marketPage = new MainPage2(stockMain, 0);
        favoritePage = new MainPage2(stockMain, 1);
        accountPage = new MainPage4(stockMain);
        pages = new View[]{homePage, marketPage, favoritePage, accountPage};
        for (int i = 0; i < pages.length; i++) {
            content.addView(pages[i], AppState.fillParams);
        }

        int[] tabIds = {R.id.mainpage_tab0, R.id.mainpage_tab1, R.id.mainpage_tab2, R.id.mainpage_tab3};
        int[] iconIds = {R.id.mainpage_tabicon0, R.id.mainpage_tabicon1, R.id.mainpage_tabicon2, R.id.mainpage_tabicon3};
        int[] labelIds = {R.id.mainpage_tabtext0, R.id.mainpage_tabtext1, R.id.mainpage_tabtext2, R.id.mainpage_tabtext3};
        for (int i = 0; i < 4; i++) {
            // MainPageClickListener indexes 2 to 5 open tabs 0 to 3.
            v.findViewById(tabIds[i]).setOnClickListener(new MainPageClickListener(this, i + 2));
            tabIcons[i] = (ImageView) v.findViewById(iconIds[i]);
            tabLabels[i] = (TextView) v.findViewById(labelIds[i]);
        }
        // Started without a login (login_mode 1), the account tab reads 登录 until the trade login
        // (SMH then sets 我的).
        if (AppState.loginMode == 1 && AppState.tradeClient == null) {
            tabIcons[3].setImageResource(R.drawable.ix004);
            tabLabels[3].setText("登录");
        }
        AppState.applyTheme(v);

        if (AppState.currentTab > -1 && AppState.currentTab < pages.length) {
            currentTab = AppState.currentTab;
        }
        showTab(currentTab);
    }

    /** Shows tab index and refreshes it: the lists from the last quotes, the account values. */
    public final void showTab(int index) {
        if (index < 0 || index >= pages.length) {
            return;
        }
        currentTab = index;
        AppState.currentTab = index;
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabLabels[i].setTextColor(i == index ? AppState.selectedColor : AppState.normalColor);
        }
        if (index == 1 && AppState.quotes != null) {
            marketPage.updateQuotes(AppState.quotes);
        }
        if (index == 2 && AppState.quotes != null) {
            favoritePage.updateQuotes(AppState.quotes);
        }
        if (index == 3) {
            accountPage.refresh();
        }
    }

    /** A tab chosen on the tab bar (MainPageClickListener). */
    public final void setPage(int index) {
        showTab(index);
    }

    /** A tab chosen from elsewhere: after a login, or when the pay log closes. */
    public final void selectTab(int index) {
        showTab(index);
    }

    /** The previous page of the list on the current tab. */
    public final void prevPage() {
        if (currentTab == 1) {
            marketPage.prevPage();
        } else if (currentTab == 2) {
            favoritePage.prevPage();
        }
    }

    /** The next page of the list on the current tab. */
    public final void nextPage() {
        if (currentTab == 1) {
            marketPage.nextPage();
        } else if (currentTab == 2) {
            favoritePage.nextPage();
        }
    }
}
