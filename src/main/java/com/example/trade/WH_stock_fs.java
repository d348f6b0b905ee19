/*
 * An intraday panel for one contract, built as a LinearLayout, that combines a StockView chart in
 * fs mode, last, bid and ask figures, and a tick list. The constructor inflates a themed layout
 * and routes clicks through PageButtonListener(9, this). It installs a LongPressHandler on the
 * chart and a ViewBinderHelper(6, this) as the list's item renderer. updateQuote compares each
 * quote's ContractNoId with contractNo, and on a change it clears tickList, resets the chart and
 * calls requestData. requestData asks quoteClient for chart history and, unless ticksHidden is
 * set, for tick history of whMainPage.contractNo.
 */
package com.example.trade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.gongsi.StockView;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.QHStockType;
import com.example.zzktzb.LongPressHandler;

import java.util.ArrayList;

/**
 * InflateParams silences the lint warning for the null-parent inflate calls in the constructor.
 */
@SuppressLint("InflateParams")
public class WH_stock_fs extends LinearLayout {
	
	public final QH_Comm_ListView stockList; 
	public final StockView stockView;

	public final ImageView aboutButton, findButton, orderButton;
	public final TextView lastPriceText;
	public final TextView askPriceText, askQtyText, bidPriceText, bidQtyText;	
	
	public final TextView totalQtyText, positionQtyText;
	
	public final TextView grawText; 
	public final TextView codeText, nameText;
	public final TextView askPriceText1, askQtyText1, bidPriceText1, bidQtyText1;
	public final ImageView hideButton;
	public final LinearLayout infoLayout1, infoLayout2, infoLayout3;
	
	public QHStockBase stock = null;
	public double preSettlePrice = 0;

	/**
	 * Cleared whenever updateQuote sees a different contract, so ticks from the previous contract
	 * are dropped.
	 */
	public final ArrayList tickList = new ArrayList();
	/**
	 * A value of -1 means unset, and requestData then asks for 100 ticks. Any other value is used
	 * as the tick count as it stands.
	 */
	public int tickCount = -1;
	public boolean ticksHidden = false;
	/**
	 * Holds the contract id of the last quote that updateQuote processed. A different id in a new
	 * quote triggers the chart and tick reset.
	 */
	public String contractNo = ""; //记录当前请求明细时的合约号
	public WH_stock_fs(final Context context) {
		super(context);
		
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View v;
		if (AppConfig.AppState.showMode == 0) {
			v = layoutInflater.inflate(R.layout.wh_stock_fs_b, null);
		} else {
			v = layoutInflater.inflate(R.layout.wh_stock_fs_w, null);
		}
		addView(v, AppConfig.AppState.fillParams);
		AppConfig.AppState.applyTheme(v);
		
		PageButtonListener clickListener = new PageButtonListener(9, this);
		
		aboutButton = (ImageView)v.findViewById(R.id.wh_fs_about);
		aboutButton.setOnClickListener(clickListener);	
		
		findButton  = (ImageView)v.findViewById(R.id.wh_fs_find);
		findButton.setOnClickListener(clickListener);		
		
		orderButton = (ImageView)v.findViewById(R.id.wh_fs_order);
		orderButton.setOnClickListener(clickListener);
		
		View backLay = v.findViewById(R.id.wh_fs_back);
		backLay.setOnClickListener(clickListener);
		
		codeText   = (TextView)v.findViewById(R.id.wh_fs_code);
		codeText.setOnClickListener(clickListener);
		
		lastPriceText = (TextView)v.findViewById(R.id.wh_fs_QLastPrice); //multicolor			
		askPriceText   = (TextView)v.findViewById(R.id.wh_fs_QAskPrice ) ;		
		askQtyText = (TextView)v.findViewById(R.id.wh_fs_QAskQty);
		bidPriceText = (TextView)v.findViewById(R.id.wh_fs_QBidPrice ) ; 		
		bidQtyText= (TextView)v.findViewById(R.id.wh_fs_QBidQty);
		
		totalQtyText      = (TextView)v.findViewById(R.id.wh_fs_QTotalQty);
		positionQtyText   = (TextView)v.findViewById(R.id.wh_fs_QPositionQty);
		
		grawText = (TextView)v.findViewById(R.id.wh_fs_graw);	//multicolor				
	
        stockView = (StockView)v.findViewById(R.id.wh_fs_stockview);
        stockView.enableFs();
        // enableFs switches the chart to its fs mode before the pane is reset. resetFsPane is
        // called again on every contract change.
        stockView.resetFsPane();
        
        stockView.setOnLongClickListener(new LongPressHandler(0));
		
		infoLayout1 = (LinearLayout)v.findViewById(R.id.wh_fs_background);
		infoLayout2 = (LinearLayout)v.findViewById(R.id.qh_kline_stockinfo1);		
		infoLayout3 = (LinearLayout)v.findViewById(R.id.qh_kline_stockinfo22);
		// The null check lets a layout without qh_kline_stockinfo22 still build.
		if(infoLayout3 != null)
			infoLayout3.setVisibility(View.VISIBLE);

		
		nameText   = (TextView)v.findViewById(R.id.wh_fs_name);		
        askPriceText1   = (TextView)v.findViewById(R.id.wh_fs_QAskPrice1);		
		askQtyText1= (TextView)v.findViewById(R.id.wh_fs_QAskQty1);
		bidPriceText1 = (TextView)v.findViewById(R.id.wh_fs_QBidPrice1);		 
		bidQtyText1= (TextView)v.findViewById(R.id.wh_fs_QBidQty1);
		
		//set hide button
		hideButton = (ImageView)v.findViewById(R.id.qh_kline_hidebtn);
		hideButton.setOnClickListener(clickListener);
				
		//list
        stockList = (QH_Comm_ListView)v.findViewById(R.id.w_qh_stock_list);       
		ViewBinderHelper adapterlistener = new ViewBinderHelper(6, this);
		// Rows of stockList are rendered by this ViewBinderHelper, built with 6 and this panel.
		stockList.adapter.itemRenderer = adapterlistener;
	}
	

