package com.example.trade;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHStockBase;
import com.example.trade.AppGlobals.AppState;
import com.example.zzktzb.PageActionListener;
import com.example.zzktzb.QuoteComparator;
import com.example.zzktzb.TabClickListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A quote list tab of the main page. Mode 0 is the markets tab: a tab per entry of
 * AppState.marketList (entry 0, the main contracts, lists every market) and zzktzb.TabClickListener
 * for its clicks. Mode 1 is the favourites tab: the quotes of AppState.watchList, with
 * zzktzb.PageActionListener for its clicks. The rows are shown a page of pageSize at a time,
 * sorted by QuoteComparator after a tap on a column title; a row tap opens its contract on page 2.
 */
public class MainPage2 extends LinearLayout implements ItemRenderer, View.OnClickListener {
    public final int mode;
    public final Context context;
    public final QH_Comm_ListView quoteList;
    /** The market tabs' underline views and titles, by market index. */
    public final ArrayList indicatorViews = new ArrayList();
    public final ArrayList titleViews = new ArrayList();
    /** Index of the selected market in AppState.marketList, -1 before the markets are known. */
    public int selectedIndex = -1;
    /** The QuoteComparator sort type, -1 for the server's order. */
    public int sortType = -1;
    public int pageIndex = 0;
    public int pageSize = 20;
    /** The market the page index belongs to: another market starts on page 1 again. */
    public int pageMarket = -1;
    public final LinearLayout marketBar;
    public final TextView pageText;
    public final TextView codeTitle;
    public final TextView priceTitle;
    public final TextView rateTitle;
    public final View.OnClickListener rowListener;

    public MainPage2(Context context, int mode) {
        super(context);
        this.context = context;
        this.mode = mode;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        if (AppState.showMode == 0) {
            v = inflater.inflate(R.layout.mainpage2_b, null);
        } else {
            v = inflater.inflate(R.layout.mainpage2_w, null);
        }
        addView(v, AppState.fillParams);

        quoteList = (QH_Comm_ListView) v.findViewById(R.id.mainpage2_list);
        quoteList.adapter.itemRenderer = this;
        marketBar = (LinearLayout) v.findViewById(R.id.mainpage2_markets);
        pageText = (TextView) v.findViewById(R.id.mainpage2_pageno);
        codeTitle = (TextView) v.findViewById(R.id.mainpage2_sort_code);
        priceTitle = (TextView) v.findViewById(R.id.mainpage2_sort_price);
        rateTitle = (TextView) v.findViewById(R.id.mainpage2_sort_rate);
        codeTitle.setOnClickListener(this);
        priceTitle.setOnClickListener(this);
        rateTitle.setOnClickListener(this);

        View prev = v.findViewById(R.id.mainpage2_prev);
        View next = v.findViewById(R.id.mainpage2_next);
        if (mode == 0) {
            rowListener = new TabClickListener(this, 3);
            prev.setOnClickListener(new TabClickListener(this, 0));
            next.setOnClickListener(new TabClickListener(this, 1));
        } else {
            rowListener = new PageActionListener(3);
            prev.setOnClickListener(new PageActionListener(0));
            next.setOnClickListener(new PageActionListener(1));
            v.findViewById(R.id.mainpage2_marketbar).setVisibility(View.GONE);
        }
        AppState.applyTheme(v);
        if (mode == 0) {
            refreshMarkets();
        }
    }

