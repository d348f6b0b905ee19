/*
 * Draws a stock chart in one of two modes: a time-sharing view with two stacked panes, or a
 * candlestick view with three stacked panes. Each pane is a KLineChart rendered into its own
 * bitmap, and the bitmaps are copied onto the view canvas from the top down. setKlineSeries,
 * setFsSeries and appendValue write data only into pane 0 of a mode; when asked to refresh, they
 * re-run the formula script of every pane in that mode. Touch input moves a crosshair, drags or
 * pinch-zooms the candlestick panes through scrollTo and zoom, and taps cycle a pane's indicator
 * formula and store the choice in AppState.prefs. While the cursor is on, onDraw also paints a box
 * with the values of the bar under it.
 */
package com.example.gongsi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;


import com.example.mystruct.QHStockBase;

import com.example.trade.AppGlobals.AppState;
import chart.DrawMode;
import chart.KLineChart;
import chart.Series;

/**
 * Owns five panes: fsPanes for the time-sharing mode and klinePanes for the candlestick mode.
 * showFs picks which set onDraw paints, which set getdatalen reads, and which tap regions apply.
 */
public class StockView extends View {

    /**
     * Formula names cycled by taps on the top candlestick pane. mainIndex points at the compiled
     * one and is stored under the "wfc1" preference key.
     */
    public final String[] mainIndicators = {"PBX","BOLL","MA"};
    public int mainIndex = 0;
    /**
     * Formula names cycled by taps on the bottom candlestick pane. subIndex is stored under
     * "wfc3".
     */
    public final String[] subIndicators = {"MACD","KDJ","RSI","WR","BIAS","DMI","CCI"};
    public int subIndex = 0;

    /**
     * Formula names cycled by taps on the lower time-sharing pane. fsIndex is stored under
     * "fswfc1", and index 0 is the default when there are no preferences.
     */
    public final String[] fsIndicators = {"fsvol", "MACD", "KDJ", "RSI", "DMA","MIKE"};
    public int fsIndex = 0;

    /**
     * These counts must match klinePanes.length (3) and fsPanes.length (2). Several loops below
     * use the literals 3 and 2 directly, so changing a count means changing those loops too.
     */
    public int getTechWindows() {return 3;}
    public int getWindows() { return 2; }

    /**
     * Shared paint for the cache fill, the tab strip outline and the overlay frame. The first-draw
     * setup leaves it in STROKE style, and so does every overlay pass, so the tab strip outline is
     * drawn as a frame.
     */
    public Paint paint = null;
    public Canvas cacheCanvas = null;
    /**
     * -1 means no size has been captured. onDraw sets both values on the first draw and puts the
     * width back to -1 if either side is under 10 px, so the next draw tries again.
     */
    public int cachedWidth = -1;
    public int cachedHeight = -1;
    /**
     * True paints the two time-sharing panes, false the three candlestick panes. It can be set
     * from the "showfs" layout attribute or by enableFs.
     */
    public boolean showFs = false;
    /**
     * In candlestick mode, true takes 18 px from the pane heights and draws a 19 px strip along
     * the bottom edge.
     */
    public boolean showTab = false;
    public String stkName;
    public String stkCode;
    public String stkWeek;

    /**
     * Crosshair position in view pixels. The first layout in onDraw sets it to a third of the
     * width and height; ACTION_DOWN, or a drag while the cursor is on, moves it.
     */
    public int crossX = -1;
    public int crossY = -1;
    /**
     * Pane 0 holds the price data that the setters write to. Pane 1 is built with pane 0 as its
     * second constructor argument.
     */
    public final KLineChart[] fsPanes = new KLineChart[2];
    /**
     * Pixel heights of the panes, stacked from the top. fsHeights[0] == -1 marks that the layout
     * has not been computed yet.
     */
    public final int[] fsHeights = new int[2];
    public final KLineChart[] klinePanes = new KLineChart[3];
    public final int[] klineHeights = new int[3];
    /**
     * Decimal places for the overlay numbers. setData replaces it with the quote's Digit.
     */
    public int digits = 2;
    /**
     * Copied into every pane's dateLevel. In the overlay, values below 3 show a date and values of
     * 3 or more show month, day and time.
     */
    public int dateMode = 0;
    /**
     * Reference price for the time-sharing overlay. A value of 0 or less turns off the up/down
     * colouring and the change rows.
     */
    public double prevClose = 0;

    /**
     * downX/downY hold where the current press started; a release within 2 px of that point counts
     * as a tap. lastX/lastY hold the previous pointer position, used for drag deltas and as
     * pointer 0 in a pinch.
     */
    public float downX = 0;
    public float downY = 0;
    public float lastX = 0;
    public float lastY = 0;

    /**
     * Position of pointer 1 at the last pinch step. Together with lastX/lastY it gives the old
     * span between the two fingers.
     */
    public float secondX = 0;
    public float secondY = 0;
    /**
     * 1 means one pointer, 2 means a second pointer was just seen and both positions were
     * recorded, and 3 means a pinch is in progress. The move handler also tests for 4.
     */
    public int touchMode = 1;
    /**
     * Cursor state at ACTION_DOWN. ACTION_UP compares it with the current state to tell whether
     * the cursor was turned on during this press.
     */
    public boolean wasSelected = false;
    /**
     * Posted on every ACTION_DOWN after the system long-press timeout.
     */
    public LongPressRunnable longPressRunnable;

    public int bgColor, fgColor;
    /**
     * Colours for values above the reference and for values equal to or below it. They are static,
     * so the background check in the constructor changes them for every StockView.
     */
    public static int upColor = Color.parseColor("#e56964");
    public static int downColor;

    static {
        downColor = Color.parseColor("#5abc6a");
    }

    /**
     * Stores one named series in candlestick pane 0. With refresh true, all three panes re-run
     * their scripts, so a caller loading several series passes false until the last one. The view
     * is invalidated only while the candlestick mode is showing.
     */
    public final void setKlineSeries(String name, double[] values, int count, boolean refresh) {
        int i;
        klinePanes[0].putSeries(name, values, count);
        if (refresh) {
            for (i=0; i<3; i++)
                klinePanes[i].runScript();
            if (!showFs) invalidate();
        }
    }

    /**
     * Works like setKlineSeries but for the two time-sharing panes, and invalidates only while
     * showFs is true.
     */
    public final void setFsSeries(String name, double[] values, int count, boolean refresh) {
        int i;
        fsPanes[0].putSeries(name,values,count);
        if (refresh) {
            for (i=0; i<2; i++)
                fsPanes[i].runScript();
            if (showFs) invalidate();
        }
    }

    /**
     * Adds or updates one live value in time-sharing pane 0. If findSeries finds no series under
     * the lower-case name, a new one is created and appended to the pane's seriesList.
     */
    public final void appendValue(String name, double value, boolean newBar, boolean refresh) {
        int i;
        KLineChart chart = fsPanes[0];
        // Lookup and creation both use the lower-case key, so "Close" and "close" reach the same
        // series here.
        String key = name.toLowerCase();
        Series series = chart.findSeries(key);
        if (series == null) {
            series = new Series(key);
            chart.seriesList.add(series);
        }
        // without a new bar the last value is overwritten
        if (!newBar && series.count != 0) {
            // A series with count 0 always appends, even when newBar is false. For example, with
            // count 3, newBar false replaces values[2] and count stays 3, while newBar true writes
            // values[3] and count becomes 4.
            series.values[series.count - 1] = value;
        } else {
            series.values[series.count++] = value;
        }
        // Both time-sharing panes re-run their scripts, so the lower pane's formula sees the new
        // value before the next draw.
        if (refresh) {
            for (i=0; i<2; i++)
                fsPanes[i].runScript();
            if (showFs)
                invalidate();
        }
    }

    /**
     * Gives every candlestick pane the same first visible bar index, so the three panes stay
     * aligned. No clamping happens here; the drag handler clamps before it calls this.
     */
    public final void scrollTo(int startIndex) {
        for (int i = 0; i < getTechWindows(); i++)
            klinePanes[i].scrollOffset = startIndex;
        this.invalidate();
    }

