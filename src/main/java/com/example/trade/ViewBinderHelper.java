/*
 * Binds rows of several trading lists to Android views: fills, open positions, conditional orders,
 * today's orders, comma-separated statistics lines and price rows. The kind passed to the
 * constructor picks the branch in all three methods: getLayoutId returns a _b or _w layout
 * depending on AppGlobals.AppState.showMode, bindView casts the item and the target to the types
 * that kind expects and writes formatted text and click listeners, and matches compares an item
 * with a lookup key. Price precision comes from the shared contractMap or stockMap in AppState,
 * and labels pass through AppState.translate before display.
 */
package com.example.trade;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.NewTapAPIQuoteWhole;
import com.example.mystruct.QHClich;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHContrct;
import com.example.mystruct.QHDayInfo;
import com.example.mystruct.QHEntrust;
import com.example.mystruct.QHGit;
import com.example.mystruct.QHStockBase;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Item renderer whose behaviour is fixed by kind; the target it holds is passed into every click
 * listener it creates, so the listeners report back to that object.
 */
public final class ViewBinderHelper implements ItemRenderer
{
    /**
     * Row type: 0 fills, 1 positions, 2 conditional orders, 4 today's orders, 5 statistics lines,
     * 6 tick rows. Any other value, 3 included, goes to the default branches, which bind
     * WH_stock_kline rows and match every item.
     */
    public int kind;

    /**
     * Object that owns the list. bindView casts it to QHChengjiao, QHChiCang, QHTiaoJian, QHToDay,
     * QHTongJi, WH_stock_fs or WH_stock_kline according to kind.
     */
    public Object target;

    @Override
    public final int getLayoutId()
    {
        // Each kind maps to a pair of layouts. Kinds other than 6 take the _b variant only when
        // showMode is exactly 0.
        switch (this.kind)
        {
            case 0:
                return AppGlobals.AppState.showMode == 0 ? R.layout.qhchengjiaoitem_b : R.layout.qhchengjiaoitem_w;
            case 1:
                return AppGlobals.AppState.showMode == 0 ? R.layout.qhchicangitem_b : R.layout.qhchicangitem_w;
            case 2:
                return AppGlobals.AppState.showMode == 0 ? R.layout.qhtiaoitem_b : R.layout.qhtiaoitem_w;
            case 4:
                return AppGlobals.AppState.showMode == 0 ? R.layout.qhtodayitem_b : R.layout.qhtodayitem_w;
            case 5:
                return AppGlobals.AppState.showMode == 0 ? R.layout.qhtongjiitem_b : R.layout.qhtongjiitem_w;
            case 6:
                // This kind tests showMode == 1 where the others test showMode == 0, so a showMode
                // other than 0 or 1 gives the _b layout here but _w elsewhere.
                return AppGlobals.AppState.showMode == 1 ? R.layout.tick_item_w : R.layout.tick_item_b;
            // Kind 3 and any unknown kind share the tick_item layouts with kind 6, though bindView
            // binds them from a WH_stock_kline target.
            default:
                return AppGlobals.AppState.showMode == 0 ? R.layout.tick_item_b : R.layout.tick_item_w;
        }
    }

