/*
 * Builds a trading screen as a LinearLayout: it inflates one of two layouts based on
 * AppState.showMode, wires click listeners, and stacks seven tab pages in a container where only
 * one is visible at a time. Incoming quotes go through updateQuote, which resets the screen when
 * the contract changes and then calls refreshPosition to recount closable and openable lots from
 * AppState.gits and the funds. refreshAccountInfo also ends in refreshPosition. Both write the
 * shared state currentContractNo, selectedGitId/selectedGitPath, longAvailable, shortAvailable and
 * maxOrderQty, which selectGit also sets. setshow switches tabs and sends each tab's data request,
 * and showOrderDialog builds the order confirmation dialog.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

import app.dialog.BackKeyListener;
import app.dialog.CancelListener;

import com.example.gongsi.StockView;
import com.example.zzktzb.LongPressHandler;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHContrct;
import com.example.mystruct.QHGit;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.QHStockType;

import java.util.ArrayList;

public class WH_stock_trade extends LinearLayout {
	/**
	 * Used by refreshPosition as the text colour of the close title and action while closable lots
	 * exist.
	 */
	public final int highlightColor = Color.rgb(0x41, 0x69, 0xE1);
	public Context context = null;
	/**
	 * Updated only by setBuySelected and setSellSelected; the true starting values are not applied
	 * to the views until one of those runs.
	 */
	public boolean  buySelected=true;
	public boolean  sellSelected=true;
	
	
	public int lastPage=0;
	/**
	 * Tab containers in display order. Position i in this array, tabTextIds, tabAltTextIds and
	 * pageViews must refer to the same tab, because setshow indexes all four lists by the same
	 * number.
	 */
	public final int[] tabIds = {
	        R.id.qh_kline_chicang, R.id.qh_kline_today, R.id.qh_kline_chengjiao,
	        R.id.qh_kline_cand, R.id.qh_kline_find, R.id.qh_kline_tongji,
	        R.id.qh_kline_ranking
	    };

	    /**
	     * Position-matched to tabIds, so the fourth entry belongs to the fourth tab whatever its
	     * resource name.
	     */
	    public final int[] tabTextIds = {
	        R.id.qh_kline_ck1, R.id.qh_kline_ck2, R.id.qh_kline_ck3,R.id.qh_kline_ck8 ,
	        R.id.qh_kline_ck4, R.id.qh_kline_ck5, R.id.qh_kline_ck7
	    };

	    public final int[] tabAltTextIds = {
	        R.id.qh_kline_ck11, R.id.qh_kline_ck21, R.id.qh_kline_ck31, R.id.qh_kline_ck81, 
	        R.id.qh_kline_ck41, R.id.qh_kline_ck51, R.id.qh_kline_ck71
	    };

	    /**
	     * Filled in the constructor from tabIds, tabTextIds and tabAltTextIds, seven entries each;
	     * setshow casts the elements back to View or TextView.
	     */
	    public final ArrayList tabViews = new ArrayList();
	    public final ArrayList tabTexts = new ArrayList();
	    public final ArrayList tabAltTexts = new ArrayList();

	    /**
	     * Seven entries: six page objects created in the constructor, then the chart board view at
	     * index 6. The ranking page is not in this list.
	     */
	    public final ArrayList pageViews = new ArrayList();
	
	
	public int currentPage = 0;  //当前界面
	/**
	 * Read by updateQuote for its symbol, name and Digit, so it must be assigned before the first
	 * quote arrives.
	 */
	public QHStockBase currentStock = null;
	
	
	 public QHChiCang chiCangPage = null;
	 public QHToDay toDayPage = null;
	 public QHChengjiao chengjiaoPage = null;
	 public QHTiaoJian tiaoJianPage =null;
	 public QHFind findPage = null;
	 public QHTongJi tongJiPage = null;
	 public QHRanking rankingPage = null;
	 /**
	  * Cleared whenever updateQuote sees a new contract.
	  */
	 public final ArrayList changeLog = new ArrayList();
	
	//数据变量
	public String currentContractNo = "";
	/**
	 * Summed keyong of path-1 positions of the current contract, computed in refreshPosition.
	 */
	public int longAvailable = 0;
	/**
	 * Summed keyong of path-0 positions of the current contract.
	 */
	public int shortAvailable = 0;
	/**
	 * Lots the available funds cover at margin plus fee per lot; 0 until the first fund record or
	 * while no contract is shown.
	 */
	public int maxOrderQty = 0;
	public int panelBgColor = Color.rgb(0xF7, 0xF4, 0xEB);
	public final int sellColor = Color.rgb(0xB6, 0x4E, 0x4A);
	public final int buyColor  = Color.rgb(0x4F, 0x8C, 0x63);
	/**
	 * Id of the chosen position, or -1. refreshPosition fills it with the first matching position
	 * when it is -1.
	 */
	public int selectedGitId = -1;
	public int selectedGitPath = -1;  //-1 未选中
	//界面控件
	public final View rootView;
	public final LinearLayout pageContainer;
	public final LinearLayout buyLine;
	public final LinearLayout sellLine;
	public final LinearLayout buyPanel;
	public final LinearLayout sellPanel;
	public final TextView stockCodeView;
	public final TextView stockNameView;
	public final TextView userNameView;
	public final TextView buyPriceView;
	public final TextView sellPriceView; 
	public final TextView openBuyView;
	public final TextView closeView;
	//
	public final TextView buyTitleView;
	public final TextView sellTitleView;
	public final TextView maxBuyNumView;
	public final TextView maxSellNumView;
	public final TextView floatFundsView;
	public final TextView availableFundsView;
	public final TextView gitFloatView;
	public final TextView pcykView;
	//行情展示
	public final TextView newPriceView;
	public final TextView volView;
	public final TextView sellQuoteView;
	public final TextView sellVolView;
	public final TextView buyQuoteView;
	public final TextView buyVolView;
	//用户输入
	public final EditText quantityEdit;
	public final EditText priceEdit;
	//平仓模式控制
	public final TextView closeTitleView; 
	public final TextView closeActionView;
	public final TextView tradeMode1View;
	public final TextView tradeMode2View;
	public final LinearLayout modeBoard;
	public final LinearLayout closeButtonPanel;
	public final LinearLayout pc2Panel;
	public final LinearLayout fsBackground;

	/**
	 * Runs the setup in a fixed order: tab lists, pages, widgets, then the mode click and
	 * setshow(0). Later steps depend on fields assigned earlier.
	 */
	public WH_stock_trade(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// showMode 0 selects the _b layout and any other value selects _w; showOrderDialog makes
		// the same choice for its dialog layout.
		if (AppState.showMode == 0) {
            rootView = inflater.inflate(R.layout.wh_stock_trade_b, null);
        } else {
            rootView = inflater.inflate(R.layout.wh_stock_trade_w, null);}
        addView(rootView,AppState.fillParams);
        
        
        // 绑定导航按钮
        TradeClickListener navs = new TradeClickListener(this, 0);
        // One listener instance with code 0 serves every navigation control, including the title
        // icon, reset, win/loss, auto-win and both trade-mode labels.
        rootView.findViewById(R.id.wh_trade_find).setOnClickListener(navs);
        rootView.findViewById(R.id.wh_trade_about).setOnClickListener(navs);
        rootView.findViewById(R.id.wh_trade_back).setOnClickListener(navs);
        
        
        // 标签栏点击
        TradeClickListener tab_click = new TradeClickListener(this, 1);
        // 买入/卖出/平仓按钮
        TradeClickListener ccClick = new TradeClickListener(this, 2);
         
        pageContainer = (LinearLayout) rootView.findViewById(R.id.mainpage4_board); 
        //标签序号存入 tag，点击由 tab_click 分发
        for (int i = 0; i < tabIds.length; i++) {
            // The tag holds the tab index so that the shared tab_click listener can tell which tab
            // was pressed.
            LinearLayout tab = (LinearLayout) rootView.findViewById(tabIds[i]);
            tab.setTag(Integer.valueOf(i));
            tab.setOnClickListener(tab_click);
            tabViews.add(tab);
        }

        // All tab captions start gray; setshow then gives the selected one its colours.
        for (int resId : tabTextIds) {
            TextView tv = (TextView) rootView.findViewById(resId);
            tv.setTextColor(Color.GRAY); tabTexts.add(tv);
        } 
        for (int resId : tabAltTextIds) {
            TextView tv = (TextView) rootView.findViewById(resId);
            tv.setTextColor(Color.GRAY); tabAltTexts.add(tv);  }
        
        
        
////--------------------左上角行情板块--------------buy/sell
        buyLine = (LinearLayout) rootView.findViewById(R.id.hq_kline_line1);
        sellLine = (LinearLayout) rootView.findViewById(R.id.hq_kline_line2);
        ////------------结束 左上角行情板块-----
        
        

            chiCangPage = new QHChiCang(context);   		pageViews.add(chiCangPage);chiCangPage.setVisibility(View.GONE); //隐藏
            // Each page starts hidden and is added to pageContainer in the same order it was added
            // to pageViews, so tab index and page line up.
            pageContainer.addView(chiCangPage, AppState.fillParams);

            toDayPage = new QHToDay(context);   			pageViews.add(toDayPage);toDayPage.setVisibility(View.GONE); //隐藏
            pageContainer.addView(toDayPage, AppState.fillParams);

            chengjiaoPage = new QHChengjiao(context);  		pageViews.add(chengjiaoPage);chengjiaoPage.setVisibility(View.GONE);
            pageContainer.addView(chengjiaoPage, AppState.fillParams);

            tiaoJianPage = new QHTiaoJian(context);			pageViews.add(tiaoJianPage); tiaoJianPage.setVisibility(View.GONE);
            pageContainer.addView(tiaoJianPage, AppState.fillParams);

            findPage = new QHFind(context);					pageViews.add(findPage);findPage.setVisibility(View.GONE);
            pageContainer.addView(findPage, AppState.fillParams);
            
            tongJiPage = new QHTongJi(context);				pageViews.add(tongJiPage); tongJiPage.setVisibility(View.GONE);
            pageContainer.addView(tongJiPage, AppState.fillParams);
  
            // The chart board is index 6 in pageViews, so setshow(6) shows the chart together with
            // the ranking page inside it.
            LinearLayout pageKline = (LinearLayout) rootView.findViewById(R.id.qh_trade_fsborad); 
            pageKline.setVisibility(View.GONE);
            pageViews.add(pageKline);
            // The ranking page sits in the chart board, below the chart.
            rankingPage = new QHRanking(context);
            ((LinearLayout) rootView.findViewById(R.id.qh_trade_rankboard)).addView(rankingPage, AppState.fillParams);

            AppState.applyTheme(rootView);

          
         ////-------------- 页面标题
          ImageView selectcode = (ImageView) rootView.findViewById(R.id.wh_trade_select_code);
          if (selectcode != null) { selectcode.setOnClickListener(navs); }
          TextView title = (TextView) rootView.findViewById(R.id.wh_trade_title);
          title.setText(AppState.mainName);
         ////-------------- 页面标题结束---------------
          
          
////---买  卖 按钮
          buyPanel = (LinearLayout) rootView.findViewById(R.id.hq_kline_btn_buy);
          buyPanel.setOnClickListener(ccClick);
          sellPanel = (LinearLayout) rootView.findViewById(R.id.hq_kline_btn_sell);
          sellPanel.setOnClickListener(ccClick);
          //行情商品信息：代码 名称 用户   买价格 卖价格
          stockCodeView = (TextView) rootView.findViewById(R.id.hq_zq_stockcode);
          stockNameView = (TextView) rootView.findViewById(R.id.hq_zq_stockname);
          userNameView = (TextView) rootView.findViewById(R.id.qh_kline_username);
          buyPriceView = (TextView) rootView.findViewById(R.id.hq_kline_buyprice);
          sellPriceView = (TextView) rootView.findViewById(R.id.hq_kline_sellprice);
          openBuyView = (TextView) rootView.findViewById(R.id.hq_kline_open);
          closeView = (TextView) rootView.findViewById(R.id.hq_kline_close);
          // Codes 3 and 4 are also triggered programmatically: updateQuote clicks openBuyView on a
          // contract change, and selectGit clicks closeView in trade mode 1.
          openBuyView.setOnClickListener(new TradeClickListener(WH_stock_trade.this, 3));
          closeView.setOnClickListener(new TradeClickListener(WH_stock_trade.this, 4));
          
          TextView clearscreen = (TextView) rootView.findViewById(R.id.qh_kline_reset);
          clearscreen.setOnClickListener(navs);
          TextView screen = (TextView) rootView.findViewById(R.id.qh_kline_winlost);
          screen.setOnClickListener(navs);
          TextView autor = (TextView) rootView.findViewById(R.id.qh_kline_autowin);
          autor.setOnClickListener(navs);
         
          //买  卖   可开 可平
          buyTitleView = (TextView) rootView.findViewById(R.id.hq_kline_buytitle);
          sellTitleView = (TextView) rootView.findViewById(R.id.hq_kline_selltitle);
          maxBuyNumView = (TextView) rootView.findViewById(R.id.qh_kline_maxbuynum);
          maxSellNumView = (TextView) rootView.findViewById(R.id.qh_kline_maxsellnum);
          floatFundsView = (TextView) rootView.findViewById(R.id.qh_kline_floatfunds);
          floatFundsView.setText("");
          availableFundsView = (TextView) rootView.findViewById(R.id.qh_kline_kyfunds);
          availableFundsView.setText("");
          gitFloatView = (TextView) rootView.findViewById(R.id.qh_kline_gitfloat);
          gitFloatView.setText("");
          pcykView = (TextView) rootView.findViewById(R.id.qh_kline_pcyk);
          pcykView.setText("");
          
          newPriceView = (TextView) rootView.findViewById(R.id.wh_trade_newprice);
          volView = (TextView) rootView.findViewById(R.id.wh_trade_vol);
          sellQuoteView = (TextView) rootView.findViewById(R.id.wh_trade_sellprice);
          sellVolView = (TextView) rootView.findViewById(R.id.wh_trade_sellvol);
          buyQuoteView = (TextView) rootView.findViewById(R.id.wh_trade_buyprice);
          buyVolView = (TextView) rootView.findViewById(R.id.wh_trade_buyvol);
          
          //手  价
          quantityEdit = (EditText) rootView.findViewById(R.id.hq_kline_num);
          priceEdit = (EditText) rootView.findViewById(R.id.hq_kline_price);
          // Watches the price field. updateQuote only rewrites the buy and sell price labels while
          // this field is empty.
          priceEdit.addTextChangedListener(new PriceTextWatcher(WH_stock_trade.this, 1));
      
////--------------------右上角板块--------------平仓
            closeTitleView = (TextView) rootView.findViewById(R.id.hq_kline_closetitle0);
            closeActionView = (TextView) rootView.findViewById(R.id.hq_kline_closetitle);
            tradeMode1View = (TextView) rootView.findViewById(R.id.qh_kline_trademode1);
            tradeMode2View = (TextView) rootView.findViewById(R.id.qh_kline_trademode2);
            tradeMode1View.setOnClickListener(navs);
            tradeMode2View.setOnClickListener(navs);

            modeBoard = (LinearLayout) rootView.findViewById(R.id.qh_kline_modeboard);

            closeButtonPanel = (LinearLayout) rootView.findViewById(R.id.hq_kline_btn_close);
            closeButtonPanel.setOnClickListener(ccClick);

            pc2Panel = (LinearLayout) rootView.findViewById(R.id.hq_kline_pc2); 

            // Fires the mode listener during construction. Fields assigned below this point, such
            // as stockView and fsBackground, are still null while it runs.
            if (AppState.tradeMode == 1) {
                tradeMode1View.callOnClick();
            } else {
                tradeMode2View.callOnClick();
            }
////-----------------------------右上角板块 结束------平仓
        
            setshow(0);  //默认选中 持仓页
            
 ////--------------------FsBorad 板块
            
            fsBackground = (LinearLayout) rootView.findViewById(R.id.wh_fs_background);
            // panelBgColor is read each time setBuySelected or setSellSelected runs, so this grey
            // only affects calls made after this line.
            if (AppState.showMode == 1) {
                panelBgColor = Color.rgb(0xD3, 0xD3, 0xD3);
            }       
            // Final field declared below the constructor but assigned here. Java allows this
            // because it is set exactly once inside the constructor.
            stockView = (StockView) rootView.findViewById(R.id.qh_trade_stockView);

            // Puts the chart into its intraday pane empty; updateQuote later supplies data and the
            // previous settlement.
            stockView.enableFs();
            stockView.resetFsPane();
            stockView.setOnLongClickListener(new LongPressHandler(1));

////--------------------FsBorad 板块结束----------------
	}
	
	public final StockView stockView;
	
	/**
	 * Highlighted state means a white line, title and price over the filled panel. Unselected
	 * returns the panel to panelBgColor with gray text and a gray line.
	 */
	public final void setBuySelected(boolean selected) {
	    buySelected = selected;
	    TextView priceView = buyPriceView;          // TextView
	    TextView titleView = buyTitleView;          // TextView
	    View panel = buyPanel;                   // LinearLayout
	    View line = buyLine;

	    
	    if (selected) {
	        line.setBackgroundColor(Color.WHITE);
	        panel.setBackgroundColor(sellColor);
	        titleView.setTextColor(Color.WHITE);
	        priceView.setTextColor(Color.WHITE);
	    } else {
	        line.setBackgroundColor(Color.GRAY);
	        panel.setBackgroundColor(panelBgColor);
	        titleView.setTextColor(Color.GRAY);
	        priceView.setTextColor(Color.GRAY);  } }
	//---------------------
