/*
 * A panel for one contract's full quote, with a base view and a tick view, built as a
 * LinearLayout. The constructor inflates one of two themed layouts and hands every clickable view
 * to one shared PageButtonListener. It caches the text views, blanks the tick cells and starts in
 * mode 0. requestData uses mode to decide whether to ask quoteClient for market data or for tick
 * history of whMainPage.contractNo. updateQuote writes each field of a MiniTapAPIQuoteWhole into
 * the cached views. It formats prices with currentStock's Digit and colours them against the
 * previous settle price through pickColor.
 */
package com.example.trade;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.QHStockType;
import com.example.trade.AppGlobals.MessageType;

public class WH_stock_base extends LinearLayout {
	public final ImageView findButton, aboutButton, orderButton;
	public final TextView codeText;
	
	public final LinearLayout baseLayout1, baseLayout2;
	public final TextView baseText1, tickTitleText;
	public final LinearLayout mbaseLayout2, mtickLayout2;
	//base
	public final TextView qAskPriceText;
	public final TextView qAskQtyText;
	public final TextView qBidPriceText;
	public final TextView qBidQtyText;
	public final TextView qLastQtyText;
	public final TextView qSettlePriceText;
	public final TextView qOutsideQtyText;
	public final TextView qPreSettlePriceText;
	public final TextView qInsideQtyText;
	public final TextView qPreClosingPriceText;
	public final TextView qLimitUpPriceText;
	public final TextView qLimitDownPriceText;
	public final TextView qLastPriceText;
	public final TextView grawText;
	public final TextView qOpeningPriceText;
	public final TextView qTotalQtyText;
	public final TextView qHighPriceText;
	public final TextView qPositionQtyText;
	public final TextView qLowPriceText;
	//tick
	public final int[] tickIds1 = { 
			R.id.wh_tickline1_1, R.id.wh_tickline2_1, R.id.wh_tickline3_1,
			R.id.wh_tickline4_1, R.id.wh_tickline5_1, R.id.wh_tickline6_1,
			R.id.wh_tickline7_1, R.id.wh_tickline8_1, R.id.wh_tickline9_1,
			R.id.wh_tickline10_1, R.id.wh_tickline11_1 
			};
	public final int[] tickIds2 = { 
			R.id.wh_tickline1_2, R.id.wh_tickline2_2, R.id.wh_tickline3_2,
			R.id.wh_tickline4_2, R.id.wh_tickline5_2, R.id.wh_tickline6_2,
			R.id.wh_tickline7_2, R.id.wh_tickline8_2, R.id.wh_tickline9_2,
			R.id.wh_tickline10_2, R.id.wh_tickline11_2 
			};
	public final int[] tickIds3 = { 
			R.id.wh_tickline1_3, R.id.wh_tickline2_3, R.id.wh_tickline3_3,
			R.id.wh_tickline4_3, R.id.wh_tickline5_3, R.id.wh_tickline6_3,
			R.id.wh_tickline7_3, R.id.wh_tickline8_3, R.id.wh_tickline9_3,
			R.id.wh_tickline10_3, R.id.wh_tickline11_3 
			};
	/**
	 * Column i of the tick table is tickText1/2/3[i], found through tickIds1/2/3[i]. The
	 * constructor loop runs on tickIds1.length, so all six arrays must stay the same length of 11.
	 */
	public final TextView tickText1[] = new TextView[11];
	public final TextView tickText2[] = new TextView[11];
	public final TextView tickText3[] = new TextView[11];
	
	/**
	 * requestData reads this flag, and only the values 0 and 1 make it send a request.
	 */
	public int mode = 0;//0:base, 1:tick.
	
	public final LinearLayout topLayout;
	