	public static int pickColor(double base, double value){
		int color;
		color = AppConfig.AppState.flatColor;
		if(value > base) {
			color = AppConfig.AppState.riseColor;
		} 
		return color;
	}
	
	/**
	 * Chart history is requested on every call. Tick history is requested only until ticksHidden
	 * is set. Nothing is sent without quoteClient.
	 */
	public final void requestData() {
		if(AppConfig.AppState.quoteClient != null){
			AppConfig.AppState.quoteClient.requestHistory(AppConfig.AppState.whMainPage.contractNo, QHStockType.dtFs, 0, 0);
			
			if(!ticksHidden) {
				// For example, tickCount -1 requests 100 ticks, and tickCount 30 requests 30.
				int count = (tickCount == -1)? 100 : tickCount;
				AppConfig.AppState.quoteClient.requestHistory(AppConfig.AppState.whMainPage.contractNo, QHStockType.dtTick, 0, count);
			}
		}
	}
	
	public final void updateQuote(MiniTapAPIQuoteWhole q) {
		// Builds the price pattern from the stock's Digit, or from 2 when stock is null. For
		// example, Digit 3 gives "%.3f".
		String format =  "%." + (stock != null? stock.Digit: 2) + "f";
		// Assigned before the contract check, so that setPrevClose below receives this quote's
		// previous settle price rather than the previous contract's.
		preSettlePrice = q.QPreSettlePrice;			

		//code name
		if(!contractNo.equals(q.ContractNoId)) {
			contractNo = q.ContractNoId;
			//合约改变了, 重新请求分时
			tickList.clear();
			stockView.resetFsPane();
			stockView.setCrossEnabled(false);
			stockView.setData(stock);
			stockView.setPrevClose(preSettlePrice);
			requestData();
		}
		
		// Both branches show the raw contract id. nameText is filled only when stock is known, so
		// it otherwise keeps its earlier text.
		if (stock == null) codeText.setText(q.ContractNoId);
		else {
			codeText.setText(q.ContractNoId);
			String sn = AppConfig.AppState.translate(stock.symbol_name);
			nameText.setText(sn);
		}
		
		askPriceText.setText(String.format(format, q.QAskPrice));
		askQtyText.setText(String.format("%d", q.QAskQty));	
		bidPriceText.setText(String.format(format, q.QBidPrice));
		bidQtyText.setText(String.format("%d", q.QBidQty));	
		// The second set of ask and bid views repeats the same values as the first.
		askPriceText1.setText(String.format(format, q.QAskPrice));
		askQtyText1.setText(String.format("%d", q.QAskQty));	
		bidPriceText1.setText(String.format(format, q.QBidPrice));
		bidQtyText1.setText(String.format("%d", q.QBidQty));	
		
		double value = q.QLastPrice;
		lastPriceText.setText(String.format(format, value));
		
		positionQtyText.setText(String.format("%d", q.QPositionQty));		
		totalQtyText.setText(String.format("%d", q.QTotalQty));	
		
		//graw
		if(preSettlePrice > 0.00001 && q.QLastPrice > 0.00001) {
			double a = (q.QLastPrice - preSettlePrice);
			double a1 = (q.QLastPrice - preSettlePrice) * 100 / preSettlePrice;
			if(a > 0) {
				grawText.setText(String.format("+" + format + "  +%.2f%%", a, a1));
			} else {
				grawText.setText(String.format(format + "  %.2f%%", a, a1));
			}	
		} else {
			grawText.setText("--");
		}
		
		// Price colours are set only when showMode is 0. In any other mode the views keep the
		// colours that the layout and theme gave them.
		if(AppConfig.AppState.showMode == 0) {
			askPriceText1.setTextColor(pickColor(preSettlePrice, q.QAskPrice));
			bidPriceText1.setTextColor(pickColor(preSettlePrice, q.QBidPrice));
			askPriceText.setTextColor(pickColor(preSettlePrice, q.QAskPrice));
			bidPriceText.setTextColor(pickColor(preSettlePrice, q.QBidPrice));
			lastPriceText.setTextColor(pickColor(preSettlePrice, q.QLastPrice));
			grawText.setTextColor(pickColor(preSettlePrice, q.QLastPrice));
		}
	}
}
