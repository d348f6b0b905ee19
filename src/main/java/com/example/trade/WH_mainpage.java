/*
 * Shows one futures contract on a single screen with four stacked panels: desk quote, intraday
 * chart, K-line chart and trade page. `showTab` makes one panel visible, and a bottom menu bar
 * swaps with an order-entry bar through `settrade`. Incoming data is routed into the panels by
 * three methods. `updateQuote` switches the current contract, pushes the quote to every panel,
 * then calls `refreshCurrent`, which requests history for the visible panel. `onHistory` sorts
 * history replies by `stocktype`, merges them into each panel's caches and rebuilds chart series,
 * asking for older bars when too few are loaded. `updateNewQuotes` also recomputes floating profit
 * on the visible rows of the position list, and the `show*Dialog` methods open system,
 * stop-loss/take-profit, password, user-info and contract-selection dialogs whose buttons report
 * to listener classes by numeric code.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import chart.KLineChart;

import com.example.gongsi.StockView;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.NewTapAPIQuoteWhole;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHContrct;
import com.example.mystruct.QHDayInfo;
import com.example.mystruct.QHGit;
import com.example.mystruct.QHMarket;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.QHStockHistory;
import com.example.mystruct.QHStockType;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.ContractInfo;
import com.example.trade.AppGlobals.MessageType;
import com.example.zzktzb.PageClickListener;
import com.example.zzktzb.QuoteRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields are declared after the methods, but their initializers (`mViews`, `pt_lays`, `mastock =
 * null`, `contractNo = ""`, `mPopMode = 0`) run before the constructor body. The constructor can
 * therefore fill these lists directly, and every panel it builds receives a null stock.
 */
public class WH_mainpage extends LinearLayout {
    /**
     * Builds the whole screen once: inflates the layout, wires click listeners, creates the four
     * panels in tab order and registers the trade panel globally. The screen is not usable for a
     * contract until `updateQuote` has supplied one.
     */
    public WH_mainpage(Context context) {
        super(context);
        pt_selected_color   = Color.rgb(216, 107, 42); // 选中项背景色(金黄色)

        // 设定当前界面
        this.context = context;

        // 读取资源文件界面并初始化
        LayoutInflater myinflater = LayoutInflater.from(context);
        View v;
        // `showMode` 0 selects the "_b" layouts and any other value the "_w" layouts; every dialog
        // in this class makes the same split.
        if(AppState.showMode == 0) v = myinflater.inflate(R.layout.wh_main_b,null);
        else v = myinflater.inflate(R.layout.wh_main_w,null);
        this.addView(v,AppState.fillParams);

        // 自选图标和文字
        mZXI = (ImageView)this.findViewById(R.id.wh_mainpage_zxi);
        mZXS = (TextView)this.findViewById(R.id.wh_mainpage_zxs);
        // 设置各个功能界面的点击事件
        LinearLayout tLL = (LinearLayout)this.findViewById(R.id.wh_mainpage_zx);
        // The favourite area gets listener code 0. Each tab layout gets a code one higher than its
        // slot in `pt_lays`, so code 1 is slot 0 and code 4 is slot 3. `showTab` highlights those
        // slots with the same index it uses for `mViews`.
        tLL.setOnClickListener(new PageClickListener(WH_mainpage.this, 0));
        tLL = (LinearLayout)this.findViewById(R.id.wh_mainpage_lay1);
        tLL.setOnClickListener(new PageClickListener(WH_mainpage.this, 1));
        pt_lays[0] = tLL;
        tLL = (LinearLayout)this.findViewById(R.id.wh_mainpage_lay2);
        tLL.setOnClickListener(new PageClickListener(WH_mainpage.this, 2));
        pt_lays[1] = tLL;
        tLL = (LinearLayout)this.findViewById(R.id.wh_mainpage_lay3);
        tLL.setOnClickListener(new PageClickListener(WH_mainpage.this, 3));
        pt_lays[2] = tLL;
        tLL = (LinearLayout)this.findViewById(R.id.wh_mainpage_lay4);
        tLL.setOnClickListener(new PageClickListener(WH_mainpage.this, 4));
        pt_lays[3] = tLL;

        // 交易按钮事件
        PageClickListener tListener = new PageClickListener(WH_mainpage.this, 5);
        // Buy and sell share one listener instance with code 5. Anything that tells the two apart
        // has to come from the view passed to the listener.
        LinearLayout tButBuy = (LinearLayout)this.findViewById(R.id.wh_main_buy);
        LinearLayout tButSell = (LinearLayout)this.findViewById(R.id.wh_main_sell);
        tButBuy.setOnClickListener(tListener);
        tButSell.setOnClickListener(tListener);

        // 获取按钮界面
        mBuyPrice = (TextView)this.findViewById(R.id.wh_main_buyprice);
        mSellPrice = (TextView)this.findViewById(R.id.wh_main_sellprice);

        // 获取指令呈现界面
        mNum = (EditText)this.findViewById(R.id.wh_main_num);
        mPrice = (EditText)this.findViewById(R.id.wh_main_price);
        mTradeLayout = (LinearLayout)this.findViewById(R.id.wh_main_trade);
        mMenuLayout = (LinearLayout)this.findViewById(R.id.wh_main_menu);

        // 处理主呈现界面的分页事件
        RelativeLayout tRL = (RelativeLayout)this.findViewById(R.id.wh_main1);

        // 添加桌面报价界面
        mPanel1 = new WH_stock_base(context);
        // The order of the `mViews.add` calls fixes the tab indexes: 0 desk quote, 1 intraday, 2
        // K-line, 3 trade. `mPopMode`, `refreshCurrent`, `updateQuotes` and `pt_lays` all depend
        // on this order. Every panel starts GONE so that the visibility check in `showTab` does
        // not return early on the first call. `mastock` is still null here, and the K-line panel
        // gets no stock until `updateQuote` runs.
        mPanel1.currentStock = mastock;
        mPanel1.setVisibility(GONE);
        mViews.add(mPanel1);
        tRL.addView(mPanel1,AppState.fillParams);
        // 添加分时界面
        mPanel2 = new WH_stock_fs(context);
        mPanel2.stock = mastock;
        mPanel2.setVisibility(GONE);
        mViews.add(mPanel2);
        tRL.addView(mPanel2,AppState.fillParams);

        // 添加K线界面
        mPanel4 = new WH_stock_kline(context);
        mPanel4.setVisibility(GONE);
        mViews.add(mPanel4);
        tRL.addView(mPanel4,AppState.fillParams);

        // 添加交易界面
        mPanel5 = new WH_stock_trade(context);
        mPanel5.currentStock = mastock;
        mPanel5.setVisibility(GONE);
        mViews.add(mPanel5);
        // The trade page is registered in AppState.stockTrade so other code can reach it. The page
        // starts on index 1 (intraday) with the menu bar showing.
        tRL.addView(mPanel5,AppState.fillParams);

        // 登记交易界面
        AppState.stockTrade = mPanel5;
        // 设定当前界面的风格
        AppState.applyTheme(v);
        // 点击显示默认界面(分时界面)
        showTab(1);
        // `showTab(1)` must come after all four panels are in `mViews`, because it indexes that
        // list. `settrade(false)` then shows the menu bar and hides the order bar.
        settrade(false);

    }

    /**
     * Leaves the screen: hides the order bar, clears the two global references that other code
     * reaches this page and its trade panel through, and asks the main activity to show its page
     * 1.
     */
    public final void goBack()
    {
         settrade(false);
        // 重置各种全局变量
        AppState.whMainPage = null;
        AppState.stockTrade = null;
        // After `whMainPage` is cleared, `refreshCurrent` on this instance can no longer reach the
        // K-line tick or trade branches through `AppState.whMainPage`.
        AppState.stockMain.showPage(1);
    }

    /**
     * In `showMode` 0 only the desk-quote header is recoloured, and it always gets the fixed
     * colour rgb(21,30,46) whatever `tcolor` is. Any other mode paints `tcolor` on the headers of
     * all four panels.
     */
    public void settopcolor(int tcolor) {
        if(AppState.showMode == 0) {
            int ppt_backcolor = Color.rgb(21,30,46);
            mPanel1.topLayout.setBackgroundColor(ppt_backcolor);
        }else {
            mPanel1.topLayout.setBackgroundColor(tcolor);
            mPanel2.infoLayout1.setBackgroundColor(tcolor);
            mPanel4.fsBackground.setBackgroundColor(tcolor);
            mPanel5.fsBackground.setBackgroundColor(tcolor);
        }
    }

    /**
     * Switches between the menu bar and the order-entry bar and records the state in `mtrade`.
     * Opening the order bar resets the quantity to "1" and blanks the price, so each order starts
     * fresh. Closing it leaves both fields as they are.
     */
    public void settrade(boolean s)
    {
        mtrade = s;
        if(mtrade)
        {
            // 重置数量和价格
            mNum.setText("1");
            mPrice.setText("");
            mMenuLayout.setVisibility(GONE);
            mTradeLayout.setVisibility(VISIBLE);
        }else
        {
            mMenuLayout.setVisibility(VISIBLE);
            mTradeLayout.setVisibility(GONE);

        }
    }

    // 按当前页面请求数据
    public final void refreshCurrent() {
        // An empty `contractNo` means `updateQuote` has not yet accepted a contract, so nothing is
        // requested. Otherwise only the panel matching `mPopMode` asks for data. Modes 0 and 1
        // delegate to the panel. Modes 2 and 3 call the quote client directly and do nothing while
        // it is null.
        if(contractNo.length() == 0) return;
        if(mPopMode==0)  mPanel1.requestData();
        if(mPopMode==1)  mPanel2.requestData();
        if(mPopMode==2) {
            QuoteRequester client = AppState.quoteClient;
            if(client != null) {
                // Periods 0–2 (day, week, month) are built from daily bars and all higher periods
                // from one-minute bars, matching the two merge paths in `onHistory`.
                if(mPanel4.mPeriod < 3) client.requestHistory(mPanel4.currentCode, QHStockType.dtDay, 0, 1);
                else client.requestHistory(mPanel4.currentCode, QHStockType.dtMin1, 0, 1);
                // References through AppState.whMainPage, so this page must be the one registered
                // there.
                if(!mPanel4.mHideTicks) {
                    int pageSize = mPanel4.mTickPageSize;
                    // A `mTickPageSize` of -1 means the visible row count has not been measured
                    // yet, so the first tick request asks for 100 records. After `onHistory`
                    // measures the list, later requests ask for exactly one screenful.
                    int count = pageSize == -1 ? 100 : pageSize;
                    AppState.quoteClient.requestHistory(AppState.whMainPage.contractNo, QHStockType.dtTick, 0, count);
                }
            }
        }
        if(mPopMode==3) {
            QuoteRequester client = AppState.quoteClient;
            if(client != null) {
                client.sendTypeString(MessageType.STOCK_MarketData, AppState.whMainPage.contractNo);
                // The trade panel's intraday series is requested only while its `currentPage` is
                // 6. Its market data string is sent on every refresh.
                if(mPanel5.currentPage == 6) {
                    AppState.quoteClient.requestHistory(AppState.whMainPage.contractNo, QHStockType.dtFs, 0, 0);
                }
            }
        }
    }