    /**
     * Writes the reference price into prevClose and into all five panes. The time-sharing overlay
     * reads prevClose for its colours and change rows.
     */
    public final void setPrevClose(double value)
    {
        prevClose = value;
        int i;
        for(i=0; i<2; i++)
            fsPanes[i].refPrice = value;
        for(i=0; i<3; i++)
            klinePanes[i].refPrice = value;
        invalidate();
    }

    public String getStkCode(){
        return stkCode ;
    }
    public String getStkName(){
        return stkName ;
    }

    public String getStkWeek(){
        return stkWeek ;
    }

    /**
     * Returns the bar count of pane 0 in the mode now shown. The drag handler clamps scrolling to
     * this count and does not scroll at all when it is 0.
     */
    public int getdatalen() {   //获取数据长度
        int dataln=0;
        if (showFs)
            dataln = fsPanes[0].getBarCount();
        else
            dataln = klinePanes[0].getBarCount();
        return dataln;
    }

    /**
     * Reads time-sharing pane 0 in both modes.
     */
    public DrawMode getmarktype() {  //获取当前数据图的显示模式
        return fsPanes[0].drawMode;
    }

    /**
     * Changes the bar width while keeping the bar at the right edge of the view fixed. Example:
     * offset 100, plotWidth 600 and old width 6 show 100 bars; new width 10 shows 60, so the
     * offset becomes 100 + 100 - 60 = 140 and the right edge stays at bar 200.
     */
    public final void zoom(double newScale) {
        // Each division is truncated to int on its own before the subtraction, so the result can
        // be off by one bar from the exact value.
        int i = klinePanes[0].scrollOffset + (int)((double)klinePanes[0].plotWidth / klinePanes[0].barWidthValue)
             - (int)((double)klinePanes[0].plotWidth / newScale);
        for (int j = 0; j < 3; j++) {
            klinePanes[j].barWidthValue = newScale;
            klinePanes[j].scrollOffset = i;
        }
        this.invalidate();
    }

    /**
     * Applies the quote's trading time range, decimal places and last close to all five panes. It
     * does not change prevClose; only setPrevClose does that.
     */
    public final void setData(QHStockBase hqdata) {
        digits = hqdata.Digit;
        int i;
        for (i=0; i<2; i++) {
            KLineChart chart = fsPanes[i];
            chart.parseTimeRange(hqdata.trade_time);
            chart.precision = hqdata.Digit;
            chart.refPrice = hqdata.LastClose;
        }
        for (i=0; i<3; i++) {
            KLineChart chart = klinePanes[i];
            chart.parseTimeRange(hqdata.trade_time);
            chart.precision = hqdata.Digit;           //小数点位数
            chart.refPrice = hqdata.LastClose;       //参考价格
        }
        this.invalidate();
    }

    /**
     * dateMode is kept for the overlay date format, and the same value goes to every pane in both
     * modes.
     */
    public final void setDateMode(int mode) {
        dateMode = mode;
        int i;
        for (i = 0; i < getTechWindows(); i++)
            klinePanes[i].dateLevel = mode;
        for (i = 0; i < getWindows(); i++)
            fsPanes[i].dateLevel = mode;
    }

    /**
     * The rest of the class reads klinePanes[0].showCursor as the "cursor on" flag. Toggling
     * through this method keeps all five panes in step with that flag.
     */
    public final void setCrossEnabled(boolean enabled)
    {
        int i;
        for (i=0; i<3; i++)
            klinePanes[i].showCursor = enabled;
        for (i=0; i<2; i++)
            fsPanes[i].showCursor = enabled;
        invalidate();
    }

    /**
     * Switches to time-sharing mode and turns on width fitting for every pane in both modes.
     */
    public final void enableFs()
    {
        int i;
        showFs = true;
        for (i=0; i<3; i++)
            klinePanes[i].fitWidth = true;
        for (i=0; i<2; i++)
            fsPanes[i].fitWidth = true;
        invalidate();
    }

    public final void resetFsPane()
    {
        fsPanes[0].clearData();
        invalidate();
    }

    /**
     * Every pane's offset is reset together with the data so a new series does not start scrolled
     * into the old range.
     */
    public final void resetKlinePane()
    {
        // scrollTo runs before the data is cleared and resets the offset of all three panes, not
        // just pane 0.
        KLineChart chart = klinePanes[0];
        scrollTo(0);
        chart.clearData();
        invalidate();
    }

    /**
     * With no attributes, the main constructor returns before it loads the demo data, so a view
     * built this way starts with empty series.
     */
    public StockView(Context context) {
        this(context, null);
    }

    /**
     * Builds the five panes and compiles their first formulas, restored from preferences when
     * these exist. It then applies the layout attributes and, only when attributes are present,
     * fills both modes with built-in demo series.
     */
    public StockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Field initializers have just run, so paint is null here on every construction and this
        // block always executes.
        if (paint == null) {
            longPressRunnable = new LongPressRunnable(19, this);
            // Only a plain colour background is read here. The resulting bgColor picks the static
            // up/down colours and is then overwritten further down.
            if (getBackground() instanceof ColorDrawable) {
                bgColor = ((ColorDrawable) getBackground()).getColor();
            }
            if (bgColor == Color.WHITE) {
                upColor = Color.parseColor("#e56964");
                downColor = Color.parseColor("#5abc6a");
            }
            if (bgColor == Color.BLACK) {
                upColor = Color.RED;
                downColor = Color.rgb(0,255,255);
            }

            paint = new Paint(Paint.DITHER_FLAG);
            paint.setStrokeWidth(1);
            paint.setAntiAlias(false);
            paint.setTextSize(30);
            // Default colours. AppState.showMode 1 switches them to white and gray, and a
            // ColorDrawable background replaces them again below and in every onDraw.
            bgColor = Color.rgb(0xE4, 0xE4, 0xE4);
            fgColor = Color.rgb(100, 0, 0);
            if (AppState.showMode == 1) {
                bgColor = Color.WHITE;
                fgColor = Color.GRAY;
            }
            // Marks the layout as not computed; when onDraw sees -1, it computes the heights of
            // all panes in both modes.
            fsHeights[0] = -1;
            // Default label values. The "stockname" attribute can replace stkName below.
            stkName="深发展";
            stkCode="000001";
            stkWeek="日线";
            KLineChart chart;                             //分时
            fsPanes[0] = chart = new KLineChart(this);  //分时
            // The upper time-sharing pane has no axes and no time labels; only the lower pane
            // shows the time labels for this stack.
            chart.compact = true;                         //分时
            chart.fitWidth = true;
            chart.showCursor = false;                 //显示光标
            chart.showLeftAxis = false;                  //左侧价格
            chart.showRightAxis = false;
            chart.showTimeLabels = false;
            chart.compileFormula("fs");

            // The lower time-sharing pane gets pane 0 as its second argument, and its formula
            // comes from the preferences read below.
            fsPanes[1] = chart = new KLineChart(this, fsPanes[0]);  //量能
            chart.fitWidth = true;
            chart.showCursor = false;
            chart.showLeftAxis = false;
            chart.showRightAxis = false;
            chart.showTimeLabels = true;

            // obtain initial technical formula
            String formula = fsIndicators[0];
            int i;
            // A non-empty stored name is compiled even if it is not in fsIndicators; fsIndex then
            // stays 0, so the next tap moves to index 1. An empty stored value falls back to
            // fsIndicators[fsIndex], and with no preferences at all the first entry is used.
            if (AppState.prefs != null) {
                formula = AppState.prefs.getString("fswfc1","");
                if (formula.length() > 0) {
                    for (i=0; i<fsIndicators.length; i++)
                        if (fsIndicators[i].equals(formula)) {
                            fsIndex = i;
                            break;
                        }
                } else {
                    formula = fsIndicators[fsIndex];
                }
            }

            chart.compileFormula(formula);
            //initialize and compile technical windows (default numwindows=3)
            klinePanes[0] = chart = new KLineChart(this);   //K线
            chart.compact = true;
            chart.showCursor = false;
            chart.showLeftAxis = false;
            chart.showRightAxis = false;
            chart.showTimeLabels = false;

            // obtain initial technical formula
            formula = mainIndicators[0];
            // The top candlestick pane follows the same restore rule under the "wfc1" key with
            // mainIndicators and mainIndex.
            if (AppState.prefs != null) {
                formula = AppState.prefs.getString("wfc1","");
                if (formula.length() > 0) {
                    for (i=0; i<mainIndicators.length; i++)
                        if (mainIndicators[i].equals(formula)) {
                            mainIndex = i;
                            break;
                        }
                } else {
                    formula = mainIndicators[mainIndex];
                }
            }
            chart.compileFormula(formula);

            // Pane 1 always runs "vol", and pane 2 gets the stored sub formula. The shared loop
            // gives every pane after the first the same display flags, each built with pane 0 as
            // its second argument.
            klineHeights[0] = -1;
            for (i=1; i<getTechWindows(); i++) {
                klinePanes[i] = chart = new KLineChart(this, klinePanes[0]);
                klineHeights[i] = -1;
                chart.compact = false;
                chart.showCursor = false;
                chart.showLeftAxis = false;
                chart.showRightAxis = false;
                chart.showTimeLabels = false;
                if (i == 1)
                    chart.compileFormula("vol");
                else {
                    // When i is 2 this reads subIndicators[0], the default used when there are no
                    // preferences. The restore rule under "wfc3" then matches the main pane's.
                    formula = subIndicators[i - 2];
                    if (AppState.prefs != null) {
                        formula = AppState.prefs.getString("wfc3","");
                        if (formula.length() > 0) {
                            for (int j=0; j<subIndicators.length; j++)
                                if (subIndicators[j].equals(formula)) {
                                    subIndex = j;
                                    break;
                                }
                        } else {
                            formula = subIndicators[subIndex];
                        }
                    }
                    chart.compileFormula(formula);
                }
            }
            // Only the bottom candlestick pane draws time labels.
            klinePanes[getTechWindows() - 1].showTimeLabels = true;
        }

