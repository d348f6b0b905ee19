package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHGit;
import com.example.trade.AppGlobals.AppState;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * Issue 8: condition orders and stop-loss/take-profit, through StockMain against the stand-ins.
 * A phone-sized screen: on Robolectric's default 470 dp the trade page leaves its tab pages no height.
 */
@Config(qualifiers = "w411dp-h891dp")
public class ConditionOrderTest extends AppTestBase {

    private static final String CODE = "CL2605";
    private static final String OTHER = "GC2606";
    private static int accounts;

    // ---- driving the app ----

    /** A fresh funded account logged in, CODE opened from the markets tab, its trade tab shown. */
    private WH_stock_trade openTrade() throws Exception {
        String user = "t8c" + (++accounts) + "_" + System.nanoTime() % 100000;
        int id = servers().trade().createAccount(user, "pw8", "pw8", user);
        servers.trade().deposit(id, 720000, user + "-in");
        login(user, "pw8");
        click(R.id.mainpage_tab1);
        View row = waitRow(main.mainPage.marketPage.quoteList,
                v -> v.getTag() instanceof MiniTapAPIQuoteWhole && CODE.equals(((MiniTapAPIQuoteWhole) v.getTag()).ContractNoId));
        row.performClick();
        waitFor("contract page", () -> main.currentPage == 2 && CODE.equals(AppState.whMainPage.contractNo));
        click(R.id.wh_mainpage_lay4);
        return AppState.stockTrade;
    }

    /** As openTrade, then the conditions tab. */
    private QHTiaoJian openConditions() throws Exception {
        WH_stock_trade trade = openTrade();
        click(R.id.qh_kline_cand);
        assertEquals(View.VISIBLE, trade.tiaoJianPage.getVisibility());
        return trade.tiaoJianPage;
    }