    // 导入历史数据
    public final void onHistory(QHStockHistory s, QHDayInfo[] iinfos) {
        // 桌面报价的逐笔明细
        if(s.stocktype==3) {
            // Fills the 11 tick rows of the desk-quote panel with the newest 11 records.
            // `onHistory` can be reached for `stocktype` 3 with any panel visible, so these rows
            // stay current in the background.
            if(s.stocktype==3) {
                QHStockBase base = mPanel1.currentStock;
                // Prices use the stock's digit count, for example `Digit` 3 gives "%.3f". With no
                // stock loaded, two decimals are used.
                String fmt = "%." + String.valueOf(base != null ? base.Digit : 2) + "f";
                int start;
                // Only the newest 11 entries are shown. With 30 records, start is 19 and rows 0–10
                // show entries 19–29. With 7 records, start is 0, rows 0–6 are filled and rows
                // 7–10 are blanked by the else branch.
                if(iinfos.length > 11) start = iinfos.length - 11;
                else start = 0;
                for (int i = 0; i < 11; i++) {
                    TextView[] volumeViews = mPanel1.tickText3;
                    TextView[] timeViews = mPanel1.tickText1;
                    TextView[] priceViews = mPanel1.tickText2;
                    if(i < iinfos.length) {
                        int idx = i + start;
                        int time = iinfos[idx].time;
                        Calendar calendar = new GregorianCalendar();
                        // Tick times are seconds since the epoch. They are widened to milliseconds
                        // as a long before multiplying, so the product cannot overflow an int, and
                        // they are shown in the device's default time zone.
                        calendar.setTime(new Date(time * 1000L));
                        String ts = String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                        timeViews[i].setText(ts);
                        priceViews[i].setText(String.format(fmt, iinfos[idx].close));
                        // `pickColor` compares each tick price against the panel's pre-settlement
                        // price, so the colour shows direction relative to the previous
                        // settlement, not relative to the previous tick.
                        priceViews[i].setTextColor(WH_stock_base.pickColor(mPanel1.preSettlePrice, iinfos[idx].close));
                        volumeViews[i].setText("" + iinfos[idx].volume);
                    } else {
                        timeViews[i].setText("");
                        priceViews[i].setText("");
                        volumeViews[i].setText("");
                    }
                }
            }
        }
        // 分时界面
        if(s.stocktype>1) {
            // `stocktype` values above 1 cover both tick lists (3) and intraday points (2). The
            // K-line block below also receives type 3, so one tick reply refreshes the tick lists
            // of the desk, intraday and K-line panels together.
            int stocktype = s.stocktype;
            if(stocktype==3) {
                QH_Comm_ListView view = mPanel2.stockList;
                GenericListAdapter adapter = view.adapter;
                // The adapter is cleared and notified before the new records are added and
                // notified again. The list view therefore never renders a mix of old and new rows.
                adapter.items.clear();
                adapter.notifyDataSetChanged();
                adapter.items.addAll(Arrays.asList(iinfos));
                adapter.notifyDataSetChanged();
                // The intraday panel's `tickCount` is measured only once. This happens on the
                // first load of more than 50 ticks, so the list is long enough to fill the screen
                // and the visible span equals a full page.
                if(mPanel2.tickCount == -1 && iinfos.length > 50) {
                    int first = view.getFirstVisiblePosition();
                    mPanel2.tickCount = view.getLastVisiblePosition() - first;
                }
            } else if(stocktype==2 && (iinfos.length != 1 || iinfos[0].volume >= 1)) {
                // A reply holding exactly one record with volume below 1 is ignored. An empty
                // array still passes the check, and with `overtime` 0 it clears the chart.
                ArrayList fsData = mPanel2.tickList;
                boolean added = true;
                // `overtime` 0 is a full reload: `tickList` is replaced and all four chart series
                // are rebuilt from scratch. `overtime` 1 with `len` 1 is a single live point,
                // handled below without rebuilding.
                if(s.overtime==0) {
                    fsData.clear();
                    fsData.addAll(Arrays.asList(iinfos));
                    StockView chart = mPanel2.stockView;
                    // The chart series are built from the list returned by `fillMissingBars`,
                    // while `tickList` keeps the raw records that the live-point merge compares
                    // against.
                    ArrayList list = chart.fsPanes[0].fillMissingBars(fsData);
                    int size = list.size();
                    double[] ds = new double[size];
                    double[] ds1 = new double[size];
                    double[] ds2 = new double[size];
                    double[] ds3 = new double[size];
                    for (int i = 0; i < size; i++) {
                        QHDayInfo info = (QHDayInfo) list.get(i);
                        int time = info.time;
                        ds[i] = time;
                        // Converts epoch seconds into an HHMM number on a fixed UTC+8 clock,
                        // whatever the device time zone. For time 3723 the minute start is 3720,
                        // mm is 2, the hour is (3720−120)/3600 = 1, and (1+8)%24 gives 9, so the
                        // value is 902 (09:02). Results roll past midnight through %24, so 23:30
                        // UTC becomes 730.
                        int minute = time - time % 60;
                        int mm = minute % 3600 / 60;
                        ds1[i] = ((minute - mm * 60) / 3600 + 8) % 24 * 100 + mm;
                        ds2[i] = info.close;
                        ds3[i] = info.volume;
                    }
                    // The pane is reset only when it already holds bars, so the first load draws
                    // into the empty pane as it is.
                    if(chart.fsPanes[0].getBarCount() > 0) {
                        chart.resetFsPane();
                    }
                    chart.setFsSeries("QuoteTime", ds, size, false);
                    chart.setFsSeries("time", ds1, size, false);
                    chart.setFsSeries("close", ds2, size, false);
                    chart.setFsSeries("vol", ds3, size, true);
                }
                // A live point is merged into `tickList`. If it is newer than the last stored
                // point it is appended. If its time is equal or older it overwrites the last
                // point, so a repeated minute updates in place.
                if(s.overtime==1 && s.len==1) {
                    int size = fsData.size();
                    // Clones are stored so that later changes to the incoming record cannot alter
                    // the stored one. When the list is empty the original record is stored and
                    // `added` stays true.
                    QHDayInfo info = iinfos[0].clone();
                    QHDayInfo info1 = iinfos[0].clone();
                    if(fsData.size()==0) {
                        fsData.add(iinfos[0]);
                        info = info1;
                    } else {
                        int lastIdx = size - 1;
                        QHDayInfo last = (QHDayInfo) fsData.get(lastIdx);
                        if(info.time > last.time) {
                            fsData.add(info);
                            added = true;
                        } else {
                            fsData.set(lastIdx, info);
                            added = false;
                        }
                    }
                    // The HHMM for a single live point takes the same fixed UTC+8 clock as the full
                    // load.
                    int hm = (info.time / 3600 + 8) % 24 * 100 + info.time % 3600 / 60;
                    // `added` tells the chart whether to add a new point or to overwrite its last
                    // one, and it must agree with what was just done to `tickList`. Otherwise the
                    // chart and the list would drift apart by one point per update.
                    mPanel2.stockView.appendValue("QuoteTime", iinfos[0].time, added, false);
                    mPanel2.stockView.appendValue("time", hm, added, false);
                    mPanel2.stockView.appendValue("close", iinfos[0].close, added, false);
                    mPanel2.stockView.appendValue("vol", iinfos[0].volume, added, true);
                }
            }
        }
        // K线界面
        if(s.stocktype!=2) {
            // This block handles tick lists (3) and bars (0 and 1). Bars are drawn only when `len`
            // is non-zero and the code matches the K-line panel's `currentCode`, so replies for a
            // contract the user has left are dropped.
            int stocktype = s.stocktype;
            if(stocktype==3) {
                QH_Comm_ListView view = mPanel4.stockList;
                GenericListAdapter adapter = view.adapter;
                adapter.items.clear();
                adapter.notifyDataSetChanged();
                adapter.items.addAll(Arrays.asList(iinfos));
                adapter.notifyDataSetChanged();
                if(mPanel4.mTickPageSize == -1 && iinfos.length > 50) {
                    int first = view.getFirstVisiblePosition();
                    // The measured row count becomes `mTickPageSize`, which `refreshCurrent` then
                    // uses as the tick request size in place of 100.
                    mPanel4.mTickPageSize = view.getLastVisiblePosition() - first;
                }
            } else if(stocktype<=1 && s.len!=0) {
                if(!s.stockcode.equals(mPanel4.currentCode)) {
                    String tag = AppState.logTag;
                } else {
                    // `stocktype` is used as the ordinal of `QHStockType`, so the enum's
                    // declaration order must keep matching the server's type numbers.
                    QHStockType type = QHStockType.values()[s.stocktype];
                    StockView chart = mPanel4.stockView;
                    // One-minute bars are merged into `pendingData` only while the panel shows a
                    // minute-based period (above 2). A minute reply that arrives after the user
                    // switched to day, week or month is not drawn.
                    if(type==QHStockType.dtMin1 && mPanel4.mPeriod > 2) {
                        ArrayList list = mPanel4.pendingData;
                        int size = list.size();
                        if(s.overtime==0) {
                            // The cache is kept oldest-first, with entry 0 the oldest. Incoming
                            // arrays are treated as newest-first, so a first load is copied and
                            // reversed.
                            if(size==0) {
                                list.addAll(Arrays.asList(iinfos));
                                Collections.reverse(list);
                            } else {
                                int lastIdx = size - 1;
                                QHDayInfo last = (QHDayInfo) list.get(lastIdx);
                                int length = iinfos.length;
                                // If the batch's newest bar is not older than the oldest cached
                                // bar, the batch counts as recent data. Its entries are visited
                                // oldest to newest. An entry equal to the cached newest bar
                                // replaces it, newer entries are appended, and the walk stops at
                                // the first entry older than the cached newest bar.
                                if(iinfos[0].time >= ((QHDayInfo) list.get(0)).time) {
                                    for (int i = length - 1; i > -1; i--) {
                                        if(iinfos[i].time == last.time) {
                                            list.set(lastIdx, iinfos[i]);
                                        }
                                        if(iinfos[i].time > last.time) {
                                            list.add(iinfos[i]);
                                        }
                                        if(iinfos[i].time < last.time) {
                                            break;
                                        }
                                    }
                                } else {
                                    // A batch entirely older than the cache is prepended in
                                    // reversed order. Reversing the `Arrays.asList` view also
                                    // reverses `iinfos` itself in place.
                                    List older = Arrays.asList(iinfos);
                                    Collections.reverse(older);
                                    list.addAll(0, older);
                                }
                            }
                        }
                        // A live bar with the same time as the newest cached bar replaces it, a
                        // newer one is appended, and an older one is ignored.
                        if(s.overtime==1 && s.len==1 && list.size() > 0) {
                            int lastIdx = list.size() - 1;
                            QHDayInfo last = (QHDayInfo) list.get(lastIdx);
                            if(iinfos[0].time == last.time) {
                                list.set(lastIdx, iinfos[0]);
                            }
                            if(iinfos[0].time > last.time) {
                                list.add(iinfos[0]);
                            }
                        }
                        if(list.size()!=0) {
                            // Merging works on a shallow copy, so `pendingData` always keeps raw
                            // one-minute bars and can be merged again when the period changes.
                            ArrayList data = (ArrayList) list.clone();
                            // 合成多分钟周期
                            if(mPanel4.mPeriod==4) data = WH_stock_kline.mergeMinutes(data, 3);
                            // Period 3 draws raw one-minute bars. Periods 4–10 merge them into 3,
                            // 5, 15, 30, 60, 120 and 240-minute bars.
                            if(mPanel4.mPeriod==5) data = WH_stock_kline.mergeMinutes(data, 5);
                            if(mPanel4.mPeriod==6) data = WH_stock_kline.mergeMinutes(data, 15);
                            if(mPanel4.mPeriod==7) data = WH_stock_kline.mergeMinutes(data, 30);
                            if(mPanel4.mPeriod==8) data = WH_stock_kline.mergeMinutes(data, 60);
                            if(mPanel4.mPeriod==9) data = WH_stock_kline.mergeMinutes(data, 120);
                            if(mPanel4.mPeriod==10) data = WH_stock_kline.mergeMinutes(data, 240);
                            int size1 = data.size();
                            double[] ds = new double[size1];
                            double[] ds1 = new double[size1];
                            double[] ds2 = new double[size1];
                            double[] ds3 = new double[size1];
                            double[] ds4 = new double[size1];
                            double[] ds5 = new double[size1];
                            double[] ds6 = new double[size1];
                            double[] ds7 = new double[size1];
                            for (int i = 0; i < size1; i++) {
                                QHDayInfo info = (QHDayInfo) data.get(i);
                                int time = info.time;
                                ds[i] = time;
                                Calendar calendar = new GregorianCalendar();
                                calendar.setTime(new Date(time * 1000L));
                                // Encodes the date as year×10000 + month×100 + day and the time as
                                // hour×100 + minute, both in the device's default time zone. For
                                // example, month 3 day 5 of year Y becomes Y×10000+305, and 14:07
                                // becomes 1407.
                                int ymd = (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.YEAR) * 10000;
                                ds1[i] = calendar.get(Calendar.DAY_OF_MONTH) + ymd;
                                ds2[i] = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 100;
                                ds3[i] = info.open;
                                ds4[i] = info.high;
                                ds5[i] = info.low;
                                ds6[i] = info.close;
                                ds7[i] = info.volume;
                            }
                            // The old bar count and scroll offset are read before
                            // `resetKlinePane`, because the scroll-keeping step below compares the
                            // old and new lengths.
                            int datalen = chart.getdatalen();
                            KLineChart panel = chart.klinePanes[0];
                            int start = panel.scrollOffset;
                            double width = panel.plotWidth;
                            double barWidth = panel.barWidthValue;
                            int visible = (int) (width / barWidth);
                            // Before the pane has been laid out, its width is 0. The bar count is
                            // then estimated from the screen width minus 120dp: width 1080,
                            // density 3 and bar width 6 give (1080−360)/6 = 120 bars.
                            if(visible==0) {
                                visible = (int) ((AppState.screenWidth - AppState.density * 120.0F) / barWidth);
                            }
                            chart.resetKlinePane();
                            chart.setDateMode(mPanel4.mPeriod);
                            chart.setKlineSeries("QuoteTime", ds, size1, false);
                            chart.setKlineSeries("date", ds1, size1, false);
                            chart.setKlineSeries("time", ds2, size1, false);
                            chart.setKlineSeries("open", ds3, size1, false);
                            chart.setKlineSeries("high", ds4, size1, false);
                            chart.setKlineSeries("low", ds5, size1, false);
                            chart.setKlineSeries("close", ds6, size1, false);
                            chart.setKlineSeries("vol", ds7, size1, true);
                            // 保持显示的起始位置
                            if(datalen==0) {
                                // On a first load the view scrolls so the newest bars are shown, 6
                                // past the last full screen: 200 bars with 50 visible gives start
                                // 156. In the other branches, a window that ended before the old
                                // data's end keeps its distance from the end. With datalen 200,
                                // start 100, visible 50 and 300 bars after 100 older ones were
                                // prepended, start becomes 200, showing the same bars.
                                start = size1 - visible + 6;
                            } else {
                                int end = start + visible;
                                if(end <= datalen) {
                                    if(end < datalen) {
                                        start = size1 - (datalen - end) - visible;
                                    }
                                } else {
                                    // A window that ran past the old end keeps its offset from the
                                    // new end. If that would leave a gap, it snaps to
                                    // size1−visible+5. With datalen 200, start 160, visible 50 and
                                    // size1 201, start becomes 161 and no snap is needed.
                                    start = size1 - (datalen - start);
                                    if(start + visible < size1) {
                                        start = size1 - visible + 5;
                                    }
                                }
                            }
                            chart.scrollTo(start);
                            // 数据不够时请求更早的数据
                            if(start < visible * 2 && AppState.quoteClient != null) {
                                // When fewer than two screens of bars lie left of the view, older
                                // minute bars are requested. The request is anchored at the oldest
                                // cached bar's time, and the reply then takes the prepend path
                                // above.
                                int time = ((QHDayInfo) list.get(0)).time;
                                AppState.quoteClient.requestHistory(mPanel4.currentCode, QHStockType.dtMin1, time, 0);
                            }
                        }
                    } else if(type==QHStockType.dtDay && mPanel4.mPeriod < 3) {
                        // The daily path mirrors the minute path but uses `klineCache`, and it
                        // runs only for periods 0–2. The batch merge below follows the same
                        // oldest-first rules.
                        ArrayList list = mPanel4.klineCache;
                        int size = list.size();
                        if(s.overtime==0) {
                            if(size==0) {
                                list.addAll(Arrays.asList(iinfos));
                                Collections.reverse(list);
                            } else {
                                int lastIdx = size - 1;
                                QHDayInfo last = (QHDayInfo) list.get(lastIdx);
                                int length = iinfos.length;
                                if(iinfos[0].time >= ((QHDayInfo) list.get(0)).time) {
                                    for (int i = length - 1; i > -1; i--) {
                                        if(iinfos[i].time == last.time) {
                                            list.set(lastIdx, iinfos[i]);
                                        }
                                        if(iinfos[i].time > last.time) {
                                            list.add(iinfos[i]);
                                        }
                                        if(iinfos[i].time < last.time) {
                                            break;
                                        }
                                    }
                                } else {
                                    List older = Arrays.asList(iinfos);
                                    Collections.reverse(older);
                                    list.addAll(0, older);
                                }
                            }
                        }
                        // A live update for daily data appends a newer day and otherwise overwrites
                        // the newest day.
                        if(s.overtime==1 && s.len==1 && list.size() > 0) {
                            if(iinfos[0].time > ((QHDayInfo) list.get(list.size() - 1)).time) {
                                list.add(iinfos[0]);
                            } else {
                                list.set(list.size() - 1, iinfos[0]);
                            }
                        }
                        if(list.size()!=0) {
                            // Week and month bars are built from a copy, so `klineCache` keeps
                            // daily bars for switching between periods 0, 1 and 2.
                            ArrayList data = (ArrayList) list.clone();
                            // 合成周线
                            if(mPanel4.mPeriod==1) {
                                // Folds oldest-first daily bars into weekly bars. Each bar is
                                // stamped with its week's Friday, and every day whose time is at
                                // or before that stamp is merged into it. `cur.time` starts at 0,
                                // so the first day always opens a bucket and is never added as an
                                // empty bar.
                                ArrayList weeks = new ArrayList<>();
                                QHDayInfo cur = new QHDayInfo();
                                cur.time = 0;
                                for (int i = 0; i < data.size(); i++) {
                                    QHDayInfo day = (QHDayInfo) data.get(i);
                                    int time = day.time;
                                    int curTime = cur.time;
                                    if(time > curTime) {
                                        if(curTime > 0) {
                                            weeks.add(cur);
                                        }
                                        cur = day.clone();
                                        long t = day.time;
                                        Calendar calendar = new GregorianCalendar();
                                        calendar.setTime(new Date(t * 1000L));
                                        // `DAY_OF_WEEK` runs from Sunday = 1, so adding −(dow−1)+5
                                        // moves to the Friday of the same Sunday-based week. A
                                        // Wednesday (dow 4) moves +2 days, and a Sunday (dow 1)
                                        // moves +5 days. The time of day is kept from the day that
                                        // opened the bucket.
                                        calendar.add(Calendar.DAY_OF_MONTH, 0 - (calendar.get(Calendar.DAY_OF_WEEK) - 1) + 5);
                                        cur.time = (int) (calendar.getTime().getTime() / 1000L);
                                    } else {
                                        cur.close = day.close;
                                        float high = day.high;
                                        if(high > cur.high) {
                                            cur.high = high;
                                        }
                                        float low = day.low;
                                        if(low < cur.low) {
                                            cur.low = low;
                                        }
                                        // The open is kept from the first day's clone. Close takes
                                        // the latest day, high and low take the extremes, and
                                        // volume and amount are summed over the bucket.
                                        cur.volume += day.volume;
                                        cur.amount += day.amount;
                                    }
                                }
                                // The last open bucket is flushed after the loop. The list is
                                // non-empty here, so this never adds the initial zero-time
                                // placeholder.
                                weeks.add(cur);
                                data = weeks;
                            }
                            // 合成月线
                            if(mPanel4.mPeriod==2) {
                                // Folds daily bars into monthly bars using the same bucket rules
                                // as weeks. Each bucket is stamped with midnight of its month's
                                // last day in the default time zone.
                                ArrayList months = new ArrayList<>();
                                QHDayInfo cur = new QHDayInfo();
                                cur.time = 0;
                                for (int i = 0; i < data.size(); i++) {
                                    QHDayInfo day = (QHDayInfo) data.get(i);
                                    int time = day.time;
                                    int curTime = cur.time;
                                    if(time > curTime) {
                                        if(curTime > 0) {
                                            months.add(cur);
                                        }
                                        cur = day.clone();
                                        long t = day.time;
                                        Calendar calendar = new GregorianCalendar();
                                        calendar.setTime(new Date(t * 1000L));
                                        int year = calendar.get(Calendar.YEAR);
                                        int month = calendar.get(Calendar.MONTH) + 1;
                                        Calendar monthEnd = new GregorianCalendar();
                                        // Builds the first day of the month with the deprecated
                                        // `Date(year−1900, month, day…)` constructor, adds one
                                        // month and steps back one day. For any day in month 3
                                        // this gives day 31 of month 3 at 00:00.
                                        monthEnd.setTime(new Date(year - 1900, month - 1, 1, 0, 0, 0));
                                        monthEnd.add(Calendar.MONTH, 1);
                                        monthEnd.add(Calendar.DAY_OF_MONTH, -1);
                                        cur.time = (int) (monthEnd.getTime().getTime() / 1000L);
                                    } else {
                                        cur.close = day.close;
                                        float high = day.high;
                                        if(high > cur.high) {
                                            cur.high = high;
                                        }
                                        float low = day.low;
                                        if(low < cur.low) {
                                            cur.low = low;
                                        }
                                        cur.volume += day.volume;
                                        cur.amount += day.amount;
                                    }
                                }
                                months.add(cur);
                                data = months;
                            }
                            int size1 = data.size();
                            double[] ds = new double[size1];
                            double[] ds1 = new double[size1];
                            double[] ds2 = new double[size1];
                            double[] ds3 = new double[size1];
                            double[] ds4 = new double[size1];
                            double[] ds5 = new double[size1];
                            double[] ds6 = new double[size1];
                            double[] ds7 = new double[size1];
                            for (int i = 0; i < size1; i++) {
                                QHDayInfo info = (QHDayInfo) data.get(i);
                                int time = info.time;
                                ds[i] = time;
                                Calendar calendar = new GregorianCalendar();
                                calendar.setTime(new Date(time * 1000L));
                                int ymd = (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.YEAR) * 10000;
                                ds1[i] = calendar.get(Calendar.DAY_OF_MONTH) + ymd;
                                ds2[i] = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 100;
                                ds3[i] = info.open;
                                ds4[i] = info.high;
                                ds5[i] = info.low;
                                ds6[i] = info.close;
                                ds7[i] = info.volume;
                            }
                            int datalen = chart.getdatalen();
                            KLineChart panel = chart.klinePanes[0];
                            int start = panel.scrollOffset;
                            double width = panel.plotWidth;
                            double barWidth = panel.barWidthValue;
                            int visible = (int) (width / barWidth);
                            if(visible==0) {
                                visible = (int) ((AppState.screenWidth - AppState.density * 120.0F) / barWidth);
                            }
                            chart.resetKlinePane();
                            chart.setDateMode(mPanel4.mPeriod);
                            chart.setKlineSeries("QuoteTime", ds, size1, false);
                            chart.setKlineSeries("date", ds1, size1, false);
                            chart.setKlineSeries("time", ds2, size1, false);
                            chart.setKlineSeries("open", ds3, size1, false);
                            chart.setKlineSeries("high", ds4, size1, false);
                            chart.setKlineSeries("low", ds5, size1, false);
                            chart.setKlineSeries("close", ds6, size1, false);
                            chart.setKlineSeries("vol", ds7, size1, true);
                            // 保持显示的起始位置
                            if(datalen==0) {
                                start = size1 - visible + 6;
                            } else {
                                int end = start + visible;
                                if(end <= datalen) {
                                    if(end < datalen) {
                                        start = size1 - (datalen - end) - visible;
                                    }
                                } else {
                                    start = size1 - (datalen - start);
                                    if(start + visible < size1) {
                                        start = size1 - visible + 5;
                                    }
                                }
                            }
                            chart.scrollTo(start);
                            // 数据不够时请求更早的数据
                            if(start < 0 && AppState.quoteClient != null) {
                                // Daily history is extended only when the computed start is
                                // negative, that is when the view wants bars to the left of the
                                // oldest loaded one. The request is anchored at the oldest cached
                                // day.
                                int time = ((QHDayInfo) list.get(0)).time;
                                AppState.quoteClient.requestHistory(mPanel4.currentCode, QHStockType.dtDay, time, 0);
                            }
                        }
                    }
                }
            }
        }
        // 交易界面的分时
        if(s.stocktype==2) {
            // The trade panel's intraday chart gets the same reload and live-point handling as the
            // intraday panel, but stores raw points in the trade panel's `changeLog`. Changes to
            // one copy of this logic need to be made in both.
            if(s.stocktype==2 && (iinfos.length != 1 || iinfos[0].volume >= 1)) {
                ArrayList fsData = mPanel5.changeLog;
                boolean added = true;
                if(s.overtime==0) {
                    fsData.clear();
                    fsData.addAll(Arrays.asList(iinfos));
                    StockView chart = mPanel5.stockView;
                    ArrayList list = chart.fsPanes[0].fillMissingBars(fsData);
                    int size = list.size();
                    double[] ds = new double[size];
                    double[] ds1 = new double[size];
                    double[] ds2 = new double[size];
                    double[] ds3 = new double[size];
                    for (int i = 0; i < size; i++) {
                        QHDayInfo info = (QHDayInfo) list.get(i);
                        int time = info.time;
                        ds[i] = time;
                        int minute = time - time % 60;
                        int mm = minute % 3600 / 60;
                        ds1[i] = ((minute - mm * 60) / 3600 + 8) % 24 * 100 + mm;
                        ds2[i] = info.close;
                        ds3[i] = info.volume;
                    }
                    if(chart.fsPanes[0].getBarCount() > 0) {
                        chart.resetFsPane();
                    }
                    chart.setFsSeries("QuoteTime", ds, size, false);
                    chart.setFsSeries("time", ds1, size, false);
                    chart.setFsSeries("close", ds2, size, false);
                    chart.setFsSeries("vol", ds3, size, true);
                }
                if(s.overtime==1 && s.len==1) {
                    int size = fsData.size();
                    QHDayInfo info = iinfos[0].clone();
                    QHDayInfo info1 = iinfos[0].clone();
                    if(fsData.size()==0) {
                        fsData.add(iinfos[0]);
                        info = info1;
                    } else {
                        int lastIdx = size - 1;
                        QHDayInfo last = (QHDayInfo) fsData.get(lastIdx);
                        if(info.time > last.time) {
                            fsData.add(info);
                            added = true;
                        } else {
                            fsData.set(lastIdx, info);
                            added = false;
                        }
                    }
                    // Uses the same fixed UTC+8 HHMM formula as the full reload, so live points
                    // line up with the loaded series.
                    int hm = (info.time / 3600 + 8) % 24 * 100 + info.time % 3600 / 60;
                    mPanel5.stockView.appendValue("QuoteTime", iinfos[0].time, added, false);
                    mPanel5.stockView.appendValue("time", hm, added, false);
                    mPanel5.stockView.appendValue("close", iinfos[0].close, added, false);
                    mPanel5.stockView.appendValue("vol", iinfos[0].volume, added, true);
                }
            }
        }

    }