        // A view built in code without attributes stops here, so it skips the attribute parsing,
        // the background colour check and the demo data.
        if (attrs == null)
            return;

        // Attribute names are compared in lower case. Each boolean attribute passes its current
        // value as the default.
        for (int i=0; i<attrs.getAttributeCount(); i++) {
            String attr = attrs.getAttributeName(i);
            if (attr == null) continue;
            attr = attr.toLowerCase();
            if (attr.equals("stockname")) {
                String val = attrs.getAttributeValue(i);
                if (val != null) stkName = val;
            }
            if (attr.equals("showfs")) {
                showFs = attrs.getAttributeBooleanValue(i,showFs);
            }
            if (attr.equals("showtab"))
                showTab = attrs.getAttributeBooleanValue(i,showTab);
        }
        // The background colour picks the grid line colour: dark for a black background, light
        // gray for a white one. Any other colour keeps fgColor from the block above.
        Drawable drawable = getBackground();
        if (drawable instanceof ColorDrawable) {
            ColorDrawable bgDrw = (ColorDrawable)drawable;
            bgColor = bgDrw.getColor();
            if (bgColor == Color.BLACK) fgColor = Color.rgb(0x26, 0x2B, 0x30);
            if (bgColor == Color.WHITE) fgColor = Color.rgb(0xDC, 0xDE, 0xE2);
        }

        // Demo bars for the candlestick mode. Each series passes its own array length, and the
        // time-sharing mode later reuses the first 240 entries of some of these arrays.
        final double[] demoDates = {
            20120613, 20120614, 20120615, 20120618, 20120619, 20120620, 20120621, 20120625, 20120626, 20120627,
            20120628, 20120629, 20120702, 20120703, 20120704, 20120705, 20120706, 20120709, 20120710, 20120711,
            20120712, 20120713, 20120716, 20120717, 20120718, 20120719, 20120720, 20120723, 20120724, 20120725,
            20120726, 20120727, 20120730, 20120731, 20120801, 20120802, 20120803, 20120806, 20120807, 20120808,
            20120809, 20120810, 20120813, 20120814, 20120815, 20120816, 20120817, 20120820, 20120821, 20120822,
            20120823, 20120824, 20120827, 20120828, 20120829, 20120830, 20120831, 20120903, 20120904, 20120905,
            20120906, 20120907, 20120910, 20120911, 20120912, 20120913, 20120914, 20120917, 20120918, 20120919,
            20120920, 20120921, 20120924, 20120925, 20120926, 20120927, 20120928, 20121008, 20121009, 20121010,
            20121011, 20121012, 20121015, 20121016, 20121017, 20121018, 20121019, 20121022, 20121023, 20121024,
            20121025, 20121026, 20121029, 20121030, 20121031, 20121101, 20121102, 20121105, 20121106, 20121107,
            20121108, 20121109, 20121112, 20121113, 20121114, 20121115, 20121116, 20121119, 20121120, 20121121,
            20121122, 20121123, 20121126, 20121127, 20121128, 20121129, 20121130, 20121203, 20121204, 20121205,
            20121206, 20121207, 20121210, 20121211, 20121212, 20121213, 20121214, 20121217, 20121218, 20121219,
            20121220, 20121221, 20121224, 20121225, 20121226, 20121227, 20121228, 20121231, 20130104, 20130107,
            20130108, 20130109, 20130110, 20130111, 20130114, 20130115, 20130116, 20130117, 20130118, 20130121,
            20130122, 20130123, 20130124, 20130125, 20130128, 20130129, 20130130, 20130131, 20130201, 20130204,
            20130205, 20130206, 20130207, 20130208, 20130218, 20130219, 20130220, 20130221, 20130222, 20130225,
            20130226, 20130227, 20130228, 20130301, 20130304, 20130305, 20130306, 20130307, 20130308, 20130311,
            20130312, 20130313, 20130314, 20130315, 20130318, 20130319, 20130320, 20130321, 20130322, 20130325,
            20130326, 20130327, 20130328, 20130329, 20130401, 20130402, 20130403, 20130408, 20130409, 20130410,
            20130411, 20130412, 20130415, 20130416, 20130417, 20130418, 20130419, 20130422, 20130423, 20130424,
            20130425, 20130426, 20130502, 20130503, 20130506, 20130507, 20130508, 20130509, 20130510, 20130513,
            20130514, 20130515, 20130516, 20130517, 20130520, 20130521, 20130522, 20130523, 20130524, 20130527,
            20130528, 20130529, 20130530, 20130531, 20130603, 20130604, 20130605, 20130606, 20130607, 20130613,
            20130614, 20130729, 20130730, 20130731, 20130801, 20130802, 20130805, 20130806, 20130807, 20130808,
            20130809, 20130812, 20130813, 20130814, 20130815, 20131112, 20131113, 20131114, 20131115, 20131118,
            20131119, 20131120, 20131121, 20131122, 20131125, 20131126, 20131127, 20131128, 20131129, 20131202,
            20131203, 20131204, 20131205, 20131206, 20131209, 20131210, 20131211, 20131212, 20131213, 20131216,
            20131217, 20131218, 20131219, 20131220, 20131223, 20131224, 20131225, 20131226, 20131227, 20131230,
            20131231, 20140102, 20140103, 20140106, 20140107, 20140108, 20140109, 20140110, 20140113, 20140114,
            20140115, 20140116, 20140117, 20140120, 20140121, 20140122, 20140123, 20140124, 20140127, 20140128,
            20140129, 20140130, 20140207, 20140210, 20140211, 20140212, 20140213, 20140214, 20140217
        };