    /** The shown row of a list that matches, once the list has laid it out. */
    private static View waitRow(ListView list, Predicate<View> match) {
        View[] found = new View[1];
        waitFor("list row", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (match.test(list.getChildAt(i))) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The shown row of the condition list for a condition id, or null. */
    private static View findRow(QHTiaoJian page, int condId) {
        ListView list = page.conditionList;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof QHCond && ((QHCond) tag).CondID == condId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View condRow(QHTiaoJian page, int condId) {
        waitFor("row of condition " + condId, () -> findRow(page, condId) != null);
        return findRow(page, condId);
    }

    /** A column's text of a condition's row, or null while the row is not shown. */
    private static String column(QHTiaoJian page, int condId, int column) {
        View row = findRow(page, condId);
        return row == null ? null : text(row.findViewById(column));
    }

    private static int rows(QHTiaoJian page) {
        return page.conditionList.adapter.getCount();
    }

    private static void tap(Dialog d, int id) {
        View v = d.findViewById(id);
        assertNotNull("no view " + id + " in dialog", v);
        v.performClick();
        idle();
    }

    private static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    /** A text as the app shows it in its language. */
    private static String tr(String s) {
        return AppState.translate(s);
    }

    private static double last(String code) {
        return servers.market().last(code);
    }

    /** Opens the new-condition dialog with the page's own button. */
    private Dialog newCondDialog() {
        click(R.id.qh_cdbtn20);
        Dialog d = topDialog();
        assertNotNull(d.findViewById(R.id.qh_cond_ok));
        return d;
    }

    /**
     * A price condition "last >= twice the last price" (never holds) through the dialog, on the
     * contract picked with its picker; returns its id once its row shows.
     */
    private int addPendingCondition(QHTiaoJian page, String code) {
        java.util.Set<Integer> before = new java.util.HashSet<>();
        for (Object o : page.conditionList.adapter.items) {
            before.add(((QHCond) o).CondID);
        }
        Dialog d = newCondDialog();
        pickContract(d, code);
        tap(d, R.id.qh_cond_checkmode2);
        type(d, R.id.qh_cond_price1, String.format(Locale.ROOT, "%.2f", last(code) * 2));
        tap(d, R.id.qh_cond_ok);
        int[] id = new int[1];
        waitFor("condition row", () -> {
            for (Object o : page.conditionList.adapter.items) {
                QHCond c = (QHCond) o;
                if (!before.contains(c.CondID) && c.ContractNoId.equals(code) && findRow(page, c.CondID) != null) {
                    id[0] = c.CondID;
                    return true;
                }
            }
            return false;
        });
        return id[0];
    }

    /** The contract picker of the condition dialog: taps the row of the code. */
    private static void pickContract(Dialog d, String code) {
        tap(d, R.id.qh_cond_find);
        Dialog picker = topDialog();
        assertNotSame(d, picker);
        ViewGroup codes = picker.findViewById(R.id.qh_select_codelist);
        View row = null;
        for (int i = 0; i < codes.getChildCount(); i++) {
            if (text(codes.getChildAt(i)).contains(code)) {
                row = codes.getChildAt(i);
            }
        }
        assertNotNull("no picker row for " + code, row);
        row.performClick();
        idle();
        assertTrue(!picker.isShowing() && d.isShowing());
    }

    /** Buys lots of CODE at market with the trade panel and its confirm dialog; returns the position. */
    private QHGit buy(WH_stock_trade trade, int lots) {
        trade.quantityEdit.setText("" + lots);
        trade.priceEdit.setText("");
        click(R.id.hq_kline_btn_buy);
        Dialog confirm = topDialog();
        tap(confirm, R.id.buy_ok);
        waitFor("position", () -> position(CODE) != null);
        return position(CODE);
    }

    private static QHGit position(String code) {
        if (AppState.gits != null) {
            for (QHGit g : AppState.gits) {
                if (g.contract_no.equals(code) && g.keyong > 0) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Types into a field of a shown row, the way a person does: focus it, then type. */
    private static void enter(ListView rows, int index, int field, String value) {
        EditText e = rows.getChildAt(index).findViewById(field);
        e.requestFocus();
        e.setText(value);
        idle();
    }

    /** Opens the stop dialog of a position with its row's 止损止盈 button. */
    private Dialog openStopDialog(WH_stock_trade trade, int gitId) {
        View row = waitRow(trade.chiCangPage.listView, v -> v.getTag() instanceof QHGit && ((QHGit) v.getTag()).id == gitId);
        row.findViewById(R.id.qh_cc24).performClick();
        idle();
        Dialog d = topDialog();
        assertNotNull(d.findViewById(R.id.st_cond_list));
        return d;
    }

    private static String positionColumn(WH_stock_trade trade, int gitId, int column) {
        ListView list = trade.chiCangPage.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof QHGit && ((QHGit) tag).id == gitId) {
                return text(list.getChildAt(i).findViewById(column));
            }
        }
        return null;
    }

    /** The server's stop-loss/take-profit conditions of a position, as the app last got them. */
    private static int stopConds(int gitId) {
        int n = 0;
        if (AppState.condOrders != null) {
            for (QHCond c : AppState.condOrders) {
                if (c.mode == 2 && c.checkmode1 == gitId) {
                    n++;
                }
            }
        }
        return n;
    }

    private static String plain(String price) {
        return new java.math.BigDecimal(price).stripTrailingZeros().toPlainString();
    }

    /** Types into a NumberPicker's text field; the picker takes it over when the field loses focus. */
    private static void pick(android.widget.NumberPicker picker, int value) {
        EditText input = picker.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        input.requestFocus();
        input.setText(String.format(Locale.ROOT, "%02d", value));
    }

    // ---- jobs ----

    /** Job 1: a new price condition with steppers, side, and the contract picker reaches the server and the list. */
    @Test
    public void newConditionIsSentAndListed() throws Exception {
        QHTiaoJian page = openConditions();
        Dialog d = newCondDialog();
        assertEquals(tr("美原油2605"), text(d.findViewById(R.id.qh_cond_code)));
        // a cleared count steps from 0
        type(d, R.id.qh_cond_num, "");
        tap(d, R.id.qh_cond_num_sub);
        tap(d, R.id.qh_cond_num_plus);
        tap(d, R.id.qh_cond_num_plus);
        tap(d, R.id.qh_cond_num_plus);
        tap(d, R.id.qh_cond_num_sub);
        assertEquals("2", text(d.findViewById(R.id.qh_cond_num)));
        type(d, R.id.qh_cond_price1, "68.50");
        tap(d, R.id.qh_cond_price1_plus);
        assertEquals("68.51", text(d.findViewById(R.id.qh_cond_price1)));

        // the contract picker: a market tab lists that market's contracts; a contract row makes
        // it the condition's, with its price format
        tap(d, R.id.qh_cond_find);
        Dialog picker = topDialog();
        ((View) page.conditionItems.get(2)).performClick(); // 黄金
        idle();
        ViewGroup codes = picker.findViewById(R.id.qh_select_codelist);
        assertEquals(1, codes.getChildCount());
        assertTrue(text(codes.getChildAt(0)).contains(OTHER));
        codes.getChildAt(0).performClick();
        idle();
        assertTrue(!picker.isShowing() && d.isShowing());
        assertEquals(tr("美黄金2606"), text(d.findViewById(R.id.qh_cond_code)));
        assertTrue(text(d.findViewById(R.id.qh_cond_price1)).matches("\\d+\\.\\d"));

        String trigger = String.format(Locale.ROOT, "%.1f", last(OTHER) + 500);
        tap(d, R.id.qh_cond_checkmode2);
        type(d, R.id.qh_cond_price1, trigger);
        tap(d, R.id.qh_cond_path2);
        tap(d, R.id.qh_cond_ok);
        assertTrue(!d.isShowing());

        View row = waitRow(page.conditionList, v -> OTHER.equals(text(v.findViewById(R.id.qh_cd1))));
        assertTrue(text(row.findViewById(R.id.qh_cd11)).startsWith(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)));
        assertEquals(tr("价格条件单"), text(row.findViewById(R.id.qh_cd2)));
        assertEquals(tr("开仓") + " " + tr("卖") + " 2", text(row.findViewById(R.id.qh_cd12)));
        assertEquals(">=" + trigger, text(row.findViewById(R.id.qh_cd3)));
        assertEquals(tr("启动"), text(row.findViewById(R.id.qh_cd14)));
        assertEquals(tr("条件单已保存"), lastToast());
    }

    /** Job 2: the list's row buttons and the page's all-buttons change the server's conditions; a row tap shows its contract. */
    @Test
    public void conditionListButtons() throws Exception {
        QHTiaoJian page = openConditions();
        int a = addPendingCondition(page, CODE);
        int b = addPendingCondition(page, OTHER);

        condRow(page, a).findViewById(R.id.qh_cd21).performClick(); // stop
        waitFor("stopped", () -> tr("暂停").equals(column(page, a, R.id.qh_cd14)));
        assertEquals(tr("启动"), column(page, b, R.id.qh_cd14));
        condRow(page, a).findViewById(R.id.qh_cd22).performClick(); // start
        waitFor("started", () -> tr("启动").equals(column(page, a, R.id.qh_cd14)));

        // edit: the dialog comes filled from the condition; OK replaces it on the server
        condRow(page, a).findViewById(R.id.qh_cd20).performClick();
        Dialog d = topDialog();
        assertEquals(tr("修改云条件单"), text(d.findViewById(R.id.qh_cond_title)));
        assertTrue(((RadioButton) d.findViewById(R.id.qh_cond_checkmode2)).isChecked());
        assertEquals("1", text(d.findViewById(R.id.qh_cond_num)));
        tap(d, R.id.qh_cond_num_plus);
        tap(d, R.id.qh_cond_ok);
        waitFor("edited", () -> (tr("开仓") + " " + tr("买") + " 2").equals(column(page, a, R.id.qh_cd12)));
        assertEquals(2, rows(page));

        // a row tap shows its contract on the contract page
        condRow(page, b).performClick();
        idle();
        assertEquals(OTHER, AppState.whMainPage.contractNo);

        condRow(page, a).findViewById(R.id.qh_cd23).performClick(); // delete
        waitFor("deleted", () -> rows(page) == 1 && findRow(page, a) == null);

        click(R.id.qh_cdbtn21);
        waitFor("all stopped", () -> tr("暂停").equals(column(page, b, R.id.qh_cd14)));
        click(R.id.qh_cdbtn22);
        waitFor("all started", () -> tr("启动").equals(column(page, b, R.id.qh_cd14)));
        click(R.id.qh_cdbtn23);
        waitFor("all deleted", () -> rows(page) == 0);
    }

    /** Job 3: the finished-conditions button opens the dialog SMH builds from VC_Cond_List2. */
    @Test
    public void finishedConditionsDialog() throws Exception {
        QHTiaoJian page = openConditions();
        int a = addPendingCondition(page, CODE);
        condRow(page, a).findViewById(R.id.qh_cd23).performClick();
        waitFor("deleted", () -> rows(page) == 0);

        click(R.id.qh_cdbtn24);
        waitFor("finished dialog", () -> topDialog() != null && topDialog().findViewById(R.id.qh_cond_end_list) != null);
        Dialog d = topDialog();
        ViewGroup list = d.findViewById(R.id.qh_cond_end_list);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(CODE, text(row.findViewById(R.id.qh_end_cd1)));
        assertEquals(tr("价格条件单"), text(row.findViewById(R.id.qh_end_cd2)));
        assertEquals(tr("开仓") + " " + tr("买") + " 1", text(row.findViewById(R.id.qh_end_cd12)));
        assertTrue(text(row.findViewById(R.id.qh_end_cd3)).startsWith(">="));
        assertEquals(tr("删除"), text(row.findViewById(R.id.qh_end_cd14)));
        tap(d, R.id.qh_cond_end_ok);
        assertFalse(d.isShowing());
    }

    /**
     * Job 4: a position's stop-loss/take-profit dialog: rows split the quantity, add sends them, the
     * position row shows them; a row deleted after its confirm, and delete-all, remove them again.
     */
    @Test
    public void stopLossTakeProfitOfPosition() throws Exception {
        WH_stock_trade trade = openTrade();
        QHGit git = buy(trade, 3);
        click(R.id.qh_kline_chicang);
        Dialog stop = openStopDialog(trade, git.id);
        ListView rows = stop.findViewById(R.id.st_cond_list);
        waitFor("one row", () -> rows.getChildCount() == 1);
        waitFor("last price", () -> text(stop.findViewById(R.id.st_cond_newprice)).matches("\\d+\\.\\d\\d"));
        assertEquals("3", text(rows.getChildAt(0).findViewById(R.id.st_item_num)));
        assertEquals("", text(rows.getChildAt(0).findViewById(R.id.st_item_loss)));
        // the empty field shows its hint in the run's language (English here)
        assertEquals("SL price", ((TextView) rows.getChildAt(0).findViewById(R.id.st_item_loss)).getHint().toString());

        // two lots on row 1: the third goes to a new row
        enter(rows, 0, R.id.st_item_num, "2");
        enter(rows, 0, R.id.st_item_loss, "");
        waitFor("second row", () -> rows.getChildCount() == 2);
        assertEquals("1", text(rows.getChildAt(1).findViewById(R.id.st_item_num)));
        double last = last(CODE);
        String loss1 = String.format(Locale.ROOT, "%.2f", last - 1.11);
        String win1 = String.format(Locale.ROOT, "%.2f", last + 1.13);
        String loss2 = String.format(Locale.ROOT, "%.2f", last - 2.17);
        enter(rows, 0, R.id.st_item_loss, loss1);
        enter(rows, 0, R.id.st_item_win, win1);
        enter(rows, 1, R.id.st_item_loss, loss2);
        tap(stop, R.id.st_cond_add);
        assertFalse(stop.isShowing());
        waitFor("position shows its stops", () -> ("[" + plain(loss1) + "/2]").equals(positionColumn(trade, git.id, R.id.qh_cc4))
                && ("[" + plain(win1) + "/2]").equals(positionColumn(trade, git.id, R.id.qh_cc14)));
        assertEquals(2, stopConds(git.id));

        // row 2 deleted after its confirm: its lot goes to a blank row, which add leaves out
        Dialog d = openStopDialog(trade, git.id);
        ListView rows2 = d.findViewById(R.id.st_cond_list);
        waitFor("saved rows", () -> rows2.getChildCount() == 2);
        assertEquals(loss2, text(rows2.getChildAt(1).findViewById(R.id.st_item_loss)));
        rows2.getChildAt(1).findViewById(R.id.st_item_del).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) topDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitFor("blank row", () -> rows2.getChildCount() == 2 && "".equals(text(rows2.getChildAt(1).findViewById(R.id.st_item_loss))));
        assertEquals("1", text(rows2.getChildAt(1).findViewById(R.id.st_item_num)));
        tap(d, R.id.st_cond_add);
        waitFor("one stop left", () -> stopConds(git.id) == 1);

        // delete-all of the dialog
        d = openStopDialog(trade, git.id);
        tap(d, R.id.st_cond_del);
        waitFor("no stops", () -> stopConds(git.id) == 0 && "".equals(positionColumn(trade, git.id, R.id.qh_cc4)));
        ListView rows3 = d.findViewById(R.id.st_cond_list);
        waitFor("one blank row", () -> rows3.getChildCount() == 1);
        assertEquals("3", text(rows3.getChildAt(0).findViewById(R.id.st_item_num)));
        tap(d, R.id.st_cond_back);
        assertFalse(d.isShowing());
    }

    /**
     * Job 5: a time condition a few seconds ahead, set with the time picker, shows the picked time
     * and turns into an order on the stand-in. The device is in UTC, away from UTC+8.
     */
    @Test
    public void triggeredConditionBecomesOrder() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            QHTiaoJian page = openConditions();
            while (LocalTime.now().isAfter(LocalTime.of(23, 59, 45))) {
                Thread.sleep(1000); // the dialog's date is today's: wait for the next day
            }
            Dialog d = newCondDialog();
            tap(d, R.id.qh_cond_mode2);
            tap(d, R.id.qh_cond_time);
            TimePickerDialogX picker = (TimePickerDialogX) topDialog();
            LocalTime at = LocalTime.now().plusSeconds(8);
            pick(picker.timePicker.hourPicker, at.getHour());
            pick(picker.timePicker.minutePicker, at.getMinute());
            pick(picker.timePicker.secondPicker, at.getSecond());
            picker.getButton(TimePickerDialogX.BUTTON_POSITIVE).performClick();
            idle();
            String time = String.format(Locale.ROOT, "%02d:%02d:%02d", at.getHour(), at.getMinute(), at.getSecond());
            assertEquals(time, text(d.findViewById(R.id.qh_cond_time_str)));
            tap(d, R.id.qh_cond_num_plus);
            tap(d, R.id.qh_cond_ok);
            View row = waitRow(page.conditionList, v -> true);
            assertEquals(tr("时间条件单"), text(row.findViewById(R.id.qh_cd2)));
            assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + " " + time,
                    text(row.findViewById(R.id.qh_cd3)));

            waitFor("position from the condition", () -> position(CODE) != null && position(CODE).num == 2);
            waitFor("condition gone from the list", () -> rows(page) == 0);
            click(R.id.qh_kline_chicang);
            View pos = waitRow(AppState.stockTrade.chiCangPage.listView, v -> v.getTag() instanceof QHGit
                    && CODE.equals(((QHGit) v.getTag()).contract_no));
            assertEquals(2, ((QHGit) pos.getTag()).num);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- rules and error paths ----

    /** OK refuses a trigger the last price or the clock has already reached, with the code's messages; nothing is sent. */
    @Test
    public void okRefusesTriggersAlreadyReached() throws Exception {
        QHTiaoJian page = openConditions();
        Dialog d = newCondDialog();
        // <= a price above the last price holds at once
        type(d, R.id.qh_cond_price1, String.format(Locale.ROOT, "%.2f", last(CODE) * 2));
        tap(d, R.id.qh_cond_ok);
        assertEquals(tr("价格已达到触发条件, 请重新设置触发价!"), lastToast());
        assertTrue(d.isShowing());
        // >= a price below it too
        tap(d, R.id.qh_cond_checkmode2);
        type(d, R.id.qh_cond_price1, String.format(Locale.ROOT, "%.2f", last(CODE) / 2));
        tap(d, R.id.qh_cond_ok);
        assertEquals(tr("价格已达到触发条件, 请重新设置触发价!"), lastToast());
        assertTrue(d.isShowing());
        // a time condition for yesterday, picked with the date dialog
        tap(d, R.id.qh_cond_mode2);
        assertEquals(View.VISIBLE, d.findViewById(R.id.qh_cond_mode_board2).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.qh_cond_mode_board1).getVisibility());
        tap(d, R.id.qh_cond_date);
        DatePickerDialog date = (DatePickerDialog) topDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        date.getDatePicker().updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(yesterday.toString(), text(d.findViewById(R.id.qh_cond_date_str)));
        tap(d, R.id.qh_cond_ok);
        assertEquals(tr("时间已达到触发条件, 请重新设置触发时间!"), lastToast());
        assertTrue(d.isShowing());
        tap(d, R.id.qh_cond_cancel);
        idle();
        assertEquals(0, rows(page));
    }