    // 处理实时动态报价
    public final void updateQuote(MiniTapAPIQuoteWhole s) // 导入一个动态产品信息
    {
        // The contract code is always taken, but mastock is replaced only when stockMap knows the
        // code. Otherwise the previous one is kept; with none, the quote is not shown.
        HashMap stockMap = AppState.stockMap;
        if (mastock == null && !stockMap.containsKey(s.ContractNoId)) {
            return;
        }
        // The contract code is updated even when `stockMap` lacks it. `refreshCurrent` then
        // requests data for the new code while `mastock` still describes the previous one.
        contractNo = s.ContractNoId;
        if(stockMap.containsKey(contractNo)) {
            mastock = (QHStockBase)stockMap.get(contractNo);
        }
        // 修改自选股图标
        if(mastock.zx) {
            // The favourite icon and label follow the stock's `zx` flag, offering to remove it
            // when it is already a favourite and to add it otherwise.
            mZXI.setImageResource(R.drawable.ix006);
            mZXS.setText(AppState.translate("删自选"));
        }  else {
            mZXI.setImageResource(R.drawable.ix004);
            mZXS.setText(AppState.translate("加自选"));
        }

        // All four panels share the same stock object, and it is set before each panel's
        // `updateQuote` runs so they format with the new digit count.
        mPanel1.currentStock = mastock;
        mPanel2.stock = mastock;
        mPanel4.currentStock = mastock;
        mPanel5.currentStock = mastock;
        String fmt = "%." + (mastock!=null ? mastock.Digit : 2) + "f";
        // 更新按钮
        mBuyPrice.setText(String.format(fmt, s.QAskPrice));
        // The ask price goes on the buy button and the bid price on the sell button.
        mSellPrice.setText(String.format(fmt, s.QBidPrice));
        // 更新标题条颜色
        if(AppState.showMode == 1) {
            int topColor = AppState.riseColor;
            // In `showMode` 1 the headers and status bar turn `riseColor` when the last price is
            // at or above pre-settlement, and `flatColor` only when it is strictly below.
            if(s.QLastPrice<s.QPreSettlePrice) {
                topColor = AppState.flatColor;
            }
            AppState.stockMain.setStatusBarColor(topColor);
            mPanel1.topLayout.setBackgroundColor(topColor);
            mPanel2.infoLayout1.setBackgroundColor(topColor);
            mPanel4.fsBackground.setBackgroundColor(topColor);
            mPanel5.fsBackground.setBackgroundColor(topColor);

        }
        // Every panel is updated whatever tab is showing. `refreshCurrent` then issues a fresh
        // history request for the visible panel on each call, so every call produces network
        // traffic.
        mPanel1.updateQuote(s);
        mPanel2.updateQuote(s);
        mPanel4.updateQuote(s);
        mPanel5.updateQuote(s);
        // 刷新当前页面
        refreshCurrent();

    }