/**
 * 功能：根据当前账户状态(UserNick、UserType、KyFunds、FloatFund 等)动态刷新界面显示内容，包括欢迎信息、可开/可平仓位数量、浮动权益等字段信息。
 */
public final void refreshAccountInfo() {
    // AppState.userInfo is dereferenced without a check, so it must be set before this runs.
    // UserType 1 appends a simulation tag.
    String userName = AppState.translate("欢迎您: ") + AppState.userInfo.UserNick;
    if (AppState.userInfo.UserType == 1) {
        userName += AppState.translate("(模拟交易)");
    }
    userNameView.setText(userName); 
    
    // With no fund record yet, the four fund views keep their previous text, which is empty after
    // construction. %.2f gives, for example, 1234.5 as " 1234.50".
    if (AppState.userFund != null) {
        String floatText     = AppState.translate("动态权益:") + String.format(" %.2f", AppState.userFund.FloatFund);
        String availText     = AppState.translate("可用资金:") + String.format(" %.2f", AppState.userFund.KyFunds);
        String gitFloatText  = AppState.translate("持仓盈亏:") + String.format(" %.2f", AppState.userFund.GitFloat);
        String pcykText      = AppState.translate("平仓盈亏:") + String.format(" %.2f", AppState.userFund.Pcyk);

        floatFundsView.setText(floatText);
        availableFundsView.setText(availText);
        gitFloatView.setText(gitFloatText);
        pcykView.setText(pcykText);
    }
    // Also refreshes the find page and recomputes lot counts, so one call updates every
    // funds-dependent view.
    findPage.refreshValues();
    refreshPosition(); 
 }
	//------------------