    /**
     * The stop dialog (buy position) refuses a stop-loss at or above the last price and a
     * take-profit at or below it, with the code's messages; a quantity beyond the position comes
     * back to it; deleting the only row leaves one blank row of all lots.
     */
    @Test
    public void stopDialogRules() throws Exception {
        WH_stock_trade trade = openTrade();
        QHGit git = buy(trade, 3);
        click(R.id.qh_kline_chicang);
        Dialog d = openStopDialog(trade, git.id);
        ListView rows = d.findViewById(R.id.st_cond_list);
        waitFor("one row", () -> rows.getChildCount() == 1);
        double last = last(CODE);
        enter(rows, 0, R.id.st_item_loss, String.format(Locale.ROOT, "%.2f", last + 5));
        tap(d, R.id.st_cond_add);
        assertEquals(tr("序号:1 止损价必须低于该合约的最新价"), lastToast());
        assertTrue(d.isShowing());
        enter(rows, 0, R.id.st_item_loss, String.format(Locale.ROOT, "%.2f", last - 5));
        enter(rows, 0, R.id.st_item_win, String.format(Locale.ROOT, "%.2f", last - 5));
        tap(d, R.id.st_cond_add);
        assertEquals(tr("序号:1 止盈价必须高于该合约的最新价"), lastToast());
        assertTrue(d.isShowing());

        // a lone "." is no price; 1 lot leaves the other 2 to a blank row, 5 lots then take its place
        enter(rows, 0, R.id.st_item_loss, ".");
        enter(rows, 0, R.id.st_item_num, "1");
        assertEquals(0, ((QHCond) rows.getChildAt(0).findViewById(R.id.st_item_loss).getTag()).price1, 0);
        enter(rows, 0, R.id.st_item_win, "");
        waitFor("a blank row of 2", () -> rows.getChildCount() == 2
                && "2".equals(text(rows.getChildAt(1).findViewById(R.id.st_item_num))));
        enter(rows, 0, R.id.st_item_num, "5");
        enter(rows, 0, R.id.st_item_win, "");
        waitFor("quantity cut back", () -> rows.getChildCount() == 1
                && "3".equals(text(rows.getChildAt(0).findViewById(R.id.st_item_num))));

        rows.getChildAt(0).findViewById(R.id.st_item_del).performClick();
        idle();
        ((AlertDialog) topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitFor("blank row of all lots", () -> rows.getChildCount() == 1
                && "3".equals(text(rows.getChildAt(0).findViewById(R.id.st_item_num)))
                && "".equals(text(rows.getChildAt(0).findViewById(R.id.st_item_loss))));
        assertEquals(0, stopConds(git.id));
    }
}