    /**
     * Nothing checks that target suits kind. A mismatch shows up only as a ClassCastException in
     * the first bindView call.
     */
    public ViewBinderHelper(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void bindView(View view, Object item)
    {
        // Every branch finds its child views by id in the given row view and returns after
        // binding, so one branch runs per call.
        switch (this.kind)
        {
            case 0:
                QHClich qHClich = (QHClich) item;
                QHChengjiao qHChengjiao = (QHChengjiao) this.target;
                // getClass() on the target throws a NullPointerException when the target is null,
                // so a null target fails here before any view is changed.
                qHChengjiao.getClass();
                QHContrct qHContrct = (QHContrct) AppGlobals.AppState.contractMap.get(qHClich.contract_no);
                // A value of -1 means no precision was found in either map and selects "%f", which
                // prints six decimals. A digit of 2 gives "%.2f", so a price of 3.456 shows as
                // 3.46.
                int clichDigit = -1;
                if (qHContrct != null) {
                    clichDigit = qHContrct.digit;
                } else {
                    // Contracts are looked up first in contractMap, then in stockMap as a fallback.
                    QHStockBase qHStockBase = (QHStockBase) AppGlobals.AppState.stockMap.get(qHClich.contract_no);
                    if (qHStockBase != null) {
                        clichDigit = qHStockBase.Digit;
                    }
                }
                String clichFormat;
                if (clichDigit > -1) {
                    clichFormat = "%." + clichDigit + "f";
                } else {
                    clichFormat = "%f";
                }
                ((TextView) view.findViewById(R.id.qh_cc1)).setText(qHClich.contract_no);
                ((TextView) view.findViewById(R.id.qh_cc11)).setText(qHClich.time);
                ((TextView) view.findViewById(R.id.qh_cc2)).setText("" + qHClich.num);
                TextView textView = (TextView) view.findViewById(R.id.qh_cc12);
                String clichSide;
                if (qHClich.path != 0) {
                    clichSide = "卖";
                } else {
                    clichSide = "买";
                }
                String clichAction;
                if (qHClich.open_close != 0) {
                    clichAction = "平仓";
                } else {
                    clichAction = "开仓";
                }
                // The action and side are joined before translation, so the translation lookup
                // receives the combined phrase, such as the close label, a space and the sell
                // label.
                textView.setText(AppGlobals.AppState.translate(clichAction + " " + clichSide));
                ((TextView) view.findViewById(R.id.qh_cc3)).setText(String.format(clichFormat, Double.valueOf(qHClich.price)));
                ((TextView) view.findViewById(R.id.qh_cc13)).setText(String.format(clichFormat, Double.valueOf(qHClich.openprice)));
                ((TextView) view.findViewById(R.id.qh_cc4)).setText(String.format("%.2f", Double.valueOf(qHClich.yk)));
                ((TextView) view.findViewById(R.id.qh_cc14)).setText(String.format("%.2f", Double.valueOf(qHClich.fees)));
                // The whole row opens something through PageButtonListener with code 5 and the
                // fills screen.
                view.setOnClickListener(new PageButtonListener(5, qHChengjiao));
                return;
            case 1:
                QHGit qHGit = (QHGit) item;
                QHChiCang qHChiCang = (QHChiCang) this.target;
                qHChiCang.getClass();
                // Kept for the per-market stop-loss and take-profit lookups in kcSettings and
                // fcSettings further down.
                int marketId = qHGit.market_id;
                QHContrct qHContrct2 = (QHContrct) AppGlobals.AppState.contractMap.get(qHGit.contract_no);
                int gitDigit;
                String gitFormat;
                if (qHContrct2 != null) {
                    gitDigit = qHContrct2.digit;
                    gitFormat = "%." + gitDigit + "f";
                } else {
                    // When the contract is unknown, conditional-order prices get two decimals, but
                    // gitDigit is 0, so the position price below is rounded to one decimal.
                    gitFormat = "%.2f";
                    gitDigit = 0;
                }
                TextView textView2 = (TextView) view.findViewById(R.id.qh_cc1);
                // Each cell carries the position as its tag, so the shared listeners can recover
                // the position from whichever view was tapped.
                textView2.setTag(qHGit);
                textView2.setText(qHGit.contract_no);
                TextView textView3 = (TextView) view.findViewById(R.id.qh_cc11);
                textView3.setTag(qHGit);
                String gitSide;
                if (qHGit.path != 0) {
                    gitSide = "卖";
                } else {
                    gitSide = "买";
                }
                textView3.setText(AppGlobals.AppState.translate(gitSide) + "[" + qHGit.name + "]");
                TextView textView4 = (TextView) view.findViewById(R.id.qh_cc2);
                textView4.setTag(qHGit);
                textView4.setText("" + qHGit.num);
                TextView textView5 = (TextView) view.findViewById(R.id.qh_cc12);
                textView5.setTag(qHGit);
                textView5.setText("" + qHGit.keyong);
                TextView textView6 = (TextView) view.findViewById(R.id.qh_cc3);
                textView6.setTag(qHGit);
                // Round to one digit past the contract precision, then drop trailing zeros for
                // display. The decimal point is a dot in every locale, as the parse below needs.
                StringBuilder formatBuilder = new StringBuilder("%.");
                formatBuilder.append(gitDigit + 1);
                formatBuilder.append("f");
                // Rounds to gitDigit + 1 decimals. With gitDigit 2, a price of 3.14159 becomes
                // "3.142" and 1.5 becomes "1.500". Locale.ROOT keeps the dot as the decimal
                // separator, which Double.parseDouble on the next line requires.
                String priceText = String.format(Locale.ROOT, formatBuilder.toString(), Double.valueOf(qHGit.price));
                // Writes the rounded value back into the position, so the profit calculation below
                // and any later binding of the same position use the rounded price.
                qHGit.price = Double.parseDouble(priceText);
                String trimmedPrice = priceText;
                // Only strings with a decimal point are trimmed, so an integer result such as
                // "100" keeps its zeros.
                if (priceText.indexOf(".") > 0)
                {
                    // The first pattern is anchored at the end, so it removes every trailing zero.
                    // The second drops a dot left alone: "1.500" becomes "1.5", and "2.000"
                    // becomes "2." and then "2".
                    trimmedPrice = priceText.replaceAll("0+?$", "").replaceAll("[.]$", "");
                }
                textView6.setText(trimmedPrice);
                // Starts from the profit stored on the position and is replaced only when the
                // screen's priceMap holds a live quote for this contract.
                double ykusd = qHGit.ykusd;
                HashMap quoteMap = qHChiCang.priceMap;
                if (quoteMap.size() > 0)
                {
                    NewTapAPIQuoteWhole newTapAPIQuoteWhole = (NewTapAPIQuoteWhole) quoteMap.get(qHGit.contract_no);
                    if (newTapAPIQuoteWhole != null) {
                        double multiplier = qHGit.multiplier;
                        HashMap multiplierMap = AppGlobals.AppState.multiplierMap;
                        // A market-level multiplier in multiplierMap replaces the multiplier on the
                        // position.
                        if (multiplierMap.containsKey(qHGit.market_id)) {
                            multiplier = (Double) multiplierMap.get(qHGit.market_id);
                        }
                        int side = qHGit.path;
                        // Side 1 is valued at the ask price and any other side at the bid. A quote
                        // below 0.001 counts as missing and falls back to the last price, then to
                        // the previous close.
                        double quotePrice = newTapAPIQuoteWhole.QBidPrice;
                        if (side == 1) {
                            quotePrice = newTapAPIQuoteWhole.QAskPrice;
                        }
                        if (quotePrice < 0.001d) {
                            quotePrice = newTapAPIQuoteWhole.QLastPrice;
                        }
                        if (quotePrice < 0.001d) {
                            quotePrice = newTapAPIQuoteWhole.QPreClosingPrice;
                        }
                        // With 2 lots, a price of 100.0, a quote of 101.5 and a multiplier of 10,
                        // the profit is 2 × 1.5 × 10 = 30. On side 1 it becomes -30, which is then
                        // converted by dividing by exchange_usd.
                        double profit = qHGit.num * ((quotePrice - qHGit.price) * multiplier);
                        if (side == 1) {
                            profit = -profit;
                        }
                        ykusd = profit / qHGit.exchange_usd;
                    }
                }
                TextView textView7 = (TextView) view.findViewById(R.id.qh_cc13);
                textView7.setTag(qHGit);
                textView7.setText(String.format("%.2f", Double.valueOf(ykusd)) + "USD");
                String stopLossText = "";
                String takeProfitText = "";
                // Takes the first conditional order with mode 2 and start 1 whose checkmode1
                // equals this position's id. Its price1 fills the stop-loss text and its price2
                // the take-profit text, each only when above 0.001. Any later matching orders are
                // ignored because of the break.
                if (AppGlobals.AppState.condOrders != null) {
                    int condIndex = 0;
                    while (true) {
                        QHCond[] conds = AppGlobals.AppState.condOrders;
                        if (condIndex >= conds.length) {
                            break;
                        }
                        QHCond qHCond = conds[condIndex];
                        if (qHCond.mode == 2 && qHCond.start == 1 && qHCond.checkmode1 == qHGit.id) {
                            if (qHCond.price1 > 0.001d) {
                                stopLossText = "[" + AppGlobals.AppState.formatPrice(String.format(gitFormat, Double.valueOf(qHCond.price1))) + "/" + qHCond.num + "]";
                            }
                            if (qHCond.price2 > 0.001d) {
                                takeProfitText = "[" + AppGlobals.AppState.formatPrice(String.format(gitFormat, Double.valueOf(qHCond.price2))) + "/" + qHCond.num + "]";
                            }
                            break;
                        }
                        condIndex++;
                    }
                }
                // When kcSettings holds a value for this market, it is appended as a bracketed
                // points label after any stop-loss text, e.g. "[1.25/3][5.0点]", with the label
                // translated. Double's toString prints whole numbers as "5.0".
                Double stopLossPoints = (Double) AppGlobals.AppState.kcSettings.get(marketId);
                String stopLossLabel = stopLossPoints != null
                        ? stopLossText + "[" + stopLossPoints + AppGlobals.AppState.translate("点") + "]"
                        : stopLossText;
                TextView textView8 = (TextView) view.findViewById(R.id.qh_cc4);
                textView8.setTag(qHGit);
                textView8.setText(stopLossLabel);
                TextView textView9 = (TextView) view.findViewById(R.id.qh_cc14);
                textView9.setTag(qHGit);
                // Same scheme as the stop-loss cell, using fcSettings and the take-profit text.
                Double takeProfitPoints = (Double) AppGlobals.AppState.fcSettings.get(marketId);
                textView9.setText(takeProfitPoints != null
                        ? takeProfitText + "[" + takeProfitPoints + AppGlobals.AppState.translate("点") + "]"
                        : takeProfitText);
                TextView textView10 = (TextView) view.findViewById(R.id.qh_cc20);
                textView10.setText(AppGlobals.AppState.translate("全部平仓"));
                textView10.setTag(qHGit);
                // Buttons pass action codes 1 to 5 to PositionActionListener, and the row itself
                // passes 6. The listener finds the position through the view's tag.
                textView10.setOnClickListener(new PositionActionListener(qHChiCang, 1));
                TextView textView11 = (TextView) view.findViewById(R.id.qh_cc21);
                textView11.setText(AppGlobals.AppState.translate("快捷平仓"));
                textView11.setTag(qHGit);
                textView11.setOnClickListener(new PositionActionListener(qHChiCang, 2));
                TextView textView12 = (TextView) view.findViewById(R.id.qh_cc22);
                textView12.setText(AppGlobals.AppState.translate("快捷反手"));
                textView12.setTag(qHGit);
                textView12.setOnClickListener(new PositionActionListener(qHChiCang, 3));
                TextView textView13 = (TextView) view.findViewById(R.id.qh_cc23);
                textView13.setText(AppGlobals.AppState.translate("快捷锁仓"));
                textView13.setTag(qHGit);
                textView13.setOnClickListener(new PositionActionListener(qHChiCang, 4));
                TextView textView14 = (TextView) view.findViewById(R.id.qh_cc24);
                textView14.setText(AppGlobals.AppState.translate("止损止盈"));
                textView14.setTag(qHGit);
                textView14.setOnClickListener(new PositionActionListener(qHChiCang, 5));
                view.setTag(qHGit);
                view.setOnClickListener(new PositionActionListener(qHChiCang, 6));
                // Records the most recent row view bound for each position id, so the screen can
                // find the view that shows a given position.
                qHChiCang.entryMap.put(qHGit.id, view);
                return;
            case 2:
                QHCond qHCond2 = (QHCond) item;
                QHTiaoJian qHTiaoJian = (QHTiaoJian) this.target;
                qHTiaoJian.getClass();
                // An unknown contract gives zero decimals, so prices are formatted with "%.0f".
                QHContrct qHContrct3 = (QHContrct) AppGlobals.AppState.contractMap.get(qHCond2.ContractNoId);
                int condDigit;
                if (qHContrct3 != null) {
                    condDigit = qHContrct3.digit;
                } else {
                    condDigit = 0;
                }
                String condFormat = "%." + condDigit + "f";
                ((TextView) view.findViewById(R.id.qh_cd1)).setText(qHCond2.ContractNoId);
                TextView textView15 = (TextView) view.findViewById(R.id.qh_cd11);
                // The timestamp comes from time, except in mode 1, where checkmode1 is used
                // instead.
                CalendarDate calendarDate = new CalendarDate(qHCond2.time);
                if (qHCond2.mode == 1) {
                    calendarDate = new CalendarDate(qHCond2.checkmode1);
                }
                Calendar calendar = calendarDate.calendar;
                // Calendar field numbers 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH,
                // HOUR_OF_DAY, MINUTE and SECOND. MONTH is zero-based, hence the +1, and the
                // output reads yyyyMMdd HH:mm:ss.
                textView15.setText(String.format("%04d%02d%02d %02d:%02d:%02d", Integer.valueOf(calendar.get(1)), Integer.valueOf(calendar.get(2) + 1), Integer.valueOf(calendar.get(5)), Integer.valueOf(calendar.get(11)), Integer.valueOf(calendar.get(12)), Integer.valueOf(calendar.get(13))));
                TextView textView16 = (TextView) view.findViewById(R.id.qh_cd2);
                String condTypeText = "";
                // Modes 0, 1 and 2 each get a type label. Any other mode leaves the cell empty.
                if (qHCond2.mode == 0) {
                    condTypeText = AppGlobals.AppState.translate("价格条件单");
                }
                if (qHCond2.mode == 1) {
                    condTypeText = AppGlobals.AppState.translate("时间条件单");
                }
                if (qHCond2.mode == 2) {
                    condTypeText = AppGlobals.AppState.translate("止损止盈");
                }
                textView16.setText(condTypeText);
                TextView textView17 = (TextView) view.findViewById(R.id.qh_cd12);
                String condSide;
                if (qHCond2.path != 0) {
                    condSide = "卖";
                } else {
                    condSide = "买";
                }
                String condSideText = AppGlobals.AppState.translate(condSide);
                String condAction;
                if (qHCond2.flag != 0) {
                    condAction = "平仓";
                } else {
                    condAction = "开仓";
                }
                textView17.setText(AppGlobals.AppState.translate(condAction) + " " + condSideText + " " + qHCond2.num);
                TextView textView18 = (TextView) view.findViewById(R.id.qh_cd3);
                String triggerText = "";
                // In mode 0, checkmode1 of 0 means trigger at or below price1 and any other value
                // means at or above. With condDigit 2 and price1 12.5 the text is "<=12.50".
                if (qHCond2.mode == 0) {
                    if (qHCond2.checkmode1 == 0) {
                        triggerText = String.format("<=" + condFormat, Double.valueOf(qHCond2.price1));
                    } else {
                        triggerText = String.format(">=" + condFormat, Double.valueOf(qHCond2.price1));
                    }
                }
                if (qHCond2.mode == 1) {
                    long condTime = qHCond2.time;
                    GregorianCalendar timeCalendar = new GregorianCalendar();
                    // time holds seconds, so it is multiplied by 1000 for Date. The calendar uses
                    // the device's default time zone.
                    timeCalendar.setTime(new Date(condTime * 1000L));
                    triggerText = String.format("%04d%02d%02d %02d:%02d:%02d", Integer.valueOf(timeCalendar.get(1)),
                            Integer.valueOf(timeCalendar.get(2) + 1), Integer.valueOf(timeCalendar.get(5)),
                            Integer.valueOf(timeCalendar.get(11)), Integer.valueOf(timeCalendar.get(12)),
                            Integer.valueOf(timeCalendar.get(13)));
                }
                String condTakeProfitText = "";
                if (qHCond2.mode == 2) {
                    // The threshold is the float 0.01 widened to double, so prices at or below
                    // about 0.01 are skipped. In mode 2 the trigger cell then stays empty.
                    if (qHCond2.price1 > 0.009999999776482582d) {
                        triggerText = AppGlobals.AppState.translate("止损:") + String.format(condFormat, Double.valueOf(qHCond2.price1));
                    }
                    if (qHCond2.price2 > 0.009999999776482582d) {
                        condTakeProfitText = AppGlobals.AppState.translate("止盈:") + String.format(condFormat, Double.valueOf(qHCond2.price2));
                    }
                }
                textView18.setText(triggerText);
                ((TextView) view.findViewById(R.id.qh_cd13)).setText(condTakeProfitText);
                ((TextView) view.findViewById(R.id.qh_cd4)).setText(AppGlobals.AppState.translate("触发价"));
                ((TextView) view.findViewById(R.id.qh_cd14)).setText(qHCond2.start == 0 ? AppGlobals.AppState.translate("暂停") : AppGlobals.AppState.translate("启动"));
                TextView textView19 = (TextView) view.findViewById(R.id.qh_cd20);
                textView19.setText(AppGlobals.AppState.translate("修改"));
                textView19.setTag(qHCond2);
                textView19.setOnClickListener(new ActionClickListener(qHTiaoJian, 1));
                TextView textView20 = (TextView) view.findViewById(R.id.qh_cd21);
                textView20.setText(AppGlobals.AppState.translate("暂停"));
                textView20.setTag(qHCond2);
                textView20.setOnClickListener(new ActionClickListener(qHTiaoJian, 2));
                TextView textView21 = (TextView) view.findViewById(R.id.qh_cd22);
                textView21.setText(AppGlobals.AppState.translate("启动"));
                textView21.setTag(qHCond2);
                textView21.setOnClickListener(new ActionClickListener(qHTiaoJian, 3));
                // The pause button is disabled when the order is already paused (start 0), and the
                // start button when it is running. Only the colours differ between showMode 1 and
                // the other modes.
                if (AppGlobals.AppState.showMode == 1) {
                    if (qHCond2.start == 0) {
                        textView20.setEnabled(false);
                        textView20.setTextColor(-7829368);
                        textView21.setEnabled(true);
                        textView21.setTextColor(-16777216);
                    } else {
                        textView20.setTextColor(-16777216);
                        textView20.setEnabled(true);
                        textView21.setEnabled(false);
                        textView21.setTextColor(-7829368);
                    }
                } else if (qHCond2.start == 0) {
                    textView20.setEnabled(false);
                    textView20.setTextColor(Color.rgb(20, 20, 20));
                    textView21.setEnabled(true);
                    textView21.setTextColor(-7829368);
                } else {
                    textView20.setTextColor(-7829368);
                    textView20.setEnabled(true);
                    textView21.setEnabled(false);
                    textView21.setTextColor(Color.rgb(20, 20, 20));
                }
                TextView textView22 = (TextView) view.findViewById(R.id.qh_cd23);
                textView22.setText(AppGlobals.AppState.translate("删除"));
                textView22.setTag(qHCond2);
                textView22.setOnClickListener(new ActionClickListener(qHTiaoJian, 4));
                view.setTag(qHCond2);
                view.setOnClickListener(new ActionClickListener(qHTiaoJian, 5));
                return;
            // Branch for today's orders. Precision is found the same way as for fills, falling
            // back to "%f".
            case 4:
                QHEntrust qHEntrust = (QHEntrust) item;
                QHToDay qHToDay = (QHToDay) this.target;
                qHToDay.getClass();
                QHContrct qHContrct4 = (QHContrct) AppGlobals.AppState.contractMap.get(qHEntrust.contract_no);
                int entrustDigit;
                if (qHContrct4 != null) {
                    entrustDigit = qHContrct4.digit;
                } else {
                    QHStockBase qHStockBase2 = (QHStockBase) AppGlobals.AppState.stockMap.get(qHEntrust.contract_no);
                    entrustDigit = qHStockBase2 != null ? qHStockBase2.Digit : -1;
                }
                String entrustFormat;
                if (entrustDigit > -1) {
                    entrustFormat = "%." + entrustDigit + "f";
                } else {
                    entrustFormat = "%f";
                }
                ((TextView) view.findViewById(R.id.qh_cc1)).setText(qHEntrust.contract_no);
                ((TextView) view.findViewById(R.id.qh_cc11)).setText(qHEntrust.time.split(" ")[1]);
                TextView textView23 = (TextView) view.findViewById(R.id.qh_cc2);
                textView23.setText(String.format(entrustFormat, Double.valueOf(qHEntrust.price)));
                ((TextView) view.findViewById(R.id.qh_cc12)).setText(String.format(entrustFormat, Double.valueOf(qHEntrust.openprice)));
                ((TextView) view.findViewById(R.id.qh_cc3)).setText(qHEntrust.num + "/" + qHEntrust.clienh_num);
                TextView textView24 = (TextView) view.findViewById(R.id.qh_cc13);
                String priceType;
                if (qHEntrust.tradetype != 0) {
                    priceType = "市价";
                } else {
                    priceType = "限价";
                }
                String entrustSide;
                if (qHEntrust.path != 0) {
                    entrustSide = "卖";
                } else {
                    entrustSide = "买";
                }
                String entrustAction;
                if (qHEntrust.open_close != 0) {
                    entrustAction = "平仓";
                } else {
                    entrustAction = "开仓";
                }
                textView24.setText(AppGlobals.AppState.translate(entrustAction + " " + priceType + " " + entrustSide));
                ((TextView) view.findViewById(R.id.qh_cc4)).setText(AppGlobals.AppState.translate(qHToDay.orderTypeNames[qHEntrust.ordertype]));
                TextView textView25 = (TextView) view.findViewById(R.id.qh_cc14);
                // Status 1 means filled when num equals clienh_num and partly filled otherwise.
                // Status 2 first takes the else branch and is then overwritten as cancelled
                // (clienh_num 0) or partly cancelled. Any other status reads as unfilled. Only the
                // partly filled and unfilled cases stay cancellable.
                int status = qHEntrust.status;
                String statusText;
                boolean cancellable;
                if (status == 1) {
                    if (qHEntrust.num == qHEntrust.clienh_num) {
                        statusText = "已成交";
                        cancellable = false;
                    } else {
                        statusText = "部分成交";
                        cancellable = true;
                    }
                } else {
                    statusText = "未成交";
                    cancellable = true;
                }
                if (status == 2) {
                    statusText = qHEntrust.clienh_num == 0 ? "已撤单" : "部分撤单";
                    cancellable = false;
                }
                textView25.setText(AppGlobals.AppState.translate(statusText));
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.qh_funcbar);
                // The function bar is shown (0 is VISIBLE) only for cancellable orders and removed
                // (8 is GONE) otherwise. Cancel-all uses code 0 and needs no tag, while single
                // cancel uses code 1 and reads the order from its tag.
                if (cancellable) {
                    TextView textView26 = (TextView) view.findViewById(R.id.qh_dd20);
                    textView26.setText(AppGlobals.AppState.translate("全部撤单"));
                    textView26.setOnClickListener(new EntrustCancelListener(qHToDay, 0));
                    TextView textView27 = (TextView) view.findViewById(R.id.qh_dd21);
                    textView27.setText(AppGlobals.AppState.translate("撤单"));
                    textView27.setTag(qHEntrust);
                    textView27.setOnClickListener(new EntrustCancelListener(qHToDay, 1));
                    linearLayout.setVisibility(0);
                } else {
                    linearLayout.setVisibility(8);
                }
                // The row click passes code 2 without setting a tag on the row.
                view.setOnClickListener(new EntrustCancelListener(qHToDay, 2));
                return;
            case 5:
                // The item is one comma-separated line, shown across four columns.
                String line = (String) item;
                ((QHTongJi) this.target).getClass();
                int[] columnIds = {R.id.qh_cc1, R.id.qh_cc2, R.id.qh_cc3, R.id.qh_cc4};
                // A limit of -1 keeps trailing empty fields. Fields past the fourth are dropped
                // and missing columns are blanked, so "x, y" shows "x", "y" and two empty cells.
                String[] fields = line.split(",", -1);
                int length = fields.length;
                for (int column = 0; column < 4; column++) {
                    TextView textView28 = (TextView) view.findViewById(columnIds[column]);
                    // Gravity 3 is Gravity.LEFT, so every column is left-aligned.
                    textView28.setGravity(3);
                    if (column < length)
                    {
                        textView28.setText(fields[column].trim());
                        textView28.setVisibility(0);
                    } else {
                        textView28.setText("");
                        if (column < 4) {
                            textView28.setVisibility(0);
                        } else {
                            textView28.setVisibility(8);
                        }
                    }
                }
                return;
            case 6:
                QHDayInfo qHDayInfo2 = (QHDayInfo) item;
                // Tick row. Precision comes from the WH_stock_fs stock and defaults to two
                // decimals when no stock is set.
                WH_stock_fs wH_stock_fs2 = (WH_stock_fs) this.target;
                QHStockBase qHStockBase3 = wH_stock_fs2.stock;
                String tickFormat = "%." + (qHStockBase3 != null ? qHStockBase3.Digit : 2) + "f";
                long tickTime = qHDayInfo2.time;
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                // The time is in seconds and is converted to milliseconds; only the time of day is
                // shown.
                gregorianCalendar.setTime(new Date(tickTime * 1000));
                ((TextView) view.findViewById(R.id.ey_cc11)).setText(String.format("%02d:%02d:%02d", Integer.valueOf(gregorianCalendar.get(11)), Integer.valueOf(gregorianCalendar.get(12)), Integer.valueOf(gregorianCalendar.get(13))));
                TextView textView29 = (TextView) view.findViewById(R.id.ey_cc21);
                textView29.setText(String.format(tickFormat, Float.valueOf(qHDayInfo2.close)));
                // The text colour comes from pickColor, which compares the tick's close with the
                // target's preSettlePrice.
                textView29.setTextColor(WH_stock_fs.pickColor(wH_stock_fs2.preSettlePrice, qHDayInfo2.close));
                ((TextView) view.findViewById(R.id.ey_cc31)).setText("" + qHDayInfo2.volume);
                return;
            default:
                // Binds the same cells as kind 6, taking the stock and preSettlePrice from a
                // WH_stock_kline target.
                QHDayInfo qHDayInfo = (QHDayInfo) item;
                WH_stock_kline wH_stock_kline2 = (WH_stock_kline) this.target;
                QHStockBase qHStockBase4 = wH_stock_kline2.currentStock;
                String klineFormat = "%." + (qHStockBase4 != null ? qHStockBase4.Digit : 2) + "f";
                long klineTime = qHDayInfo.time;
                GregorianCalendar gregorianCalendar2 = new GregorianCalendar();
                gregorianCalendar2.setTime(new Date(klineTime * 1000));
                ((TextView) view.findViewById(R.id.ey_cc11)).setText(String.format("%02d:%02d:%02d", Integer.valueOf(gregorianCalendar2.get(11)), Integer.valueOf(gregorianCalendar2.get(12)), Integer.valueOf(gregorianCalendar2.get(13))));
                TextView textView30 = (TextView) view.findViewById(R.id.ey_cc21);
                textView30.setText(String.format(klineFormat, Float.valueOf(qHDayInfo.close)));
                textView30.setTextColor(WH_stock_kline.pickColor(wH_stock_kline2.preSettlePrice, qHDayInfo.close));
                ((TextView) view.findViewById(R.id.ey_cc31)).setText("" + qHDayInfo.volume);
                return;
        }
    }