	public WH_stock_base(Context context) {
		super(context);
		
		
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View v;
		// showMode 0 selects the _b layout and any other value selects the _w layout. Both layouts
		// must contain every id looked up below, because the findViewById results are used without
		// null checks.
		if (AppConfig.AppState.showMode == 0) {
			v = layoutInflater.inflate(R.layout.wh_stock_base_b, null);
		} else {
			v = layoutInflater.inflate(R.layout.wh_stock_base_w, null);
		}
		// The view is inflated without a parent, so its size comes from fillParams rather
		// than from the layout root.
		addView(v, AppConfig.AppState.fillParams);
		AppConfig.AppState.applyTheme(v);
		

		
		currentStock = null;
		// A single listener, built with 8 and this panel, is attached to every clickable view, so
		// clicks from all of them reach the same handler.
		PageButtonListener clickListener = new PageButtonListener(8, this);
		
		findButton = (ImageView) v.findViewById(R.id.wh_base_find);
		findButton.setOnClickListener(clickListener);
		
		aboutButton = (ImageView) v.findViewById(R.id.wh_base_about);
		aboutButton.setOnClickListener(clickListener);	
		
		orderButton = (ImageView) v.findViewById(R.id.wh_base_order);
		orderButton.setOnClickListener(clickListener);
		
		codeText = (TextView) v.findViewById(R.id.wh_base_code);
		codeText.setOnClickListener(clickListener);
		
		LinearLayout layback = (LinearLayout) v.findViewById(R.id.wh_base_back);
		layback.setOnClickListener(clickListener);
		
		baseText1 = (TextView) v.findViewById(R.id.wh_stock_mbase1);
		tickTitleText = (TextView) v.findViewById(R.id.wh_stock_mtick1);
		baseText1.setOnClickListener(clickListener);
		tickTitleText.setOnClickListener(clickListener);
		mbaseLayout2 = (LinearLayout) v.findViewById(R.id.wh_stock_mbase2);
		mtickLayout2 = (LinearLayout) v.findViewById(R.id.wh_stock_mtick2);
		baseLayout1 = (LinearLayout)v.findViewById(R.id.wh_stock_baselay1);
		baseLayout2 = (LinearLayout)v.findViewById(R.id.wh_stock_baselay2);
	
		
		//base
		qAskPriceText  = (TextView) v.findViewById(R.id.wh_base_QAskPrice);  //multicolor		 
		qAskQtyText  = (TextView) v.findViewById(R.id.wh_base_QAskQty);		
		qBidPriceText  = (TextView) v.findViewById(R.id.wh_base_QBidPrice);   //multicolor
		qBidQtyText  = (TextView) v.findViewById(R.id.wh_base_QBidQty);			
		qLastQtyText  = (TextView) v.findViewById(R.id.wh_base_QLastQty);
		qSettlePriceText  = (TextView) v.findViewById(R.id.wh_base_QSettlePrice);
		qOutsideQtyText  = (TextView) v.findViewById(R.id.wh_base_QOutsideQty);			
		qPreSettlePriceText  = (TextView) v.findViewById(R.id.wh_base_QPreSettlePrice);		
		qInsideQtyText  = (TextView) v.findViewById(R.id.wh_base_QInsideQty);
		qPreClosingPriceText  = (TextView) v.findViewById(R.id.wh_base_QPreClosingPrice);
		qLimitUpPriceText  = (TextView) v.findViewById(R.id.wh_base_QLimitUpPrice);		//multicolor
		qLimitDownPriceText  = (TextView) v.findViewById(R.id.wh_base_QLimitDownPrice); //multicolor 		
		qLastPriceText  = (TextView) v.findViewById(R.id.wh_base_QLastPrice);   //multicolor
		grawText      = (TextView) v.findViewById(R.id.wh_base_graw);  //multicolor
		qOpeningPriceText  = (TextView) v.findViewById(R.id.wh_base_QOpeningPrice);  //multicolor
		qTotalQtyText  = (TextView) v.findViewById(R.id.wh_base_QTotalQty);		
		qHighPriceText  = (TextView) v.findViewById(R.id.wh_base_QHighPrice); //multicolor 
		qPositionQtyText  = (TextView) v.findViewById(R.id.wh_base_QPositionQty);		
		qLowPriceText  = (TextView) v.findViewById(R.id.wh_base_QLowPrice); //multicolor 
		
		topLayout = (LinearLayout) v.findViewById(R.id.wh_fs_background);
		//tick: clear all tick lines
		for(int i = 0; i < tickIds1.length; i++) {
			tickText1[i] = (TextView)v.findViewById(tickIds1[i]);
			tickText2[i] = (TextView)v.findViewById(tickIds2[i]);
			tickText3[i] = (TextView)v.findViewById(tickIds3[i]);
			tickText1[i].setText("");
			tickText2[i].setText("");
			tickText3[i].setText("");		
		}
		
		// Starting with mode 0 and only baseLayout1 visible keeps the flag and the shown layout in
		// step, so the first requestData asks for market data.
		mode = 0;
		baseLayout1.setVisibility(View.VISIBLE);
		baseLayout2.setVisibility(View.GONE);
		
	}
	
	
	/**
	 * Returns riseColor only when value is strictly above base, and flatColor otherwise. For
	 * example, with base 100.0, a value of 100.5 gives riseColor, while 100.0 or 99.5 gives
	 * flatColor.
	 */
	public static int pickColor(double base, double value){
		int color;
		color = AppConfig.AppState.flatColor;
		if(value > base) {
			color = AppConfig.AppState.riseColor;
		} 
		return color;
	}
	
	/**
	 * Nothing is sent when quoteClient is null or mode is neither 0 nor 1. whMainPage must be
	 * set before this is called.
	 */
	public final void requestData() {
		if(mode == 0 && AppConfig.AppState.quoteClient != null){
			AppConfig.AppState.quoteClient.sendTypeString(MessageType.STOCK_MarketData, AppConfig.AppState.whMainPage.contractNo);
		}
		
		if(mode == 1 && AppConfig.AppState.quoteClient != null){
			// Asks for 11 tick records from offset 0, one for each of the 11 rows in each tick
			// column.
			AppConfig.AppState.quoteClient.requestHistory(AppConfig.AppState.whMainPage.contractNo, QHStockType.dtTick, 0, 11);
		}
	}
	
