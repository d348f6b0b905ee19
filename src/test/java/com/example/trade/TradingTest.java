package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.NewTapAPIQuoteWhole;
import com.example.mystruct.QHClich;
import com.example.mystruct.QHEntrust;
import com.example.mystruct.QHGit;
import com.example.trade.AppGlobals.AppState;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Issue 7: trading on the trade tab of page 2 (WH_stock_trade and its tab pages), through
 * StockMain against the stand-in trade server. Each test logs in with an account of its own.
 * A phone-sized screen: the trade page's lists get no height on Robolectric's default 470dp.
 */
@Config(qualifiers = "w411dp-h891dp")
public class TradingTest extends AppTestBase {
    private static final String CODE = "CL2605";
    private static int seq;

    // ---- the jobs ----

    /** Job 1: trade panel (typed price, limit and market, open and close) and the quick bar. */
    @Test
    public void ordersFromTradePanelAndQuickBarReachPositionsOrdersAndFunds() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        click(R.id.qh_kline_trademode1);

        // a typed price shows on both panels and later quotes leave it; emptied, the quote's ask comes back
        trade.priceEdit.setText("60.00");
        String vol = text(trade.volView);
        waitFor("a quote", () -> !text(trade.volView).equals(vol));
        assertEquals("60.00", text(trade.buyPriceView));
        assertEquals("60.00", text(trade.sellPriceView));
        trade.priceEdit.setText("");
        MiniTapAPIQuoteWhole q = AppState.quoteMap.get(CODE.hashCode());
        assertEquals(String.format("%.2f", q.QAskPrice), text(trade.buyPriceView));

        // market buy 2 to open
        Dialog d = order(trade, trade.buyPanel, "2", "");
        assertEquals(AppState.translate("数量：") + "2", text(d.findViewById(R.id.buy_title4)));
        assertEquals(AppState.translate("价格：") + AppState.translate("市价"), text(d.findViewById(R.id.buy_title3)));
        assertEquals(AppState.translate("类型：") + AppState.translate("买") + AppState.translate("开"),
                text(d.findViewById(R.id.buy_title5)));
        click(R.id.buy_ok);
        QHGit longPos = waitPosition(trade, g -> g.path == 0 && g.num == 2);
        waitFor("funds after the fill", () -> AppState.userFund.ZyFunds == 2000);
        assertEquals(10, AppState.userFund.Fees, 1e-9);
        assertEquals(AppState.translate("可用资金:") + String.format(" %.2f", AppState.userFund.KyFunds),
                text(trade.availableFundsView));

        // close 1 with a limit sell below the bid (fills at once): the buy side has nothing to close
        waitCloseable(trade, 2);
        click(R.id.hq_kline_close);
        assertFalse(trade.buySelected);
        assertTrue(trade.sellSelected);
        double limit = AppState.quoteMap.get(CODE.hashCode()).QBidPrice - 1;
        d = order(trade, trade.sellPanel, "1", String.format("%.2f", limit));
        assertEquals(AppState.translate("价格：") + String.format("%.2f", limit) + AppState.translate("f元").substring(1),
                text(d.findViewById(R.id.buy_title3)));
        click(R.id.buy_ok);
        waitPosition(trade, g -> g.id == longPos.id && g.num == 1);

        // today's orders: both filled, the limit order at its own price, its fill at the market's
        click(R.id.qh_kline_today);
        waitFor("two filled orders", () -> count(trade.toDayPage.orderList, e -> ((QHEntrust) e).status == 1) == 2);
        assertEquals(String.format("%.2f", limit),
                text(row(trade.toDayPage.orderList, e -> ((QHEntrust) e).tradetype == 0).findViewById(R.id.qh_cc2)));
        waitFor("the close fill", () -> count(trade.chengjiaoPage.listView, x -> ((QHClich) x).open_close == 1
                && ((QHClich) x).price > limit) == 1);