    /**
     * Tests whether item corresponds to key; the accepted key types depend on kind. A null key
     * throws at getClass() in kinds 1, 2 and 4.
     */
    @Override
    public final boolean matches(Object item, Object key)
    {
        switch (this.kind)
        {
            case 0:
                // Fills match only by contract number, so the key must be a String.
                return ((QHClich) item).contract_no.equals((String) key);
            case 1:
                QHGit qHGit = (QHGit) item;
                // An Integer key matches the position id and a QHGit key matches by id. Any other
                // key is cast to String and compared with the contract number, so a key of another
                // type throws ClassCastException.
                if (key.getClass() == Integer.class)
                {
                    if (qHGit.id == ((Integer) key).intValue()) {
                        return true;
                    }
                } else {
                    if (key.getClass() != QHGit.class)
                        return qHGit.contract_no.equals((String) key);
                    return qHGit.id == ((QHGit) key).id;
                }
                return false;
            case 2:
                QHCond qHCond = (QHCond) item;
                // Same scheme as positions, using CondID and ContractNoId.
                if (key.getClass() == Integer.class)
                {
                    if (qHCond.CondID == ((Integer) key).intValue()) {
                        return true;
                    }
                } else {
                    if (key.getClass() != QHCond.class)
                        return qHCond.ContractNoId.equals((String) key);
                    return qHCond.CondID == ((QHCond) key).CondID;
                }
                return false;
            case 4:
                QHEntrust qHEntrust = (QHEntrust) item;
                // Matches an order by id when the key is a QHEntrust or Integer, and by contract
                // number when it is a String. Any other key type returns false.
                if (key.getClass() == QHEntrust.class) {
                    return qHEntrust.id == ((QHEntrust) key).id;
                }
                if (key.getClass() == String.class) {
                    return qHEntrust.contract_no.equals((String) key);
                }
                if (key.getClass() != Integer.class) {
                    return false;
                }
                return qHEntrust.id == ((Integer) key).intValue();
            case 5:
                // Statistics lines never match any key, while kind 6 and every unknown kind match
                // all items.
                return false;
            default:
                return true;
        }
    }
}
