/*
 * Switches the market tab of a contract list and refills the list with that market's quotes. The
 * layout is a QHTiaoJian in mode 0 and a WH_mainpage otherwise, and this listener reads and
 * updates its selected-index field, tab views and quote array. A view id of -1 toggles the tab
 * strip, and any other id is the tab index to select. Tab 0 lists every market; the other tabs
 * keep only the quotes whose market equals that entry's port in AppState.marketList.
 */
package com.example.trade;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHContrct;
import com.example.mystruct.QHStockBase;

import java.util.ArrayList;

public final class TabClickListener implements View.OnClickListener {
	public final int mode;

	/**
	 * Set on every list row; it receives rows whose tag is the quote's position in the array that
	 * was walked.
	 */
	public final View.OnClickListener itemClickListener;
	public final LinearLayout listContainer;
	public final LinearLayout contractLayout;
	public final LinearLayout.LayoutParams itemParams;
	public final LinearLayout tabContainer;

	public TabClickListener(LinearLayout topLayout,
			LinearLayout container,
			LinearLayout listContainer, View.OnClickListener itemClickListener,
			LinearLayout.LayoutParams itemParams, int mode) {
		super();
		
		this.mode = mode;

		contractLayout = topLayout;
		this.tabContainer = container;
		this.listContainer = listContainer;

		this.itemClickListener = itemClickListener;
		this.itemParams = itemParams;
	}