        final double[] demoCloses = {
            47.19,46.1,47.75,47.58,47.62,47.9,52.69,54.12,50,51.06,
            51.6,51.71,54.49,54.05,52.6,52.4,51.88,50.63,48.61,48.23,
            49.2,44.28,40.73,41.25,41.6,42.99,42.99,43.03,43.05,43.68,
            41.88,41.5,41.5,39.53,40.05,40.2,42.32,43.18,42.86,43.02,
            44,43.51,42.02,42.69,41.51,43,43.39,44.78,45.06,46.49,
            46.49,45.53,46.81,47.8,48.04,46.85,49.42,49.45,49.04,48.98,
            49.76,49.25,48.9,48,48.18,48.1,48.8,46.3,45.68,45.58,
            44,44.53,43.25,42.7,41.4,42.61,43.35,43.26,44.75,44.77,
            44,43.09,43.56,43.6,45.09,45.05,44.8,45.86,44.56,44.82,
            45.8,45.29,46.5,46.39,46.21,46.88,47.47,46.32,46.16,45.8,
            43.74,43.96,44.1,43.2,43.55,43,42.16,41.21,40.77,41.28,
            40.67,41.03,40.51,39,38.83,37.93,37.88,38,38.1,39.4,
            39,39.88,40.2,40.56,41,39.56,40.99,40.9,40.82,41.2,
            41.9,43.15,44.1,44.4,46.08,44.2,45.01,44.05,46.23,47.3,
            47.5,46.14,46.65,47.49,48.9,48.61,48.09,47.08,47.5,48.7,
            45.74,45.8,44.7,45.92,47.19,47.85,46.82,47.08,47.07,45.85,
            47.29,47.8,48.79,49.99,52.5,50.88,52.65,50.6,50.35,51.29,
            52.01,50.78,51.22,52.54,52.13,54.32,54.5,52.05,48.23,48.75,
            46.92,46.99,47.22,48.05,48.4,48.82,49.32,49,48.89,48.91,
            47.72,47.82,46.3,46.4,47.85,46.45,46.3,47.22,47.08,46.14,
            46.26,46.3,46.61,48.03,48.27,47.89,49.41,50.9,49.2,51.8,
            52.88,53.27,52.97,55.68,56.42,57.55,57.6,56.81,55.61,38,
            34.2,34.3,34.58,34.6,35.08,35.89,34.8,35.57,37.35,37.47,
            35.87,35.97,37.36,37.01,35.56,34.45,34.36,33.65,33.64,34.29,
            35.55,39.11,40.1,41.2,41.63,41.34,44.04,44.9,43.48,44.05,
            44,44.11,44.05,45.11,46.97,51.67,50.96,50.35,50.23,50.9,
            52.6,54.62,57.23,56.73,58.6,63.8,62.9,61.61,61.69,55.52,
            57.8,53.38,53,53.5,54.05,51.83,51.7,53.18,54.33,56.05,
            55.82,55.22,56.5,55.2,55.5,56.83,61.33,61.18,61.46,60.99,
            60.52,61.03,60.08,58.74,61.6,64.7,60.98,60.25,63.7,66.55,
            67.09,65.62,65.68,63.99,65.01,68.51,73.29,73.8,74,71.88,
            71.2,70.38,72.26,74.58,72.48,71.1,70.6,74.88,82.01
        };

        final double[] demoVolumes = {
            92748 ,58676, 37734,26445,27317,23658,43968,37276,36177,27895,
            24473,23318,26302,21952,18806,15043,23323,15536,15451,16559,
            14761,32405,20317,10225,9338,15998,10273,5528,5715,12044,
            8900,7107,4396,10546,5755,4300,9038,7639,6505,5444,
            8352,6741,7451,4811,5175,7969,10522,9374,10249,14334,
            8666,7659,8607,13530,9822,10005,10397,10460,8036,5578,
            6990,10777,5812,10365,6852,7016,7009,6627,4812,2193,
            5149,8317,4168,2875,3787,3734,2666,1686,3565,3435,
            3022,2638,4444,1889,5526,3412,2134,5460,4628,2051,
            4245,3436,4418,3093,2475,3024,4245,3000,1736,1509,
            3478,3385,1381,2060,2007,2248,3037,5521,1961,2192,
            919,2299,1707,6314,1403,2921,1828,2961,2194,4046,
            1429,2476,1936,2034,2668,1178,2648,2156,1448,1536,
            4418,6901,7614,5197,8950,5888,4496,5247,12582,11772,
            8044,6294,3777,10266,9152,7417,5935,3812,5558,9609,
            8332,5116,4074,5866,6797,13329,6444,5758,4838,6453,
            5688,4706,5719,7608,11852,7968,7130,10526,5832,5197,
            12152,8856,8038,8881,11108,12965,22056,10149,17411,11229,
            6792,3559,3147,5704,3805,3864,4116,6418,3671,3446,
            3350,2159,3412,2127,3688,2298,1782,1890,1469,1892,
            855,855,1405,2908,2242,2640,5299,5224,8719,9970,
            15863,12015,8279,16305,14275,9154,6929,10028,7546,10060,
            17842,12858,15526,9427,16036,18430,12858,15060,19447,14097,
            13250,7913,19477,15943,12097,9297,3974,4745,4898,9494,
            10264,1478,41476,25639,17700,15664,18131,15683,11731,8621,
            11754,8768,8697,9733,14929,47796,20286,22651,15302,21812,
            10446,11026,11528,8827,10952,14726,12985,15595,10654,16653,
            15144,9197,10196,6823,4319,9055,5504,5766,4270,7956,
            4818,4648,5320,5245,5364,3957,7017,6299,4295,3450,
            6509,2779,3098,4335,4389,7887,5302,3424,8222,6652,
            3835,3739,2803,4030,6973,8366,8846,3866,8544,6043,
            7072,4750,3987,6460,7455,3642,7422,7560,11456
        };

        final double[] demoOpens = {
            44,46.41,46,48.03,47.58,47.58,47.81,52.99,53.42,50.19,
            50.5,51.01,52.17,54.01,53.85,52.13,52.6,51.6,50.6,48.17,
            48.05,47.9,42.7,40.8,40.88,41.6,42.9,42.55,42.46,43.3,
            43.4,42.38,40.95,41.5,39.39,39.84,40.21,41.7,42.8,42.72,
            42.89,43.83,43.12,41.52,42.51,41.31,42.29,42.8,44.8,45,
            46.1,46.21,45.01,46.86,47.8,47.9,46.39,49.05,49.45,48.99,
            49,49.79,48.75,48.91,48.1,47.84,48.1,48.8,45.75,45.6,
            45.61,44.83,43.5,43,42.3,41.26,42.67,43.35,43.26,44.3,
            44.78,44,42,43.5,43.85,45.09,45.07,44.5,45.86,44,
            44.9,45.6,45.2,46.3,46.1,46.03,46.88,47.8,46.14,46.39,
            45.58,43.32,44,44.1,43.54,43.21,42.87,42.3,41.29,40.9,
            41.05,40.67,41,40.21,38.61,39.69,37.6,37.88,38,37.7,
            39.05,39,40.05,40.5,40.18,41,39.56,41,40.55,40.59,
            40.97,41.95,42.97,44,44.7,46.3,43.95,44.6,44.49,46.55,
            47,46.52,46,46.68,47.88,49.06,48.81,48.07,47,47.42,48.23,
            45.41,45.8,44.78,45.89,48.19,47.82,46.86,47.06,46.95,46,
            47.28,47.96,48.58,51,52.2,50.6,52.5,50.1,50.28,51.08,
            52.16,51.2,51.3,52.26,52.13,52.21,54.1,51.65,47.54,48.4,
            46.84,46.96,47.45,48,48.3,48.85,49.57,49.09,48.89,48.88,
            47.72,47.5,46.35,46.4,47.85,46.76,45.5,47.2,47.25,46.25,
            46.02,45.96,46.9,48.04,48.2,47.89,49.43,50.78,49.31,51.55,
            52.95,53,52.81,55.5,56.58,57.65,57.45,56.67,37.43,37.58,
            33.88,33.99,34.37,34.59,34.82,35.7,34.4,35.39,37.17,37.3,
            35.5,35.8,37.4,36.8,35.21,34.42,34.28,33.6,32.95,34.06,
            39.11,42,39.3,40.81,41.65,42.88,43.95,44.89,43.14,43.98,
            43.88,44,44.5,45.2,51.65,50.56,50.6,50.36,49.81,50.93,
            52.4,54.51,57.63,55.9,58.6,63.63,62.21,61.08,55.52,52.95,
            56.5,53,52.87,53.5,53.9,51.83,52.39,52.3,53.95,56.5,
            55.82,55.5,55.68,53.2,54.44,57,61.32,61.1,61.46,61.53,
            59.98,62.2,60.5,57.41,61.92,64.99,60.1,59.5,63,66.98,
            67.09,65.62,65.1,63.89,64.8,66.52,74.95,73.76,72.99,71,
            71.4,70.88,72.2,74.36,71.06,71.02,70.59,75.88
        };