    /** Rebuilds the market tabs from AppState.marketList, keeping the selected market. */
    public final void refreshMarkets() {
        if (mode != 0) {
            return;
        }
        marketBar.removeAllViews();
        titleViews.clear();
        indicatorViews.clear();
        TabClickListener listener = new TabClickListener(this, 2);
        int pad = AppState.dipToPx(context, 10);
        for (int i = 0; i < AppState.marketList.size(); i++) {
            AppGlobals.ContractInfo info = AppState.marketList.get(i);
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            // TabClickListener reads the market index from the view id.
            tab.setId(i);
            tab.setOnClickListener(listener);
            TextView title = new TextView(context);
            title.setText(AppState.translate(info.name));
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, 0, pad, 0);
            title.setTextColor(AppState.normalColor);
            TextView indicator = new TextView(context);
            tab.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
            tab.addView(indicator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppState.dipToPx(context, 2)));
            marketBar.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            titleViews.add(title);
            indicatorViews.add(indicator);
        }
        if (selectedIndex >= titleViews.size()) {
            selectedIndex = -1;
        }
        if (selectedIndex == -1 && titleViews.size() > 0) {
            selectedIndex = 0;
        }
        if (selectedIndex > -1) {
            ((TextView) titleViews.get(selectedIndex)).setTextColor(AppState.selectedColor);
            ((TextView) indicatorViews.get(selectedIndex)).setBackgroundColor(AppState.selectedColor);
        }
    }

    /**
     * Lists the quotes of the selected market (mode 0) or of the watch list (mode 1) that
     * stockMap knows, sorted by sortType, and shows the current page of them.
     */
    public final void updateQuotes(MiniTapAPIQuoteWhole[] quotes) {
        int port = -1;
        if (mode == 0 && selectedIndex > 0 && selectedIndex < AppState.marketList.size()) {
            port = AppState.marketList.get(selectedIndex).port;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < quotes.length; i++) {
            MiniTapAPIQuoteWhole quote = quotes[i];
            if (!AppState.stockMap.containsKey(quote.ContractNoId)) {
                continue;
            }
            if (mode == 1) {
                if (!AppState.watchList.contains(quote.ContractNoId)) {
                    continue;
                }
            } else if (port != -1 && quote.market != port) {
                continue;
            }
            list.add(quote);
        }
        if (sortType > -1) {
            Collections.sort(list, new QuoteComparator(sortType));
        }
        if (pageMarket != selectedIndex) {
            pageMarket = selectedIndex;
            pageIndex = 0;
        }
        int pageCount = Math.max(1, (list.size() + pageSize - 1) / pageSize);
        if (pageIndex >= pageCount) {
            pageIndex = pageCount - 1;
        }
        GenericListAdapter adapter = quoteList.adapter;
        adapter.items.clear();
        int end = Math.min(list.size(), (pageIndex + 1) * pageSize);
        for (int i = pageIndex * pageSize; i < end; i++) {
            adapter.items.add(list.get(i));
        }
        adapter.notifyDataSetChanged();
        pageText.setText((pageIndex + 1) + "/" + pageCount);
    }

    public final void prevPage() {
        if (pageIndex > 0) {
            pageIndex--;
            if (AppState.quotes != null) {
                updateQuotes(AppState.quotes);
            }
        }
    }

    public final void nextPage() {
        pageIndex++;
        // updateQuotes keeps the index within the pages there are.
        if (AppState.quotes != null) {
            updateQuotes(AppState.quotes);
        }
    }

    /**
     * The column titles: the code sorts ascending first, price and change descending first; a
     * second tap on the same title reverses it.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mainpage2_sort_code) {
            sortType = sortType == 2 ? 1 : 2;
        } else if (id == R.id.mainpage2_sort_price) {
            sortType = sortType == 3 ? 4 : 3;
        } else if (id == R.id.mainpage2_sort_rate) {
            sortType = sortType == 5 ? 6 : 5;
        }
        codeTitle.setText(AppState.translate("合约") + (sortType == 2 ? " ▲" : sortType == 1 ? " ▼" : ""));
        priceTitle.setText(AppState.translate("最新价") + (sortType == 4 ? " ▲" : sortType == 3 ? " ▼" : ""));
        rateTitle.setText(AppState.translate("涨跌幅") + (sortType == 6 ? " ▲" : sortType == 5 ? " ▼" : ""));
        if (AppState.quotes != null) {
            updateQuotes(AppState.quotes);
        }
    }

    @Override
    public int getLayoutId() {
        return AppState.showMode == 0 ? R.layout.mainpage2item_b : R.layout.mainpage2item_w;
    }

    /** One quote row; the row keeps its quote as tag for the row listener. */
    @Override
    public void bindView(View view, Object item) {
        MiniTapAPIQuoteWhole quote = (MiniTapAPIQuoteWhole) item;
        QHStockBase base = AppState.stockMap.get(quote.ContractNoId);
        String name = "";
        int digit = 2;
        if (base != null) {
            name = AppState.translate(base.symbol_name);
            digit = base.Digit;
            // Favourites are marked in the markets list.
            if (base.zx) {
                name = name + " ★";
            }
        }
        ((TextView) view.findViewById(R.id.mainpage2_item_name)).setText(name);
        ((TextView) view.findViewById(R.id.mainpage2_item_code)).setText(quote.ContractNoId);
        int color = quote.QLastPrice > quote.QPreSettlePrice ? AppState.riseColor : AppState.flatColor;
        TextView price = (TextView) view.findViewById(R.id.mainpage2_item_price);
        price.setText(String.format("%." + digit + "f", quote.QLastPrice));
        price.setTextColor(color);
        double rate = 0;
        if (quote.QPreSettlePrice > 0) {
            rate = (quote.QLastPrice - quote.QPreSettlePrice) * 100 / quote.QPreSettlePrice;
        }
        TextView rateView = (TextView) view.findViewById(R.id.mainpage2_item_rate);
        rateView.setText(String.format("%.2f%%", rate));
        rateView.setTextColor(color);
        view.setTag(quote);
        view.setOnClickListener(rowListener);
    }

    /** A row matches a contract code or a quote of the same contract. */
    @Override
    public boolean matches(Object item, Object key) {
        String code = ((MiniTapAPIQuoteWhole) item).ContractNoId;
        if (key instanceof String) {
            return code.equals(key);
        }
        if (key instanceof MiniTapAPIQuoteWhole) {
            return code.equals(((MiniTapAPIQuoteWhole) key).ContractNoId);
        }
        return false;
    }
}