	/**
	 * Stays null until a caller assigns it. While it is null, updateQuote prints the raw contract
	 * id and uses two decimals.
	 */
	public QHStockBase currentStock;
	/**
	 * Overwritten on each updateQuote. It is the reference for every price colour and for the
	 * change shown in grawText.
	 */
	public double preSettlePrice = 0;
	public final void updateQuote(MiniTapAPIQuoteWhole q) {
		// Builds the price pattern from the stock's Digit. For example, Digit 3 gives "%.3f" and
		// 1.5 prints as "1.500", while a null stock gives "%.2f".
		String format =  "%." + (currentStock != null? currentStock.Digit: 2) + "f";
		preSettlePrice = q.QPreSettlePrice;
		if (currentStock == null) codeText.setText(q.ContractNoId);
		else codeText.setText(AppConfig.AppState.translate(currentStock.symbol_name));
		
		qAskPriceText.setText(String.format(format, q.QAskPrice));
		qAskPriceText.setTextColor(pickColor(preSettlePrice, q.QAskPrice));
		
		// %d accepts only integral values, so quantities are printed as whole numbers and never
		// pass through the price pattern.
		qAskQtyText.setText(String.format("%d", q.QAskQty));	
		
		qBidPriceText.setText(String.format(format, q.QBidPrice));
		qBidPriceText.setTextColor(pickColor(preSettlePrice, q.QBidPrice));
		
		qBidQtyText.setText(String.format("%d", q.QBidQty));	
		
		qLastQtyText.setText(String.format("%d", q.QLastQty));
		
		// Settle and previous-settle prices get text only, with no colour from pickColor.
		qSettlePriceText.setText(String.format(format, q.QSettlePrice));

		qOutsideQtyText.setText(String.format("%d", q.QOutsideQty));	
				
		qPreSettlePriceText.setText(String.format(format, q.QPreSettlePrice));		
		
		qInsideQtyText.setText(String.format("%d", q.QInsideQty));	
		
		qPreClosingPriceText.setText(String.format(format, q.QPreClosingPrice));
		
		// A limit price of 0.00001 or below counts as absent and is shown as "--" in white. The
		// small threshold, rather than an exact zero test, covers floating-point noise.
		if(q.QLimitUpPrice > 0.00001) {
			qLimitUpPriceText.setText(String.format(format, q.QLimitUpPrice));
			qLimitUpPriceText.setTextColor(pickColor(preSettlePrice, q.QLimitUpPrice));
		} else {
			qLimitUpPriceText.setText("--");
			qLimitUpPriceText.setTextColor(Color.WHITE);
		}
		
		if(q.QLimitDownPrice > 0.00001) {
			qLimitDownPriceText.setText(String.format(format, q.QLimitDownPrice));
			qLimitDownPriceText.setTextColor(pickColor(preSettlePrice, q.QLimitDownPrice));
		} else {
			qLimitDownPriceText.setText("--");
			qLimitDownPriceText.setTextColor(Color.WHITE);
		}
		
		qLastPriceText.setText(String.format(format, q.QLastPrice));
		qLastPriceText.setTextColor(pickColor(preSettlePrice, q.QLastPrice));
		
		qOpeningPriceText.setText(String.format(format, q.QOpeningPrice));
		qOpeningPriceText.setTextColor(pickColor(preSettlePrice, q.QOpeningPrice));
		
		
		
		qTotalQtyText.setText(String.format("%d", q.QTotalQty));		
		
		qHighPriceText.setText(String.format(format, q.QHighPrice));
		qHighPriceText.setTextColor(pickColor(preSettlePrice, q.QHighPrice));
		
		qPositionQtyText.setText(String.format("%d", q.QPositionQty));			
		
		qLowPriceText.setText(String.format(format, q.QLowPrice));//multicolor
		qLowPriceText.setTextColor(pickColor(preSettlePrice, q.QLowPrice));
		
	
		

		//graw
		if(preSettlePrice > 0.0001 && q.QLastPrice > 0.0001) {
			double a = (q.QLastPrice - preSettlePrice);
			double a1 = (q.QLastPrice - preSettlePrice) * 100 / preSettlePrice;
			grawText.setText(String.format(format + "/%.2f%%", a, a1));
				
			if(a < 0) {
				grawText.setTextColor(AppConfig.AppState.flatColor);
			} else {
				grawText.setTextColor(AppConfig.AppState.riseColor);
			} 
		} else {
			grawText.setText("--");
			grawText.setTextColor(Color.WHITE);
		}
	}
	
 }
