/*
 * Shows one contract's quote panel and a StockView chart, in one of two layouts chosen by
 * AppState.showMode. updateQuote fills the labels from each quote and resets the chart when the
 * contract changes; setzq switches the period and does the same reset. Both then ask
 * AppState.quoteClient for daily history when mPeriod is below 3 and for 1-minute history
 * otherwise. currentStock supplies the digits, the name and the chart data but is never assigned
 * here. onClick opens a dialog of longer periods, and the static mergeMinutes folds bars into
 * wider time buckets.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.trade.AppGlobals.AppState;

import com.example.gongsi.StockView;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHDayInfo;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.QHStockType;
import com.example.zzktzb.QuoteRequester;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WH_stock_kline extends LinearLayout implements android.view.View.OnClickListener {

    public final TextView titleView;
    public final TextView codeView;
    public final TextView lastPriceView;
    public final TextView askPriceView;
    public final TextView askQtyView;
    public final TextView bidPriceView;
    public final TextView bidQtyView;
    public final TextView totalQtyView;
    public final TextView positionQtyView;
    public final TextView growthView; // 涨幅
    public final StockView stockView;
    public final LinearLayout fsBackground;
    public final LinearLayout stockInfo1;
    public final LinearLayout stockInfo2;
    public final TextView fsAskPriceView;  // 分时界面，买1卖1字段
    public final TextView fsAskQtyView;
    public final TextView fsBidPriceView;
    public final TextView fsBidQtyView;
    public final ImageView hideButton;

    public final ImageView aboutButton;
    public final ImageView findButton;
    public final ImageView orderButton;
    public final QH_Comm_ListView stockList;
    public final Context context;

    /**
     * currentStock supplies the decimal places, the display name and the chart's base data. When
     * it is null, prices use 2 decimals and only the code is shown.
     */
    public QHStockBase currentStock = null;
    /**
     * Previous settlement price from the latest quote; it is the base for the price colors and for
     * the change percentage.
     */
    public double preSettlePrice = 0;
    /**
     * Selected period as an index into periodLabels. Values 0–2 load daily history and 3 and up
     * load 1-minute history.
     */
    public int mPeriod = 0;
    /**
     * klineCache and pendingData are emptied together whenever the period or the contract changes,
     * so no bars of the old selection survive.
     */
    public final ArrayList klineCache = new ArrayList();
    public final ArrayList pendingData = new ArrayList();
    public boolean mHideTicks = false;
    public int mTickPageSize = -1;

    /**
     * periodButtonIds, periodPriceIds and periodChangeIds are parallel arrays: entry i is the
     * button, its label text and its highlight strip for period index i, covering the first six
     * periods.
     */
    public final int[] periodButtonIds = {
            R.id.hq_zq_day, R.id.hq_zq_week, R.id.hq_zq_month,
            R.id.hq_zq_min1, R.id.hq_zq_min3, R.id.hq_zq_min5
    };
    public final int[] periodPriceIds = {
            R.id.hq_zq_day1, R.id.hq_zq_week1, R.id.hq_zq_month1,
            R.id.hq_zq_min11, R.id.hq_zq_min31, R.id.hq_zq_min51
    };
    public final int[] periodChangeIds = {
            R.id.hq_zq_day11, R.id.hq_zq_week11, R.id.hq_zq_month11,
            R.id.hq_zq_min111, R.id.hq_zq_min311, R.id.hq_zq_min511
    };
    public final ArrayList periodPriceViews = new ArrayList();
    public final ArrayList periodChangeViews = new ArrayList();
    public int defaultPeriodIndex = 5;
    /**
     * periodLabels and periodValues are parallel over all eleven periods. Indexes 6–10 have no
     * button of their own, so setzq shows them on the sixth button.
     */
    public final String[] periodLabels = {
            "日K", "周K", "月K",
            "1m", "3m", "5m", "15m", "30m",
            "1h", "2h", "4h"
    };
    public final int[] periodValues = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10
    };
    public final TextView periodLabelView;
    /**
     * Contract whose history is loaded. updateQuote compares each quote's ContractNoId with it to
     * decide whether to reset the chart.
     */
    public String currentCode = "";

    public WH_stock_kline(Context ctx) {
        super(ctx);
        this.context = ctx;
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        // showMode 0 picks the _b layout and any other value picks the _w layout; the same split
        // recurs in the dialog and in the label coloring.
        View view = AppState.showMode == 0 ? layoutInflater.inflate(R.layout.wh_stock_kline_b, null) : layoutInflater.inflate(R.layout.wh_stock_kline_w, null);
        addView(view, AppState.fillParams);
        AppState.applyTheme(view);
        // A single listener with mode 0 serves the toolbar buttons and the code label. The period
        // buttons get a separate instance with mode 1.
        View.OnClickListener viewClickListener = new KlineClickListener(this, 0);
        aboutButton = (ImageView) view.findViewById(R.id.wh_kline_about);
        aboutButton.setOnClickListener(viewClickListener);
        findButton = (ImageView) view.findViewById(R.id.wh_kline_find);
        findButton.setOnClickListener(viewClickListener);
        orderButton = (ImageView) view.findViewById(R.id.wh_kline_order);
        orderButton.setOnClickListener(viewClickListener);
        View backBtn = view.findViewById(R.id.wh_kline_back);
        backBtn.setOnClickListener(viewClickListener);
        titleView = (TextView) view.findViewById(R.id.wh_kline_title);
        // Only showMode 0 writes a period label into the title at start; mPeriod is 0 here, so it
        // shows the first label.
        if (AppState.showMode == 0) {
            titleView.setText(this.periodLabels[this.mPeriod]);
        }
        codeView = (TextView) view.findViewById(R.id.wh_kline_code);
        codeView.setOnClickListener(viewClickListener);
        lastPriceView = (TextView) view.findViewById(R.id.wh_kline_QLastPrice);
        askPriceView = (TextView) view.findViewById(R.id.wh_kline_QAskPrice);
        askQtyView = (TextView) view.findViewById(R.id.wh_kline_QAskQty);
        bidPriceView = (TextView) view.findViewById(R.id.wh_kline_QBidPrice);
        bidQtyView = (TextView) view.findViewById(R.id.wh_kline_QBidQty);
        totalQtyView = (TextView) view.findViewById(R.id.wh_kline_QTotalQty);
        positionQtyView = (TextView) view.findViewById(R.id.wh_kline_QPositionQty);
        growthView = (TextView) view.findViewById(R.id.wh_kline_graw);
        stockView = (StockView) view.findViewById(R.id.wh_kline_stock);
        stockView.resetFsPane();

        fsBackground = (LinearLayout) view.findViewById(R.id.wh_fs_background);
        stockInfo1 = (LinearLayout) view.findViewById(R.id.qh_kline_stockinfo1);
        stockInfo2 = (LinearLayout) view.findViewById(R.id.qh_kline_stockinfo2);
        stockInfo2.setVisibility(VISIBLE);
        fsAskPriceView = (TextView) view.findViewById(R.id.wh_fs_QAskPrice1);
        fsAskQtyView = (TextView) view.findViewById(R.id.wh_fs_QAskQty1);
        fsBidPriceView = (TextView) view.findViewById(R.id.wh_fs_QBidPrice1);
        fsBidQtyView = (TextView) view.findViewById(R.id.wh_fs_QBidQty1);
        hideButton = (ImageView) view.findViewById(R.id.qh_kline_hidebtn);
        hideButton.setOnClickListener(viewClickListener);
        stockList = (QH_Comm_ListView) view.findViewById(R.id.w_qh_stock_list);

        ViewBinderHelper itemRenderer = new ViewBinderHelper(7, this);
        stockList.adapter.itemRenderer = itemRenderer;

        View.OnClickListener viewClick = new KlineClickListener(this, 1);

        // The loop length comes from periodPriceIds, so all three id arrays must keep the same
        // length. Each button is tagged with its index as an Integer, which is the same index
        // setzq takes.
        for (int i = 0; i < periodPriceIds.length; i++) {
            View  view2 = (LinearLayout) view.findViewById(periodButtonIds[i]);
            view2.setTag(Integer.valueOf(i));
            view2.setOnClickListener(viewClick);
            TextView textView = (TextView) view.findViewById(periodPriceIds[i]);
            TextView title = (TextView) view.findViewById(periodChangeIds[i]);
            periodPriceViews.add(textView);
            periodChangeViews.add(title);
        }

        // These lookups search this layout rather than the inflated child, which works because the
        // child was already added. The extra-period button is handled by this class's own onClick.
        View moreView = findViewById(R.id.hq_zq_more);
        moreView.setOnClickListener(this);
        // periodLabelView uses the same id as the sixth entry of periodPriceIds, so it addresses
        // the sixth button's label. setzq rewrites that text when switching periods.
        periodLabelView = (TextView) findViewById(R.id.hq_zq_min51);
        periodLabelView.setText(AppState.translate("周期"));

    }

    /**
     * Switches the chart to period index 0–10. It clears every other button's highlight,
     * highlights the chosen one, then resets the chart and requests history again. For example,
     * index 2 highlights the third button and requests daily history; index 7 puts its label on
     * the sixth button, highlights it and requests 1-minute history. An index above 10 throws when
     * periodLabels is read.
     */
    public void setzq(int index) {

        int limit = this.periodPriceViews.size();
        // When index is 5 or more, the loop also clears the sixth button, which the else branch
        // then highlights again.
        for (int i = 0; i < limit; ++i) {
            if (i != index) {
                ((TextView) periodPriceViews.get(i)).setTextColor(AppState.normalColor);
                ((TextView) periodChangeViews.get(i)).setBackgroundColor(0);
            }
        }

        String label;
        // Indexes 0–4 each own a button. Writing the translated period caption back to the sixth
        // label removes any longer-period name it was showing.
        if (index < 5) {
            ((TextView) periodPriceViews.get(index)).setTextColor(AppState.selectedColor);
            ((TextView) periodChangeViews.get(index)).setBackgroundColor(AppState.selectedColor);
            label = AppState.translate("周期");
            periodLabelView.setText(label);
        } else {
            // 更多周期显示在最后一个按钮上
            ((TextView) periodPriceViews.get(limit - 1)).setText(this.periodLabels[index]);
            ((TextView) periodPriceViews.get(limit - 1)).setTextColor(AppState.selectedColor);
            ((TextView) periodChangeViews.get(limit - 1)).setBackgroundColor(AppState.selectedColor);
        }

        // periodValues[i] equals i, so mPeriod ends up equal to index.
        this.mPeriod = this.periodValues[index];
        // Old bars are dropped before the pane is reset and given the stock and the previous
        // settlement again, so the chart redraws only from the new history.
        this.pendingData.clear();
        this.klineCache.clear();
        stockView.resetKlinePane();
        stockView.setData(this.currentStock);
        stockView.setPrevClose(this.preSettlePrice);
        QuoteRequester requester = AppState.quoteClient;
        // With no quote client nothing is requested, and the chart stays in its reset state.
        if (requester != null) {
            if (this.mPeriod < 3) {
                requester.requestHistory(this.currentCode, QHStockType.dtDay, 0, 0);
            } else {
                requester.requestHistory(this.currentCode, QHStockType.dtMin1, 0, 0);
            }
        }
    }

    /**
     * Applies one quote snapshot. On a new contract it resets and reloads the chart, then it
     * writes every label, coloring prices against the previous settlement. Prices use
     * currentStock.Digit decimals; for example, Digit 3 gives the format %.3f.
     */
    public final void updateQuote(MiniTapAPIQuoteWhole field) {
        int digit = this.currentStock != null ? this.currentStock.Digit : 2;
        // preSettlePrice is updated before the contract check so that the reset chart receives the
        // new contract's base.
        this.preSettlePrice = field.QPreSettlePrice;
        // Zoom and crosshair are reset only on a contract switch; further quotes for the same
        // contract update the labels alone.
        if (!currentCode.equals(field.ContractNoId)) {
            this.klineCache.clear();
            this.pendingData.clear();
            stockView.resetKlinePane();
            stockView.setCrossEnabled(false);
            stockView.zoom(17.0);
            stockView.setData(this.currentStock);
            stockView.setPrevClose(this.preSettlePrice);
            // currentCode changes before the request so that the history call targets the new
            // contract.
            this.currentCode = field.ContractNoId;
            QuoteRequester requester = AppState.quoteClient;
            if (requester != null) {
                if (this.mPeriod < 3) {
                    requester.requestHistory(this.currentCode, QHStockType.dtDay, 0, 0);
                } else {
                    requester.requestHistory(this.currentCode, QHStockType.dtMin1, 0, 0);
                }
            }
        }
        String priceFmt = "%." + digit + "f";
        String text;
        // Both branches set the code; only a known stock also gets its translated name as the
        // title.
        if (this.currentStock == null) {
            this.codeView.setText(field.ContractNoId);
        } else {
            this.codeView.setText(field.ContractNoId);
            text = AppState.translate(this.currentStock.symbol_name);
            this.titleView.setText(text);
        }
        text = String.format(priceFmt, field.QAskPrice);
        this.askPriceView.setText(text);
        this.askPriceView.setTextColor(pickColor(this.preSettlePrice, field.QAskPrice));
        text = String.format("%d", field.QAskQty);
        this.askQtyView.setText(text);
        text = String.format(priceFmt, field.QBidPrice);
        this.bidPriceView.setText(text);
        this.bidPriceView.setTextColor(pickColor(this.preSettlePrice, field.QBidPrice));
        text = String.format("%d", field.QBidQty);
        this.bidQtyView.setText(text);

        // The tick-panel copies of the best ask and bid use the same formats, but they are colored
        // only in showMode 0.
        text = String.format(priceFmt, field.QAskPrice);
        fsAskPriceView.setText(text);
        text = String.format("%d", field.QAskQty);
        fsAskQtyView.setText(text);
        text = String.format(priceFmt, field.QBidPrice);
        fsBidPriceView.setText(text);
        text = String.format("%d", field.QBidQty);
        fsBidQtyView.setText(text);

        text = String.format(priceFmt, field.QLastPrice);
        this.lastPriceView.setText(text);
        text = String.format("%d", field.QPositionQty);
        this.positionQtyView.setText(text);

        // In other show modes these four labels keep whatever color the layout or earlier code
        // gave them.
        if (AppState.showMode == 0) {
            this.fsAskPriceView.setTextColor(pickColor(this.preSettlePrice, field.QAskPrice));
            this.fsBidPriceView.setTextColor(pickColor(this.preSettlePrice, field.QBidPrice));
            this.lastPriceView.setTextColor(pickColor(this.preSettlePrice, field.QLastPrice));
            this.growthView.setTextColor(pickColor(this.preSettlePrice, field.QLastPrice));
        }
        text = String.format("%d", field.QTotalQty);
        this.totalQtyView.setText(text);
        // A price at or below 0.0001 counts as missing. The change label then shows "--" in white
        // (-1 is 0xFFFFFFFF), overriding any color set above, and the method ends after all the
        // other labels are filled.
        if (this.preSettlePrice <= 0.0001 || field.QLastPrice <= 0.0001) {
            this.growthView.setText("--");
            this.growthView.setTextColor(-1);
            return;
        }
        // Example with 2 digits: a settlement of 100 and a last price of 102.5 give a change of
        // 2.5 and 2.5%, shown as +2.50 +2.50%. A last price of 99 gives -1.00 -1.00%, the minus
        // sign coming from the number itself. No change gives 0.00 0.00%.
        double prevChange = field.QLastPrice - this.preSettlePrice;
        double prevChangePercent = (100 * prevChange) / this.preSettlePrice;
        if (prevChange > 0) {
            text = "+" + priceFmt + " +%.2f%%";
            text = String.format(text, prevChange, prevChangePercent);
        } else {
            text = String.format(priceFmt + " %.2f%%", prevChange, prevChangePercent);
        }
        this.growthView.setText(text);
    }

    /**
     * Returns riseColor only when value is strictly above base and flatColor otherwise; for
     * example, base 100 with value 100 or 99.5 both give flatColor.
     */
    public static int pickColor(double base, double value) {
        int color = AppState.flatColor;
        if (value > base) {
            color = AppState.riseColor;
        }
        return color;
    }

    /**
     * Folds bars, in list order, into buckets of period minutes, keying each bucket by its start
     * time in seconds. The first bar of a bucket is cloned, so the bucket keeps that bar's open,
     * and its time is floored: with period 15, a bar at 10:07 starts a bucket at 10:00 that
     * absorbs bars before 10:15. Later bars set the close, raise the high, lower the low and add
     * volume and amount. Periods of 60 or more floor to the hour instead; period 120 moves 13:40
     * to 12:00.
     */
    public static ArrayList mergeMinutes(ArrayList list, int period) {
        ArrayList result = new ArrayList();
        QHDayInfo df = new QHDayInfo();
        // A start time far in the past makes an early first bar open a new bucket. This starting
        // value is not positive, so it is never added to the result.
        df.time = -1000000;
        int hours = period / 60;
        for (int k = 0; k < list.size(); ++k) {
            QHDayInfo info = (QHDayInfo) list.get(k);
            // The threshold uses the floored bucket start, so a new bucket begins once a bar is
            // period minutes past that start, not past the bucket's first bar.
            if (info.time >= df.time + 60 * period) {
                if (df.time > 0) {
                    result.add(df);
                }
                df = info.clone();
                long time = df.time;
                Calendar calendar = new GregorianCalendar();
                // Bar times are in seconds. Calendar fields 12, 1, 2, 5 and 11 are minute, year,
                // zero-based month, day of month and hour of day.
                calendar.setTime(new Date(1000 * time));
                if (hours == 0) {
                    int minute = calendar.get(12) / period * period;
                    int year = calendar.get(1);
                    int month = calendar.get(2) + 1;
                    int day = calendar.get(5);
                    int hour = calendar.get(11);
                    // The deprecated Date constructor takes years since 1900 and a zero-based
                    // month and works in the local time zone, hence the offsets; the result is
                    // cast back to int seconds.
                    Date newDate = new Date(year - 1900, month - 1, day, hour, minute, 0);
                    Calendar newCalendar = new GregorianCalendar();
                    newCalendar.setTime(newDate);
                    df.time = (int) (newCalendar.getTime().getTime() / 1000);
                } else {
                    int hour = calendar.get(11) / hours * hours;
                    int year = calendar.get(1);
                    int month = calendar.get(2) + 1;
                    int day = calendar.get(5);
                    Date newDate = new Date(year - 1900, month - 1, day, hour, 0, 0);
                    Calendar newCalendar = new GregorianCalendar();
                    newCalendar.setTime(newDate);
                    df.time = (int) (newCalendar.getTime().getTime() / 1000);
                }
            } else {
                df.close = info.close;
                if (info.high > df.high) {
                    df.high = info.high;
                }
                if (info.low < df.low) {
                    df.low = info.low;
                }
                df.volume += info.volume;
                df.amount += info.amount;
            }
        }
        // The last bucket has no following bar to close it, so it is added here; an empty list
        // returns an empty result.
        if (df.time > 0) {
            result.add(df);
        }
        return result;
    }

    @Override
    public final void onClick(View v) {
        // Only the extra-period button is handled. It builds a dialog of six longer periods, all
        // sharing one DialogButtonListener that holds this view and the dialog.
        if (v.getId() == R.id.hq_zq_more) {
            Dialog dialog_style = new Dialog(this.context, R.style.CustomDialog);
            if (AppState.showMode == 0) {
                dialog_style.setContentView(R.layout.gp_kline_zq2_b);
            } else {
                dialog_style.setContentView(R.layout.gp_kline_zq2_w);
            }
            Window window = dialog_style.getWindow();
            window.setWindowAnimations(R.style.NoAnimationDialog);


            View.OnClickListener clickListener = new DialogButtonListener(this, dialog_style, 7);

            dialog_style.findViewById(R.id.hq_zq_min5).setOnClickListener(clickListener);
            dialog_style.findViewById(R.id.hq_zq_min15).setOnClickListener(clickListener);
            dialog_style.findViewById(R.id.hq_zq_min30).setOnClickListener(clickListener);
            dialog_style.findViewById(R.id.hq_zq_min60).setOnClickListener(clickListener);
            dialog_style.findViewById(R.id.hq_zq_min120).setOnClickListener(clickListener);
            dialog_style.findViewById(R.id.hq_zq_min240).setOnClickListener(clickListener);

            // Pins the dialog to the top-right corner at one seventh of the screen width.
            // Assigning flags replaces the window's existing flags, leaving only dim-behind, which
            // darkens the background by half.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setGravity(Gravity.RIGHT | Gravity.TOP);
            layoutParams.x = 0; // 屏幕最右边
            layoutParams.y = 0; // 屏幕最顶端
            layoutParams.width = AppState.screenWidth / 7;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.5f;
            window.setAttributes(layoutParams);

            // Back closes the dialog and is consumed; other keys return false and keep their
            // normal handling.
            dialog_style.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    dialog.dismiss();
                    return true;
                }
            });
            dialog_style.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            dialog_style.show();
        }
    }
}