    // 处理多个产品
    public final void updateQuotes(MiniTapAPIQuoteWhole[] s) {
        // Applies the first quote in the batch that matches `contractNo`, then stops. The desk
        // panel updates only on tab 0. The intraday and K-line panels update on their tabs only
        // while no popup is active. The trade panel updates on tab 3 whatever the popup state.
        for (int jj = 0;jj<s.length;jj++) {
            if(s[jj].ContractNoId.equals(contractNo)) {
                // 桌面报价界面
                if(mPopMode==0) {
                    mPanel1.updateQuote(s[jj]);
                }
                if(AppState.activePopup==null) {
                    // 分时报价界面
                    if(mPopMode==1) mPanel2.updateQuote(s[jj]);
                    // K线报价界面
                    if(mPopMode==2) mPanel4.updateQuote(s[jj]);
                }
                if(mPopMode==3) mPanel5.updateQuote(s[jj]);
                break;
            }
        }
    }

    // 处理多个产品 -新品
    public final void updateNewQuotes(NewTapAPIQuoteWhole[] s) {
        // For the first quote matching `contractNo`, writes the ask, bid, last price, volume and
        // change fields straight into the intraday and K-line panels' views and updates the buy
        // and sell buttons. Afterwards it recomputes floating profit on visible position rows
        // using every quote in the batch, not only the current contract.
        for (int jj = 0;jj<s.length;jj++) {
            if(s[jj].ContractNoId.equals(contractNo)) {
                // 分时界面
                if(mPanel2.contractNo.equals(s[jj].ContractNoId))
                {
                    // The intraday fields are touched only when the intraday panel's own
                    // `contractNo` matches. The K-line fields below have no such check.
                    int digit;
                    if(mPanel2.stock!=null) {
                        digit=mPanel2.stock.Digit;
                        mPanel2.codeText.setText(s[jj].ContractNoId);
                        mPanel2.nameText.setText(AppState.translate(mPanel2.stock.symbol_name));
                    } else {
                        digit=2;
                    }
                    String fmt = "%." + digit + "f";
                    // 修改买入价格等
                    String at=String.format(fmt,s[jj].QAskPrice);
                    mPanel2.askPriceText.setText(at);
                    at=String.format("%d",s[jj].QAskQty);
                    mPanel2.askQtyText.setText(at);
                    at=String.format(fmt,s[jj].QBidPrice);
                    mPanel2.bidPriceText.setText(at);
                    at=String.format("%d",s[jj].QBidQty);
                    mPanel2.bidQtyText.setText(at);
                    at=String.format(fmt,s[jj].QAskPrice);
                    mPanel2.askPriceText1.setText(at);
                    at=String.format("%d",s[jj].QAskQty);
                    mPanel2.askQtyText1.setText(at);
                    at=String.format(fmt,s[jj].QBidPrice);
                    mPanel2.bidPriceText1.setText(at);
                    at=String.format("%d",s[jj].QBidQty);
                    mPanel2.bidQtyText1.setText(at);

                    // 修改最近成交价和现价
                    at=String.format(fmt,s[jj].QLastPrice);
                    mPanel2.lastPriceText.setText(at);
                    at = String.format("%d",s[jj].QTotalQty);
                    mPanel2.totalQtyText.setText(at);
                    // `QChangeValue` is rounded to a whole number and written into the
                    // position-quantity field.
                    at = String.format("%.0f",s[jj].QChangeValue);
                    mPanel2.positionQtyText.setText(at);
                    // 涨跌和涨跌幅
                    double midprice = mPanel2.preSettlePrice;
                    TextView mPLVal = mPanel2.grawText;
                    // Change is measured against pre-settlement and shown only when both prices
                    // exceed 0.0001. With pre-settlement 100, last 101.5 and two digits, the text
                    // is "+1.50  +1.50%". A drop gives "-0.50  -0.50%" from the sign of the
                    // numbers themselves. An unchanged price prints "0.00  0.00%" without a plus
                    // sign.
                    if(midprice>0.0001 && s[jj].QLastPrice>0.0001)
                    {
                        double chg = s[jj].QLastPrice-midprice;
                        double p = chg*100.0/midprice;
                        if(chg>0) {
                            mPLVal.setText(String.format("+" + fmt + "  +%.2f%%", chg, p));
                        } else {
                            mPLVal.setText(String.format(fmt + "  %.2f%%", chg, p));
                        }
                    } else {
                        mPLVal.setText("--");
                    }
                    if(AppState.showMode == 0) {
                        mPanel2.askPriceText1.setTextColor(WH_stock_fs.pickColor(mPanel2.preSettlePrice, s[jj].QAskPrice));
                        mPanel2.bidPriceText1.setTextColor(WH_stock_fs.pickColor(mPanel2.preSettlePrice, s[jj].QBidPrice));
                        mPanel2.askPriceText.setTextColor(WH_stock_fs.pickColor(mPanel2.preSettlePrice, s[jj].QAskPrice));
                        mPanel2.bidPriceText.setTextColor(WH_stock_fs.pickColor(mPanel2.preSettlePrice, s[jj].QBidPrice));
                        mPanel2.lastPriceText.setTextColor(WH_stock_fs.pickColor(mPanel2.preSettlePrice, s[jj].QLastPrice));
                        mPLVal.setTextColor(WH_stock_fs.pickColor(mPanel2.preSettlePrice, s[jj].QLastPrice));
                    }
                }

                // K线界面
                int digit;
                // The K-line panel uses its own stock's digits, with two as the fallback. Its code
                // and title labels are refreshed only when that stock is known.
                if(mPanel4.currentStock!=null) {
                    digit=mPanel4.currentStock.Digit;
                    // 修改编码和名称
                    mPanel4.codeView.setText(s[jj].ContractNoId);
                    mPanel4.titleView.setText(AppState.translate(mPanel4.currentStock.symbol_name));
                } else {
                    digit=2;
                }
                String fmt = "%." + digit + "f";
                // 修改买入价格等
                String at=String.format(fmt,s[jj].QAskPrice);
                mPanel4.askPriceView.setText(at);
                mPanel4.askPriceView.setTextColor(WH_stock_kline.pickColor(mPanel4.preSettlePrice, s[jj].QAskPrice));
                at=String.format("%d",s[jj].QAskQty);
                mPanel4.askQtyView.setText(at);
                at=String.format(fmt,s[jj].QBidPrice);
                mPanel4.bidPriceView.setText(at);
                mPanel4.bidPriceView.setTextColor(WH_stock_kline.pickColor(mPanel4.preSettlePrice, s[jj].QBidPrice));
                at=String.format("%d",s[jj].QBidQty);
                mPanel4.bidQtyView.setText(at);
                // 修改最近成交价
                at=String.format(fmt,s[jj].QLastPrice);
                mPanel4.lastPriceView.setText(at);
                // 修改交易总量和持仓量
                at = String.format("%d",s[jj].QTotalQty);
                mPanel4.totalQtyView.setText(at);
                at = String.format("%.0f",s[jj].QChangeValue);
                mPanel4.positionQtyView.setText(at);
                at=String.format(fmt,s[jj].QAskPrice);
                mPanel4.fsAskPriceView.setText(at);
                at=String.format("%d",s[jj].QAskQty);
                mPanel4.fsAskQtyView.setText(at);
                at=String.format(fmt,s[jj].QBidPrice);
                mPanel4.fsBidPriceView.setText(at);
                at=String.format("%d",s[jj].QBidQty);
                mPanel4.fsBidQtyView.setText(at);
                mPanel4.lastPriceView.setText(String.format(fmt,s[jj].QLastPrice));
                mPanel4.positionQtyView.setText("");

                if(AppState.showMode == 0) {
                    mPanel4.fsAskPriceView.setTextColor(WH_stock_kline.pickColor(mPanel4.preSettlePrice, s[jj].QAskPrice));
                    mPanel4.fsBidPriceView.setTextColor(WH_stock_kline.pickColor(mPanel4.preSettlePrice, s[jj].QBidPrice));
                    mPanel4.lastPriceView.setTextColor(WH_stock_kline.pickColor(mPanel4.preSettlePrice, s[jj].QLastPrice));
                    mPanel4.growthView.setTextColor(WH_stock_kline.pickColor(mPanel4.preSettlePrice, s[jj].QLastPrice));
                }
                // 涨跌和涨跌幅
                double midprice = mPanel4.preSettlePrice;
                // When either price is missing, the change shows "--" in white. Otherwise its
                // colour comes from the `showMode` 0 `pickColor` step above, and in other modes it
                // keeps its previous colour.
                if(midprice>0.0001) {
                    double last = s[jj].QLastPrice;
                    if(last>0.0001) {
                        double chg = last-midprice;
                        double p = chg*100.0/midprice;
                        if (chg>0)
                            mPanel4.growthView.setText(String.format("+" + fmt + "  +%.2f%%", chg, p));
                        else
                            mPanel4.growthView.setText(String.format(fmt + "  %.2f%%", chg, p));
                    } else {
                        mPanel4.growthView.setText("--");
                        mPanel4.growthView.setTextColor(Color.WHITE);
                    }
                } else {
                    mPanel4.growthView.setText("--");
                    mPanel4.growthView.setTextColor(Color.WHITE);
                }

                // 更新买卖按钮
                String fmt1 = "%." + (mastock!=null ? mastock.Digit : 2) + "f";
                // The buttons use `mastock`'s digits, which can differ from the K-line panel's
                // stock while the two are out of step.
                mBuyPrice.setText(String.format(fmt1, s[jj].QAskPrice));
                mSellPrice.setText(String.format(fmt1, s[jj].QBidPrice));
                break;
            }
        }
        // 处理持仓明细的浮动盈亏
        WH_stock_trade trade = mPanel5;
        // Profit is recomputed only when positions exist and the trade panel's position list has
        // rows. Only rows currently on screen are changed.
        if(AppState.gits!=null) {
            QHChiCang chiCang = trade.chiCangPage;
            if(AppState.gits!=null && chiCang.listView.adapter.items.size()!=0) {
                // `priceMap` is cleared and refilled from this batch alone. A position whose
                // contract is not in this batch keeps its previous text.
                HashMap quoteMap = chiCang.priceMap;
                quoteMap.clear();
                for (int k = 0; k < s.length; k++) {
                    NewTapAPIQuoteWhole whole = s[k];
                    quoteMap.put(whole.ContractNoId, whole);
                }
                // Iterates a copy of the positions array, so replacing AppState.gits during
                // the loop does not affect this pass.
                QHGit[] gits = (QHGit[]) AppState.gits.clone();
                for (int k = 0; k < gits.length; k++) {
                    QHGit git = gits[k];
                    QHContrct contract = (QHContrct) AppState.contractMap.get(git.contract_no);
                    String fmt;
                    if(contract != null) {
                        // The contract's digit count sets the precision of the stop and
                        // take-profit prices shown on the row, with two decimals when the contract
                        // is unknown.
                        fmt = "%." + contract.digit + "f";
                    } else {
                        fmt = "%.2f";
                    }
                    NewTapAPIQuoteWhole whole = (NewTapAPIQuoteWhole) quoteMap.get(git.contract_no);
                    if(whole == null) continue;
                    // 查找持仓所在的行
                    Integer gitId = git.id;
                    // Finds the adapter row for this position by asking the item renderer whether
                    // each item matches the position id. The result is -1 when no row matches,
                    // which also happens whenever the renderer is null.
                    int pos = 0;
                    QH_Comm_ListView listView;
                    while (true) {
                        listView = chiCang.listView;
                        GenericListAdapter adapter = listView.adapter;
                        ArrayList items = adapter.items;
                        if(pos >= items.size()) {
                            pos = -1;
                            break;
                        }
                        Object item = items.get(pos);
                        ItemRenderer matcher = adapter.itemRenderer;
                        if(matcher != null && matcher.matches(item, gitId)) {
                            break;
                        }
                        pos++;
                    }
                    if(pos == -1) continue;
                    // Only rows between the first and last visible positions have a child view.
                    // Rows scrolled off-screen are skipped, because `getChildAt` counts from the
                    // first visible row.
                    int first = listView.getFirstVisiblePosition();
                    int lastVisible = listView.getLastVisiblePosition();
                    View childAt;
                    if(pos >= first && pos <= lastVisible) {
                        childAt = listView.getChildAt(pos - first);
                    } else {
                        childAt = null;
                    }
                    if(childAt == null) continue;
                    // A per-market multiplier in `multiplierMap` overrides the one stored on the
                    // position.
                    double multiplier = git.multiplier;
                    HashMap multiplierMap = AppState.multiplierMap;
                    if(multiplierMap.containsKey(git.market_id)) {
                        multiplier = (Double) multiplierMap.get(git.market_id);
                    }
                    // Path 1 is valued at the ask and any other path at the bid. A price below
                    // 0.001 falls back to the last price and then to the previous close.
                    int path = git.path;
                    double price = whole.QBidPrice;
                    if(path == 1) {
                        price = whole.QAskPrice;
                    }
                    if(price < 0.001) {
                        price = whole.QLastPrice;
                    }
                    if(price < 0.001) {
                        price = whole.QPreClosingPrice;
                    }
                    // For path 0 with entry 100, bid 102, multiplier 10 and 3 lots, profit is
                    // (102−100)×10×3 = 60. Path 1 flips this to −60. Dividing by `exchange_usd`
                    // converts it, so with a rate of 1 the row shows "60.00USD".
                    double profit = (price - git.price) * multiplier * git.num;
                    if(path == 1) {
                        profit = -profit;
                    }
                    double usd = profit / git.exchange_usd;
                    TextView profitView = (TextView) childAt.findViewById(R.id.qh_cc13);
                    profitView.setText(String.format("%.2f", usd) + "USD");
                    // Positive profit is shown in red. Zero and losses are shown in green,
                    // rgb(0,128,0).
                    if(usd > 0.0) {
                        profitView.setTextColor(Color.RED);
                    } else {
                        profitView.setTextColor(Color.rgb(0, 128, 0));
                    }
                    int marketId = git.market_id;
                    // 条件单的止损和止盈价
                    String lossText = "";
                    String winText = "";
                    // The first conditional order with mode 2, start 1 and `checkmode1` equal to
                    // this position's id supplies the stop ("[price/qty]" from `price1`) and
                    // take-profit (`price2`) texts. A price of 0.001 or below leaves its text
                    // empty.
                    if(AppState.condOrders != null) {
                        for (int c = 0; c < AppState.condOrders.length; c++) {
                            QHCond cond = AppState.condOrders[c];
                            if(cond.mode == 2 && cond.start == 1 && cond.checkmode1 == git.id) {
                                double price1 = cond.price1;
                                if(price1 > 0.001) {
                                    lossText = "[" +
                                            AppState.formatPrice(String.format(fmt, price1)) + "/" + cond.num + "]";
                                } else {
                                    lossText = "";
                                }
                                double price2 = cond.price2;
                                if(price2 > 0.001) {
                                    winText = "[" +
                                            AppState.formatPrice(String.format(fmt, price2)) + "/" + cond.num + "]";
                                } else {
                                    winText = "";
                                }
                                break;
                            }
                        }
                    }
                    TextView lossView = (TextView) childAt.findViewById(R.id.qh_cc4);
                    // Per-market point settings are appended after any conditional-order text:
                    // `kcSettings` feeds the loss column and `fcSettings` the win column, each as
                    // "[value" plus the translated unit "]".
                    Double loss = (Double) AppState.kcSettings.get(marketId);
                    if(loss != null) {
                        lossText = lossText + "[" + loss + AppState.translate("点") + "]";
                    }
                    lossView.setText(lossText);
                    TextView winView = (TextView) childAt.findViewById(R.id.qh_cc14);
                    // The win view is tagged with its position, so later handlers of that view can
                    // reach the position.
                    winView.setTag(git);
                    Double win = (Double) AppState.fcSettings.get(marketId);
                    if(win != null) {
                        winText = winText + "[" + win + AppState.translate("点") + "]";
                    }
                    winView.setText(winText);
                }
            }
        }
    }