/** 选中持仓：分发该合约的行情，填入持仓手数；
	 * 模式 1 下切到平仓，并按持仓方向（git.path）设置买/卖按钮。
 * @param git
 */
	public final void selectGit(QHGit git, boolean fromUserClick) {
	    // Looks up the position's contract in AppState.quotes with a linear search; the first
	    // entry with an equal ContractNoId wins. If none matches, no quote is pushed to the main
	    // page.
	    String contract_no = git.contract_no;
	    MiniTapAPIQuoteWhole q = null;
	    for (int i = 0; i < AppState.quotes.length; i++) {
	        if (AppState.quotes[i].ContractNoId.equals(contract_no)) {
	            q = AppState.quotes[i];
	            break; // 找到后提前结束循环
	        }
	    } 
	   // 触发行情报价展示
	    if (q != null) {  AppState.whMainPage.updateQuote(q);  }
	    // Fills the quantity field with the whole position size as a string, for example num 3
	    // gives "3".
	    String c_num = ""+git.num;
	    quantityEdit.setText(c_num);
	    selectedGitId = git.id;
	    selectedGitPath = git.path;

	    // In mode 1 the close listener is run first. Only a user click changes the side highlight:
	    // path 1 selects buy, and any other path value, including 0, selects sell.
	    if (AppState.tradeMode == 1) {
	        closeView.callOnClick();
	        if (fromUserClick) {
	            if (git.path == 1) {
	                setSellSelected(false);
	                setBuySelected(true);
	            } else {
	                setSellSelected(true);
	                setBuySelected(false);  }  }  } 
	} //-----------
	
	/**
	 * Mirror of setBuySelected for the sell side, with its own fill colour.
	 */
	public final void setSellSelected(boolean selected) {
	    sellSelected = selected;
	    TextView priceView = sellPriceView;          // TextView
	    TextView titleView = sellTitleView;          // TextView
	    View panel = sellPanel;                   // LinearLayout
	    View line = sellLine;

	    if (selected) {
	        panel.setBackgroundColor(buyColor);
	        line.setBackgroundColor(Color.WHITE);
	        titleView.setTextColor(Color.WHITE);
	        priceView.setTextColor(Color.WHITE);
	    } else {
	        line.setBackgroundColor(Color.GRAY);
	        panel.setBackgroundColor(panelBgColor);
	        titleView.setTextColor(Color.GRAY);
	        priceView.setTextColor(Color.GRAY);  } }
	//----------------------