	@Override
	public void onClick(View v) {
		switch (mode) {
		case 0: {
			
			int index = v.getId();

			if (index == -1) {
				if (tabContainer.getVisibility() == View.GONE) {
					tabContainer.setVisibility(View.VISIBLE);
				} else {
					tabContainer.setVisibility(View.GONE);
				}
				return;
			}
			
			QHTiaoJian cjl = (QHTiaoJian) contractLayout;

			if (index == cjl.selectedIndex)
				return;
			
			ArrayList<TextView> textViews = cjl.selectedItems;
			// pendingItems take the text colour of a tab and selectedItems its background colour.
			ArrayList<TextView> texts = cjl.pendingItems;

			// Only indices 0 to 3 have tab views to recolour; a negative or higher index has none.
			if (cjl.selectedIndex >-1 && cjl.selectedIndex < 4) {
				texts.get(cjl.selectedIndex).setTextColor(
						AppConfig.AppState.normalColor);
				textViews.get(cjl.selectedIndex).setBackgroundColor(0);
			}
			if (index < 4) {
				texts.get(index).setTextColor(
						AppConfig.AppState.selectedColor);
				textViews.get(index).setBackgroundColor(
						AppConfig.AppState.selectedColor);
			}
			
			tabContainer.setVisibility(View.GONE);

			cjl.selectedIndex = index;

			// 以下分类加载合约
			listContainer.removeAllViews();
			// The list was already cleared, so with no quotes it stays empty while the new index
			// is kept.
			if (cjl.quotes == null)
				return;

			AppGlobals.ContractInfo mi = (AppGlobals.ContractInfo) AppConfig.AppState.marketList
					.get(cjl.selectedIndex);

			int number = 0;
			for (int i = 0; i < cjl.quotes.length; i++) {
				MiniTapAPIQuoteWhole quote = cjl.quotes[i];

				String contractId = quote.ContractNoId; // 合约号，其实就是code

				if (cjl.selectedIndex != 0
						&& quote.market != mi.port)
					continue;

				QHContrct cc = (QHContrct) AppConfig.AppState.contractMap.get(contractId);
				if (cc == null)
					continue;

				TextView view = new TextView(cjl.context);
				// number counts only the rows shown, while the tag keeps i: if only quotes 1 and 3
				// pass, they read 1. and 2. with tags 1 and 3.
				number++;
				view.setText(number + ". " + contractId + " (" + cc.china_name
						+ ")");
				if (AppConfig.AppState.showMode == 0)
					view.setTextColor(Color.WHITE);
				else
					view.setTextColor(Color.BLACK);
				view.setTag(i);
				view.setGravity(Gravity.START);
				view.setOnClickListener(itemClickListener);

				listContainer.addView(view, itemParams);
			}
		}
        break;
		default:
		{
			int index = v.getId();

			if (index == -1) {
				if (tabContainer.getVisibility() == View.GONE) {
					tabContainer.setVisibility(View.VISIBLE);
				} else {
					tabContainer.setVisibility(View.GONE);
				}
				return;
			}
			
			WH_mainpage cjl = (WH_mainpage) contractLayout;

			if (index == cjl.marketId)
				return;
			
			ArrayList<TextView> textViews = cjl.mRatios;
			ArrayList<TextView> texts = cjl.mMarkets;

			if (cjl.marketId >-1 && cjl.marketId < 4) {
				texts.get(cjl.marketId).setTextColor(
						AppConfig.AppState.normalColor);
				textViews.get(cjl.marketId).setBackgroundColor(0);
			}
			if (index < 4) {
				texts.get(index).setTextColor(
						AppConfig.AppState.selectedColor);
				textViews.get(index).setBackgroundColor(
						AppConfig.AppState.selectedColor);
			}
			
			tabContainer.setVisibility(View.GONE);

			cjl.marketId = index;

			// 以下分类加载合约
			listContainer.removeAllViews();
			if (cjl.mQuoteWholes == null)
				return;

			AppGlobals.ContractInfo mi = (AppGlobals.ContractInfo) AppConfig.AppState.marketList
					.get(cjl.marketId);
			int selectedIndex = mi.port;
			
			final Context context = cjl.context;

			final int marketFilter = cjl.marketId;
			// With any contracts loaded, the rows come from the page's own quotes and contract
			// names; otherwise they come from AppState.quotes and stock symbol names.
			if (AppConfig.AppState.contractMap.size() > 0) {
				int number = 0;
				for (int i = 0; i < cjl.mQuoteWholes.length; i++) {
					MiniTapAPIQuoteWhole quote = cjl.mQuoteWholes[i];

					String contractId = quote.ContractNoId; // 合约号，其实就是code

					if (marketFilter != 0
							&& quote.market != mi.port)
						continue;

					QHContrct cc = (QHContrct) AppConfig.AppState.contractMap.get(contractId);
					if (cc == null)
						continue;

					String china_name = AppConfig.AppState.translate(cc.china_name);

					TextView view = new TextView(context);
					number++;
					view.setText(number + ". " + contractId + " (" + china_name
							+ ")");
					if (AppConfig.AppState.showMode == 0)
						view.setTextColor(Color.WHITE);
					else
						view.setTextColor(Color.BLACK);
					// Here the tag indexes mQuoteWholes, but in the branch below it indexes
					// AppState.quotes.
					view.setTag(i);
					view.setGravity(Gravity.START);
					view.setOnClickListener(itemClickListener);

					listContainer.addView(view, itemParams);
				}
			}else if (AppConfig.AppState.quotes != null) {
				int number = 0;
				for (int i = 0; i < AppConfig.AppState.quotes.length; i++) {
					MiniTapAPIQuoteWhole quote = AppConfig.AppState.quotes[i];

					String contractId = quote.ContractNoId; // 合约号，其实就是code

					QHStockBase cc = (QHStockBase) AppConfig.AppState.stockMap.get(contractId);
					// && binds tighter than ||, so a row is skipped when it has no stock entry, or
					// when a specific tab is chosen and its market differs from the port.
					if (cc == null || marketFilter != 0
							&& quote.market != selectedIndex)
						continue;

					String china_name = AppConfig.AppState.translate(cc.symbol_name);

					TextView view = new TextView(context);
					number++;
					view.setText(number + ". " + contractId + " (" + china_name
							+ ")");
					if (AppConfig.AppState.showMode == 0)
						view.setTextColor(Color.WHITE);
					else
						view.setTextColor(Color.BLACK);
					view.setTag(i);
					view.setGravity(Gravity.START);
					view.setOnClickListener(itemClickListener);

					listContainer.addView(view, itemParams);
				}
			}
		}
			break;
		}

	}
}