    /**
     * Out-of-range indexes are ignored. `mPopMode` is set before the visibility check, so asking
     * for the tab already shown still updates the mode.
     */
    public final void showTab(int c)
    {
        if(c<0 || c >= mViews.size()) return;
        mPopMode = c;
        if( mViews.get(c).getVisibility() ==VISIBLE)  return;
        int i;
        for (i=0;i<mViews.size();i++) {
            if(i!=c) {
                mViews.get(i).setVisibility(GONE);
                // Colour 0 is fully transparent, which removes the highlight from unselected tabs.
                // `pt_lays` has 4 slots, so `mViews` must never hold more than 4 panels.
                pt_lays[i].setBackgroundColor(0);
            }
        }
        mViews.get(c).setVisibility(VISIBLE);
        pt_lays[c].setBackgroundColor(pt_selected_color);

    }

    public Context context = null;
    // 选中项背景色
    public final int pt_selected_color;
    /**
     * True while the order-entry bar is shown in place of the menu bar. Only `settrade` changes
     * it.
     */
    public boolean mtrade=false;
    /**
     * Set by `showSelectCodeDialog` to the quote array whose indexes are stored as tags on the
     * contract rows.
     */
    public MiniTapAPIQuoteWhole[] mQuoteWholes = null;
    // 自选图标和文字
    public final ImageView mZXI;
    public final TextView mZXS;
    // 各个功能界面和对应的底部菜单
    public final ArrayList<LinearLayout> mViews = new ArrayList<LinearLayout>();
    /**
     * Filled by `showSelectCodeDialog` with the four market tab layouts. `mMarkets` and `mRatios`
     * hold the matching name and underline views at the same index.
     */
    public final ArrayList<LinearLayout> mMenuBut = new ArrayList<LinearLayout>();
    public final LinearLayout[] pt_lays = new LinearLayout[4];