/** 用新行情刷新盘口、最新价和分时图；合约变化时先重置界面 */
	
	public final void updateQuote(MiniTapAPIQuoteWhole q) {
		 // The first quote always takes this branch because currentContractNo starts as "". The
		 // reset drops the position selection and resets price, quantity, change log and chart.
		 if (currentContractNo.equals(q.ContractNoId)== false) { 
			 selectedGitId = -1;
			 selectedGitPath = -1;
			// Code and name are taken from currentStock, not from the quote, so currentStock must
			// already describe the new contract.
			this.currentContractNo = currentStock.symbol;
	         stockCodeView.setText(currentContractNo);
	         stockNameView.setText(AppState.translate(currentStock.symbol_name) );
	        // Runs the open-side listener (code 3) so a new contract starts in open mode.
	        openBuyView.callOnClick();
	         priceEdit.setText("");
	         quantityEdit.setText("1");
	         changeLog.clear();
	         // The chart is cleared, crosshair turned off, then given the stock and previous
	         // settlement price in this order.
	         stockView.resetFsPane();   
	         stockView.setCrossEnabled(false);
	         stockView.setData(currentStock);
	         stockView.setPrevClose(q.QPreSettlePrice);
		 }
		
		//------------------------
		 refreshPosition(); // 刷新可开可平
		 
	     // Decimal places come from currentStock.Digit. For example Digit 2 formats 3456.7 as
	     // "3456.70", and Digit 0 gives "3457".
	     String formatStr = "%." + currentStock.Digit + "f"; // 例如 %.2f 或 %.0f
	     // A typed price freezes the buy and sell price labels. They are refreshed only while the
	     // price field is empty, and are blanked when the contract is unknown.
	     int typedPriceLength = priceEdit.getText().toString().length();
	     // --- 买入价 ---
	     if (typedPriceLength==0) {
		    QHContrct contract = (QHContrct) AppState.contractMap.get(q.ContractNoId);
		    if (contract != null) {
	            buyPriceView.setText(String.format(formatStr, q.QAskPrice));
	            sellPriceView.setText(String.format(formatStr, q.QBidPrice));
	        } else {
	            buyPriceView.setText("");
	            sellPriceView.setText("");
	        }
	     }
	     
 		//最新价
 		String buyPriceStr = String.format(formatStr, q.QLastPrice);
 		// Rise colour only when strictly above the previous settlement; equal or lower prices both
 		// use flatColor. The same rule colours the ask and bid rows below.
 		int lastPriceColor = (q.QLastPrice > q.QPreSettlePrice) ? AppState.riseColor : AppState.flatColor;
		if (AppState.currentPriceView != null) {
			AppState.currentPriceView.setText(buyPriceStr);
			AppState.currentPriceView.setTextColor(lastPriceColor);  }
		newPriceView.setText(buyPriceStr);
		newPriceView.setTextColor(lastPriceColor);
 		
		//成交量
		String totalContract = String.format("%d", q.QTotalQty);
		volView.setText(totalContract);
		
		// --- 卖价 ---
		 buyPriceStr = String.format(formatStr, q.QAskPrice);
		sellQuoteView.setText(buyPriceStr);
		int quoteColor =  (q.QAskPrice > q.QPreSettlePrice) ? AppState.riseColor : AppState.flatColor;
		sellQuoteView.setTextColor(quoteColor);

		//--- 卖量 ---
		String  sellVol  = String.format("%d", q.QAskQty);
		sellVolView.setText(sellVol);
		// The ask volume takes its colour from the ask price, not from the quantity.
		quoteColor =  (q.QAskPrice > q.QPreSettlePrice) ? AppState.riseColor : AppState.flatColor;
		sellVolView.setTextColor(quoteColor);
		
		 // --- 买入价 ---
		 buyPriceStr = String.format(formatStr, q.QBidPrice);
		buyQuoteView.setText(buyPriceStr);
		quoteColor =  (q.QBidPrice > q.QPreSettlePrice) ? AppState.riseColor : AppState.flatColor;
		buyQuoteView.setTextColor(quoteColor);
		
		//--- 买入量 ---
		String  buyVol  = String.format("%d", q.QBidQty);
		buyVolView.setText(buyVol);
		quoteColor =  (q.QBidPrice > q.QPreSettlePrice) ? AppState.riseColor : AppState.flatColor;
		buyVolView.setTextColor(quoteColor);
		
		// In mode 2 with a selected position, the close title shows the sell price label, or the
		// buy price label when the position's path is 1.
		if (AppState.tradeMode == 2  && selectedGitId > -1) {
			buyPriceStr = sellPriceView.getText().toString();
			if (selectedGitPath==1) {buyPriceStr = buyPriceView.getText().toString(); }
			closeTitleView.setText(buyPriceStr);  } 
	} //void update
	
	
	