        // the quick buy/sell bar of the time-share tab opens a short
        click(R.id.wh_mainpage_lay2);
        click(R.id.wh_fs_order);
        assertEquals(View.VISIBLE, find(R.id.wh_main_trade).getVisibility());
        ((TextView) find(R.id.wh_main_num)).setText("3");
        click(R.id.wh_main_sell);
        assertEquals(AppState.translate("数量：") + "3", text(topDialog().findViewById(R.id.buy_title4)));
        click(R.id.buy_ok);
        waitFor("short position", () -> gits(g -> g.path == 1 && g.num == 3) != null);
        assertEquals(2, AppState.gits.length);
    }

    /** Job 2: position rows with live floating P/L; quick lock, reverse, close; row tap; close all. */
    @Test
    public void positionRowsShowLiveProfitAndTheirButtonsTrade() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        click(R.id.qh_kline_trademode1);
        order(trade, trade.buyPanel, "3", "");
        click(R.id.buy_ok);
        QHGit a = waitPosition(trade, g -> g.path == 0 && g.num == 3);

        QH_Comm_ListView list = trade.chiCangPage.listView;
        // a device whose decimal separator is a comma binds the row with a point
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            View bound = list.adapter.getView(0, null, list);
            assertFalse(text(bound.findViewById(R.id.qh_cc3)).contains(","));
        } finally {
            java.util.Locale.setDefault(locale);
        }
        waitFor("P/L from the pushed quote", () -> {
            NewTapAPIQuoteWhole nq = (NewTapAPIQuoteWhole) trade.chiCangPage.priceMap.get(CODE);
            View r = rowNow(list, g -> ((QHGit) g).id == a.id);
            return nq != null && r != null && text(r.findViewById(R.id.qh_cc13)).equals(
                    String.format("%.2f", (nq.QBidPrice - a.price) * a.multiplier * a.num / a.exchange_usd) + "USD");
        });

        // quick lock: the other side opens with the same quantity
        row(list, g -> ((QHGit) g).id == a.id).findViewById(R.id.qh_cc23).performClick();
        confirm();
        QHGit b = waitPosition(trade, g -> g.path == 1 && g.num == 3);
        // quick reverse of the short: it closes and a long of 3 opens
        row(list, g -> ((QHGit) g).id == b.id).findViewById(R.id.qh_cc22).performClick();
        confirm();
        QHGit c = waitPosition(trade, g -> g.path == 0 && g.id != a.id && g.num == 3);
        assertNull(gits(g -> g.id == b.id));
        // quick close of the new long
        row(list, g -> ((QHGit) g).id == c.id).findViewById(R.id.qh_cc21).performClick();
        confirm();
        waitFor("closed", () -> AppState.gits.length == 1 && list.adapter.getCount() == 1);

        // a row tap selects the position to close: its size, close mode, only the sell side
        waitCloseable(trade, 3);
        waitFor("no short", () -> text(trade.maxBuyNumView).endsWith("/0"));
        row(list, g -> ((QHGit) g).id == a.id).performClick();
        idle();
        assertEquals("3", trade.quantityEdit.getText().toString());
        assertEquals(a.id, trade.selectedGitId);
        assertTrue(trade.closeView.isSelected());
        assertTrue(trade.sellSelected);
        assertFalse(trade.buySelected);

        // close all
        row(list, g -> ((QHGit) g).id == a.id).findViewById(R.id.qh_cc20).performClick();
        confirm();
        waitFor("no positions", () -> AppState.gits.length == 0 && list.adapter.getCount() == 0);
    }

    /** Job 3: open limit orders far below the price; cancel one, then cancel all. */
    @Test
    public void todaysOrdersCancelOneThenAll() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        click(R.id.qh_kline_trademode1);
        click(R.id.qh_kline_today);
        double fundsBefore = AppState.userFund.KyFunds;
        for (int i = 0; i < 2; i++) {
            order(trade, trade.buyPanel, "1", "30.00");
            click(R.id.buy_ok);
        }
        QH_Comm_ListView list = trade.toDayPage.orderList;
        waitFor("two open orders", () -> count(list, e -> ((QHEntrust) e).status == 0) == 2);
        waitFor("margin set aside", () -> AppState.userFund.KyFunds < fundsBefore - 2000);
        QHEntrust first = (QHEntrust) list.adapter.getItem(1);
        View r = row(list, e -> ((QHEntrust) e).id == first.id);
        assertEquals(AppState.translate("未成交"), text(r.findViewById(R.id.qh_cc14)));
        assertEquals(AppState.translate("开仓 限价 买"), text(r.findViewById(R.id.qh_cc13)));
        assertEquals("30.00", text(r.findViewById(R.id.qh_cc2)));

        r.findViewById(R.id.qh_dd21).performClick();
        waitFor("one cancelled", () -> {
            View x = rowNow(list, e -> ((QHEntrust) e).id == first.id && ((QHEntrust) e).status == 2);
            return x != null && text(x.findViewById(R.id.qh_cc14)).equals(AppState.translate("已撤单"))
                    && x.findViewById(R.id.qh_funcbar).getVisibility() == View.GONE;
        });
        assertEquals(1, count(list, e -> ((QHEntrust) e).status == 0));

        row(list, e -> ((QHEntrust) e).status == 0).findViewById(R.id.qh_dd20).performClick();
        waitFor("all cancelled", () -> count(list, e -> ((QHEntrust) e).status == 2) == 2);
        waitFor("margin back", () -> AppState.userFund.KyFunds == fundsBefore);
        assertEquals(0, AppState.gits.length);
    }

    /** Job 4: the fills page lists today's fills; a row tap shows its contract. */
    @Test
    public void fillsListTodaysFillsAndRowShowsItsContract() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        click(R.id.qh_kline_trademode1);
        order(trade, trade.buyPanel, "2", "");
        click(R.id.buy_ok);
        QHGit g = waitPosition(trade, x -> x.num == 2);

        // another contract's trade tab, then the fills page
        click(R.id.wh_trade_back);
        assertEquals(1, main.currentPage);
        trade = openTradeTab("GC2606");
        assertEquals("GC2606", trade.currentContractNo);
        click(R.id.qh_kline_chengjiao);
        QH_Comm_ListView list = trade.chengjiaoPage.listView;
        View r = row(list, x -> ((QHClich) x).contract_no.equals(CODE));
        assertEquals("2", text(r.findViewById(R.id.qh_cc2)));
        assertEquals(AppState.translate("开仓 买"), text(r.findViewById(R.id.qh_cc12)));
        assertEquals(String.format("%.2f", g.price), text(r.findViewById(R.id.qh_cc3)));
        assertEquals("10.00", text(r.findViewById(R.id.qh_cc14)));

        r.performClick();
        idle();
        assertEquals(CODE, trade.currentContractNo);
        assertEquals(CODE, text(trade.stockCodeView));
    }

    /** Job 5: the funds page's twelve values, the account line and the quick-mode labels. */
    @Test
    public void fundsPageAccountLineAndTradeModeLabels() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        assertEquals(AppState.translate("欢迎您: ") + "T7", text(trade.userNameView));
        click(R.id.qh_kline_trademode2);
        assertEquals(AppState.translate("买多"), text(trade.buyTitleView));
        assertEquals(AppState.translate("卖空"), text(trade.sellTitleView));
        assertEquals(AppState.translate("先开先平"), text(trade.closeTitleView));
        assertFalse(trade.closeButtonPanel.isEnabled());

        click(R.id.qh_kline_find);
        double in = AppState.userFund.PayOut;
        assertTrue(in > 0);
        String[] fresh = funds(trade);
        String money = String.format("%.2f", in);
        assertEquals(money, fresh[0]);
        assertEquals(money, fresh[1]);
        assertEquals(money, fresh[2]);
        assertEquals("0.00", fresh[3]);
        assertEquals("0.00%", fresh[5]);
        assertEquals("0.00", fresh[8]);
        assertEquals(money, fresh[9]);
        assertTrue(fresh[11].matches("\\d\\d:\\d\\d:\\d\\d"));

        // a buy of 1 (quick mode: the panels open) takes margin and fees
        order(trade, trade.buyPanel, "1", "");
        click(R.id.buy_ok);
        waitFor("funds after the fill", () -> "1000.00".equals(funds(trade)[3]));
        String[] v = funds(trade);
        assertEquals(String.format("%.2f", in - 5), v[0]);
        assertEquals(String.format("%.2f", AppState.userFund.FloatFund), v[1]);
        assertEquals(String.format("%.2f", AppState.userFund.KyFunds), v[2]);
        assertEquals(String.format("%.2f%%", 1000 / AppState.userFund.FloatFund * 100), v[5]);
        assertEquals(String.format("%.2f", AppState.userFund.GitFloat), v[6]);
        assertEquals("0.00", v[7]);
        assertEquals("5.00", v[8]);
        assertEquals(money, v[9]);
        assertEquals(String.format("%.2f", in - 5), v[10]);

        // holding a long: buy adds, sell locks, the close panel closes it
        waitFor("labels", () -> text(trade.buyTitleView).equals(AppState.translate("加多")));
        assertEquals(AppState.translate("锁仓"), text(trade.sellTitleView));
        assertEquals(AppState.translate("平仓"), text(trade.closeActionView));
        assertTrue(trade.closeButtonPanel.isEnabled());
        int max = (int) (AppState.userFund.KyFunds / 1005);
        assertEquals(AppState.translate("卖  可开<=" + max + " 可平/1"), text(trade.maxSellNumView));
        trade.closeButtonPanel.performClick();
        idle();
        assertEquals(AppState.translate("类型：") + AppState.translate("卖") + AppState.translate("平"),
                text(topDialog().findViewById(R.id.buy_title5)));
        click(R.id.buy_ok);
        waitFor("closed", () -> AppState.gits.length == 0);
        waitFor("labels back", () -> text(trade.buyTitleView).equals(AppState.translate("买多")));
    }

    /** Job 6: statistics from a chosen start date; the date button saves them to his.txt. */
    @Test
    public void statisticsFromChosenStartDateAndSaved() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        click(R.id.qh_kline_trademode1);
        order(trade, trade.buyPanel, "1", "");
        click(R.id.buy_ok);
        waitPosition(trade, g -> g.num == 1);

        click(R.id.qh_kline_tongji);
        QH_Comm_ListView list = trade.tongJiPage.statList;
        String today = LocalDate.now().toString();
        assertEquals(today, text(trade.tongJiPage.startDateView));
        View r = row(list, l -> ((String) l).startsWith("成交笔数"));
        assertEquals("1", text(r.findViewById(R.id.qh_cc2)));

        // a start date chosen in the date picker asks again from that date
        click(R.id.QHStartDate);
        DatePickerDialog picker = (DatePickerDialog) topDialog();
        assertEquals(LocalDate.now().getMonthValue() - 1, picker.getDatePicker().getMonth());
        assertEquals(LocalDate.now().getDayOfMonth(), picker.getDatePicker().getDayOfMonth());
        LocalDate day = LocalDate.now().minusDays(3);
        picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(day.toString(), text(trade.tongJiPage.startDateView));
        View first = row(list, l -> ((String) l).startsWith("起始日期," + day));
        assertEquals(day.toString(), text(first.findViewById(R.id.qh_cc2)));
        assertEquals(today, text(first.findViewById(R.id.qh_cc4)));

        // the date button saves the lines shown
        File his = new File(AppState.appDir, "his.txt");
        his.delete();
        click(R.id.qh_tj_date);
        String saved = new String(Files.readAllBytes(his.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.startsWith("起始日期," + day));
        assertEquals(list.adapter.getCount(), saved.split("\r\n").length);
        assertEquals(AppState.translate("保存成功:" + AppState.appDir + "/his.txt"), lastToast());
    }

    // ---- rules and error paths ----

    /** Orders never sent: no quantity, a greyed side, no selection, the confirm dialog cancelled. */
    @Test
    public void ordersRefusedOrCancelledAreNotSent() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        click(R.id.qh_kline_trademode1);
        Dialog before = topDialog();

        trade.quantityEdit.setText("0");
        trade.buyPanel.performClick();
        idle();
        assertEquals(AppState.translate("数量不能为0"), lastToast());
        ShadowToast.reset();
        trade.quantityEdit.setText("");
        trade.sellPanel.performClick();
        idle();
        assertEquals(AppState.translate("数量不能为0"), lastToast());

        // close mode with no position: both sides are greyed and do nothing
        click(R.id.hq_kline_close);
        assertFalse(trade.buySelected);
        assertFalse(trade.sellSelected);
        trade.quantityEdit.setText("1");
        trade.buyPanel.performClick();
        trade.sellPanel.performClick();
        idle();
        assertTrue(topDialog() == before);

        // quick mode's close panel without a position
        click(R.id.qh_kline_trademode2);
        assertFalse(trade.closeButtonPanel.isEnabled());
        trade.closeButtonPanel.performClick();
        idle();
        assertTrue(topDialog() == before);

        // the quick bar, emptied quantity
        click(R.id.wh_mainpage_lay2);
        click(R.id.wh_fs_order);
        ((TextView) find(R.id.wh_main_num)).setText("");
        ShadowToast.reset();
        click(R.id.wh_main_buy);
        assertEquals(AppState.translate("数量不能为0"), lastToast());
        assertTrue(topDialog() == before);

        // the confirm dialog's cancel closes it unsent: the next order is the only one
        ((TextView) find(R.id.wh_main_num)).setText("1");
        click(R.id.wh_main_buy);
        Dialog d = topDialog();
        assertTrue(d != before && d.findViewById(R.id.buy_cancel) != null);
        click(R.id.buy_cancel);
        assertFalse(d.isShowing());
        ((TextView) find(R.id.wh_main_num)).setText("2");
        click(R.id.wh_main_buy);
        click(R.id.buy_ok);
        waitFor("the one order", () -> AppState.gits.length > 0);
        assertEquals(1, AppState.gits.length);
        assertEquals(2, AppState.gits[0].num);
    }

    /** A position reserved by a pending close: the quick buttons refuse it and close all skips it. */
    @Test
    public void positionReservedByPendingCloseIsNotClosedAgain() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        click(R.id.qh_kline_trademode1);
        order(trade, trade.buyPanel, "1", "");
        click(R.id.buy_ok);
        QHGit a = waitPosition(trade, g -> g.num == 1);
        waitCloseable(trade, 1);
        // a limit sell far above the price: it stays open and holds the whole position
        click(R.id.hq_kline_close);
        order(trade, trade.sellPanel, "1", "99.00");
        click(R.id.buy_ok);
        QH_Comm_ListView list = trade.chiCangPage.listView;
        waitFor("order open", () -> AppState.userFund.Fees > 0 && count(trade.toDayPage.orderList, e -> ((QHEntrust) e).status == 0) == 1);
        click(R.id.qh_kline_chicang);
        waitFor("reserved", () -> gits(g -> g.id == a.id && g.keyong == 0) != null
                && rowNow(list, g -> ((QHGit) g).keyong == 0) != null);

        for (int button : new int[] {R.id.qh_cc21, R.id.qh_cc22, R.id.qh_cc23}) {
            Dialog before = topDialog();
            row(list, g -> ((QHGit) g).id == a.id).findViewById(button).performClick();
            idle();
            assertEquals(AppState.translate("持仓数量不足"), lastToast());
            assertTrue(topDialog() == before);
        }
        row(list, g -> ((QHGit) g).id == a.id).findViewById(R.id.qh_cc20).performClick();
        confirm();
        // nothing was sent: the position and the one pending order stay
        click(R.id.qh_kline_today);
        QH_Comm_ListView orders = trade.toDayPage.orderList;
        waitFor("orders", () -> orders.adapter.getCount() == 2);
        assertEquals(1, count(orders, e -> ((QHEntrust) e).status == 0));
        assertNotNull(gits(g -> g.id == a.id && g.num == 1));
    }

    /** Standard mode closes the position a row tap selected, and after it is gone another one. */
    @Test
    public void standardModeCloseTakesTheSelectedPosition() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        click(R.id.qh_kline_trademode1);
        order(trade, trade.buyPanel, "1", "");
        click(R.id.buy_ok);
        QHGit a = waitPosition(trade, g -> g.num == 1);
        order(trade, trade.buyPanel, "2", "");
        click(R.id.buy_ok);
        QHGit b = waitPosition(trade, g -> g.num == 2);
        waitCloseable(trade, 3);

        // the second position, tapped, is the one a sell closes
        QH_Comm_ListView list = trade.chiCangPage.listView;
        row(list, g -> ((QHGit) g).id == b.id).performClick();
        idle();
        assertEquals("2", trade.quantityEdit.getText().toString());
        order(trade, trade.sellPanel, "2", "");
        click(R.id.buy_ok);
        waitFor("tapped position closed", () -> gits(g -> g.id == b.id) == null && AppState.gits.length == 1);
        assertNotNull(gits(g -> g.id == a.id && g.num == 1));

        // with the selected position gone, the next close takes the one left
        waitCloseable(trade, 1);
        click(R.id.hq_kline_close);
        order(trade, trade.sellPanel, "1", "");
        click(R.id.buy_ok);
        waitFor("last position closed: " + lastToast(), () -> AppState.gits.length == 0);
    }

    /** Quick mode holding both sides: the labels say so, and the close panel closes the tapped side. */
    @Test
    public void quickModeWithBothSidesHeldClosesTheTappedSide() throws Exception {
        loginOwn();
        WH_stock_trade trade = openTradeTab(CODE);
        click(R.id.qh_kline_trademode2);
        order(trade, trade.buyPanel, "1", "");
        click(R.id.buy_ok);
        QHGit a = waitPosition(trade, g -> g.path == 0);
        order(trade, trade.sellPanel, "2", "");
        click(R.id.buy_ok);
        QHGit b = waitPosition(trade, g -> g.path == 1);
        waitFor("both sides", () -> text(trade.sellTitleView).equals(AppState.translate("加空")));
        assertEquals(AppState.translate("加多"), text(trade.buyTitleView));
        // the first position is selected by itself
        waitFor("long selected", () -> text(trade.closeActionView).equals(AppState.translate("平多单")));

        row(trade.chiCangPage.listView, g -> ((QHGit) g).id == b.id).performClick();
        waitFor("short selected", () -> text(trade.closeActionView).equals(AppState.translate("平空单")));
        trade.closeButtonPanel.performClick();
        idle();
        Dialog d = topDialog();
        assertEquals(AppState.translate("数量：") + "2", text(d.findViewById(R.id.buy_title4)));
        assertEquals(AppState.translate("类型：") + AppState.translate("买") + AppState.translate("平"),
                text(d.findViewById(R.id.buy_title5)));
        click(R.id.buy_ok);
        waitFor("short closed", () -> gits(g -> g.id == b.id) == null);
        assertNotNull(gits(g -> g.id == a.id && g.num == 1));
    }

    // ---- helpers ----

    /** Waits until the sell side's label shows n lots of long positions to close. */
    private static void waitCloseable(WH_stock_trade trade, int n) {
        waitFor("closeable " + n, () -> text(trade.maxSellNumView).endsWith("/" + n));
    }

    /** Logs in with a new account of its own, funded by a deposit. */
    private void loginOwn() throws Exception {
        servers();
        String user = "t7u" + (++seq) + "_" + (System.nanoTime() % 100000);
        int id = servers.trade().createAccount(user, "pw7", "pw7", "T7");
        assertTrue(servers.trade().deposit(id, 720000, "t7-" + user));
        login(user, "pw7");
        waitFor("deposit in the funds", () -> AppState.userFund.PayOut > 0);
    }

    /** A tap on the contract's row of page 1's market list opens it; page 2's tab bar opens its trade tab. */
    private WH_stock_trade openTradeTab(String code) {
        row(main.mainPage.marketPage.quoteList, q -> ((MiniTapAPIQuoteWhole) q).ContractNoId.equals(code)).performClick();
        idle();
        assertEquals(2, main.currentPage);
        click(R.id.wh_mainpage_lay4);
        WH_stock_trade trade = main.whPage.mPanel5;
        assertEquals(View.VISIBLE, trade.getVisibility());
        assertEquals(code, trade.currentContractNo);
        return trade;
    }

    /** Types quantity and price, taps a panel and returns the confirm dialog it opens. */
    private Dialog order(WH_stock_trade trade, View panel, String qty, String price) {
        trade.quantityEdit.setText(qty);
        trade.priceEdit.setText(price);
        Dialog before = topDialog();
        panel.performClick();
        idle();
        Dialog d = topDialog();
        assertTrue("no confirm dialog", d != null && d != before && d.findViewById(R.id.buy_ok) != null);
        return d;
    }

    /** The OK of the confirmation dialog showing. */
    private static void confirm() {
        ((AlertDialog) topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static QHGit gits(Predicate<QHGit> p) {
        if (AppState.gits != null) {
            for (QHGit g : AppState.gits) {
                if (p.test(g)) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Waits until the positions page lists a position that p accepts, and returns it. */
    private QHGit waitPosition(WH_stock_trade trade, Predicate<QHGit> p) {
        QHGit[] found = new QHGit[1];
        waitFor("position", () -> {
            for (Object o : trade.chiCangPage.listView.adapter.items) {
                if (p.test((QHGit) o)) {
                    found[0] = (QHGit) o;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static int count(QH_Comm_ListView list, Predicate<Object> p) {
        int n = 0;
        for (Object o : list.adapter.items) {
            if (p.test(o)) {
                n++;
            }
        }
        return n;
    }

    private static String[] funds(WH_stock_trade trade) {
        List<String> out = new ArrayList<>();
        for (Object v : trade.findPage.valueViews) {
            out.add(text((View) v));
        }
        return out.toArray(new String[0]);
    }

    /** The row view on screen for an item p accepts, or null. */
    private static View rowNow(QH_Comm_ListView list, Predicate<Object> p) {
        for (int i = 0; i < list.getChildCount(); i++) {
            int pos = list.getFirstVisiblePosition() + i;
            if (pos < list.adapter.getCount() && p.test(list.adapter.getItem(pos))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the list to show a row for an item p accepts. */
    private static View row(QH_Comm_ListView list, Predicate<Object> p) {
        View[] found = new View[1];
        waitFor("row on screen", () -> (found[0] = rowNow(list, p)) != null);
        return found[0];
    }
}