    // 桌面报价界面 分时界面 K线界面 交易界面
    public final WH_stock_base mPanel1;
    public final WH_stock_fs mPanel2;
    public final WH_stock_kline mPanel4;
    public final WH_stock_trade mPanel5;
    // 已选择的品种代码和品种信息
    public String contractNo="";
    /**
     * `mastock` is the stock for `contractNo`, but it can lag behind: `updateQuote` changes
     * `contractNo` even when `stockMap` has no entry for the new code.
     */
    public QHStockBase mastock=null;

    public final TextView mSellPrice;
    public final TextView mBuyPrice;
    // 下单数量和价格
    public final EditText mNum;
    public final EditText mPrice;
    public final LinearLayout mTradeLayout;
    public final LinearLayout mMenuLayout;
    // 当前页面 0.桌面报价, 1.分时图, 2.K线图, 3.交易盘
    public int mPopMode=0;

    /**
     * The dialogs store `AppState.statusBarColor` here before switching the status bar to the
     * default title colour.
     */
    public int selectedIndex=-1;

    // 设定系统菜单
    public final void showSystemMenu()
    {
        // Builds the side menu as a full-screen panel dialog. A spacer at the top is sized to the
        // system status bar height, read from the platform's "status_bar_height" dimension. All
        // menu entries and theme and trade-mode options share one `DialogClickListener` with code
        // 0.
        Dialog ld;
        ld = new Dialog(context, R.style.CustomDialog);
        if(AppState.showMode == 0)
            ld.setContentView(R.layout.qh_system_menu_dialog_b);
        else
            ld.setContentView(R.layout.qh_system_menu_dialog_w);
        WindowManager.LayoutParams param;
        Window window = ld.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        Resources res = context.getResources();
        int resid = res.getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = res.getDimensionPixelSize(resid);
        final LinearLayout topline = (LinearLayout)ld.findViewById(R.id.system_topline);
        if(topline != null)
        {
            android.widget.LinearLayout.LayoutParams topparam =
                    (android.widget.LinearLayout.LayoutParams) topline.getLayoutParams();
            topparam.height = statusBar;
        }

        Window dwindow = ld.getWindow();
        dwindow.setWindowAnimations(R.style.NoAnimationDialog);
        final View view = dwindow.getDecorView();
        AppState.applyTheme(view);

        DialogClickListener tListener = new DialogClickListener(this,ld,0);
        int[] tbuts = new int[]{R.id.system_register,R.id.system_changepass,R.id.system_winlost,R.id.system_select_code,
				R.id.system_userinfo,
				R.id.system_lang
        };
        for (int i : tbuts) {
            ld.findViewById(i).setOnClickListener(tListener);
        }

        ld.findViewById(R.id.w_qh_white).setOnClickListener(tListener);
        ld.findViewById(R.id.w_qh_black).setOnClickListener(tListener);
        ld.findViewById(R.id.w_qh_trade1).setOnClickListener(tListener);
        ld.findViewById(R.id.w_qh_trade2).setOnClickListener(tListener);
        // When `tradeMode` is 1, the second trade option is shown as selected and the first is
        // dimmed. In any other mode the layout's default styling is left as it is.
        if(AppState.tradeMode==1) {
            TextView tView1 = (TextView)ld.findViewById(R.id.w_qh_trade1);
            TextView tView2 = (TextView)ld.findViewById(R.id.w_qh_trade2);
            tView1.setTextColor(Color.WHITE);
            tView1.setBackgroundResource(R.drawable.round5);
            tView2.setTextColor(Color.GRAY);
            tView2.setBackgroundResource(0);
        }

        if(!AppState.languageEnabled)
        {
            ld.findViewById(R.id.system_lang).setVisibility(GONE);
            ld.findViewById(R.id.system_lang_line).setVisibility(GONE);
        }

        if(!AppState.registerEnabled)
        {
            ld.findViewById(R.id.system_register).setVisibility(GONE);
            ld.findViewById(R.id.system_register_line).setVisibility(GONE);
        }

        //参数
        param = dwindow.getAttributes();
        // The menu is pinned to the top-right corner at 70% of the screen width and full height,
        // with the screen behind it dimmed to 60%.
        dwindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        param.x = 0;
        param.y = 0;

        param.width = (int) (AppState.screenWidth * 0.7);
        param.height = AppState.screenHeight;
        param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        param.dimAmount = 0.6f;
        dwindow.setAttributes(param);

        ld.setOnKeyListener(new DialogKeyListener(this,ld,1));
        ld.setOnCancelListener(new DialogCancelListener(this,ld,1));
        ld.show();
    }