/** 按持仓统计可开、可平数量，模式 2 下同时刷新买卖及平仓按钮的标题和状态 */
	 public final void refreshPosition() {
		 // With no contract shown, the counts are zeroed and the method returns without touching
		 // any view.
		 if (currentContractNo.length() == 0) {
			 this.longAvailable = 0;
			 this.shortAvailable = 0;
			 this.maxOrderQty = 0;
			 return; }
		
		 QHContrct contract = (QHContrct) AppState.contractMap.get(currentContractNo);
		 // An unknown contract returns early and leaves the previous counts and labels in place.
		 if (contract == null) {
			  return ;}
		 
		 this.longAvailable = 0;
		 this.shortAvailable = 0;
		 this.maxOrderQty = 0;
		 
		 // When AppState.gits is null the counts stay 0 and no selection is made.
		 if (AppState.gits != null) {
			 // Iterates a shallow copy of the position array, so slots replaced in
			 // AppState.gits during the loop do not affect this pass. The QHGit objects
			 // themselves are still shared.
			 QHGit[] list = (QHGit[]) AppState.gits.clone();
			 if (AppState.tradeMode == 2 && selectedGitId > -1) {
				 // 选中的持仓已不存在时清除选中
				 boolean selectionGone=true;
				 // selectionGone stays true only when no position in the snapshot carries the selected
				 // id. In that case the selection is dropped so that the loop below can pick a new
				 // one.
				 for (int i=0; i<list.length;i++) {
					 if (list[i].id == selectedGitId) {selectionGone=false;break;} 
				 }
				 if (selectionGone==true) {selectedGitId = -1; }  
			 }
			 
			 // Each position of the current contract adds its keyong to one side: path 0 to
			 // shortAvailable, any other path to longAvailable. For example, path 1 with keyong 3
			 // and path 0 with keyong 2 give long 3 and short 2.
			 for (int i = 0; i < list.length; i++) {
				 if (list[i].contract_no.equals(currentContractNo)) {
					 // Auto-selection takes the first matching position in array order, in any
					 // trade mode.
					 if (selectedGitId == -1) {
						selectedGitId = list[i].id;
						selectedGitPath = list[i].path;
					 }
					 if (list[i].path == 0 ) {shortAvailable += list[i].keyong;}
					 else {longAvailable += list[i].keyong;}  }
			 }
	     }
		 
			// Per-contract fee and margin are defaults. A market_id entry in feeMap or ratioMap
			// overrides them, and those map values must be Double for the casts to succeed.
			double fee = contract.fees;
			double bond = contract.ratio;
			
			if (AppState.feeMap.containsKey(contract.market_id)) {
				fee = (Double) AppState.feeMap.get(contract.market_id);  
			}
			if (AppState.ratioMap.containsKey(contract.market_id)) {
				bond = (Double) AppState.ratioMap.get(contract.market_id);  
			}
			double needMoney = bond +  fee;
			// The cast truncates toward zero. For example, KyFunds 10000 with bond 900 and fee 100
			// gives 10000 / 1000 = 10 lots. If needMoney is 0, the double division yields Infinity
			// and the cast gives Integer.MAX_VALUE. Before the first fund record it stays 0.
			if (AppState.userFund != null) {
				this.maxOrderQty = (int) (AppState.userFund.KyFunds / needMoney);  //可开
			}

			
			// The whole line, numbers included, goes through translate. For example, max 10 and
			// long 3 give "买 可开<=10 可平/3" before translation.
			String ctvalue =  "买 可开<="+maxOrderQty+" 可平/"+longAvailable;
			ctvalue = AppState.translate(ctvalue);
			 maxBuyNumView.setText(ctvalue); 
			 
			 //---买---------------------------
			 ctvalue = "卖  可开<="+maxOrderQty+" 可平/"+shortAvailable;
			 ctvalue = AppState.translate(ctvalue);
			 maxSellNumView.setText(ctvalue);
			//---卖---------------------------
			 int totalTradeQty =  longAvailable + shortAvailable;
			 
			 // Mode 2 titles depend on which sides hold lots. Long 0 with short > 0 gives add-long
			 // and lock; long > 0 with short 0 gives lock and add-short.
			 if (AppState.tradeMode == 2) {
				 TextView obuyTitleView = buyTitleView;
				 TextView osellTitleView = sellTitleView;
				 TextView oCloseActionView = closeActionView;
				 // The three conditions are exclusive. With both sides at 0 none of them matches,
				 // and the reset below handles that case.
				 if (longAvailable == 0 && shortAvailable > 0) {
					 obuyTitleView.setText(AppState.translate("加多") );
					 osellTitleView.setText(AppState.translate("锁仓"));
					 oCloseActionView.setText(AppState.translate("平仓") );   }  
			
				 if (longAvailable > 0 && shortAvailable == 0) {
					 obuyTitleView.setText(AppState.translate("锁仓"));
					 osellTitleView.setText(AppState.translate("加空"));
					 oCloseActionView.setText(AppState.translate("平仓") );  }
			
			 	//--------------------
				 if (longAvailable > 0 && shortAvailable > 0) {
					 // With both sides held, the close action label follows selectedGitPath: 0
					 // gives the 平多单 text and any other value the 平空单 text.
					 obuyTitleView.setText(AppState.translate("加多") );
					 osellTitleView.setText(AppState.translate("加空"));
					 if(selectedGitPath==0) {oCloseActionView.setText(AppState.translate("平多单") );}  
					 else {oCloseActionView.setText(AppState.translate("平空单") ); }    } 
					
					// The close title text itself is not set on this path; updateQuote writes the
					// price there in mode 2.
					if (totalTradeQty > 0) {
						//允许执行平仓
						closeButtonPanel.setEnabled(true);
						closeTitleView.setTextColor(highlightColor);
						closeActionView.setTextColor(highlightColor);  }   
					else {
						// No closable lots: titles go back to defaults, the selection is cleared,
						// and the close button is disabled and greyed.
						obuyTitleView.setText(AppState.translate("买多"));
						osellTitleView.setText(AppState.translate("卖空"));
						closeTitleView.setText(AppState.translate("先开先平"));
						oCloseActionView.setText(AppState.translate("平仓"));
						selectedGitId = -1;
						selectedGitPath = -1;
						closeButtonPanel.setEnabled(false);
						closeTitleView.setTextColor(Color.GRAY); 
						closeActionView.setTextColor(Color.GRAY);
			    }   	}
		 }//void refreshPosition
	 