        final double[] demoHighs = {
            47.5,48.15,48.96,48.49,49.23,47.93,52.69,55.2,53.67,52.85,
            53.48,52.5,55.1,55.37,54.98,53.7,52.6,51.79,51.5,48.36,
            49.58,47.9,43.4,41.5,41.75,43.5,43.65,43.37,43.3,44.85,
            44.25,42.38,42.33,41.78,40.84,40.5,42.32,43.46,43.56,43.54,
            44.47,44.43,43.88,42.8,42.65,43.38,44.03,44.95,45.48,47.95,
            47.67,46.4,46.88,49.44,49.34,48.35,49.5,49.99,50.49,49.88,
            49.76,50.54,49.37,50,48.42,48.88,49.3,49.16,46.24,46.25,
            45.96,46.25,43.69,43.71,42.68,43,43.6,43.7,44.88,45.25,
            45.23,44.49,43.95,44.34,45.25,45.3,45.36,45.94,46.01,45.23,
            45.9,46.55,47.25,47.2,46.5,47.15,47.87,47.8,46.73,46.49,
            45.6,43.96,44.48,44.27,43.6,43.52,42.99,42.36,41.4,41.33,
            41.05,41.2,41.18,40.25,39.25,39.69,38,38.44,38.2,39.99,
            39.78,39.9,40.35,41.5,41.19,41,41.06,41.5,41.15,41.41,
            42.77,43.66,44.84,45.1,46.13,46.3,45.5,45.46,46.23,47.75,
            48.18,47.28,47.16,48.65,49.14,49.52,48.98,48.29,47.76,49.34,
            48.6,46.3,46.08,46.69,47.41,48.99,47.82,47.54,47.85,47.45,
            47.4,48.1,48.9,50.29,53,52.45,52.74,52.59,51.6,51.68,
            53.69,53.39,51.4,52.6,53.9,54.68,54.5,54.47,51.68,49.15,
            48.94,47.44,47.67,49.11,48.98,49.18,49.68,49.95,49.28,49.56,
            49.24,48.5,47.5,46.78,48.66,48.28,46.77,47.4,47.47,47.5,
            46.5,46.54,46.95,48.15,48.45,48.27,49.97,51.58,51.71,52.55,
            56.46,55.59,54.64,55.99,57.85,59.48,58.58,57.45,56.67,38.2,
            37.9,34.59,36.87,35.3,35.15,35.92,36.01,36.33,37.36,
            37.8,37.3,36.46,37.94,38.27,37.28,35.56,34.86,34.38,34.02,
            34.74,35.7,39.11,42,42.17,41.95,43.36,45.47,45.76,44.92,
            44.65,44.93,44.58,45.72,45.59,48.96,51.67,51.59,51.5,51.18,
            53,52.86,54.62,58.88,57.85,60.6,64.45,64.9,63.66,63.47,
            60,58.29,57.97,53.9,54.29,54.99,54.13,52.88,54.89,54.69,
            57.4,56.79,55.82,57.5,57.5,55.78,57.1,62.49,63.65,61.68,
            63.2,61.53,61.48,62.2,60.68,61.88,66.6,65,63.3,64,
            66.55,67.92,67.77,66.66,66.34,65.88,69.35,75.08,75.5,74.8,
            73.87,71.5,73.47,73.23,74.58,74.87,72.58,73.9,75.37,82.37
        };

        final double[] demoLows = {
            43.83,45.6,46,46.98,47.11,46.34,47.8,51.8,48.72,49.5,
            50.2,49.21,51.6,53.61,52.58,52,50,50.5,48.35,46.52,
            47.6,44.28,40.61,40.31,40.48,41.2,42.3,42.02,42.39,42.61,
            41.88,41.15,40.92,39.31,39.11,39.6,40.18,41.68,42.43,42.63,
            42.67,43.21,42,41.51,41.2,41.31,42.26,42.5,44.55,44.8,
            46.04,44.9,44.83,46.5,47.43,45.13,46.18,48.88,48.6,48.15,
            48.2,49.08,48.45,47.21,47.33,47.6,47.68,46.3,45.33,45.45,
            43.7,44.52,42.1,42.7,41.11,41.26,42.3,43,43.26,44.3,
            43.61,42.62,41.8,43.2,43.59,44.72,44.42,44.39,44.5,43.89,
            44.52,45.12,44.7,46.01,45.7,46.03,46.61,46.22,45.89,45.62,
            43.6,43,43.6,43.2,43.02,42.68,41.77,40.41,40.48,40.33,
            40.41,40.67,40.47,38.8,38.21,37.01,37.35,37.73,37.1,37.7,
            38.79,39,39.3,40.1,40.18,39.55,39.18,40.73,40.5,40.59,
            40.71,41.5,42.81,43.72,44.11,44.1,43.87,43.49,44.03,45.8,
            46.3,45.53,45.96,46.68,47.16,47.68,47.56,46.9,46.4,47.3,
            45.3,44.95,44.2,44.3,45.58,47.43,46.06,46.06,46.58,45.71,
            46,46.76,47.64,48.58,50.88,50.24,50.6,50.1,50.1,50.28,
            50.57,50.12,50.1,50.91,51.55,50.68,51.81,51.5,48.21,47.45,
            46.55,46.4,46.81,46.7,47.6,47.33,48.75,48.95,48.61,48.71,
            47.57,47.5,46.2,45.8,46.4,46.45,45.82,45.36,46.98,45.85,
            46.12,46,45.91,46.6,47.68,47.55,47.89,49.43,49.2,49.31,
            51.55,52.25,51.4,52.36,54.9,56.11,57.01,55.15,55.18,36.66,
            34.2,33.54,33.91,33.75,33.52,34.37,34.8,33.91,35.15,
            36.6,35.76,35.3,35.35,36.91,35.35,33.6,33.89,33.55,33.4,
            32.7,34.06,39.11,37,38.1,40.48,41.21,42.81,42.9,43.13,
            42.77,43.3,43.32,43.8,43.58,44.79,49.28,49.9,48.88,49.88,
            49.81,50.3,52.1,53.8,55.63,55.7,58.2,62.25,60.19,60.5,
            55.52,51.28,53,50.8,51.36,53.1,51.62,51.3,51.27,52.3,
            53.9,55.01,53.5,55.5,55,51.9,54.05,56.99,60.12,60.3,
            60.54,59.6,59.59,59.51,58.6,57.41,61.92,58.23,59.18,59.07,
            62.99,65.8,65.11,64.51,62.66,62.8,64,66.52,71.8,71,
            69.94,69.15,69,68.4,71.38,70.26,70.24,67.27,70,75.08
        };

        double[] demoAmounts = {
            41469,27449,17938,12604,13125,11166,22150,19897,18523,14331,
            12735,11863,13986,11938,10090,7942,11887,7932,7737,7876,
            7214,14589,8461,4201,3846,6837,4437,2358,2454,5302,
            3837,2957,1832,4216,2308,1724,3759,3266,2791,2342,
            3658,2951,3182,2021,2164,3391,4540,4127,4614,6690,
            4053,3483,3969,6491,4758,4655,5026,5175,3963,2732,
            3447,5357,2837,5034,3281,3381,3405,3143,2199,1004,
            2306,3764,1785,1245,1580,1582,1149,730,1583,1539,
            1345,1142,1912,829,2478,1539,954,2496,2100,916,
            1926,1574,2053,1439,1141,1413,2013,1398,800,695,
            1557,1476,607,897,870,966,1278,2263,803,898,
            374,943,696,2468,543,1111,689,1125,825,1588,
            560,979,773,829,1084,473,1079,884,593,631,
            1861,2956,3352,2308,4078,2652,2008,2312,5707,5520,
            3799,2915,1760,4912,4442,3601,2868,1811,2624,4662,
            3883,2329,1839,2683,3172,6403,3027,2700,2285,2999,
            2654,2245,2776,3777,6195,4070,3687,5406,2969,2658,
            6366,4568,4081,4588,5865,6853,11697,5379,8585,5447,
            3209,1671,1490,2742,1846,1866,2031,3175,1797,1694,
            1611,1034,1593,984,1765,1087,823,883,693,877,
            395,395,654,1385,1079,1266,2614,2656,4414,5127,
            8520,6461,4394,8764,8083,5271,3988,5647,4205,3775,
            6320,4383,5390,3254,5490,6488,4550,5292,7132,5240,
            4819,2836,7202,5996,4363,3209,1366,1610,1653,3208,
            3621,578,16565,10403,7328,6627,8028,6984,5148,3780,
            5175,3862,3891,4364,7042,24460,10259,11384,7726,11214,
            5369,5942,6565,4982,6497,9070,8228,9583,6582,9423,
            8337,5150,5352,3596,2341,4740,2876,3107,2313,4493,
            2682,2548,3031,2962,2974,2230,4259,3904,2624,2125,
            3920,1696,1874,2576,2638,5125,3364,2114,5153,4361,
            2567,2467,1845,2591,4502,5595,6337,2830,6225,4314,
            4965,3403,2818,4710,5356,2589,5222,5555,9279
        };

