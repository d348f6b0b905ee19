package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import chart.KLineChart;
import chart.Series;

import com.example.gongsi.StockView;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHDayInfo;
import com.example.mystruct.QHStockType;
import com.example.trade.AppGlobals.AppState;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Issue 6: the contract page (page 2 of StockMain: quote board, time-share chart, K-line chart,
 * favourite toggle, its tab bar and quick order bar), opened from the markets list after a login,
 * against the stand-in servers. No test draws: the charts are checked by the series, offsets and
 * flags StockView and KLineChart keep (Robolectric's default graphics, on any machine). Until a
 * first onDraw, StockView's pane heights are -1 (a tap anywhere reaches the lower indicator pane),
 * KLineChart's plotWidth is 0 and a pinch snaps the bars to 1 px.
 */
public class ContractPageTest extends AppTestBase {

    /** AppState is static: a later test's login must find no contract page and no favourites. */
    @After
    public void leaveContractPage() {
        AppState.whMainPage = null;
        AppState.stockTrade = null;
        AppState.watchList.clear();
    }

    // ---- driving the page ----

    /** Logs in, then taps the markets tab and the contract's row; returns the contract page. */
    private WH_mainpage open(String code) throws Exception {
        login("1234", "1234");
        return openRow(code);
    }

    /** After the login: taps the markets tab and the contract's row; returns the contract page. */
    private WH_mainpage openRow(String code) {
        click(R.id.mainpage_tab1);
        ListView list = main.mainPage.marketPage.quoteList;
        waitFor("row of " + code, () -> rowOf(list, code) != null);
        rowOf(list, code).performClick();
        idle();
        assertEquals(2, main.currentPage);
        WH_mainpage page = main.whPage;
        assertEquals(code, page.contractNo);
        return page;
    }

    private static View rowOf(ListView list, String code) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Object tag = row.getTag();
            if (tag instanceof MiniTapAPIQuoteWhole && code.equals(((MiniTapAPIQuoteWhole) tag).ContractNoId)) {
                return row;
            }
        }
        return null;
    }

    /** The TextView inside group whose text contains part. */
    private static TextView textContaining(View group, String part) {
        if (group instanceof TextView && ((TextView) group).getText().toString().contains(part)) {
            return (TextView) group;
        }
        if (group instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) group;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = textContaining(g.getChildAt(i), part);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A two-finger event: pointer 0 at x0, pointer 1 at x1, both at height y. */
    private static void touch2(View v, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap: down and up at one point, without waiting (no long press). */
    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** The list's rows show the time, price and volume of their ticks (once laid out again). */
    private static boolean rowsShowTicks(ListView list, String priceFormat) {
        ArrayList<?> items = ((QH_Comm_ListView) list).adapter.items;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int at = list.getFirstVisiblePosition() + i;
            if (at >= items.size()) {
                return false;
            }
            QHDayInfo t = (QHDayInfo) items.get(at);
            if (!hms(t.time).equals(text(row.findViewById(R.id.ey_cc11)))
                    || !String.format(priceFormat, t.close).equals(text(row.findViewById(R.id.ey_cc21)))
                    || !("" + t.volume).equals(text(row.findViewById(R.id.ey_cc31)))) {
                return false;
            }
        }
        return true;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Stock", 0);
    }

    private static String hms(int epochSecond) {
        return DateTimeFormatter.ofPattern("HH:mm:ss").format(Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()));
    }

    private static double[] series(KLineChart chart, String name) {
        Series s = chart.findSeries(name);
        assertNotNull("series " + name, s);
        double[] v = new double[s.count];
        System.arraycopy(s.values, 0, v, 0, s.count);
        return v;
    }

    // ---- job 1: quote board ----

    private static String[] boardTexts(WH_stock_base b) {
        TextView[] views = {b.qAskPriceText, b.qAskQtyText, b.qBidPriceText, b.qBidQtyText, b.qLastQtyText,
                b.qSettlePriceText, b.qOutsideQtyText, b.qPreSettlePriceText, b.qInsideQtyText,
                b.qPreClosingPriceText, b.qLimitUpPriceText, b.qLimitDownPriceText, b.qLastPriceText,
                b.grawText, b.qOpeningPriceText, b.qTotalQtyText, b.qHighPriceText, b.qPositionQtyText,
                b.qLowPriceText};
        String[] out = new String[views.length];
        for (int i = 0; i < views.length; i++) {
            out[i] = text(views[i]);
        }
        return out;
    }

    private static String[] expectedBoard(MiniTapAPIQuoteWhole q, int digits) {
        String f = "%." + digits + "f";
        double chg = q.QLastPrice - q.QPreSettlePrice;
        return new String[]{String.format(f, q.QAskPrice), "" + q.QAskQty, String.format(f, q.QBidPrice),
                "" + q.QBidQty, "" + q.QLastQty, String.format(f, q.QSettlePrice), "" + q.QOutsideQty,
                String.format(f, q.QPreSettlePrice), "" + q.QInsideQty, String.format(f, q.QPreClosingPrice),
                String.format(f, q.QLimitUpPrice), String.format(f, q.QLimitDownPrice), String.format(f, q.QLastPrice),
                String.format(f + "/%.2f%%", chg, chg * 100 / q.QPreSettlePrice), String.format(f, q.QOpeningPrice),
                "" + q.QTotalQty, String.format(f, q.QHighPrice), "" + q.QPositionQty, String.format(f, q.QLowPrice)};
    }

    /** The board equals the newest quote the app received for code. */
    private static boolean boardShowsLatest(WH_stock_base b, String code, int digits) {
        MiniTapAPIQuoteWhole q = AppState.quoteMap.get(code.hashCode());
        return q != null && java.util.Arrays.equals(expectedBoard(q, digits), boardTexts(b));
    }

    @Test
    public void quoteBoardShowsTheLiveQuoteAndTicksAndItsButtonsWork() throws Exception {
        WH_mainpage page = open("CL2605");
        page.pt_lays[0].performClick();
        WH_stock_base base = page.mPanel1;
        assertEquals(View.VISIBLE, base.getVisibility());
        assertEquals(View.VISIBLE, base.baseLayout1.getVisibility());

        // the 19 fields follow the snapshots (278 / 1001) as they arrive
        waitFor("board = latest quote", () -> boardShowsLatest(base, "CL2605", 2));
        MiniTapAPIQuoteWhole stand = servers.market().quotes("CL2605")[0];
        assertEquals(String.format("%.2f", stand.QPreSettlePrice), text(base.qPreSettlePriceText));
        assertEquals(String.format("%.2f", stand.QLimitUpPrice), text(base.qLimitUpPriceText));
        assertEquals("美原油2605", text(base.codeText));
        String total = text(base.qTotalQtyText);
        waitFor("a newer quote", () -> !text(base.qTotalQtyText).equals(total) && boardShowsLatest(base, "CL2605", 2));

        // tick switch: 11 rows of the newest ticks, each one the stand-in recorded
        base.tickTitleText.performClick();
        assertEquals(View.VISIBLE, base.baseLayout2.getVisibility());
        assertEquals(View.GONE, base.baseLayout1.getVisibility());
        waitFor("tick rows", () -> text(base.tickText1[10]).length() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            rows.add(text(base.tickText1[i]) + " " + text(base.tickText2[i]) + " " + text(base.tickText3[i]));
        }
        List<String> recorded = new ArrayList<>();
        for (QHDayInfo t : servers.market().history("CL2605", QHStockType.dtTick.getI(), 0, 200)) {
            recorded.add(hms(t.time) + " " + String.format("%.2f", t.close) + " " + t.volume);
        }
        assertTrue(rows + " in " + recorded, java.util.Collections.indexOfSubList(recorded, rows) >= 0);
        base.baseText1.performClick();
        assertEquals(View.VISIBLE, base.baseLayout1.getVisibility());
        assertEquals(View.GONE, base.baseLayout2.getVisibility());

        // order: shows and hides the quick order bar
        base.orderButton.performClick();
        assertEquals(View.VISIBLE, page.mTradeLayout.getVisibility());
        assertEquals("1", page.mNum.getText().toString());
        base.orderButton.performClick();
        assertEquals(View.GONE, page.mTradeLayout.getVisibility());

        // about: the system menu
        base.aboutButton.performClick();
        assertNotNull(topDialog().findViewById(R.id.system_userinfo));
        topDialog().cancel();
        idle();

        // code (and find): the contract picker; a pick shows that contract on the board
        base.codeText.performClick();
        assertNotNull(topDialog().findViewById(R.id.qh_select_codelist));
        topDialog().cancel();
        idle();
        base.findButton.performClick();
        Dialog picker = topDialog();
        TextView gold = textContaining(picker.findViewById(R.id.qh_select_codelist), "GC2606");
        gold.performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals("GC2606", page.contractNo);
        assertEquals("美黄金2606", text(base.codeText));
        waitFor("gold on the board", () -> boardShowsLatest(base, "GC2606", 1));

        // back: the markets page again, no contract page registered
        page.findViewById(R.id.wh_base_back).performClick();
        idle();
        assertEquals(1, main.currentPage);
        assertNull(AppState.whMainPage);
    }

    // ---- job 2: time-share chart ----

    /**
     * waitFor with room for the clock: the stand-in's trading day starts at 06:00 and the chart
     * has no point in its first minute, so a page opened then waits up to two minutes.
     */
    private static void waitLong(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 150000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void timeShareChartDrawsTheDaysMinutesWithTicksCrosshairAndIndicatorCycle() throws Exception {
        WH_mainpage page = open("SI2607");
        WH_stock_fs fs = page.mPanel2;
        assertEquals(View.VISIBLE, fs.getVisibility());
        StockView chart = fs.stockView;
        KLineChart price = chart.fsPanes[0];
        QHDayInfo[] bars = servers.market().history("SI2607", QHStockType.dtFs.getI(), 0, 0);
        // every minute of the trading day but its first slot (fillMissingBars starts at slot 1), the
        // newest being live, and at least one finished minute
        waitLong("time-share points", () -> price.getBarCount() > 0
                && price.findSeries("close").count >= Math.max(2, bars.length - 1));
        double[] times = series(price, "quotetime");
        double[] closes = series(price, "close");
        double[] vols = series(price, "vol");
        Map<Integer, QHDayInfo> byTime = new HashMap<>();
        for (QHDayInfo b : servers.market().history("SI2607", QHStockType.dtFs.getI(), 0, 0)) {
            byTime.put(b.time, b);
        }
        for (int i = 0; i < times.length - 1; i++) {
            QHDayInfo b = byTime.get((int) times[i]);
            assertNotNull("point " + i + " is a stand-in minute", b);
            assertEquals(b.close, closes[i], 1e-6);
            assertEquals(b.volume, vols[i], 0);
            if (i > 0) {
                assertEquals(60, times[i] - times[i - 1], 0);
            }
        }
        // the tick list: first the 100 newest ticks, then as many as its rows show
        waitFor("tick list", () -> fs.tickCount > 0 && fs.stockList.adapter.items.size() == fs.tickCount
                && fs.stockList.getChildCount() > 0);
        ArrayList<?> items = fs.stockList.adapter.items;
        QHDayInfo newest = (QHDayInfo) items.get(items.size() - 1);
        assertTrue(newest.time >= servers.market().history("SI2607", QHStockType.dtTick.getI(), 0, 1)[0].time - 5);
        waitFor("tick rows", () -> rowsShowTicks(fs.stockList, "%.3f"));

        fs.hideButton.performClick();
        assertEquals(View.GONE, ((View) fs.stockList.getParent()).getVisibility());
        assertTrue(fs.ticksHidden);
        fs.hideButton.performClick();
        assertEquals(View.VISIBLE, ((View) fs.stockList.getParent()).getVisibility());
        assertFalse(fs.ticksHidden);

        // long press: the crosshair (and the price box, drawn by onDraw) at the pressed point
        waitFor("laid out", () -> chart.getWidth() > 0);
        float x = chart.getWidth() / 2f;
        float y = chart.getHeight() / 4f;
        touch(chart, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(price.showCursor);
        touch(chart, MotionEvent.ACTION_UP, x, y);
        idle();
        assertTrue("the crosshair stays after the long press", price.showCursor);
        assertEquals((int) x, chart.crossX);
        assertEquals((int) y, chart.crossY);
        // a tap hides the crosshair
        tap(chart, x, y);
        assertFalse(price.showCursor);

        // a tap on the lower pane cycles its indicator through the list and saves it
        assertRuns(chart.fsPanes[1], "fsvol", true);
        boolean longDay = price.getBarCount() >= 60;
        for (String name : new String[]{"MACD", "KDJ", "RSI", "DMA", "MIKE", "fsvol"}) {
            tap(chart, x, chart.getHeight() * 5 / 6f);
            assertRuns(chart.fsPanes[1], name, longDay);
            assertEquals(name, prefs().getString("fswfc1", ""));
        }
    }

    /**
     * Issue 35: a 24x7 contract opened when the device's clock is past midnight. The device's zone
     * is set so that the stand-in's newest minute falls at 00:30 (or its first at 06:00, on a day
     * longer than 18.5 hours): the page opens and its time-share chart holds that minute.
     */
    @Test
    public void aTwentyFourSevenContractOpensAfterMidnightWithItsMinutesPastMidnight() throws Exception {
        login("1234", "1234");
        String code = "CL2607";
        waitLong("a minute of the day", () -> servers.market().history(code, QHStockType.dtFs.getI(), 0, 0).length > 0);
        QHDayInfo[] bars = servers.market().history(code, QHStockType.dtFs.getI(), 0, 0);
        int first = bars[0].time;
        int last = bars[bars.length - 1].time;
        int firstLocal = Math.max(6 * 60, 24 * 60 + 30 - (last - first) / 60);
        int offset = Math.floorMod(firstLocal - Math.floorMod(first / 60, 1440) + 720, 1440) - 720;
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds(offset * 60)));
        try {
            KLineChart price = openRow(code).mPanel2.stockView.fsPanes[0];
            waitLong("the minute past midnight", () -> price.getBarCount() > 0
                    && java.util.Arrays.stream(series(price, "quotetime")).anyMatch(t -> t == last));
            assertTrue(price.sessionStart > Instant.ofEpochSecond(last).atZone(ZoneId.systemDefault()).getHour() * 100);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    // ---- job 3: K-line chart ----

    private static void waitCheck(String what, java.util.function.Supplier<String> check) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        String failure;
        while ((failure = check.get()) != null) {
            assertTrue(what + ": " + failure, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the chart's bar count has not changed for a second (no older batch in flight). */
    private static void settle(KLineChart c) throws InterruptedException {
        int count = c.getBarCount();
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() - since < 1000) {
            idle();
            Thread.sleep(20);
            if (c.getBarCount() != count) {
                count = c.getBarCount();
                since = System.currentTimeMillis();
            }
        }
    }

    /** All the stand-in's bars of a kind (dtDay or dtMin1), oldest first. */
    private static List<QHDayInfo> standInBars(String code, QHStockType type) {
        ArrayList<QHDayInfo> out = new ArrayList<>();
        int before = 0;
        while (true) {
            QHDayInfo[] page = servers.market().history(code, type.getI(), before, 5000);
            if (page.length == 0) {
                return out;
            }
            for (QHDayInfo b : page) {
                out.add(0, b);
            }
            before = page[page.length - 1].time;
        }
    }

    private static ZonedDateTime local(int t) {
        return Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault());
    }

    /** Week bars carry the Friday of their Sunday-based week; a Saturday goes back to the Friday before. */
    private static int weekKey(int t) {
        ZonedDateTime z = local(t);
        return (int) z.plusDays(DayOfWeek.FRIDAY.getValue() - z.getDayOfWeek().getValue() % 7).toEpochSecond();
    }

    /** Month bars carry the last day of their month at 00:00. */
    private static int monthKey(int t) {
        return (int) local(t).toLocalDate().withDayOfMonth(1).plusMonths(1).minusDays(1)
                .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The chart's bars lie within 40% of the contract's price, each close within maxStep of the one before. */
    private static void assertNearPrice(KLineChart c, String code, double maxStep) {
        double price = servers.market().last(code);
        double[] h = series(c, "high");
        double[] l = series(c, "low");
        double[] cl = series(c, "close");
        for (int i = 0; i < c.getBarCount(); i++) {
            assertTrue("bar " + i + ": " + l[i] + "-" + h[i] + " at " + price, l[i] > price * 0.6 && h[i] < price * 1.4);
            assertTrue("bar " + i + ": close " + cl[i] + " after " + cl[Math.max(i - 1, 0)],
                    i == 0 || Math.abs(cl[i] / cl[i - 1] - 1) < maxStep);
        }
    }

    /** Minute bars of p minutes start at a multiple of p minutes of the local day. */
    private static Function<Integer, Integer> minuteKey(int p) {
        return t -> {
            ZonedDateTime z = local(t);
            int minuteOfDay = z.getHour() * 60 + z.getMinute();
            return (int) z.toLocalDate().atStartOfDay(ZoneId.systemDefault()).plusMinutes(minuteOfDay / p * p).toEpochSecond();
        };
    }

    /**
     * null when the chart's bars are the stand-in's bars grouped by key: the bars between the
     * first (which may start mid-group) and the last (live) have the open, high, low, close and
     * volume of their group, and no group between them is missing. Only groups that ended (end =
     * key + span seconds) before loadedAt are compared by value: the page refreshes just the
     * newest bar, so a bar that closed while shown may miss its last second.
     */
    private static String barsMatch(KLineChart c, List<QHDayInfo> source, Function<Integer, Integer> key, int span,
            int loadedAt) {
        int n = c.getBarCount();
        if (n < 3 || c.findSeries("quotetime") == null) {
            return "only " + n + " bars";
        }
        double[] t = series(c, "quotetime");
        double[] o = series(c, "open");
        double[] h = series(c, "high");
        double[] l = series(c, "low");
        double[] cl = series(c, "close");
        double[] v = series(c, "vol");
        LinkedHashMap<Integer, double[]> groups = new LinkedHashMap<>();
        for (QHDayInfo b : source) {
            double[] g = groups.get(key.apply(b.time));
            if (g == null) {
                groups.put(key.apply(b.time), new double[]{b.open, b.high, b.low, b.close, b.volume});
            } else {
                g[1] = Math.max(g[1], b.high);
                g[2] = Math.min(g[2], b.low);
                g[3] = b.close;
                g[4] += b.volume;
            }
        }
        int between = 0;
        for (int k : groups.keySet()) {
            if (k > t[0] && k < t[n - 1]) {
                between++;
            }
        }
        if (between != n - 2) {
            return n + " bars, but " + between + " groups lie between the first and the last";
        }
        for (int i = 1; i < n - 1; i++) {
            double[] g = groups.get((int) t[i]);
            if (g == null) {
                return "bar " + i + " at " + local((int) t[i]) + " is no group";
            }
            if (t[i] + span > loadedAt) {
                continue;
            }
            double[] got = {o[i], h[i], l[i], cl[i], v[i]};
            if (!java.util.Arrays.equals(g, got)) {
                return "bar " + i + " at " + local((int) t[i]) + ": " + java.util.Arrays.toString(got)
                        + " != " + java.util.Arrays.toString(g);
            }
        }
        return null;
    }

    /** Per formula of the library: its name, the title it sets, the lines it draws. */
    private static final String[][] FORMULA_LINES = {
            {"PBX", "PBX", "pbx1", "pbx2", "pbx3", "pbx4", "pbx5", "pbx6"}, {"BOLL", "BOLL", "boll", "ub", "lb"},
            {"MA", "MA", "ma1", "ma2", "ma3", "ma4"}, {"vol", "VOL", "volume", "mavol1", "mavol2"},
            {"fsvol", "VOL", "volume"}, {"MACD", "MACD", "dif", "dea", "macd"}, {"KDJ", "KDJ", "k", "d", "j"},
            {"RSI", "RSI", "rsi1", "rsi2", "rsi3"}, {"WR", "WR", "wr1", "wr2"},
            {"BIAS", "BIAS", "bias1", "bias2", "bias3"}, {"DMI", "DMI", "pdi", "mdi", "adx", "adxr"},
            {"CCI", "CCI", "cci"}, {"DMA", "DMA", "dif", "difma"}, {"MIKE", "MIKE", "wr", "mr", "sr", "ws", "ms", "ss"}};

    /**
     * The pane runs the named formula: its title is set and each of its lines spans the bars,
     * with a value on the newest bar when values is set (a long average needs enough bars).
     */
    private static void assertRuns(KLineChart pane, String name, boolean values) {
        for (String[] f : FORMULA_LINES) {
            if (f[0].equals(name)) {
                assertEquals(f[1], pane.techName);
                for (int i = 2; i < f.length; i++) {
                    Series s = pane.findSeries(f[i]);
                    assertNotNull(name + "." + f[i], s);
                    assertTrue(name + "." + f[i] + " spans the bars", s.count >= pane.getBarCount());
                    double last = s.values[pane.getBarCount() - 1];
                    assertTrue(name + "." + f[i] + " = " + last, !values || last != pane.noValue && !Double.isNaN(last)
                            && !Double.isInfinite(last));
                }
                return;
            }
        }
        throw new AssertionError("no lines listed for " + name);
    }

    private void period(WH_stock_kline k, int viewId, String code, Function<Integer, Integer> key, int span,
            QHStockType type, int expectedPeriod) throws InterruptedException {
        int clicked = (int) (stubs.Market.nowMillis() / 1000);
        View button = k.findViewById(viewId);
        if (button != null) {
            button.performClick();
        } else {
            k.findViewById(R.id.hq_zq_more).performClick();
            Dialog more = topDialog();
            more.findViewById(viewId).performClick();
            idle();
            assertFalse(more.isShowing());
        }
        assertEquals(expectedPeriod, k.mPeriod);
        KLineChart c = k.stockView.klinePanes[0];
        waitCheck("period " + expectedPeriod, () -> barsMatch(c, standInBars(code, type), key, span, clicked));
        // a week's or a month's close may move further than a day's
        assertNearPrice(c, code, type == QHStockType.dtDay ? 1 : 0.2);
        assertEquals(expectedPeriod, k.stockView.dateMode);
        settle(c);
    }

    @Test
    public void klineChartBuildsEachPeriodFromTheServersBarsRunsFormulasPansZoomsAndLoadsOlderBars() throws Exception {
        String code = "DAX2606";
        WH_mainpage page = open(code);
        page.pt_lays[2].performClick();
        WH_stock_kline k = page.mPanel4;
        assertEquals(View.VISIBLE, k.getVisibility());
        StockView chart = k.stockView;
        KLineChart mainPane = chart.klinePanes[0];
        int opened = (int) (stubs.Market.nowMillis() / 1000);

        // day bars: the stand-in's days
        waitCheck("day bars", () -> barsMatch(mainPane, standInBars(code, QHStockType.dtDay), t -> t, 86400, opened));
        assertNearPrice(mainPane, code, 0.2);
        settle(mainPane);

        // beside the chart, the newest ticks; the side button hides them and stops asking for them
        waitFor("tick rows", () -> k.stockList.getChildCount() > 0 && rowsShowTicks(k.stockList, "%.1f"));
        k.hideButton.performClick();
        assertEquals(View.GONE, ((View) k.stockList.getParent()).getVisibility());
        assertTrue(k.mHideTicks);
        k.hideButton.performClick();
        assertEquals(View.VISIBLE, ((View) k.stockList.getParent()).getVisibility());
        assertFalse(k.mHideTicks);

        // the panes run their formulas: PBX over the candles, VOL, MACD; taps on the lowest pane
        // cycle and save its formula (the main pane's taps need the heights only onDraw sets)
        waitFor("laid out", () -> chart.getWidth() > 0);
        assertRuns(mainPane, "PBX", true);
        assertRuns(chart.klinePanes[1], "vol", true);
        assertRuns(chart.klinePanes[2], "MACD", true);
        double[] vol = series(mainPane, "vol");
        double[] mavol5 = series(chart.klinePanes[1], "mavol1");
        int last = vol.length - 1;
        assertEquals((vol[last] + vol[last - 1] + vol[last - 2] + vol[last - 3] + vol[last - 4]) / 5, mavol5[last], 1e-6);
        float x = chart.getWidth() / 2f;
        float sub = chart.getHeight() - 5;
        for (String name : new String[]{"KDJ", "RSI", "WR", "BIAS", "DMI", "CCI", "MACD"}) {
            tap(chart, x, sub);
            assertRuns(chart.klinePanes[2], name, true);
            assertEquals(name, prefs().getString("wfc3", ""));
        }

        // drag right: one bar a pixel towards the older bars
        int offset = mainPane.scrollOffset;
        float y = chart.getHeight() / 4f;
        touch(chart, MotionEvent.ACTION_DOWN, x - 30, y);
        touch(chart, MotionEvent.ACTION_MOVE, x + 10, y);
        touch(chart, MotionEvent.ACTION_UP, x + 10, y);
        idle();
        assertEquals(offset - 40, mainPane.scrollOffset);
        assertEquals(offset - 40, chart.klinePanes[2].scrollOffset);

        // the other periods, each built from the stand-in's day or minute bars
        period(k, R.id.hq_zq_week, code, ContractPageTest::weekKey, 86400, QHStockType.dtDay, 1);
        period(k, R.id.hq_zq_month, code, ContractPageTest::monthKey, 86400, QHStockType.dtDay, 2);
        period(k, R.id.hq_zq_min1, code, minuteKey(1), 60, QHStockType.dtMin1, 3);

        // dragged to the left edge, the page asks for the older minutes (the days' rule needs a
        // negative offset, which the drag allows only once onDraw has set plotWidth)
        int minutes = mainPane.getBarCount();
        for (int i = 0; i < 10 && mainPane.scrollOffset > 5; i++) {
            touch(chart, MotionEvent.ACTION_DOWN, 1, y);
            touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth() - 1, y);
            touch(chart, MotionEvent.ACTION_UP, chart.getWidth() - 1, y);
        }
        waitFor("older minutes", () -> mainPane.getBarCount() >= minutes + 300);
        waitCheck("more minutes", () -> barsMatch(mainPane, standInBars(code, QHStockType.dtMin1), minuteKey(1), 60, opened));

        period(k, R.id.hq_zq_min3, code, minuteKey(3), 180, QHStockType.dtMin1, 4);
        period(k, R.id.hq_zq_min5, code, minuteKey(5), 300, QHStockType.dtMin1, 5);
        int[] more = {R.id.hq_zq_min15, R.id.hq_zq_min30, R.id.hq_zq_min60, R.id.hq_zq_min120, R.id.hq_zq_min240};
        int[] spans = {15, 30, 60, 120, 240};
        for (int i = 0; i < more.length; i++) {
            period(k, more[i], code, minuteKey(spans[i]), spans[i] * 60, QHStockType.dtMin1, 6 + i);
        }

        // pinch: fingers closer, narrower bars (before a first onDraw, every pinch gives 1 px)
        double width = mainPane.barWidthValue;
        touch(chart, MotionEvent.ACTION_DOWN, x - 60, y);
        touch2(chart, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 60, x + 60, y);
        touch2(chart, MotionEvent.ACTION_MOVE, x - 30, x + 30, y);
        touch2(chart, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 30, x + 30, y);
        touch(chart, MotionEvent.ACTION_UP, x - 30, y);
        idle();
        assertTrue(mainPane.barWidthValue < width);
        assertEquals(mainPane.barWidthValue, chart.klinePanes[2].barWidthValue, 0);
    }

    // ---- job 4: favourite toggle ----

    @Test
    public void favouriteToggleAddsAndRemovesTheContractInPrefsAndOnTheFavouritesTab() throws Exception {
        WH_mainpage page = open("HSI2604");
        assertEquals(AppState.translate("加自选"), text(page.mZXS));
        page.findViewById(R.id.wh_mainpage_zx).performClick();
        idle();
        assertTrue(AppState.watchList.contains("HSI2604"));
        assertEquals(1, prefs().getInt("zxCount", 0));
        assertEquals("HSI2604", prefs().getString("zxList0", ""));
        assertEquals(AppState.translate("删自选"), text(page.mZXS));
        assertTrue(lastToast().contains("HSI2604"));

        // back on the main page, the favourites tab lists it, and its row opens it again
        page.mPanel2.findViewById(R.id.wh_fs_back).performClick();
        idle();
        assertEquals(1, main.currentPage);
        main.findViewById(R.id.mainpage_tab2).performClick();
        ListView favourites = main.mainPage.favoritePage.quoteList;
        waitFor("favourite row", () -> rowOf(favourites, "HSI2604") != null);
        assertEquals(1, favourites.getAdapter().getCount());
        rowOf(favourites, "HSI2604").performClick();
        idle();
        assertEquals(2, main.currentPage);
        assertEquals("HSI2604", page.contractNo);
        assertEquals(AppState.translate("删自选"), text(page.mZXS));

        // a second tap removes it from the watch list, the prefs and the favourites tab
        page.findViewById(R.id.wh_mainpage_zx).performClick();
        idle();
        assertFalse(AppState.watchList.contains("HSI2604"));
        assertEquals(0, prefs().getInt("zxCount", -1));
        assertEquals(AppState.translate("加自选"), text(page.mZXS));
        assertEquals(0, favourites.getAdapter().getCount());
    }

    // ---- job 5: the page's tab bar and quick order bar ----

    private static void assertShown(WH_mainpage page, int tab) {
        assertEquals(tab, page.mPopMode);
        for (int i = 0; i < page.mViews.size(); i++) {
            assertEquals("panel " + i, i == tab ? View.VISIBLE : View.GONE, page.mViews.get(i).getVisibility());
            int color = ((android.graphics.drawable.ColorDrawable) page.pt_lays[i].getBackground()).getColor();
            assertEquals("tab " + i, i == tab ? page.pt_selected_color : 0, color);
        }
    }

    @Test
    public void tabBarSwitchesPanelsAndQuickOrderBarHandsTheOrderToTheOrderDialog() throws Exception {
        WH_mainpage page = open("CL2607");
        assertShown(page, 1);
        for (int tab : new int[]{0, 2, 3, 1}) {
            page.pt_lays[tab].performClick();
            idle();
            assertShown(page, tab);
        }

        // the quick bar: quantity 1, empty price, ask and bid on its buttons
        page.mPanel2.orderButton.performClick();
        assertEquals(View.VISIBLE, page.mTradeLayout.getVisibility());
        assertEquals(View.GONE, page.mMenuLayout.getVisibility());
        assertEquals("1", page.mNum.getText().toString());
        assertEquals("", page.mPrice.getText().toString());
        assertTrue(Double.parseDouble(text(page.mBuyPrice)) > Double.parseDouble(text(page.mSellPrice)));

        page.mNum.setText("0");
        page.findViewById(R.id.wh_main_buy).performClick();
        idle();
        assertEquals(AppState.translate("数量不能为0"), lastToast());
        assertNull(topDialog());

        // without a price (a lone "." is none): a market buy of 2
        page.mPrice.setText(".");
        page.mNum.setText("2");
        page.findViewById(R.id.wh_main_buy).performClick();
        idle();
        Dialog order = topDialog();
        assertNotNull(order);
        assertEquals(AppState.translate("买入") + AppState.translate("委托"), text(order.findViewById(R.id.buy_title)));
        assertEquals(AppState.translate("代码：") + "CL2607", text(order.findViewById(R.id.buy_title1)));
        assertEquals(AppState.translate("价格：") + AppState.translate("市价"), text(order.findViewById(R.id.buy_title3)));
        assertEquals(AppState.translate("数量：") + 2, text(order.findViewById(R.id.buy_title4)));
        assertEquals(AppState.translate("类型：") + AppState.translate("买") + AppState.translate("开"),
                text(order.findViewById(R.id.buy_title5)));
        order.findViewById(R.id.buy_cancel).performClick();
        idle();
        assertFalse(order.isShowing());

        // with a price: a limit sell of 3
        page.mNum.setText("3");
        page.mPrice.setText("67.5");
        page.findViewById(R.id.wh_main_sell).performClick();
        idle();
        order = topDialog();
        assertEquals(AppState.translate("卖出") + AppState.translate("委托"), text(order.findViewById(R.id.buy_title)));
        assertEquals(AppState.translate("价格：") + String.format("%.2f" + AppState.translate("f元").substring(1), 67.5),
                text(order.findViewById(R.id.buy_title3)));
        assertEquals(AppState.translate("数量：") + 3, text(order.findViewById(R.id.buy_title4)));
        assertEquals(AppState.translate("类型：") + AppState.translate("卖") + AppState.translate("开"),
                text(order.findViewById(R.id.buy_title5)));
        order.findViewById(R.id.buy_cancel).performClick();
        idle();

        // the order button again puts the menu bar back
        page.mPanel2.orderButton.performClick();
        assertEquals(View.GONE, page.mTradeLayout.getVisibility());
        assertEquals(View.VISIBLE, page.mMenuLayout.getVisibility());
    }

    // ---- rules and error paths the jobs rest on ----

    /**
     * Pushes the page takes as they come: a quote of a contract the stock list lacks while none is
     * open shows nothing; a live time-share minute gets its HHMM on the UTC+8 clock on a device in
     * UTC; a live day bar of a new day is added; a quote before the first funds leaves the trade
     * panel's open quantity at 0.
     */
    @Test
    public void livePushesOfUnknownContractsMinutesNewDaysAndQuotesBeforeFunds() throws Exception {
        login("1234", "1234");
        MiniTapAPIQuoteWhole unknown = new MiniTapAPIQuoteWhole();
        unknown.ContractNoId = "XX0000";
        main.whPage.updateQuote(unknown);
        assertEquals("", main.whPage.contractNo);

        String code = "SI2607";
        WH_mainpage page = openRow(code);
        KLineChart fs = page.mPanel2.stockView.fsPanes[0];
        waitLong("time-share points", () -> fs.getBarCount() > 0 && page.mPanel2.tickList.size() > 0);
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        try {
            QHDayInfo minute = ((QHDayInfo) page.mPanel2.tickList.get(page.mPanel2.tickList.size() - 1)).clone();
            minute.time += 60;
            minute.volume = 1;
            page.onHistory(live(code, QHStockType.dtFs), new QHDayInfo[]{minute});
            Series time = fs.findSeries("time");
            String hhmm = Instant.ofEpochSecond(minute.time).atZone(ZoneId.of("UTC+8")).format(DateTimeFormatter.ofPattern("Hmm"));
            assertEquals(Integer.parseInt(hhmm), time.values[time.count - 1], 0);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }

        page.pt_lays[2].performClick();
        WH_stock_kline k = page.mPanel4;
        waitLong("day bars", () -> k.klineCache.size() > 0 && k.stockView.klinePanes[0].getBarCount() == k.klineCache.size());
        int days = k.klineCache.size();
        QHDayInfo day = ((QHDayInfo) k.klineCache.get(days - 1)).clone();
        day.time += 86400;
        page.onHistory(live(code, QHStockType.dtDay), new QHDayInfo[]{day});
        assertEquals(days + 1, k.klineCache.size());
        assertEquals(days + 1, k.stockView.klinePanes[0].getBarCount());

        AppState.userFund = null;
        page.updateQuote(AppState.quoteMap.get(code.hashCode()));
        assertEquals(0, page.mPanel5.maxOrderQty);
    }

    private static com.example.mystruct.QHStockHistory live(String code, QHStockType type) {
        com.example.mystruct.QHStockHistory h = new com.example.mystruct.QHStockHistory();
        h.overtime = 1;
        h.len = 1;
        h.stocktype = type.getI();
        h.stockcode = code;
        return h;
    }

    /**
     * StockView built from code: drawn before it has a size, it takes its size again on the next
     * draw; a tap on the lowest pane (any pane before a sized draw) cycles its formula without
     * preferences; a reset after a scroll puts every pane back at offset 0.
     */
    @Test
    public void stockViewFromCodeDrawsTapsWithoutPrefsAndResetsEveryPane() {
        SharedPreferences prefs = AppState.prefs;
        AppState.prefs = null;
        try {
            StockView view = new StockView(RuntimeEnvironment.getApplication());
            view.draw(new android.graphics.Canvas(
                    android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
            assertEquals(-1, view.cachedWidth);
            tap(view, 200, 590);
            assertEquals(1, view.subIndex);
            view.scrollTo(12);
            view.resetKlinePane();
            for (KLineChart pane : view.klinePanes) {
                assertEquals(0, pane.scrollOffset);
            }
        } finally {
            AppState.prefs = prefs;
        }
    }

    @Test
    public void withoutTradeLoginTheTradeTabAndOrderButtonAskForALoginAndTheOrderButtonResumesAfterIt() throws Exception {
        servers().config().set("login_mode", "1");
        // as in a fresh process: no trade contracts before the trade login
        AppState.contractMap.clear();
        try {
            startOnly(servers.appXmlUrl());
            waitFor("markets without a trade login", () -> main.currentPage == 1 && AppState.stockMap.size() > 0);
            assertNull(AppState.tradeClient);
            click(R.id.mainpage_tab1);
            ListView list = main.mainPage.marketPage.quoteList;
            waitFor("row", () -> rowOf(list, "GC2606") != null);
            rowOf(list, "GC2606").performClick();
            idle();
            WH_mainpage page = main.whPage;
            assertEquals("GC2606", page.contractNo);

            // the trade tab: a login dialog instead; backing out of it leaves the page as it was
            page.pt_lays[3].performClick();
            idle();
            Dialog login = topDialog();
            assertNotNull(login.findViewById(R.id.login_link));
            assertEquals(1, page.mPopMode);
            login.cancel();
            idle();
            assertEquals(1, page.mPopMode);
            assertEquals(View.GONE, page.mPanel5.getVisibility());

            // the order button: a login dialog, and after the login the quick order bar
            page.mPanel2.orderButton.performClick();
            idle();
            Dialog second = topDialog();
            assertEquals(View.GONE, page.mTradeLayout.getVisibility());
            ((android.widget.EditText) second.findViewById(R.id.login_username)).setText("1234");
            ((android.widget.EditText) second.findViewById(R.id.login_userpass)).setText("1234");
            second.findViewById(R.id.login_link).performClick();
            waitFor("trade login", () -> AppState.tradeClient != null && AppState.userInfo != null && !second.isShowing());
            assertEquals(View.VISIBLE, page.mTradeLayout.getVisibility());
            assertEquals("1", page.mNum.getText().toString());
        } finally {
            servers.config().set("login_mode", "0");
        }
    }

    @Test
    public void anotherContractPickedOnTheChartPagesReplacesTheOldContractsBars() throws Exception {
        WH_mainpage page = open("CL2605");
        page.pt_lays[2].performClick();
        WH_stock_kline k = page.mPanel4;
        KLineChart bars = k.stockView.klinePanes[0];
        int opened = (int) (stubs.Market.nowMillis() / 1000);
        waitCheck("CL2605 days", () -> barsMatch(bars, standInBars("CL2605", QHStockType.dtDay), t -> t, 86400, opened));

        // picked with the K-line page's find button: the new contract's days only
        k.findButton.performClick();
        textContaining(topDialog().findViewById(R.id.qh_select_codelist), "HSI2604").performClick();
        idle();
        assertEquals("HSI2604", page.contractNo);
        assertEquals("HSI2604", text(k.codeView));
        int picked = (int) (stubs.Market.nowMillis() / 1000);
        waitCheck("HSI2604 days", () -> barsMatch(bars, standInBars("HSI2604", QHStockType.dtDay), t -> t, 86400, picked));
        settle(bars);
        assertEquals(0, k.stockView.digits);

        // the time-share page follows: the new contract's minutes of the day
        page.pt_lays[1].performClick();
        KLineChart fs = page.mPanel2.stockView.fsPanes[0];
        waitLong("HSI2604 time-share", () -> showsMinutesOf(fs, "HSI2604"));
        assertEquals("HSI2604", text(page.mPanel2.codeText));
    }

    /** The time-share pane has points, each but the live last one a stand-in minute of code. */
    private static boolean showsMinutesOf(KLineChart fs, String code) {
        if (fs.getBarCount() == 0) {
            return false;
        }
        Map<Integer, QHDayInfo> minutes = new HashMap<>();
        for (QHDayInfo b : servers.market().history(code, QHStockType.dtFs.getI(), 0, 0)) {
            minutes.put(b.time, b);
        }
        double[] times = series(fs, "quotetime");
        double[] closes = series(fs, "close");
        for (int i = 0; i < times.length - 1; i++) {
            QHDayInfo b = minutes.get((int) times[i]);
            if (b == null || b.close != closes[i]) {
                return false;
            }
        }
        return true;
    }

    // ---- the trade page's last tab: the chart board with the ranking below the chart ----

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void tradePagesLastTabChartsTheContractsTimeShareAboveTheRanking() throws Exception {
        WH_mainpage page = open("HSI2604");
        page.pt_lays[3].performClick();
        idle();
        click(R.id.qh_kline_ranking);
        WH_stock_trade trade = page.mPanel5;
        waitLong("HSI2604 time-share on the trade page", () -> showsMinutesOf(trade.stockView.fsPanes[0], "HSI2604"));
        waitFor("ranking rows", () -> trade.rankingPage.rankList.getChildCount() > 0);
        // both on the phone-size screen, the ranking below the chart
        int[] chart = new int[2];
        int[] ranking = new int[2];
        trade.stockView.getLocationInWindow(chart);
        trade.rankingPage.getLocationInWindow(ranking);
        assertTrue(trade.stockView.isShown() && trade.stockView.getHeight() > 0);
        assertTrue(trade.rankingPage.isShown() && trade.rankingPage.getHeight() > 0);
        assertTrue(ranking[1] >= chart[1] + trade.stockView.getHeight());
        assertTrue(ranking[1] + trade.rankingPage.getHeight() <= main.getWindow().getDecorView().getHeight());
    }
}