    // 止盈止损设置
    public final void showWinLostDialog()
    {
        // Opens the stop-loss/take-profit settings page with one row per market. Each row holds
        // the current point values from `fcSettings` (win) and `kcSettings` (loss), shown as 0
        // when unset. OK, save and reset share listener code 5, and the back button uses code 6.
        Dialog ld = new Dialog(context, R.style.CustomDialog);
        LayoutInflater inflater = ld.getLayoutInflater();
        selectedIndex = AppState.statusBarColor;
        if(AppState.showMode == 0)
            ld.setContentView(R.layout.qhwinlost_b);
        else
            ld.setContentView(R.layout.qhwinlost_w);
        AppState.stockMain.setStatusBarColor(AppState.defaultTitleColor);
        WindowManager.LayoutParams param;
        Window window = ld.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        final View view = window.getDecorView();
        AppState.applyTheme(view);

        DialogClickListener tListener = new DialogClickListener(this,ld,5);
        ((Button)ld.findViewById(R.id.zz_ok)).setOnClickListener(tListener);
        ((Button)ld.findViewById(R.id.qh_win_ok)).setOnClickListener(tListener);
        ((Button)ld.findViewById(R.id.qh_win_reset)).setOnClickListener(tListener);
        // 增加返回按钮
        TextView btn = (TextView)ld.findViewById(R.id.select_back);
        if (btn != null){
            btn.setOnClickListener(new DialogClickListener(this,ld,6));
        }

        // The edit lists are rebuilt on each open, so index j in winEdits and lossEdits is market
        // j in markets.
        winEdits.clear();
        lossEdits.clear();
        LinearLayout mLinearlayout = (LinearLayout)ld.findViewById(R.id.qh_userset_list);
        for (int j = 0; j < AppState.markets.size(); j++)
        {
            QHMarket m = (QHMarket)AppState.markets.get(j);
            final int mktId = m.id;

            // Values are shown with the market's digit count, so `digit` 2 formats a loss of 5 as
            // "5.00".
            String fixstr = "%." + m.digit + "f";
            double step = m.miniprice;
            Double d = (Double)AppState.fcSettings.get(mktId);
            double win = d!=null ? d : 0;
            d = (Double)AppState.kcSettings.get(mktId);
            double lost = d!=null ? d : 0;

            View itemView = null;
            if(AppState.showMode == 0)
                itemView = inflater.inflate(R.layout.qhwinlostitem_b, null);
            else
                itemView = inflater.inflate(R.layout.qhwinlostitem_w, null);
            TextView tText = (TextView)itemView.findViewById(R.id.qh_cc1);
            tText.setText((j+1) + " " + AppState.translate(m.china_name));
            // 设置止盈
            EditText tWin = (EditText) itemView.findViewById(R.id.hq_win_num);
            // Each edit field is tagged with the market's minimum price step. Each plus or minus
            // button is tagged with its edit field, so one shared `DialogButtonListener` can tell
            // which field to change and by how much.
            tWin.setTag(step);
            tWin.setText(String.format(fixstr,win));
            EditText tLost = (EditText) itemView.findViewById(R.id.hq_lost_num);
            tLost.setTag(step);
            tLost.setText(String.format(fixstr, lost));
            winEdits.add(tWin);
            lossEdits.add(tLost);
            // 加减按钮
            DialogButtonListener clistener = new DialogButtonListener(this,fixstr,6);
            View mImageView = (ImageView) itemView.findViewById(R.id.qh_win_m);
            mImageView.setTag(tWin);
            mImageView.setOnClickListener(clistener);
            mImageView = (ImageView) itemView.findViewById(R.id.qh_win_p);
            mImageView.setTag(tWin);
            mImageView.setOnClickListener(clistener);
            // 设置止损
            mImageView = (ImageView) itemView.findViewById(R.id.qh_lost_m);
            mImageView.setTag(tLost);
            mImageView.setOnClickListener(clistener);
            mImageView = (ImageView) itemView.findViewById(R.id.qh_lost_p);
            mImageView.setTag(tLost);
            mImageView.setOnClickListener(clistener);
            mLinearlayout.addView(itemView);
        }

        //参数
        param = window.getAttributes();
        // The page fills the width, and its height is the screen height minus the status bar. The
        // height is read from the platform dimension so the dialog does not cover the status area.
        Resources res = AppState.context.getResources();
        int resid = res.getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = res.getDimensionPixelSize(resid);
        window.setGravity(Gravity.TOP);
        param.x = 0;
        param.y = 0;

        param.width = AppState.screenWidth;
        param.height = AppState.screenHeight - statusBar;
        param.dimAmount = 1.0f;
        window.setAttributes(param);
        ld.setOnKeyListener(new DialogKeyListener(this,ld,4));
        ld.setOnCancelListener(new DialogCancelListener(this,ld,4));
        ld.show();
    }

    public final ArrayList<EditText> winEdits = new ArrayList<EditText>();
    public final ArrayList<EditText> lossEdits = new ArrayList<EditText>();

    /**
     * Opens the full-screen password dialog. Cancel and OK report code 3, back reports code 4, and
     * key and cancel events also use code 3.
     */
    public final void showChangePassDialog()
    {
        Dialog ld = new Dialog(context, R.style.CustomDialog);
        selectedIndex = AppState.statusBarColor;
        if(AppState.showMode == 0)
            ld.setContentView(R.layout.qhchangepass_dialog_b);
        else
            ld.setContentView(R.layout.qhchangepass_dialog_w);
        AppState.stockMain.setStatusBarColor(AppState.defaultTitleColor);
        WindowManager.LayoutParams param;
        Window window = ld.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        final View view = window.getDecorView();
        AppState.applyTheme(view);
        DialogClickListener tListener = new DialogClickListener(this,ld,3);
        // 增加返回按钮
        TextView btn = (TextView)ld.findViewById(R.id.select_back);
        if (btn != null){
            btn.setOnClickListener(new DialogClickListener(this,ld,4));
        }
        ((Button)ld.findViewById(R.id.zz_cancel)).setOnClickListener(tListener);
        ((Button)ld.findViewById(R.id.zz_ok)).setOnClickListener(tListener);

        //参数
        param = window.getAttributes();
        window.setGravity(Gravity.TOP);
        param.x = 0;
        param.y = 0;

        param.width = AppState.screenWidth;
        param.height = AppState.screenHeight;
        param.dimAmount = 1.0f;
        window.setAttributes(param);
        ld.setOnKeyListener(new DialogKeyListener(this,ld,3));
        ld.setOnCancelListener(new DialogCancelListener(this,ld,3));
        ld.show();
    }

    public final void showUserInfoDialog()
    {
        // Opens the full-screen user-info page, reusing the five menu text ids as labels. OK
        // reports code 1 and back code 2.
        Dialog ld = new Dialog(context, R.style.CustomDialog);
        if(AppState.showMode == 0)
            ld.setContentView(R.layout.qh_userinfo_b);
        else
            ld.setContentView(R.layout.qh_userinfo_w);
        Window window = ld.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        selectedIndex = AppState.statusBarColor;
        AppState.stockMain.setStatusBarColor(AppState.defaultTitleColor);
        final View view = window.getDecorView();
        AppState.applyTheme(view);
        DialogClickListener tListener = new DialogClickListener(this,ld,1);

        // The five labels are paired by index with the five ids in `tbuts1`, and the loop bound of
        // 5 relies on both arrays having that length.
        String[] tbuts = new String[]{"账号:  "+ AppState.userInfo.UserName, "姓名:  "+AppState.userInfo.UserNick, "身份证号码:  "+AppState.userInfo.FundPss,"开户行名称:  "+AppState.userInfo.BankName,"银行卡号:  "+AppState.userInfo.BankId};
        int[] tbuts1 = new int[]{R.id.system_register,R.id.system_changepass,R.id.system_winlost,R.id.system_select_code,
                R.id.system_userinfo};
        for (int i = 0; i<5;i++) {
            TextView menubut = (TextView)ld.findViewById(tbuts1[i]);
            menubut.setText(AppState.translate(tbuts[i]));
        }


        TextView btn = (TextView)ld.findViewById(R.id.select_back);
        if (btn != null){
            btn.setOnClickListener(new DialogClickListener(this,ld,2));
        }


        ld.findViewById(R.id.system_ok).setOnClickListener(tListener);


        //参数
        WindowManager.LayoutParams param = window.getAttributes();
        window.setGravity(Gravity.TOP);
        param.x = 0;
        param.y = 0;
        param.width = AppState.screenWidth;
        param.height = AppState.screenHeight;
        param.dimAmount = 1.0f;
        window.setAttributes(param);
        ld.setOnKeyListener(new DialogKeyListener(this,ld,2));
        ld.setOnCancelListener(new DialogCancelListener(this,ld,2));
        ld.show();
    }