//--- 对话框 ------------------
/**
 * 弹出委托确认对话框
 */
	public final void showOrderDialog(String caption, String contractCode,
		      int strategy, int direction, int openCloseFlag, int priceType,
		      int orderQty, double price) {
		    // Returns without showing anything if the contract code is not in contractMap.
		    QHContrct contract = (QHContrct) AppState.contractMap.get(contractCode);
		    if (contract == null) {
		      return; }

		    // The dialog layout follows showMode in the same way as the screen layout, and the
		    // theme is applied to the window's decor view.
		    Dialog dialog = new Dialog(context, R.style.CustomDialog); // 使用自定义主题
		    if (AppState.showMode == 0) {
		    	dialog.setContentView(R.layout.qhbuy_dialog_b);
		    } else {dialog.setContentView(R.layout.qhbuy_dialog_w);}
		    // 获取对话框的窗口
		    Window window = dialog.getWindow();
		    window.setWindowAnimations(R.style.NoAnimationDialog);//应用无动画的对话框主题
		    AppState.applyTheme(window.getDecorView());
		    
		    // One listener instance handles both the cancel and the confirm button, and it
		    // receives the dialog along with all the order fields.
		    OrderConfirmListener buysellListener = new OrderConfirmListener(WH_stock_trade.this, contract, price, contractCode,
		    		strategy, direction, openCloseFlag, priceType, orderQty, dialog);
		    		    
		    ((TextView) dialog.findViewById(R.id.buy_title)).setText(AppState.translate(caption) + AppState.translate("委托"));
		    ((TextView) dialog.findViewById(R.id.buy_title1)).setText(AppState.translate("代码：") + contractCode);
		    ((TextView) dialog.findViewById(R.id.buy_title2)).setText(AppState.translate("名称： ") + contract.china_name);
		    // 价格显示与格式化
		    TextView oPrice = (TextView) dialog.findViewById(R.id.buy_title3);
		    String s_price;
		    // priceType 1 shows the market-price text instead of a number.
		    if (priceType == 1) {
		    	s_price = AppState.translate("市价");
		    } else {
		    	// The translated "f元" becomes part of the format string, so a translation must
		    	// still start with f to stay a valid conversion. For example, digit 2 and price
		    	// 12.5 give "12.50元" untranslated.
		    	s_price = String.format("%." + contract.digit + AppState.translate("f元"), price);
		    }
		    oPrice.setText(AppState.translate("价格：") + s_price);

		    ((TextView) dialog.findViewById(R.id.buy_title4)).setText(AppState.translate("数量：") + orderQty);
		    // 方向+开平显示
		    TextView oLabel = (TextView) dialog.findViewById(R.id.buy_title5);
		    String buysell = AppState.translate("买");
		    // direction 1 shows sell and any other value shows buy; openCloseFlag 0 appends open
		    // and any other value appends close.
		    if (direction == 1) {buysell = AppState.translate("卖"); }
		    String openclose = (openCloseFlag == 0) ?  buysell + AppState.translate("开") : buysell+ AppState.translate("平") ;
		    oLabel.setText(AppState.translate("类型：") + openclose);
		    //
		    ((TextView) dialog.findViewById(R.id.buy_title6)).setText("");
		    // 按钮事件绑定
		    ((Button) dialog.findViewById(R.id.buy_cancel)).setOnClickListener(buysellListener);
		    Button buyKey = (Button) dialog.findViewById(R.id.buy_ok);
		    buyKey.setText(AppState.translate("确定") + AppState.translate(caption));
		    buyKey.setOnClickListener(buysellListener);
		    // 窗口参数设置
		    WindowManager.LayoutParams params = window.getAttributes();
		    window.setGravity(Gravity.CENTER); // 居中
		    params.x = 0;
		    params.y = 0;
		    // Width is 80% of AppState.screenWidth, truncated; for example, 1080 gives 864.
		    params.width = (int) (AppState.screenWidth * 0.8); // 设置宽度为屏幕 80%
		    // Plain assignment replaces every existing window flag with FLAG_DIM_BEHIND alone.
		    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 背景暗化
		    params.dimAmount = 0.5f; // 背景暗化程度
		    window.setAttributes(params);
		    // 监听返回键和取消事件
		    dialog.setOnKeyListener(new BackKeyListener(dialog,3));
		    dialog.setOnCancelListener(new CancelListener(dialog,3));
		    // 显示对话框
		    dialog.show();
		  }
	 
	/**用持仓列表重新填充持仓页
		 * 
		 * @param gitlist 
		 */
		public void setGit(QHGit[] gitlist) {
			  // Replaces the position page's contents. Both the list view and its entryMap are
			  // cleared first, so a null array leaves the page empty.
			  QHChiCang oList = chiCangPage;
		      QH_Comm_ListView oQuoteList = oList.listView;
		      oQuoteList.clear();
		      oList.entryMap.clear();
		      if (gitlist!= null) {
		    	  for (int i=0;i<gitlist.length;i++) {
		    		  oQuoteList.add(gitlist[i]); } }
		}