        // "date" and "time" receive the same values. Only the last call passes refresh true, so
        // the three pane scripts run once, after every input series is in place.
        setKlineSeries("date", demoDates, demoDates.length, false);
        setKlineSeries("time", demoDates, demoDates.length, false);

        setKlineSeries("open", demoOpens, demoOpens.length, false);
        setKlineSeries("high", demoHighs, demoHighs.length, false);
        setKlineSeries("low", demoLows, demoLows.length, false);
        setKlineSeries("close", demoCloses, demoCloses.length, false);
        setKlineSeries("amount", demoAmounts, demoAmounts.length, false);
        setKlineSeries("vol", demoVolumes, demoVolumes.length, true);
        int i = 0;
        // A negative start offset is also accepted by the drag clamp, whose lower limit is 5 minus
        // one page of bars.
        for(i=0; i<3; i++) {
            klinePanes[i].scrollOffset = -5;
            klinePanes[i].precision = 2;
        }
        // the first 240 demo bars also feed the time-sharing chart
        setFsSeries("time", demoDates, 240, false);
        setFsSeries("close", demoCloses, 240, false);
        setFsSeries("vol", demoVolumes, 240, true);
        // setPrevClose overwrites the reference price of all panes and invalidates the view; the
        // time-sharing precision is set afterwards.
        setPrevClose(50.20);
        for (i=0; i<2; i++) {
            fsPanes[i].precision = 2;
        }
    }

    /**
     * Each draw runs the one-time size and bitmap setup, the one-time pane layout and a background
     * colour refresh. It then draws every pane of the current mode into a fresh bitmap stacked
     * from the top, and adds the value box while the cursor is on.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        int w, h, i, j, k;
        // Sizes and bitmaps are captured on the first draw with a usable size. Later size changes do
        // not reallocate the cache or overlay bitmaps.
        if (cachedWidth == -1) {
            cachedWidth = getWidth();
            cachedHeight = getHeight();
            if (cachedWidth < 10 || cachedHeight < 10) {
                // sizes are taken again on the next draw
                cachedWidth = -1;
                super.onDraw(canvas);
                return; // widget area is not initialized
            }
            // The value box is one text row per line it can hold: 11 rows in time-sharing mode, 16
            // in candlestick mode, chosen by showFs at this first draw. Its width fits a
            // date-shaped string plus 30 px; with textHeight 30, a candlestick box is 16 * 30 + 4
            // = 484 px tall.
            Paint.FontMetrics fm = klinePanes[0].textPaint.getFontMetrics();
            // The overlay puts the baseline of row n at n * textHeight, so this trimmed height
            // sets the line spacing of the whole box.
            textHeight = (int)Math.ceil(fm.bottom-fm.ascent)-4;
            h = showFs ? 11 : 16;
            i = textHeight*h+4;
            w = (int)klinePanes[0].measureText("2019-12-12")+30;
            overlayBitmap = Bitmap.createBitmap(w,i,Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas();
            overlayCanvas.setBitmap(overlayBitmap);

            // The cache bitmap covers the whole view. It is filled once, white on a black
            // background and black otherwise.
            cacheBitmap = Bitmap.createBitmap(cachedWidth, cachedHeight, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas();
            cacheCanvas.setBitmap(cacheBitmap);
            if (bgColor == Color.BLACK) {
                paint.setColor(Color.WHITE);
            } else paint.setColor(Color.BLACK);
            cacheCanvas.drawRect(new Rect(0, 0, cachedWidth, cachedHeight), paint);
            // The paint is left as a red stroke for the outline drawing that follows in later
            // steps.
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
        }
        w = getWidth();
        h = getHeight();
        // Runs once, because fsHeights[0] stops being -1. Example with h 900: time-sharing panes
        // get 600 and 300; candlestick panes get 450, 225 and 225, or with the tab 882 split as
        // 440, 220 and 222. The last pane takes the remainder, so the heights always add up.
        if (fsHeights[0] == -1) {
            i = h / 3;
            fsHeights[0] = i * 2;
            fsHeights[1] = h - fsHeights[0];
            j = h;
            if (showTab)
                j -= 18;
            i = j / 4;
            klineHeights[0] = i * 2;
            klineHeights[1] = i;
            klineHeights[2] = j - klineHeights[0] - klineHeights[1];
            crossX = w / 3;
            crossY = h / 3;
        }
        // Read on every draw, so a background change updates bgColor and fgColor at the next draw
        // without rebuilding anything.
        Drawable drawable = getBackground();
        if (drawable instanceof ColorDrawable) {
            ColorDrawable bgDrw = (ColorDrawable)drawable;
            bgColor = bgDrw.getColor();
            if (bgColor == Color.BLACK) fgColor = Color.rgb(0x26, 0x2B, 0x30);
            if (bgColor == Color.WHITE) fgColor = Color.rgb(0xDC, 0xDE, 0xE2);
        }

        // a pane that does not contain the cursor gets cursor y = -1
        if (showFs) {
            j = i = 0;
            for (k=0; k<2; k++) {
                fsPanes[k].lineColor = fgColor;
                fsPanes[k].backgroundColor = bgColor;
                // A new bitmap of the pane's size is made for each pane on every draw. cursorX is
                // passed unchanged because every pane spans the full view width.
                Bitmap bitmap = Bitmap.createBitmap(w,fsHeights[k],Bitmap.Config.ARGB_8888);
                fsPanes[k].cursorX = crossX;
                // Both bounds are strict, so a crossY exactly on a pane's top edge belongs to no
                // pane. Example with heights 600 and 300: crossY 650 gives pane 0 -1 and pane 1
                // 650 - 600 = 50.
                if (crossY > i && crossY < i+fsHeights[k])
                    fsPanes[k].cursorY = crossY-i;
                else
                    fsPanes[k].cursorY = -1;
                fsPanes[k].draw(bitmap);
                canvas.drawBitmap(bitmap,0,i,null);
                i += fsHeights[k];
            }
        } else {
            j = i = 0;
            for (k=0; k<3; k++) {
                klinePanes[k].lineColor = fgColor;
                klinePanes[k].backgroundColor = bgColor;
                Bitmap bitmap = Bitmap.createBitmap(w,klineHeights[k],Bitmap.Config.ARGB_8888);
                klinePanes[k].cursorX = crossX;
                // The same strict containment test as the time-sharing loop, with the cursor y
                // made relative to each candlestick pane's top.
                if (crossY > i && crossY < i+klineHeights[k])
                    klinePanes[k].cursorY = crossY-i;
                else
                    klinePanes[k].cursorY = -1;
                klinePanes[k].draw(bitmap);
                canvas.drawBitmap(bitmap,0,i,null);
                i += klineHeights[k];
            }
            // The tab strip is filled with bgColor first and then framed in fgColor by the shared
            // paint, still in STROKE style.
            if (showTab) {
                RectF rect = new RectF(0,h-19,w-1,h-1);
                Paint pt = new Paint(Paint.DITHER_FLAG);
                pt.setStyle(Paint.Style.FILL);
                pt.setColor(bgColor);
                canvas.drawRect(rect, pt);
                paint.setColor(fgColor);
                canvas.drawRect(rect, paint);
            }
        }

        // The box is cleared and framed on each draw while the cursor is on: black fill with a
        // white frame on a black background, white fill with a black frame otherwise.
        if (klinePanes[0].showCursor) {
            if (bgColor == Color.BLACK) {
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                overlayCanvas.drawRect(new Rect(0,0,overlayBitmap.getWidth()-1,overlayBitmap.getHeight()-1), paint);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                overlayCanvas.drawRect(new Rect(0,0,overlayBitmap.getWidth()-1,overlayBitmap.getHeight()-1), paint);
            } else {
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                overlayCanvas.drawRect(new Rect(0,0,overlayBitmap.getWidth()-1,overlayBitmap.getHeight()-1), paint);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                overlayCanvas.drawRect(new Rect(0,0,overlayBitmap.getWidth()-1,overlayBitmap.getHeight()-1), paint);
            }
            // The format is built from digits; for example, digits 3 gives "%.3f".
            String numfmt = "%." + String.valueOf(digits) + "f";
            // The values come from pane 0 of the mode now shown, at that pane's cursorIndex.
            KLineChart chart = klinePanes[0];
            if (showFs)
                chart = fsPanes[0];

            Paint tp = chart.textPaint;
            int pos = chart.cursorIndex;
            int fore = bgColor == Color.BLACK ? Color.WHITE : Color.BLACK;
            // Rows in time-sharing mode: the time, a blank row, price label and value, then the
            // change label, amount and percent (only when prevClose > 0), then volume label and
            // value.
            if (showFs) {
                tp.setColor(fore);
                int ix = chart.cursorIndex;
                String s;
                i = 1;
                Series data = chart.findSeries("time");
                if (data != null) {
                    // The time is split as hhmm: t = 930 gives hh 9, mm 30 and the text "09:30".
                    // The time row is drawn only if a "time" series exists.
                    int t = (int)data.values[ix];
                    int hh = t/100, mm = t%100;
                    s = String.format("%02d:%02d",hh,mm);
                    overlayCanvas.drawText(s, 3, i*textHeight, tp);
                    i += 2;
                }
                tp.setColor(fore);
                overlayCanvas.drawText(AppState.translate("价格"), 3, i*textHeight, tp);
                i++;
                data = chart.findSeries("close");
                s = String.format(numfmt,data.values[ix]);
                // A value above prevClose uses upColor; an equal or lower value uses downColor.
                if (prevClose > 0) {
                    if (data.values[ix] > prevClose)
                        tp.setColor(upColor);
                    else
                        tp.setColor(downColor);
                }
                overlayCanvas.drawText(s, 3, i*textHeight, tp);
                i++;
                if (prevClose > 0) {
                    tp.setColor(fore);
                    overlayCanvas.drawText(AppState.translate("涨跌"), 3, i*textHeight, tp);
                    i++;
                    // Example: close 52.00 with prevClose 50.20 gives "1.80", and 1.80 * 100 /
                    // 50.20 = 3.5856 prints as "3.59%".
                    double percent = ((data.values[ix] - prevClose) * 100.0 / prevClose);
                    if (prevClose > 0) {
                        if (data.values[ix] > prevClose)
                            tp.setColor(upColor);
                        else
                            tp.setColor(downColor);
                    }
                    s = String.format("%.2f",data.values[ix]-prevClose);
                    overlayCanvas.drawText(s, 3, i*textHeight, tp);
                    i++;
                    s = String.format("%.2f%%",percent);
                    overlayCanvas.drawText(s, 3, i*textHeight, tp);
                    i++;
                }
                tp.setColor(fore);
                overlayCanvas.drawText(AppState.translate("成交量"), 3, i*textHeight, tp);
                i++;
                data = chart.findSeries("vol");
                // Time-sharing volume is printed with numfmt and so shows digits decimals, unlike
                // the candlestick volume below, which uses "%.0f".
                s = String.format(numfmt,data.values[ix]);
                overlayCanvas.drawText(s, 3, i*textHeight, tp);
                i++;
            } else {
                // Values are drawn only while cursorIndex is below the bar count; otherwise the
                // box stays empty apart from its frame.
                if (chart.getBarCount() > pos) {
                    tp.setColor(fore);
                    int t;
                    int ix = pos;
                    double sub = 0, val;
                    Series data = chart.findSeries("Date"), series = null;
                    // Dates are split as yyyymmdd: 20130104 gives months 104 / 100 = 1, days 4 and
                    // years 2013, so the row reads "2013/1/4" when dateMode is below 3.
                    int years = (int)data.values[ix];
                    int months = years % 10000 / 100;
                    int days = years % 100;
                    years /= 10000;
                    String s;
                    i = 1;
                    series = chart.findSeries("Time");
                    if (series != null) {
                        t = (int)series.values[ix];
                        int hh = t/100, mm = t%100;
                        if (dateMode < 3) {
                            s = String.format("%d/%d/%d",years,months,days);
                        } else {
                            s = String.format("%d/%d %02d:%02d",months,days,hh,mm);
                            // This sets the size on the pane's own textPaint, so the smaller size
                            // stays for later drawing with that paint. At density 3 it is 9 * 3 +
                            // 0.5 = 27.5, truncated to 27.
                            tp.setTextSize((int)(9*chart.view.getResources().getDisplayMetrics().density+0.5f));
                        }
                        overlayCanvas.drawText(s, 3, i*textHeight, tp);
                        i += 2;
                    }
                    // The reference for colours and change is the previous bar's close, or for bar
                    // 0 its own open. Example: previous close 40.00 and close 41.00 print "1.00"
                    // and "2.50%".
                    if (ix > 0)
                        sub = chart.findSeries("close").values[ix-1];
                    else
                        sub = chart.findSeries("open").values[ix];
                    tp.setColor(fore);
                    overlayCanvas.drawText(AppState.translate("开盘"), 3, i*textHeight, tp);
                    i++;
                    series = chart.findSeries("open");
                    s = String.format(numfmt,series.values[ix]);
                    // Open, high, low and close all compare with the same reference, and a value
                    // equal to it is drawn in downColor.
                    if (series.values[ix] > sub) tp.setColor(upColor);
                    else tp.setColor(downColor);
                    overlayCanvas.drawText(s, 3, i*textHeight, tp);
                    i++;
                    tp.setColor(fore);
                    overlayCanvas.drawText(AppState.translate("最高"), 3, i*textHeight, tp);
                    i++;
                    series = chart.findSeries("high");
                    s = String.format(numfmt,series.values[ix]);
                    if (series.values[ix] > sub) tp.setColor(upColor);
                    else tp.setColor(downColor);
                    overlayCanvas.drawText(s, 3, i*textHeight, tp);
                    i++;
                    tp.setColor(fore);
                    overlayCanvas.drawText(AppState.translate("最低"), 3, i*textHeight, tp);
                    i++;
                    series = chart.findSeries("low");
                    s = String.format(numfmt,series.values[ix]);
                    if (series.values[ix] > sub) tp.setColor(upColor);
                    else tp.setColor(downColor);
                    overlayCanvas.drawText(s, 3, i*textHeight, tp);
                    i++;
                    tp.setColor(fore);
                    overlayCanvas.drawText(AppState.translate("收盘"), 3, i*textHeight, tp);
                    i++;
                    series = chart.findSeries("close");
                    s = String.format(numfmt,series.values[ix]);
                    if (series.values[ix] > sub) tp.setColor(upColor);
                    else tp.setColor(downColor);
                    overlayCanvas.drawText(s, 3, i*textHeight, tp);
                    i++;
                    // The change rows are skipped when the reference is 0 or less, so the percent
                    // never divides by zero.
                    if (sub > 0) {
                        val = series.values[ix]-sub;
                        s = String.format("%.2f",val);
                        overlayCanvas.drawText(s, 3, i*textHeight, tp);
                        i++;
                        s = String.format("%.2f%%",100*val/sub);
                        overlayCanvas.drawText(s, 3, i*textHeight, tp);
                        i++;
                    }
                    tp.setColor(fore);
                    overlayCanvas.drawText(AppState.translate("成交量"), 3, i*textHeight, tp);
                    i++;
                    series = chart.findSeries("vol");
                    s = String.format("%.0f",series.values[ix]);
                    overlayCanvas.drawText(s, 3, i*textHeight, tp);
                    i++;
                }
            }
            // The box is drawn at the left edge, 2 px below the top margin of the pane it
            // describes.
            canvas.drawBitmap(overlayBitmap, 0, 2+chart.topMargin, null);
        }
    }

    /**
     * Allocated once in onDraw, at the size captured on the first usable draw, and backed by
     * cacheCanvas.
     */
    public Bitmap cacheBitmap;
    /**
     * Allocated once at the first usable draw; its contents are cleared and redrawn on every draw
     * while the cursor is on.
     */
    public Bitmap overlayBitmap = null;
    public Canvas overlayCanvas = null;
    /**
     * Pixel height of one overlay row, 0 until the first usable draw sets it.
     */
    public int textHeight = 0;

    /**
     * First updates touchMode from the pointer count, then acts on the action. It always returns
     * true, so the view keeps receiving every event of the gesture.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            // When a second pointer first appears, both positions are stored as the pinch
            // baseline. The next multi-pointer event moves to mode 3, and only mode 3 zooms in the
            // move handler.
            if (touchMode == 1) {
                lastX = event.getX(0);
                lastY = event.getY(0);
                secondX = event.getX(1);
                secondY = event.getY(1);
                touchMode = 2;
            } else if (touchMode == 2) {
                touchMode = 3;
            }
        } else {
            // After a pinch ends, lastX/lastY take the remaining pointer's position, so the next
            // drag delta starts from here and not from the pinch coordinates.
            if (touchMode == 2 || touchMode == 3) {
                lastX = 0;
                lastY = 0;
                secondX = 0;
                secondY = 0;
                lastX = event.getX();
                lastY = event.getY();
            }
            touchMode = 1;
        }
        int i;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press moves the crosshair at once and records the press point and the cursor
                // state, which the release handler compares against.
                crossX = (int) event.getX();
                crossY = (int) event.getY();
                wasSelected = klinePanes[0].showCursor;
                lastX = event.getX();
                lastY = event.getY();
                downX = event.getX();
                downY = event.getY();
                // The long-press callback is cancelled by a move of 1 px or more (unless touchMode
                // is 4), by a tap-up or by a cancel.
                this.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                // A release more than 2 px from the press point counts as the end of a drag, and
                // tap handling is skipped.
                float d = (float)Math.sqrt(Math.pow(downX - event.getX(), 2) + Math.pow(downY - event.getY(), 2));
                if (d > 2) break;
                removeCallbacks(longPressRunnable);
                boolean selected = klinePanes[0].showCursor;
                // If the cursor was on at the press and is still on, the tap turns it off. If it
                // is off, the tap may cycle an indicator. If it was off at the press but is on
                // now, it was turned on during this press and the tap does nothing.
                if (wasSelected || !selected) {
                    if (selected) {
                        setCrossEnabled(false);
                    } else if ((int)event.getX() == (int)lastX
                            && (int) event.getY() == (int) lastY) {
                        if (showFs == true) {
                            // In time-sharing mode, only taps below the upper pane cycle the lower
                            // pane's formula, wrapping from the last index back to 0.
                            if ((int) event.getY() > fsHeights[0]) {
                                if (fsIndex < fsIndicators.length - 1) {
                                    fsIndex++;
                                } else {
                                    fsIndex = 0;
                                }
                                String formula = fsIndicators[fsIndex];
                                //clicked on techincal window
                                fsPanes[1].compileFormula(formula);
                                invalidate();
                                // commit writes the choice at once, so the constructor can restore
                                // it for the next view.
                                if (AppState.prefs != null) AppState.prefs.edit().putString("fswfc1", fsIndicators[fsIndex]).commit();
                            }
                        } else {
                            // tap on Technical chart to toggle between different charts
                            if ((int) event.getY() < klineHeights[0]) //touch main chart
                            {
                                if (mainIndex < mainIndicators.length - 1) {
                                    mainIndex++;
                                } else {
                                    mainIndex = 0;
                                }
                                String formula = mainIndicators[mainIndex];
                                klinePanes[0].compileFormula(formula);
                                invalidate();
                                if (AppState.prefs != null) AppState.prefs.edit().putString("wfc1", mainIndicators[mainIndex]).commit();
                            }
                            if ((int) event.getY() > klineHeights[0]
                                    && (int) event.getY() < klineHeights[0] + klineHeights[1]) //touch v(vol)
                            {
                                String tempSymbolName = AppState.logTag;
                            }
                            if ((int) event.getY() > klineHeights[0] + klineHeights[1]) //touch Technical chart
                            {
                                if (subIndex < subIndicators.length - 1) {
                                    subIndex++;
                                } else {
                                    subIndex = 0;
                                }
                                String formula = subIndicators[subIndex];
                                //clicked on techincal window
                                klinePanes[2].compileFormula(formula);
                                invalidate();
                                if (AppState.prefs != null) AppState.prefs.edit().putString("wfc3", subIndicators[subIndex]).commit();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves of less than 1 px from lastX/lastY are ignored entirely, and the
                // long-press callback stays pending.
                if (Math.sqrt(Math.pow(lastX - event.getX(), 2.0D) + Math.pow(lastY - event.getY(), 2.0D)) < 1.0D) {
                    //donothing
                } else {
                    if (touchMode != 4) removeCallbacks(longPressRunnable);
                    // With the cursor on, a single-pointer move drags the crosshair. In
                    // time-sharing mode with the cursor off, moves change nothing.
                    if (klinePanes[0].showCursor) {
                        if (touchMode == 1) { //drag
                            crossX = (int) event.getX();
                            crossY = (int) event.getY();
                            invalidate();
                        }
                    } else if (showFs == true) {
                        //done nothing
                    } else {
                        i = getdatalen();
                        if (i != 0) {

                            // Example: the old horizontal span is 200 and the new one 300, which
                            // changes more than the vertical span, so the scale is 1.5 and bar
                            // width 6 becomes 9. The width is then kept between 1 and cachedWidth
                            // / 20.
                            if (touchMode == 3) {
                                float firstX = event.getX(0);
                                float firstY = event.getY(0);
                                float newX2 = event.getX(1);
                                float newY2 = event.getY(1);
                                double xScale = 0;
                                double yScale = 0;
                                float oldDx = Math.abs(secondX - lastX);
                                float oldDy = Math.abs(secondY - lastY);
                                float newDx = Math.abs(newX2 - firstX);
                                float newDy = Math.abs(newY2 - firstY);

                                // scale by the ratio of the direction that changed most
                                if (Math.abs(newDy-oldDy) > Math.abs(newDx-oldDx)) {
                                    yScale = (double) (newDy / oldDy);
                                    xScale = yScale;
                                } else {
                                    xScale = (double) (newDx / oldDx);
                                    yScale = xScale;
                                }
                                double newSize = xScale * klinePanes[0].barWidthValue;
                                // cachedWidth / 20 is integer division done before widening to
                                // double; for example, 1080 gives 54.
                                double minBarWidth = cachedWidth / 20;
                                if (newSize > minBarWidth) {
                                    newSize = minBarWidth;
                                }
                                if (newSize < 1.0D) {
                                    newSize = 1.0D;
                                }
                                zoom(newSize);
                                // The current pointer positions become the baseline, so each pinch
                                // step scales relative to the previous step, not to the start of
                                // the pinch.
                                lastX = firstX;
                                lastY = firstY;
                                secondX = newX2;
                                secondY = newY2;
                            } else if (touchMode == 1) { //drag
                                // One pixel of finger movement shifts the view by one bar; moving
                                // right makes ddx positive and lowers the offset. Example: ddx 12
                                // takes offset 100 to 88.
                                float ddx = event.getX() - lastX;
                                lastX = event.getX();
                                lastY = event.getY();
                                if (ddx == 0) {
                                    //done nothing
                                } else {
                                    int startIndex = klinePanes[0].scrollOffset;
                                    startIndex -= (int) ddx;
                                    int onePage = (int) ((double) klinePanes[0].plotWidth / klinePanes[0].barWidthValue);
                                    final int xLAG = 5;
                                    final int xLAG1 = 5;
                                    i = startIndex;
                                    // Clamp example: with 300 bars and onePage 100, the offset
                                    // stays within -95..295. With fewer than 5 bars the upper
                                    // limit becomes 0.
                                    if (i > getdatalen() - xLAG) {
                                        i = getdatalen() - xLAG;
                                        if (i < 0)
                                            i = 0;
                                    }
                                    if (i < 0) {
                                        if (i < -onePage + xLAG1)
                                            i = -onePage + xLAG1;
                                    }
                                    scrollTo(i);
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pending long press, just as a tap release does.
                removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
        }
        return true;
    }

}