    // 选择品种
    public final void showSelectCodeDialog()
    {
        // Builds the contract picker. It shows a list of markets, four market tabs plus an
        // "others" tab, and one row per quoted contract. Contract rows report to listener code 7
        // and back to code 8. Each row is tagged with its index in the quote array so the listener
        // can find the chosen contract.
        Context ctx = context;

        Dialog ld = new Dialog(ctx, R.style.CustomDialog);
        if(AppState.showMode == 0)
            ld.setContentView(R.layout.qh_select_code_dialog_b);
        else
            ld.setContentView(R.layout.qh_select_code_dialog_w);
        Window window = ld.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        final View view = window.getDecorView();
        AppState.applyTheme(view);

        DialogClickListener tListener = new DialogClickListener(this,ld,7);

        TextView btn = (TextView)ld.findViewById(R.id.select_back);
        if (btn != null){
            btn.setOnClickListener(new DialogClickListener(this,ld,8));
        }

        TextView mMarket = (TextView)ld.findViewById(R.id.qh_select_market);
        // Outside a "zh_" locale the market header text is blanked.
        if(AppState.language.indexOf("zh_")==-1)
            mMarket.setText("");
        LinearLayout mCodeList = (LinearLayout)ld.findViewById(R.id.qh_select_codelist);
        LayoutParams layparam = new LayoutParams(
                LayoutParams.MATCH_PARENT, AppState.dipToPx(ctx, 30));
        LinearLayout mMarketBoard = (LinearLayout)ld.findViewById(R.id.qh_select_markboard);
        mMarketBoard.setVisibility(GONE);
        LinearLayout mMarketList = (LinearLayout) ld.findViewById(R.id.qh_select_marklist);

        LinearLayout.LayoutParams mLLZListItemParams = layparam;
        TabClickListener tabclick = new TabClickListener(this,mMarketBoard,mCodeList,tListener,mLLZListItemParams,1);
        int ptotal = AppState.marketList.size();
        for ( int i = 0; i < ptotal; i++) {
            ContractInfo info = (ContractInfo)AppState.marketList.get(i);
            String ccn = info.name;
            // The first market name is always translated. Later names are changed only when
            // translations exist and a language is set. A "zh_" locale translates them, and any
            // other locale strips runs of Chinese characters, so a name mixing Latin letters and
            // Chinese keeps only the non-Chinese part.
            if(i>0) {
                if(AppState.translations.size()>0 && AppState.language.length()>0) {
                    if(AppState.language.indexOf("zh_")>-1)
                        ccn = AppState.translate(ccn);
                    else {
                        // 非中文环境去掉中文字符
                        String pattern = "([\u4e00-\u9fa5]+)";
                        Pattern p = Pattern.compile(pattern);
                        Matcher m = p.matcher(ccn);
                        while (m.find()) {
                            ccn = ccn.replace(m.group(0), "");
                        }
                    }
                }
            }
            else ccn = AppState.translate(ccn);
            TextView text = new TextView(ctx);
            text.setText((i +1) + ". " + ccn);
            if(AppState.showMode == 0)
                text.setTextColor(Color.rgb(162,162,162));
            else
                text.setTextColor(Color.rgb(0,0,0));
            // The view id carries the market's index, so the shared `TabClickListener` can tell
            // which market was tapped. The tabs below use the same ids 0–3.
            text.setId(i);
            text.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            text.setOnClickListener(tabclick);
            mMarketList.addView(text, layparam);
        }
        // The tab lists are rebuilt on each open, so index i in `mMenuBut`, `mMarkets` and
        // `mRatios` always refers to tab i of the current dialog.
        mMenuBut.clear();
        mMarkets.clear();
        mRatios.clear();
        marketId=0;
        int[] tlays = new int[]{R.id.mk0, R.id.mk1, R.id.mk2, R.id.mk3, R.id.mk4, R.id.mk5};
        int[] tmarket = new int[]{R.id.mk01, R.id.mk11, R.id.mk21, R.id.mk31, R.id.mk41, R.id.mk51};
        int[] tratio = new int[]{R.id.mk011, R.id.mk111, R.id.mk211, R.id.mk311, R.id.mk411, R.id.mk511};
        // 市场标签
        int mlen = AppState.marketList.size();
        // Only the first four of the six tab slots are used, and slots 4 and 5 are hidden. Tab 0
        // starts highlighted. Tabs beyond the market count keep their layout text.
        for (int i = 0; i < 6; i++) {
            LinearLayout menubut = (LinearLayout)ld.findViewById(tlays[i]);
            if(i<4) {
                String ccn = "";
                if(i<mlen) {
                    ccn = ((ContractInfo)AppState.marketList.get(i)).name;
                    if(i>0) {
                        if(AppState.translations.size()>0 && AppState.language.length()>0) {
                            if(AppState.language.indexOf("zh_")>-1)
                                ccn = AppState.translate(ccn);
                            else {
                                String pattern = "([\u4e00-\u9fa5]+)";
                                Pattern p = Pattern.compile(pattern);
                                Matcher m = p.matcher(ccn);
                                while (m.find()) {
                                    ccn = ccn.replace(m.group(0), "");
                                }
                            }
                        }
                    }
                    else ccn = AppState.translate(ccn);
                }

                menubut.setId(i);
                menubut.setOnClickListener(tabclick);
                TextView tv1 = (TextView)ld.findViewById(tmarket[i]);
                TextView tv2 = (TextView)ld.findViewById(tratio[i]);
                if(i<mlen) {
                    tv1.setText(ccn);
                    tv1.setTextColor(AppState.normalColor);
                }
                mMenuBut.add(menubut);
                mMarkets.add(tv1);
                mRatios.add(tv2);
                if(i==0) {
                    tv1.setTextColor(AppState.selectedColor);
                    tv2.setBackgroundColor(AppState.selectedColor);
                }
            } else {
                menubut.setVisibility(GONE);
            }
        }

        // The "others" tab uses id −1 so the listener can tell it apart from tabs 0–3. It is
        // hidden when fewer than four markets exist.
        mLayOthers = (LinearLayout) ld.findViewById(R.id.mk61);
        mLayOthers.setId(-1);
        mLayOthers.setOnClickListener(tabclick);
        if(mlen<4)  mLayOthers.setVisibility(GONE);
        ((Button)ld.findViewById(R.id.qh_select_code_ok)).setOnClickListener(tListener);
        int lens =1;
        LinearLayout mLinearlayout = mCodeList;
        if(AppState.quotes!=null) {
            // 显示牌价列表
            int curReorderIndex = 0;
            mQuoteWholes = AppState.quotes;
            // When contract definitions are loaded, rows come from quotes with a contract entry.
            // Otherwise they come from quotes known in `stockMap`. Quotes with no match are
            // skipped in both cases.
            if (AppState.contractMap.size() > 0) {
                for (int i = 0; i < mQuoteWholes.length; i++) {
                    MiniTapAPIQuoteWhole mQuoteWhole = mQuoteWholes[i];
                    String code = mQuoteWhole.ContractNoId;
                    QHContrct contract = (QHContrct)AppState.contractMap.get(code);
                    if (contract == null) continue;
                    String china = AppState.translate(contract.china_name);
                    TextView mLLZItemTextView = new TextView(ctx);
                    mLLZItemTextView.setText((curReorderIndex + 1) + ". " + contract.contract_no + " (" + china + ")");
                    if(AppState.showMode == 0)
                        mLLZItemTextView.setTextColor(Color.rgb(255,255,255));
                    else
                        mLLZItemTextView.setTextColor(Color.rgb(0,0,0));
                    // The tag is the index into the quote array, not the shown number. If quote 1
                    // of 0–2 is skipped, the rows read "1." with tag 0 and "2." with tag 2.
                    mLLZItemTextView.setTag(i);// 保存品种的记录号
                    mLLZItemTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    mLLZItemTextView.setOnClickListener(tListener);
                    mLinearlayout.addView(mLLZItemTextView, mLLZListItemParams);
                    curReorderIndex = curReorderIndex + 1;
                }
            } else {
                // `marketId` is 0 here, so the market filter in this loop lets every quote
                // through.
                marketId = 0;
                // 显示全部行情
                for (int i = 0; i < AppState.quotes.length; i++) {
                    MiniTapAPIQuoteWhole mQuoteWhole = AppState.quotes[i];
                    String code = mQuoteWhole.ContractNoId;
                    QHStockBase stockinfo = (QHStockBase)AppState.stockMap.get(code);
                    if (stockinfo == null) continue;
                    if(marketId!=0 && mQuoteWhole.market != marketId) continue;
                    String china = AppState.translate(stockinfo.symbol_name);
                    TextView mLLZItemTextView = new TextView(ctx);
                    mLLZItemTextView.setText((curReorderIndex+1) + ". " + code + " (" + china + ")");
                    if(AppState.showMode == 0)
                        mLLZItemTextView.setTextColor(Color.rgb(255,255,255));
                    else
                        mLLZItemTextView.setTextColor(Color.rgb(0,0,0));
                    mLLZItemTextView.setTag(i);// 保存品种的记录号

                    mLLZItemTextView.setGravity(Gravity.START);
                    mLLZItemTextView.setOnClickListener(tListener);
                    mLinearlayout.addView(mLLZItemTextView, mLLZListItemParams);
                    curReorderIndex = curReorderIndex + 1;
                }
            }
            // `lens` is the row count plus one, capped at 10, and stays 1 when there are no
            // quotes. It sets the dialog height below.
            lens = curReorderIndex + 1;
        }
        if(lens>10) lens=10;

        //参数
        WindowManager.LayoutParams param = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        param.x = 0;
        param.y = 0;

        param.width = (int) (AppState.screenWidth * 0.9);
        // The height allows 30dp per row, matching the row height in `layparam`, plus 92dp for the
        // dialog frame. Three rows give `lens` 4 and a height of 212dp, and the cap limits the
        // height to 392dp.
        param.height = AppState.dipToPx(ctx, lens*30+92);
        param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        param.dimAmount = 0.5f;
        window.setAttributes(param);
        ld.setOnKeyListener(new DialogKeyListener(this,ld,0));
        ld.setOnCancelListener(new DialogCancelListener(this,ld,0));
        ld.show();
    }
    // 市场筛选
    public int marketId=0;
    /**
     * Filled by `showSelectCodeDialog` in step with `mMenuBut`: `mMarkets` holds each tab's name
     * view and `mRatios` its underline view. Tab 0 starts with both in the selected colour.
     */
    public final ArrayList<TextView> mMarkets = new ArrayList<TextView>();
    public final ArrayList<TextView> mRatios = new ArrayList<TextView>();
    /**
     * Holds the "others" tab from the last opened picker, or null until one has been opened.
     */
    public LinearLayout mLayOthers = null;
}