/** 切换到第 tab 页，并为该页发出对应的数据请求
 * @param tab
 */
	 public void setshow(int tab) {
		 // An out-of-range index returns before anything changes, so currentPage keeps its old
		 // value.
		 if (tab < 0 || tab >= tabViews.size()) {return;}
		
		 currentPage = tab;
		 // Every other tab loses its highlight and its page is hidden; the same index is used
		 // across tabTexts, tabAltTexts and pageViews.
		 for (int i = 0; i < tabViews.size(); i++) {
			 if (i != tab) {
				 ((TextView) tabTexts.get(i)).setBackgroundColor(0x00000000);
				 ((TextView) tabAltTexts.get(i)).setTextColor(AppState.normalColor);
				 ((View) pageViews.get(i)).setVisibility(View.GONE);   //隐藏  
				 }
			 }
		 
		
		 ((View) pageViews.get(tab)).setVisibility(View.VISIBLE);//显示
		 ((TextView) tabTexts.get(tab)).setBackgroundColor(AppState.selectedColor);
		 ((TextView) tabAltTexts.get(tab)).setTextColor(AppState.selectedColor);
		 
		 
	    	// Each tab clears its list before requesting fresh data, so old rows disappear until
	    	// the reply arrives. When tradeClient is null, nothing is cleared or sent.
	    	switch (currentPage) {  //关联请求
	    	case 0: { if (AppState.tradeClient != null) { chiCangPage.listView.clear(); AppState.tradeClient.sendTypeString(MessageType.VC_UGit, "0");} break; }
	    	case 1: {  if (AppState.tradeClient != null) { toDayPage.orderList.clear(); AppState.tradeClient.sendTypeString(MessageType.VC_Uentrust, "0");}  break; }
	    	case 2: { if (AppState.tradeClient != null) { chengjiaoPage.listView.clear(); AppState.tradeClient.sendTypeString(MessageType.VC_UClich, "0");}  break; }
	    	case 3: { if (AppState.tradeClient != null) { tiaoJianPage.conditionList.clear(); AppState.tradeClient.sendTypeString(MessageType.VC_Cond_List, "2");}  break; }
	    	// The find page refreshes from local state even when there is no trade client; the
	    	// funds request is sent only when one exists.
	    	case 4: {findPage.refreshValues(); if (AppState.tradeClient != null) { AppState.tradeClient.sendType(MessageType.Ufunds);} break; }
	    	// The statistics request sends the start date exactly as the text in
	    	// tongJiPage.startDateView.
	    	case 5: { if (AppState.tradeClient != null) { String time = tongJiPage.startDateView.getText().toString(); tongJiPage.statList.clear(); AppState.tradeClient.sendTypeString(MessageType.VC_ClearLog, time);} break; }
	    	case 6: {
	    		if (AppState.quoteClient != null) {
	    			// Requests intraday history for the main page's contractNo when a quote client
	    			// exists.
	    			AppState.quoteClient.requestHistory(AppState.whMainPage.contractNo, QHStockType.dtFs, 0, 0); }
	    		// The ranking request runs even when there is no quote client.
	    		rankingPage.requestRank();
	    		break; }
	    	default: { break; }}
	 }}
