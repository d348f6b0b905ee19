/*
 * Draws a stock price chart into a Bitmap and runs a small indicator formula language whose
 * results it also draws. compileFormula takes a named formula from FormulaLibrary, rewrites each
 * statement through FormulaCompiler into one-operation lines for sheet 0, and calls runScript.
 * runScript evaluates those lines with applyFormula and calcSeriesFunction, leaving computed
 * Series, "name=value" info entries and drawing commands in each Sheet. Input series arrive
 * through putSeries in seriesList, which every lookup searches before the current sheet, which a
 * second chart can share, and whose first entry fixes getBarCount. draw reads each sheet's
 * commands to pick its price range, then paints candles, lines, sticks and the cursor, using the
 * minute table that parseTimeRange fills when reset runs.
 */
package chart;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;


import com.example.mystruct.QHDayInfo;


import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class KLineChart {
    /**
     * The three candle colours are static, so every chart shares them. draw overwrites them on
     * each call for a white or a black background; values set here survive only under some other
     * background colour.
     */
    public static int upColor = Color.parseColor("#e56964");
    public static int flatColor = Color.parseColor("#8c9ead");
    public static int downColor = Color.parseColor("#5abc6a");
    /**
     * An off length of 0 leaves no gaps, so dashShort draws as a solid line. It is the default
     * path effect that reset, draw and applyLineStyle put back.
     */
    public static final DashPathEffect dashShort = new DashPathEffect(new float[]{5.0f, 0.0f, 5.0f, 0.0f}, 1.0f);
    public static final DashPathEffect dashLong = new DashPathEffect(new float[]{8.0f, 8.0f, 8.0f, 8.0f}, 1.0f);
    public static final DashPathEffect dotEffect = new DashPathEffect(new float[]{2.0f, 2.0f, 2.0f, 2.0f}, 1.0f);
    /**
     * Path effects chosen by the LINEDASHDOT and LINEDASHDOTDOT style tokens in applyLineStyle;
     * dashDotEffect also marks hollow sticks in draw's stickline branch.
     */
    public static final DashPathEffect dashDotEffect;
    public static final DashPathEffect dashDotDotEffect;

    static {
        dashDotEffect = new DashPathEffect(new float[]{15.0f, 8.0f, 3.0f, 8.0f}, 1.0f);
        dashDotDotEffect = new DashPathEffect(new float[]{15.0f, 8.0f, 5.0f, 8.0f, 5.0f, 8.0f}, 1.0f);
    }

    /**
     * Input data series such as open, high, low, close, vol, date and time, filled by putSeries.
     * findSeries searches it before the current sheet, and getBarCount takes the bar count from
     * its first entry. The second constructor lets two charts share one list.
     */
    public final ArrayList seriesList;
    /**
     * Each Sheet holds compiled formula lines, the series and info entries computed from them,
     * params, and the drawing commands that draw reads. Every call to reset appends a sheet;
     * compileFormula loads only sheet 0.
     */
    public final ArrayList sheets = new ArrayList<>();
    public View view = null;
    public final int redColor = Color.rgb(233, 47, 47);
    public final int cyanColor = Color.rgb(0, 255, 255);
    /**
     * Marker for a missing value. Double.MIN_VALUE is the smallest positive double, not a negative
     * one, so it is compared with == and is not a lower bound.
     */
    public final double noValue = Double.MIN_VALUE;
    public final int defaultMargin = 50;
    /**
     * Values read by the dynainfo formula function, by index 0 to 63.
     */
    public double[] dynaValues = null;
    public Sheet currentSheet = null;
    /**
     * Fixed to MarkA, so draw's time grid for fitWidth mode always runs.
     */
    public final DrawMode drawMode = DrawMode.MarkA;
    public boolean showCursor = false;
    public boolean antiAlias = true;
    /**
     * Set from a DRAWK line of the script on sheet 0. When true, draw adds open, high, low and
     * close to sheet 0's range and paints candles.
     */
    public boolean drawKLine = true;
    public Paint linePaint = null;
    public Paint fillPaint = null;
    public Paint textPaint = null;
    public int lineColor = Color.rgb(128, 128, 128);
    public int backgroundColor = Color.BLACK;
    /**
     * Decimal places for price labels. draw also derives its padding for a flat range from it: 3
     * gives a scale of 1000 and a pad of 0.01.
     */
    public int precision = 3;
    /**
     * Trading sessions as comma-separated HHMM-HHMM ranges, parsed by parseTimeRange into
     * timeSlots whenever reset runs.
     */
    public String timeRange = "0930-1130,1300-1500";
    public int sessionStart = 0;
    public int sessionEnd = 0;
    /**
     * Number of minute slots written by parseTimeRange. The default range string gives 242 once
     * reset runs, because both ends of each range are counted.
     */
    public int pointCount = 240;
    /**
     * Slot i holds the HHMM time of the i-th trading minute. Minutes after midnight in a night
     * session are written past 2400, so 00:30 is 2430. Entries after the last slot hold -1, which
     * ends the walks in fillMissingBars.
     */
    public final int[] timeSlots = new int[1441];
    /**
     * Below 3, draw labels the horizontal axis from the date series; above 2, from the time
     * series.
     */
    public int dateLevel = 0;
    /**
     * Pixels per bar. In fitWidth mode draw recomputes it from the plot width and pointCount.
     */
    public double barWidthValue = 9.0d;
    public int plotWidth = 0;
    public Context context = null;
    /**
     * When true, clearData leaves seriesList alone; the second constructor sets it when the list
     * is shared with another chart.
     */
    public boolean keepData;
    /**
     * Title shown by draw, set from a TECHNAME line of the script on sheet 0.
     */
    public String techName;
    /**
     * True for the time-share layout: one bar per session minute across the whole plot, with
     * startIndex fixed at 0.
     */
    public boolean fitWidth;
    public boolean showLeftAxis;
    public boolean showRightAxis;
    public boolean compact;
    public boolean showTimeLabels;
    /**
     * Reference price for percent labels and the symmetric range in compact mode; noValue means
     * none. fillMissingBars also uses it as the price of filler bars before the first real bar.
     */
    public double refPrice;
    /**
     * First bar drawn, copied by draw from scrollOffset and clamped at 0.
     */
    public int startIndex;
    /**
     * Scroll position in bars. A negative value does not start earlier; it shifts the bars right
     * by offsetX pixels.
     */
    public int scrollOffset;
    /**
     * Price under the horizontal cursor, already divided by the axis divisor, written by draw.
     */
    public double cursorPrice;
    public int cursorIndex;
    /**
     * Bars that fit in the plot width; in fitWidth mode draw sets it to pointCount.
     */
    public int visibleCount;
    /**
     * Pixel bands above and below the plot area, set by draw from the text height.
     */
    public float topMargin;
    public float bottomMargin;
    /**
     * Touch position in pixels; -1 means none, and a cursorY of -2 makes draw keep the previous
     * cursorIndex.
     */
    public int cursorX;
    public int cursorY;
    /**
     * Widths of the left and right price axes: defaultMargin when that axis is shown, else 0.
     */
    public int leftMargin;
    public int rightMargin;

    /**
     * Builds a chart with its own series list and 64 zeroed dyna values. reset then creates sheet
     * 0, the paints and the time slots; it needs the view's context for the text size, so context
     * is set first.
     */
    public KLineChart(View v) {
        this.view = v;
        this.context = v.getContext();
        this.seriesList = new ArrayList<>();
        this.dynaValues = new double[64];
        for (int i = 0; i < 64; i++) {
            this.dynaValues[i] = 0.0d;
        }
        reset();
    }

    /**
     * Builds a chart that reads the same input series and dyna values as chart, so data put into
     * either shows in both. keepData then stops clearData on this chart from emptying the shared
     * list.
     */
    public KLineChart(View v, KLineChart chart) {
        this.view = v;
        this.context = v.getContext();
        ArrayList shared = chart.seriesList;
        if (shared != null) {
            this.seriesList = shared;
            this.dynaValues = chart.dynaValues;
            this.keepData = true;
        } else {
            this.seriesList = new ArrayList<>();
            this.dynaValues = new double[64];
            for (int i = 0; i < 64; i++) {
                this.dynaValues[i] = 0.0d;
            }
        }
        reset();
        // reset() clears keepData, so it is set again for a shared list.
        this.keepData = shared != null;
    }

    /**
     * Maps a style colour name to an ARGB int. A known name, compared lower-case, picks from the
     * table; otherwise "color" plus six hex digits is read as red, green and blue, so
     * "colorff8000" gives rgb(255, 128, 0). Anything else returns -1.
     */
    public static int parseColor(String colorStr) {
        String[] colors = {"colorblack", "colorblue", "colorgreen", "colorcyan", "colorred", "colormagenta", "colorbrown", "colorlightgray", "colorgray", "colorlightblue", "colorlightgreen", "colorlightcyan", "colorlightred", "colorlightmagenta", "coloryellow", "colorwhite"};
        int[] colors0x = {-16777216, -16776961, -16711936, -256, -65536, -65281, -16744320, -4144960, -8355712, -4145152, -12533696, -8355840, -8355585, -65281, -256, -1};
        String str = colorStr.toLowerCase();
        // Only the first 15 names are tested, so "colorwhite" falls through to the -1 result,
        // which as an ARGB int is opaque white anyway.
        for (int i = 0; i < 15; i++) {
            if (colors[i].equals(str)) {
                return colors0x[i];
            }
        }
        // Integer.parseInt throws NumberFormatException when these six characters are not hex
        // digits.
        if (str.length() == 11 && str.indexOf("color") == 0) {
            String rm = str.substring(5, 7);
            String gm = str.substring(7, 9);
            String bm = str.substring(9, 11);
            return Color.rgb(Integer.parseInt(rm, 16), Integer.parseInt(gm, 16), Integer.parseInt(bm, 16));
        }
        // -1 is also the value applyLineStyle tests before copying the line colour to the fill and
        // text paints.
        return -1;
    }

    /** Returns the lowest and highest grid value (x, y) that fit inside the given range. */
    public static PointF niceScale(double min, double max) {
        // The raw step splits the range in three, and its decimal magnitude, truncated toward zero
        // by the cast, picks a round step below. For min 10 and max 25 the raw step is 5, the
        // magnitude 0, and the range above 10 gives a step of 5.
        double step = (max - min) / 3.0d;
        int magnitude = (int) Math.log10(step);
        // For magnitudes outside -3 to 4 the raw step is used unchanged.
        if (magnitude == -3) {
            step = 0.0002D;
        }

        if (magnitude == -2) {
            step = 0.002D;
        }

        if (magnitude == -1) {
            step = 0.02D;
        }

        // Because the cast truncates toward zero, raw steps from just above 0.1 up to below 10 all
        // land here; a raw step of 0.5 gives magnitude 0.
        if (magnitude == 0) {
            step = 1.0D;
            if (max - min < 1.0D) {
                step = 0.2D;
            }

            if (max - min > 10.0D) {
                step = 5.0D;
            }
        }

        if (magnitude == 1) {
            step = 10.0D;
            if (max - min > 100.0D) {
                step = 50.0D;
            }
        }

        if (magnitude == 2) {
            step = 100.0D;
            if (max - min > 1000.0D) {
                step = 500.0D;
            }
        }

        if (magnitude == 3) {
            step = 1000.0D;
            if (max - min > 10000.0D) {
                step = 5000.0D;
            }
        }

        // A magnitude of 4 means a raw step of at least 10000 and so a range of at least 30000, so
        // this branch ends with a step of 5000.
        if (magnitude == 4) {
            step = 10000.0D;
            if (max - min > 10000.0D) {
                step = 5000.0D;
            }
        }

        // Rounds max down to a step multiple and drops one more step when that level lies within
        // 10% of the range from max. For 10 to 25 with step 5, 25 sits on max itself, so max2
        // becomes 20.
        double max2 = (double) ((int) (max / step)) * step;
        if (max2 > max) {
            max2 -= step;
        }

        if ((max - max2) / (max - min) < 0.1D) {
            max2 -= step;
        }

        // Mirrors the max side upward: 10 is a multiple of 5 but sits on min, so min2 becomes 15
        // and the result is (15, 20).
        double min2 = (double) ((int) (min / step)) * step;
        if (min2 < min) {
            min2 += step;
        }

        if ((min2 - min) / (max - min) < 0.1D) {
            min2 += step;
        }

        return new PointF((float) min2, (float) max2);
    }

    /**
     * Returns the series for name and creates it in the current sheet when no lookup finds one.
     * The lookup goes through resolveSeries, so the H, L, O, C, V aliases and the fallback to
     * close apply here. count is written to the series, new or existing.
     */
    public final Series ensureSeries(int count, String name) {
        // Keys are lower case throughout, so "MA5" and "ma5" name one series.
        String key = name.toLowerCase();
        Series series = resolveSeries(key);
        if (series == null) {
            // A new series goes into the current sheet, not into seriesList, so clearData and a
            // successful compileFormula drop it while input data stays.
            series = new Series(key);
            series.count = count;
            currentSheet.series.add(series);
        } else {
            series.count = count;
        }
        return series;
    }

    /**
     * Evaluates one call logic(args) from a compiled script line and stores the result under name,
     * as a series in the current sheet, an info entry, a param or a drawing command. Returns false
     * for an unknown function or an argument that is neither a number nor a series, which makes
     * runScript stop. logic arrives lower-case from runScript, and args may end with a "::style"
     * item that runScript appends.
     */
    public final boolean applyFormula(String name, String logic, String[] args) {
        // Padding with blanks makes the indexOf tests match whole words, so "ma" does not match
        // inside "dma" or "sumbars".
        String padded = " " + logic + " ";
        if (" backset filter count ma dma ema ref sum sumbars hhv llv zig ".indexOf(padded) > -1) {
            // These window functions share one argument pattern, a source and a period, and are
            // computed in calcSeriesFunction.
            return calcSeriesFunction(name, logic, args);
        }
        if (" max min mod pow cross ".indexOf(padded) > -1) {
            // Each operand is tried as a number and as a series; when both succeed the series
            // wins, because its kind is set to 2 afterwards. parseNumber also resolves names held
            // in the sheet's info entries.
            ValueHolder leftHolder = new ValueHolder(Double.valueOf(0.0));
            int leftKind = parseNumber(args[0], leftHolder) ? 1 : 0;
            double leftValue = (Double) leftHolder.value;
            ValueHolder rightHolder = new ValueHolder(Double.valueOf(0.0));
            int rightKind = parseNumber(args[1], rightHolder) ? 1 : 0;
            double rightValue = (Double) rightHolder.value;
            Series left = resolveSeries(args[0]);
            Series right = resolveSeries(args[1]);
            // kind: 0 = invalid, 1 = constant, 2 = series
            if (left != null) {
                leftKind = 2;
            }
            if (right != null) {
                rightKind = 2;
            }
            if (leftKind == 0 || rightKind == 0) {
                return false;
            }
            // The result has one value per bar of the input data, whatever the length of the
            // operand series.
            int count = getBarCount();
            Series result = ensureSeries(count, name);
            for (int i = 0; i < count; i++) {
                double l = leftKind == 2 ? left.values[i] : leftValue;
                double r = rightKind == 2 ? right.values[i] : rightValue;
                double[] out = result.values;
                if (logic.equals("pow")) {
                    out[i] = Math.pow(l, r);
                } else if (logic.equals("max")) {
                    out[i] = l > r ? l : r;
                } else if (logic.equals("min")) {
                    out[i] = l > r ? r : l;
                } else if (logic.equals("mod")) {
                    // Both operands are cut to int first, so mod(7.9, 2.5) gives 7 % 2 = 1. A
                    // right side that cuts to 0 makes the integer division throw
                    // ArithmeticException.
                    out[i] = (int) l % (int) r;
                } else if (logic.equals("cross")) {
                    // cross gives 1 only on the bar where left moves from below right to above it:
                    // left 9 then 11 against a constant 10 gives 0 then 1. Touching or equal
                    // values give 0, and bar 0 is always 0.
                    if (i > 0) {
                        double prevLeft = leftKind == 2 ? left.values[i - 1] : leftValue;
                        double prevRight = rightKind == 2 ? right.values[i - 1] : rightValue;
                        out[i] = prevLeft < prevRight && l > r ? 1.0 : 0.0;
                    } else {
                        out[0] = 0.0;
                    }
                }
            }
            return true;
        }
        if (" abs acos asin atan cos exp ln floor ceiling intpart not revrrse sgn sin tan barscount barssince barslast log sqrt "
                .indexOf(padded) > -1) {
            // Names are matched as they stand, so the negation function is spelled "revrrse".
            String fn = logic.toLowerCase();
            ValueHolder holder = new ValueHolder(Double.valueOf(0.0));
            int kind = parseNumber(args[0], holder) ? 1 : 0;
            double constant = (Double) holder.value;
            Series source = resolveSeries(args[0]);
            if (source != null) {
                kind = 2;
            }
            if (kind == 0) {
                return false;
            }
            int count = getBarCount();
            Series result = ensureSeries(count, name);
            for (int i = 0; i < count; i++) {
                double x = kind == 2 ? source.values[i] : constant;
                double[] out = result.values;
                // sin, cos and tan take degrees, and acos, asin and atan give them: sin(30) gives 0.5.
                if (fn.equals("sin")) {
                    out[i] = Math.sin(x * Math.PI / 180.0);
                } else if (fn.equals("abs")) {
                    out[i] = Math.abs(x);
                } else if (fn.equals("cos")) {
                    out[i] = Math.cos(x * Math.PI / 180.0);
                } else if (fn.equals("sqrt")) {
                    out[i] = Math.sqrt(x);
                } else if (fn.equals("log")) {
                    out[i] = Math.log10(x);
                } else if (fn.equals("tan")) {
                    out[i] = Math.tan(x * Math.PI / 180.0);
                } else if (fn.equals("exp")) {
                    out[i] = Math.exp(x);
                } else if (fn.equals("revrrse")) {
                    out[i] = -x;
                } else if (fn.equals("acos")) {
                    out[i] = Math.acos(x) * 180.0 / Math.PI;
                } else if (fn.equals("asin")) {
                    out[i] = Math.asin(x) * 180.0 / Math.PI;
                } else if (fn.equals("atan")) {
                    out[i] = Math.atan(x) * 180.0 / Math.PI;
                } else if (fn.equals("ceiling")) {
                    out[i] = Math.ceil(x);
                } else if (fn.equals("floor")) {
                    out[i] = Math.floor(x);
                } else if (fn.equals("intpart")) {
                    out[i] = (int) x;
                } else if (fn.equals("not")) {
                    out[i] = x == 0.0 ? 1.0 : 0.0;
                } else if (fn.equals("ln")) {
                    out[i] = Math.log(x);
                } else if (fn.equals("sgn")) {
                    // sgn maps positive values to 1, negative ones to -1 and exactly 0 to 0.
                    out[i] = x > 0.0 ? 1.0 : -1.0;
                    if (x == 0.0) {
                        out[i] = 0.0;
                    }
                } else if (fn.equals("barscount")) {
                    // barscount ignores its argument's values and numbers the bars from 1.
                    out[i] = i + 1;
                } else if (fn.equals("barslast")) {
                    // barslast counts back from the bar before i to the most recent one above 0:
                    // flags 1, 0, 0 give 0, 1, 2, and with no earlier positive bar the value is 0.
                    // It and barssince read source.values, so their argument has to name a series.
                    out[i] = 0.0;
                    for (int j = i - 1; j > -1; j--) {
                        if (source.values[j] > 0.0) {
                            out[i] = i - j;
                            break;
                        }
                    }
                } else if (fn.equals("barssince")) {
                    // barssince gives the index of that most recent earlier positive bar rather
                    // than a distance: flags 0, 1, 0, 0 give 0, 0, 1, 1.
                    out[i] = 0.0;
                    for (int j = i - 1; j > -1; j--) {
                        if (source.values[j] > 0.0) {
                            out[i] = j;
                            break;
                        }
                    }
                }
            }
            return true;
        }
        // Statistics over a sliding window of N bars, N being args[1], with bar holding N - 1. The
        // running sum gives the mean before the window's oldest bar is taken out, and the
        // deviations are then summed over the window again.
        if (" var varp std stdp avedev devsq ".indexOf(padded) > -1) {
            ValueHolder p = new ValueHolder(Double.valueOf(0.0));
            if (!parseNumber(args[1], p)) {
                return false;
            }
            int bar = (int) (double) (Double) p.value - 1;
            Series prices = resolveSeries(args[0]);
            if (prices == null) {
                return false;
            }
            double[] my = prices.values;
            // The result series is sized by the source length, while the loop runs over
            // getBarCount bars.
            Series varSeries = ensureSeries(my.length, name);
            int cntBars = getBarCount();
            double sum = 0.0D;

            for (int i1 = 0; i1 < cntBars; ++i1) {
                sum += my[i1];
                if (i1 >= bar) {
                    int first = i1 - bar;
                    double avg = sum / (double) (bar + 1);
                    sum -= my[first];
                    double sumOfSq = 0.0D;
                    double avgDev = 0.0D;

                    for (int i2 = i1; i2 >= first; --i2) {
                        avgDev = Math.abs(my[i2] - avg) + avgDev;
                        sumOfSq += (my[i2] - avg) * (my[i2] - avg);
                    }

                    // std and var divide by N - 1, stdp and varp by N. For 1, 2, 3 with N 3 the
                    // mean is 2 and the squared deviations sum to 2, so var is 1, std 1 and varp
                    // 0.667. With N 1 the sample forms compute 0 / 0 and give NaN.
                    double var = sumOfSq / (double) (bar + 1);
                    double[] out = varSeries.values;
                    if (logic.equals("std")) {
                        out[i1] = Math.sqrt(sumOfSq / bar);
                    } else if (logic.equals("stdp")) {
                        out[i1] = Math.sqrt(var);
                    } else if (logic.equals("devsq")) {
                        out[i1] = sumOfSq;
                    } else if (logic.equals("avedev")) {
                        out[i1] = avgDev / (bar + 1);
                    } else if (logic.equals("var")) {
                        out[i1] = sumOfSq / bar;
                    } else {
                        if (!logic.equals("varp")) {
                            return true;
                        }
                        out[i1] = var;
                    }

                    // The first N - 1 bars have no full window, so they copy the first full
                    // window's value.
                    if (i1 == bar) {
                        for (int i = bar - 1; i > -1; --i) {
                            out[i] = out[i1];
                        }
                    }
                }
            }

            return true;
        }
        if (logic.equals("expma")) {
            return calcSeriesFunction(name, "ema", args);
        }
        // input(min, max, step, default) declares a parameter. The first three arguments are
        // parsed only so that non-integers throw NumberFormatException; the value is args[3]
        // unless the sheet's dyna value at this parameter's position is above 0. The "name=value"
        // info entry lets parseNumber resolve the name later, and draw shows the params in the
        // title.
        if (logic.equals("input")) {
            Param p = new Param();
            Integer.parseInt(args[0]);
            Integer.parseInt(args[1]);
            Integer.parseInt(args[2]);
            p.value = Integer.parseInt(args[3]);
            Sheet sheet = this.currentSheet;
            if (sheet.dynaValues[sheet.params.size()] > 0) {
                p.value = sheet.dynaValues[sheet.params.size()];
            }
            this.currentSheet.info.add(name + "=" + p.value);
            this.currentSheet.params.add(p);
            return true;
        }
        // sma(X, N, M) smooths with weight M over N: bar 0 is X / N, later bars ((N - M) *
        // previous + M * X) / N. N 3, M 1 and X of 6, 6 give 2, then (2 * 2 + 6) / 3 = 3.33. N and
        // M are cut to int.
        if (logic.equals("sma")) {
            Series prices = resolveSeries(args[0]);
            if (prices != null) {
                double[] myValue = prices.values;
                Series varSeries = ensureSeries(myValue.length, name);
                ValueHolder p = new ValueHolder(Double.valueOf(0.0));
                boolean periodOk = parseNumber(args[1], p);
                double periodValue = (Double) p.value;
                if (periodOk) {
                    int period = (int) periodValue;
                    ValueHolder weightHolder = new ValueHolder(Double.valueOf(periodValue));
                    boolean weightOk = parseNumber(args[2], weightHolder);
                    double weightValue = (Double) weightHolder.value;
                    if (weightOk) {
                        int weight = (int) weightValue;
                        int count = getBarCount();
                        for (int i = 0; i < count; i++) {
                            double[] out = varSeries.values;
                            if (i == 0) {
                                out[i] = myValue[i] / period;
                            } else {
                                double current = weight * myValue[i];
                                out[i] = ((period - weight) * out[i - 1] + current) / period;
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        // if(cond, a, b) takes a where the condition is non-zero and b elsewhere; a and b may each
        // be a number or a series, with a series winning, but the condition has to be a series.
        if (logic.equals("if")) {
            Series condition = resolveSeries(args[0]);
            if (condition != null) {
                ValueHolder p = new ValueHolder(Double.valueOf(0.0));
                int trueKind = parseNumber(args[1], p) ? 1 : 0;
                double trueValue = (Double) p.value;
                ValueHolder my = new ValueHolder(Double.valueOf(0.0));
                int falseKind = parseNumber(args[2], my) ? 1 : 0;
                double falseValue = (Double) my.value;
                Series trueSeries = resolveSeries(args[1]);
                Series falseSeries = resolveSeries(args[2]);
                if (trueSeries != null) {
                    trueKind = 2;
                }
                if (falseSeries != null) {
                    falseKind = 2;
                }
                if (trueKind != 0 && falseKind != 0) {
                    int count = getBarCount();
                    Series varSeries = ensureSeries(count, name);
                    for (int i = 0; i < count; i++) {
                        double whenTrue = trueKind == 2 ? trueSeries.values[i] : trueValue;
                        double whenFalse = falseKind == 2 ? falseSeries.values[i] : falseValue;
                        if (condition.values[i] != 0.0) {
                            varSeries.values[i] = whenTrue;
                        } else {
                            varSeries.values[i] = whenFalse;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        // between(a, b, c) gives 1 where a lies strictly between b and c in either order:
        // between(5, 7, 3) is 1 and between(5, 5, 3) is 0. Lookups use findSeries, so the H, L, O,
        // C, V aliases are not applied, and an operand that parses as a number is used as that
        // number even when a series has the name.
        if (logic.equals("between")) {
            ValueHolder p = new ValueHolder(Double.valueOf(0.0));
            boolean isBaseNumber = parseNumber(args[0], p);
            double baseValue = (Double) p.value;
            ValueHolder my = new ValueHolder(Double.valueOf(0.0));
            boolean isTestNumber = parseNumber(args[1], my);
            double testValue = (Double) my.value;
            ValueHolder limitHolder = new ValueHolder(Double.valueOf(0.0));
            parseNumber(args[2], limitHolder);
            double limitValue = (Double) limitHolder.value;
            Series baseSeries = findSeries(args[0]);
            Series testSeries = findSeries(args[1]);
            Series limitSeries = findSeries(args[2]);
            // The limit is not checked: when it is neither a series nor a number it counts as 0.
            if (!isBaseNumber && baseSeries == null || !isTestNumber && testSeries == null) {
                return false;
            }
            int count = getBarCount();
            Series varSeries = ensureSeries(count, name);
            for (int i = 0; i < count; i++) {
                double[] out = varSeries.values;
                out[i] = 0.0;
                if (!isBaseNumber) {
                    baseValue = baseSeries.values[i];
                }
                if (!isTestNumber) {
                    testValue = testSeries.values[i];
                }
                double limit = limitSeries != null ? limitSeries.values[i] : limitValue;
                if (testValue > baseValue && baseValue > limit) {
                    out[i] = 1.0;
                }
                if (testValue < baseValue && baseValue < limit) {
                    out[i] = 1.0;
                }
            }
            return true;
        }
        // drawline(startFlag, startPrice, endFlag, endPrice, extend) works back from the last bar.
        // Each end bar (flag >= 1) is joined by a straight line to the nearest earlier start bar
        // (flag > 0). Each price may be a series or a number.
        if (logic.equals("drawline")) {
            Series startFlags = resolveSeries(args[0]);
            double startFlagValue;
            // Each of the four leading arguments may be a series read per bar or a constant; a
            // constant start or end flag applies to every bar.
            if (startFlags == null) {
                ValueHolder p = new ValueHolder(Double.valueOf(0.0));
                boolean bad = !parseNumber(args[0], p);
                startFlagValue = (Double) p.value;
                if (bad) {
                    return false;
                }
            } else {
                startFlagValue = 0.0;
            }
            Series startPrices = resolveSeries(args[1]);
            double startPriceValue = 0.0;
            if (startPrices == null) {
                ValueHolder p = new ValueHolder(Double.valueOf(0.0));
                if (!parseNumber(args[1], p)) {
                    return false;
                }
                startPriceValue = (Double) p.value;
            }
            Series endFlags = resolveSeries(args[2]);
            double endFlagValue;
            if (endFlags == null) {
                ValueHolder p = new ValueHolder(Double.valueOf(0.0));
                boolean bad = !parseNumber(args[2], p);
                endFlagValue = (Double) p.value;
                if (bad) {
                    return false;
                }
            } else {
                endFlagValue = 0.0;
            }
            Series endPrices = resolveSeries(args[3]);
            double endPriceValue;
            if (endPrices == null) {
                ValueHolder p = new ValueHolder(Double.valueOf(0.0));
                boolean bad = !parseNumber(args[3], p);
                endPriceValue = (Double) p.value;
                if (bad) {
                    return false;
                }
            } else {
                endPriceValue = 0.0;
            }
            ValueHolder extendHolder = new ValueHolder(Double.valueOf(0.0));
            boolean extendBad = !parseNumber(args[4], extendHolder);
            double extend = (Double) extendHolder.value;
            if (extendBad) {
                return false;
            }
            // Names starting with '@' (char 64) are the temporaries compileFormula creates; for
            // these a "syline=" command is added here. A "::" in any argument means runScript
            // appended a style, and the command then ends in "::".
            if (name.indexOf(64) == 0) {
                String command = "syline=".concat(name);
                for (int i = 0; i < 19 && i < args.length; i++) {
                    if (args[i].indexOf("::") > -1) {
                        command = command + "::";
                        break;
                    }
                }
                this.currentSheet.commands.add(command);
            }
            // Walks back from the last bar. An end bar is any bar from the last down to bar 1
            // whose end flag is at least 1; bar 0 is never an end.
            int count = getBarCount();
            Series lineSeries = ensureSeries(count, name);
            int end = count - 1;
            int lastFilled = end;
            while (end > 0) {
                if (endFlags != null) {
                    endFlagValue = endFlags.values[end];
                }
                if (endFlagValue < 1.0) {
                    end--;
                    continue;
                }
                int start;
                // Finds the nearest earlier start bar and fills bars start to end with the
                // straight line between the two prices. With a start at bar 3 priced 10 and an end
                // at bar 8 priced 20, bar 5 gets 10 + 10 * 2 / 5 = 14.
                for (start = end - 1; start > -1; start--) {
                    if (startFlags != null) {
                        startFlagValue = startFlags.values[start];
                    }
                    if (startFlagValue > 0.0) {
                        double startValue = startPrices != null ? startPrices.values[start] : startPriceValue;
                        if (endPrices != null) {
                            endPriceValue = endPrices.values[end];
                        }
                        double[] out = lineSeries.values;
                        for (int j = start; j <= end; j++) {
                            out[j] = (endPriceValue - startValue) * (j - start) / (end - start) + startValue;
                        }
                        // extend the line up to the start of the following segment
                        if (lastFilled > end && extend == 1.0) {
                            // extend 1 continues the same slope past the end bar up to lastFilled
                            // - 1. For the newest segment lastFilled starts at the last bar, so
                            // the line runs to the bar before it.
                            for (int j = end; j < lastFilled; j++) {
                                out[j] = (endPriceValue - startValue) * (j - start) / (end - start) + startValue;
                            }
                        }
                        // Older segments may extend only up to the bar before this segment's
                        // start.
                        lastFilled = start - 1;
                        break;
                    }
                }
                // The search resumes at the start bar, so one bar can open this segment and close
                // an older one. When no start is found, start is -1 and the walk ends.
                end = start;
            }
            return true;
        }
        // dynainfo(i) copies the chart's dyna value i, formatted with four decimals, into an info
        // entry so later lines can use name as a number. An index outside 0 to 63 or a non-number
        // fails.
        if (logic.equals("dynainfo")) {
            ValueHolder p = new ValueHolder(Double.valueOf(this.noValue));
            boolean bad = !parseNumber(args[0], p);
            double vv = (Double) p.value;
            if (!bad) {
                double[] values = this.dynaValues;
                if (values != null) {
                    int index = (int) vv;
                    if (index >= 0 && index < 64 && values.length > index) {
                        double value = values[index];
                        String resultName = name + "=" + String.format("%.4f", Double.valueOf(value));
                        this.currentSheet.info.add(resultName);
                        return true;
                    }
                }
            }
            return false;
        }
        // Drawing functions are not evaluated here. They become a command "KIND=arg0,arg1,..." in
        // the current sheet for draw, joining arguments up to the first empty one. A trailing
        // "::STYLE" argument from runScript ends up after a comma; draw splits on "::" to get it
        // back, leaving an empty last field.
        if (" PLOYLINE VOLSTICK SYLINE BTX TWR PARTLINE COLORSTICK DRAWICON DRAWTEXT BOX DRAWKLINE STICKLINE "
                .indexOf(" " + logic.toUpperCase() + " ") > -1) {
            String assemble = logic.toUpperCase() + "=" + args[0];
            for (int i = 1; i < args.length && !args[i].equals(""); i++) {
                assemble = assemble + "," + args[i];
            }
            this.currentSheet.commands.add(assemble);
            return true;
        }
        return false;
    }

    /** Inserts flat bars for the session slots that have no data. */
    public final ArrayList fillMissingBars(ArrayList list) {
        // An empty list gives null, not an empty list.
        if (list.size() == 0) {
            return null;
        }
        ArrayList result = new ArrayList<>();
        // time is in seconds since the epoch; the Calendar fields are HOUR_OF_DAY (11), MINUTE
        // (12), YEAR (1), MONTH (2) and DAY_OF_MONTH (5), in the default time zone.
        long firstTime = ((QHDayInfo) list.get(0)).time;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(firstTime * 1000L));
        int firstHm = calendar.get(11) * 100 + calendar.get(12);
        int year = calendar.get(1);
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        // tradeDay is the session's calendar day at midnight. A first bar earlier than
        // sessionStart belongs to a night session that began the day before, so the day moves back
        // one.
        Calendar tradeDay = new GregorianCalendar();
        tradeDay.setTime(new Date(year - 1900, month - 1, day, 0, 0, 0));
        if (firstHm < sessionStart) {
            tradeDay.add(5, -1);
        }
        // Filler bars are flat at the last close seen. Before any real bar is kept that is the
        // first bar's open, or refPrice when one is set.
        float open = ((QHDayInfo) list.get(0)).open;
        if (this.refPrice != noValue) {
            open = (float) this.refPrice;
        }
        int index = 0;
        // The walk starts at slot 1, not 0.
        int slot = 1;
        int[] slots;
        while (true) {
            int size = list.size();
            slots = timeSlots;
            if (index >= size) {
                break;
            }
            int slotTime = slots[slot];
            if (slotTime == -1) {
                break;
            }
            QHDayInfo info = (QHDayInfo) list.get(index);
            long time = info.time;
            Calendar barTime = new GregorianCalendar();
            barTime.setTime(new Date(time * 1000L));
            int hm = barTime.get(11) * 100 + barTime.get(12);
            // Times before the session start get 2400 added so they compare with the night slots
            // that parseTimeRange writes past 2400.
            if (hm < sessionStart) {
                hm += 2400;
            }
            // Three cases: the bar sits on the slot and is kept; the bar is later, so flat fillers
            // are added until the slot catches up, after which the bar is compared again; or the
            // bar is earlier than the slot and is skipped.
            if (hm == slotTime) {
                result.add(info);
                open = info.close;
                index++;
                slot++;
            } else if (hm >= slotTime) {
                do {
                    if (hm <= slotTime) {
                        break;
                    }
                    QHDayInfo filler = new QHDayInfo();
                    int slotValue = slots[slot];
                    int hour = slotValue / 100;
                    int minute = slotValue % 100;
                    int fillYear = tradeDay.get(1);
                    int fillMonth = tradeDay.get(2) + 1;
                    int fillDay = tradeDay.get(5);
                    Calendar fillTime = new GregorianCalendar();
                    // The Date constructor is lenient, so a slot hour past 23 rolls the filler
                    // into the following day.
                    fillTime.setTime(new Date(fillYear - 1900, fillMonth - 1, fillDay, hour, minute, 0));
                    // The filler's time is cut back to int seconds.
                    filler.time = (int) (fillTime.getTime().getTime() / 1000L);
                    filler.open = open;
                    filler.high = open;
                    filler.low = open;
                    filler.close = open;
                    result.add(filler);
                    slot++;
                    // Stops at the end of the 1441-entry table as well as at a -1 slot.
                    if (slot >= slots.length) {
                        break;
                    }
                    slotTime = slots[slot];
                } while (slotTime != -1);
            } else {
                index++;
            }
        }
        if (slot == 2) {
            // only slot 1 matched: the walk below rebuilds the list from slot 0
            result.clear();
            int size = list.size();
            int dataIndex = 0;
            // This pass starts at slot 0 and covers at most pointCount slots. A bar on the slot is
            // kept, a bar at or past the next slot gets a filler for this slot, and a bar strictly
            // between the two slots is passed over.
            for (int s = 0; s < pointCount && dataIndex < size && slots[s] != -1; s++) {
                QHDayInfo info = (QHDayInfo) list.get(dataIndex);
                int time = info.time;
                Calendar barTime = new GregorianCalendar();
                barTime.setTime(new Date(time * 1000L));
                int hm = barTime.get(11) * 100 + barTime.get(12);
                if (hm < sessionStart) {
                    hm += 2400;
                }
                int slotTime = slots[s];
                if (hm > slotTime && hm < slots[s + 1]) {
                    dataIndex++;
                } else if (hm > slotTime) {
                    int hour = slotTime / 100;
                    int minute = slotTime % 100;
                    QHDayInfo filler = new QHDayInfo();
                    int fillYear = tradeDay.get(1);
                    int fillMonth = tradeDay.get(2) + 1;
                    int fillDay = tradeDay.get(5);
                    Calendar fillTime = new GregorianCalendar();
                    fillTime.setTime(new Date(fillYear - 1900, fillMonth - 1, fillDay, hour, minute, 0));
                    filler.time = (int) (fillTime.getTime().getTime() / 1000L);
                    filler.open = open;
                    filler.high = open;
                    filler.low = open;
                    filler.close = open;
                    result.add(filler);
                } else if (hm == slotTime) {
                    result.add(info);
                    open = info.close;
                    dataIndex++;
                }
            }
        }
        return result;
    }

    /**
     * Exact lookup of the lower-cased name, input data first, then the current sheet's computed
     * series; null when neither has it. Because seriesList is searched first, a formula variable
     * named like an input series resolves to that input series.
     */
    public final Series findSeries(String name) {
        String key = name.toLowerCase();
        ArrayList list = this.seriesList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (((Series) list.get(i)).name.equals(key)) {
                    return (Series) list.get(i);
                }
            }
        }
        if (this.currentSheet != null) {
            for (int i = 0; i < this.currentSheet.series.size(); i++) {
                if (((Series) this.currentSheet.series.get(i)).name.equals(key)) {
                    return (Series) this.currentSheet.series.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Restores the default display flags, starts a new empty sheet as the current one and rebuilds
     * the three paints. It keeps seriesList and the earlier sheets, and it re-parses the current
     * timeRange rather than the initial one.
     */
    public final void reset() {
        this.refPrice = this.noValue;
        this.techName = "";
        this.fitWidth = false;
        this.showTimeLabels = false;
        this.showLeftAxis = false;
        this.showRightAxis = false;
        this.showCursor = false;
        this.startIndex = 0;
        this.keepData = false;
        this.drawKLine = true;
        this.compact = false;
        this.antiAlias = true;
        this.cursorX = -1;
        this.cursorY = -1;
        this.currentSheet = new Sheet();
        this.sheets.add(this.currentSheet);
        // Flag 4 is Paint.DITHER_FLAG.
        this.linePaint = new Paint(4);
        this.linePaint.setAntiAlias(false);
        this.linePaint.setStrokeWidth(1.0F);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setPathEffect(dashShort);
        this.fillPaint = new Paint(4);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.textPaint = new Paint(4);
        // 12 scaled by the display density and rounded: a density of 2 gives 24 px.
        this.textPaint.setTextSize((int) (12.0F * this.context.getResources().getDisplayMetrics().density + 0.5F));
        this.textPaint.setAntiAlias(true);
        this.parseTimeRange(this.timeRange);
    }

    /**
     * Looks a formula up by name in the library, rewrites each source statement into simpler lines
     * through FormulaCompiler, and on success installs them in sheet 0 and runs them. An unknown
     * name or empty source changes nothing, and a statement that fails to compile stops the whole
     * compile with the sheets left as they were.
     */
    public final void compileFormula(String techText) {
        try {
            FormulaLibrary library = new FormulaLibrary(0);
            String techName = techText.toLowerCase();
            // Names are matched lower-case.
            int techIndex = library.names.indexOf(techName);
            String techSrc;
            if (techIndex > -1) {
                techSrc = (String) library.sources.get(techIndex);
            } else {
                techSrc = "";
            }
            if (techSrc.length() == 0) {
                return;
            }

            FormulaCompiler taMain = new FormulaCompiler(27);
            if (techSrc.length() != 0) {
                TextLines oldFormula = new TextLines();
                TextLines newFormula = new TextLines();
                oldFormula.loadItems(techSrc);
                taMain.error = "";
                boolean success;
                int line = 0;

                // Each source line may hold several ';'-separated statements; each statement ends
                // up as one or more lines in newFormula, which are only installed when every line
                // succeeds.
                lineLoop:
                while (true) {
                    if (line >= oldFormula.size()) {
                        success = true;
                        break;
                    }
                    String cmdLine = oldFormula.getItem(line).trim();
                    // Blank lines and lines starting with '*', '{' or '#' are skipped.
                    if (cmdLine.length() != 0 && cmdLine.charAt(0) != '*' && cmdLine.charAt(0) != '{' && cmdLine.charAt(0) != '#') {
                        // The words and and or, in lower or upper case, become the '&' and '|'
                        // operators runScript knows; "a and b" becomes "a&b".
                        String convertedLine = cmdLine.replace(")and(", ")&(").replace(")and ", ")&").replace(" and ", "&")
                                .replace(")or(", ")|(").replace(")or ", ")|").replace(" or ", "|")
                                .replace(")AND(", ")&(").replace(")AND ", ")&").replace(" AND ", "&")
                                .replace(")OR(", ")|(").replace(")OR ", ")|").replace(" OR ", "|");
                        // drop blanks outside quotes and upper-case everything outside quotes
                        int isInQuote = 0;
                        String paramBuffer = "";

                        for (int pos = 0; pos < convertedLine.length(); ++pos) {
                            char ch = convertedLine.charAt(pos);
                            if (ch == '\'') {
                                isInQuote ^= 1;
                            }

                            // Blanks outside quotes are dropped and letters outside quotes become
                            // upper case, so "ma(close, 5)" becomes "MA(CLOSE,5)".
                            if ((ch != ' ' || isInQuote != 0) && (ch != ';' || pos != convertedLine.length())) {
                                if (isInQuote == 0 && ch >= 'a' && ch <= 'z') {
                                    paramBuffer = paramBuffer + new Character(ch).toString().toUpperCase();
                                } else {
                                    paramBuffer = paramBuffer + ch;
                                }
                            }
                        }

                        // Limit -1 keeps empty pieces, which the length test below skips.
                        String[] cmdList = paramBuffer.split("[;]", -1);

                        for (int cmdIndex = 0; cmdIndex < cmdList.length; ++cmdIndex) {
                            String trimmedCmdLine = cmdList[cmdIndex].trim();
                            if (trimmedCmdLine.length() > 0) {
                                // The first quoted text is swapped for the placeholder @@@@_s so
                                // its characters cannot be read as operators or brackets; 39 is
                                // the quote character. The substring end works out to the line's
                                // end, and only the text up to the closing quote is kept.
                                int quotePos = trimmedCmdLine.indexOf(39);
                                String strVal;
                                if (quotePos > -1) {
                                    int from = quotePos + 1;
                                    strVal = trimmedCmdLine.substring(from, trimmedCmdLine.length() + from - quotePos - 1);
                                    int closeQuote = strVal.indexOf(39);
                                    if (closeQuote > -1) {
                                        strVal = strVal.substring(0, closeQuote);
                                        trimmedCmdLine = trimmedCmdLine.replace(strVal, "@@@@_s");
                                    }
                                } else {
                                    strVal = "";
                                }

                                // An assignment is ":=" or, failing that, ":", but a colon after
                                // the first "(" belongs to an argument. "MA5:=MA(C,5)" gives
                                // cmdName "MA5:=" and leaves "MA(C,5)".
                                int assignPos = trimmedCmdLine.indexOf(":=");
                                if (assignPos == -1) {
                                    assignPos = trimmedCmdLine.indexOf(":");
                                }

                                if (assignPos > -1) {
                                    int openBracket = trimmedCmdLine.indexOf("(");
                                    if (openBracket > -1 && openBracket < assignPos) {
                                        assignPos = -1;
                                    }
                                }

                                String cmdName;
                                if (assignPos > -1) {
                                    // nameEnd takes in the '=' of ":=" when present, so cmdName
                                    // keeps the whole operator.
                                    int nameEnd = assignPos + (trimmedCmdLine.charAt(assignPos + 1) == '=' ? 1 : 0) + 1;
                                    cmdName = trimmedCmdLine.substring(0, nameEnd);
                                    trimmedCmdLine = trimmedCmdLine.substring(nameEnd);
                                } else {
                                    cmdName = "";
                                }

                                // Parentheses are counted outside quotes only. Any imbalance fails
                                // the line, with the message set on taMain.error.
                                int depth = 0;
                                int inQuote = 0;

                                for (int pos = 0; pos < trimmedCmdLine.length(); ++pos) {
                                    if (trimmedCmdLine.charAt(pos) == '\'') {
                                        inQuote ^= 1;
                                    }

                                    if (trimmedCmdLine.charAt(pos) == '(' && inQuote == 0) {
                                        ++depth;
                                    }

                                    if (trimmedCmdLine.charAt(pos) == ')' && inQuote == 0) {
                                        --depth;
                                    }
                                }

                                boolean emitted;
                                parse:
                                {
                                    if (depth == 0) {
                                        // Text after a comma that follows the last ')' is the
                                        // style part. The scan runs from the end back to that ')'
                                        // and keeps the leftmost comma, so
                                        // "MA(C,5),COLORRED,LINETHICK2" gives the call "MA(C,5)"
                                        // and mySec ",COLORRED,LINETHICK2".
                                        int commaPos = 0;
                                        for (int pos = trimmedCmdLine.length() - 1; pos > -1 && trimmedCmdLine.charAt(pos) != ')'; --pos) {
                                            if (trimmedCmdLine.charAt(pos) == ',') {
                                                commaPos = pos;
                                            }
                                        }

                                        String mySec;
                                        if (commaPos > 0) {
                                            mySec = trimmedCmdLine.substring(commaPos, trimmedCmdLine.length());
                                            trimmedCmdLine = trimmedCmdLine.substring(0, commaPos);
                                        } else {
                                            mySec = "";
                                        }

                                        // replace nested calls by temporary variables, innermost first
                                        int closeBracket = trimmedCmdLine.indexOf(41);
                                        nesting:
                                        while (true) {
                                            if (closeBracket > -1) {
                                                int openBracket;
                                                // Takes the first ')' and the nearest '(' before it,
                                                // which form an innermost pair, then walks back over
                                                // upper-case letters to find the function name;
                                                // namePos is the character before the name, -1 when
                                                // the name starts the line.
                                                for (openBracket = closeBracket - 1; openBracket > -1 && trimmedCmdLine.charAt(openBracket) != '('; --openBracket) {
                                                }

                                                int namePos;
                                                for (namePos = openBracket - 1; namePos > -1
                                                        && (trimmedCmdLine.charAt(namePos) >= 'A' && trimmedCmdLine.charAt(namePos) <= 'Z'); --namePos) {
                                                }

                                                int innerStart = openBracket + 1;
                                                int innerEnd = innerStart + closeBracket - openBracket - 1;
                                                // A pair is rewritten when its contents hold an
                                                // operator, when text comes before its name, or when
                                                // text follows it. A lone call that is the whole
                                                // line, with plain arguments, goes straight to
                                                // compileStatement below.
                                                if (FormulaCompiler.countOperators(trimmedCmdLine.substring(innerStart, innerEnd)) != 0 || namePos != -1
                                                        || closeBracket != trimmedCmdLine.length() - 1) {
                                                    if (openBracket <= namePos || closeBracket <= openBracket) {
                                                        closeBracket = trimmedCmdLine.indexOf(41);
                                                        continue;
                                                    }

                                                    int nameStart = namePos + 1;
                                                    String beginStr = trimmedCmdLine.substring(0, nameStart);
                                                    String fnName = trimmedCmdLine.substring(nameStart, openBracket + nameStart - namePos - 1);
                                                    String myTmpStr = trimmedCmdLine.substring(nameStart, nameStart + closeBracket - namePos);
                                                    String myOptParam = trimmedCmdLine.substring(innerStart, innerEnd);
                                                    // An empty name means a plain bracket group, which
                                                    // stands for its contents: "(A+B)*C" first compiles
                                                    // A+B into a temporary.
                                                    if (fnName.length() == 0) {
                                                        myTmpStr = myOptParam;
                                                    }

                                                    // Arguments that contain operators are compiled into
                                                    // their own temporaries first, so MA(C+O,5) becomes
                                                    // MA(@T_n_m,5) after a line "@T_n_m:=C+O" is
                                                    // emitted. An empty argument ends the list.
                                                    if (FormulaCompiler.countOperators(myOptParam) > 0 && fnName.length() > 0) {
                                                        String[] myParamSplits = myOptParam.split("[,]", -1);
                                                        String myRetVal = "";

                                                        for (int paramIndex = 0; paramIndex < myParamSplits.length; ++paramIndex) {
                                                            String param = myParamSplits[paramIndex].trim();
                                                            if (param.length() == 0) {
                                                                break;
                                                            }

                                                            if (paramIndex > 0) {
                                                                myRetVal = myRetVal + ",";
                                                            }

                                                            if (FormulaCompiler.countOperators(param) > 0) {
                                                                // findCompiledName reuses a temporary already
                                                                // compiled for the same text, so a repeated
                                                                // sub-expression is compiled once.
                                                                String myParamName = FormulaCompiler.findCompiledName(param, newFormula);
                                                                if (myParamName.length() == 0) {
                                                                    if (namePos <= -1 && cmdName.length() <= 0) {
                                                                        // Temporary names are @L_ or @T_ followed by the
                                                                        // source line number and the current count of
                                                                        // compiled lines, as in @T_3_7, which keeps each one
                                                                        // distinct.
                                                                        myParamName = "@L_" + new Integer(line).toString() + "_"
                                                                                + new Integer(newFormula.size()).toString();
                                                                    } else {
                                                                        myParamName = "@T_" + new Integer(line).toString() + "_"
                                                                                + new Integer(newFormula.size()).toString();
                                                                    }

                                                                    if (!taMain.compileStatement(myParamName + ":=" + param, "", newFormula, line)) {
                                                                        // A failing compile leaves the loop; the statement
                                                                        // then counts as not emitted and the whole compile
                                                                        // stops.
                                                                        break nesting;
                                                                    }
                                                                }

                                                                myRetVal = myRetVal + myParamName;
                                                            } else {
                                                                myRetVal = myRetVal + param;
                                                            }
                                                        }

                                                        myTmpStr = fnName + "(" + myRetVal + ")";
                                                    }

                                                    if (namePos != -1 || closeBracket != trimmedCmdLine.length() - 1) {
                                                        // When FormulaCompiler.findCompiledName returns a non-empty name, that name is
                                                        // used and no further line is emitted for this text.
                                                        String myParamName = FormulaCompiler.findCompiledName(myTmpStr, newFormula);
                                                        if (myParamName.length() == 0) {
                                                            // @T_ is used when text precedes the call or the
                                                            // statement has a name, otherwise @L_.
                                                            myParamName = namePos != -1 && trimmedCmdLine.charAt(closeBracket) != ','
                                                                    || cmdName.length() != 0
                                                                    ? "@T_" + new Integer(line).toString() + "_"
                                                                    + new Integer(newFormula.size()).toString()
                                                                    : "@L_" + new Integer(line).toString() + "_"
                                                                    + new Integer(newFormula.size()).toString();
                                                            if (!taMain.compileStatement(myParamName + ":=" + myTmpStr, "", newFormula, line)) {
                                                                break;
                                                            }
                                                        }

                                                        // The pair and its name are replaced by the
                                                        // temporary and the scan restarts at the new first
                                                        // ')'. For the first statement "X:MA(C,5)+1" this
                                                        // emits "@T_0_0:=MA(C,5)" and leaves "@T_0_0+1".
                                                        int after = closeBracket + 1;
                                                        trimmedCmdLine = beginStr + myParamName + trimmedCmdLine.substring(after,
                                                                trimmedCmdLine.length() + after - closeBracket - 1);
                                                        closeBracket = trimmedCmdLine.indexOf(41);
                                                        continue;
                                                    }

                                                    // A call that spans the rest of the line keeps only
                                                    // its rewritten arguments and is emitted as it is.
                                                    trimmedCmdLine = myTmpStr;
                                                }
                                            }

                                            // The placeholder is replaced together with its
                                            // quotes, so the literal reaches compileStatement
                                            // without quote marks.
                                            if (strVal.length() > 0) {
                                                trimmedCmdLine = trimmedCmdLine.replace("'@@@@_s'", strVal);
                                            }

                                            // A nameless call that is not a drawing command gets a
                                            // generated output name LINEOUT<line>_<count>: so that
                                            // it is drawn as a line; a drawing call or an
                                            // assignment keeps cmdName. mySec goes along as the
                                            // style.
                                            emitted = taMain.compileStatement((cmdName.length() == 0 && trimmedCmdLine.indexOf('(') > -1
                                                    && " VOLSTICK SYLINE BTX TWR PARTLINE COLORSTICK DRAWICON DRAWTEXT BOX DRAWKLINE STICKLINE "
                                                    .indexOf(" " + trimmedCmdLine.substring(0, trimmedCmdLine.indexOf(40)) + " ") == -1
                                                    ? "LINEOUT" + line + "_" + newFormula.size() + ":" : cmdName) + trimmedCmdLine, mySec, newFormula, line);
                                            break parse;
                                        }
                                    } else {
                                        taMain.error = "\ufffd\ufffd\ufffd\u0172\ufffd\ufffd\ufffd\u01a5!\n\ufffd\ufffd"
                                                + new Integer(line).toString() + "\ufffd\ufffd";
                                    }
                                    emitted = false;
                                }

                                if (!emitted) {
                                    success = false;
                                    break lineLoop;
                                }
                            }
                        }
                    }
                    line++;
                }

                // Only a complete, non-empty compile replaces anything: the computed series,
                // commands and info of every sheet are cleared, sheet 0 receives the source and
                // compiled lines, and runScript evaluates them at once. Other sheets keep their
                // compiled lines.
                if (success && newFormula.size() > 0) {
                    for (int i = 0; i < this.sheets.size(); ++i) {
                        ((Sheet) this.sheets.get(i)).commands.clear();
                        ((Sheet) this.sheets.get(i)).series.clear();
                        ((Sheet) this.sheets.get(i)).info.clear();
                    }

                    this.drawKLine = true;
                    this.techName = "";
                    ((Sheet) this.sheets.get(0)).formulaText.loadItems(oldFormula.toString());
                    ((Sheet) this.sheets.get(0)).compiledLines.loadItems(newFormula.toString());
                    this.runScript();
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows any failure, checked exceptions included, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills timeSlots with the HHMM time of every trading minute and sets sessionStart, sessionEnd
     * and pointCount. Blank text changes nothing. Both ends of a range are slots, so
     * "0930-1130,1300-1500" gives 121 + 121 = 242 slots, 930 to 1130 and then 1300 to 1500.
     */
    public final void parseTimeRange(String timeText) {
        if (timeText.trim().length() == 0) {
            return;
        }
        this.timeRange = timeText;
        // All 1441 entries go to -1 first, so the entry after the last minute reads -1.
        for (int m = 0; m < 1441; ++m) {
            this.timeSlots[m] = -1;
        }

        // "24x7" fills all 1441 slots starting at 06:00 and wraps past midnight back to 06:00.
        // Slots after midnight keep the 2400 (2400 to 3000), as the night ranges do.
        // Both sessionStart and sessionEnd become 600.
        if (timeText.equals("24x7")) {
            for (int m = 0; m <= 1440; ++m) {
                int minuteOfDay = m + 360;
                int minute = minuteOfDay % 60;
                int hour = minuteOfDay / 60;

                this.timeSlots[m] = hour * 100 + minute;
            }

            this.pointCount = 1441;
            this.sessionStart = 600;
            this.sessionEnd = 600;
        } else {
            // sessionStart ends as the begin of the first range and sessionEnd as the end of the
            // last.
            this.sessionStart = -1;
            this.sessionEnd = -1;
            String[] tr = timeText.split(",");
            int offset = 0;

            for (int i = 0; i < tr.length; ++i) {
                String[] times = tr[i].split("-");
                // Each range must be "HHMM-HHMM"; Integer.parseInt throws NumberFormatException on
                // anything else.
                int begin = Integer.parseInt(times[0]);
                if (this.sessionStart == -1) {
                    this.sessionStart = begin;
                }

                int end = Integer.parseInt(times[1]);
                this.sessionEnd = end;
                int beginMinutes = begin / 100 * 60 + begin % 100;
                int endMinutes = end / 100 * 60 + end % 100;
                // ranges before the session start belong to the next day
                if (begin < this.sessionStart) {
                    beginMinutes += 1440;
                }

                if (end < this.sessionStart) {
                    endMinutes += 1440;
                }

                // For "2100-0230" the end 230 is below the session start, so it counts as 150 +
                // 1440 minutes and the slots run from 2100 to 2630; 01:00 is stored as 2500.
                while (beginMinutes <= endMinutes) {
                    this.timeSlots[offset] = beginMinutes / 60 * 100 + beginMinutes % 60;
                    beginMinutes++;
                    offset++;
                }
            }

            this.pointCount = offset;
        }
    }

    /**
     * Height of the bounds of a fixed four-character sample drawn with textPaint; draw uses it for
     * the height of the cursor price boxes.
     */
    public final int getTextHeight() {
        Rect textBounds = new Rect();
        this.textPaint.getTextBounds("展(y)", 0, 4, textBounds);
        return textBounds.height();
    }

    /**
     * Width of the ink bounds of text, which can be a little less than the summed advance widths
     * measureText returns.
     */
    public final int getTextWidth(String text) {
        Rect br = new Rect();
        this.textPaint.getTextBounds(text, 0, text.length(), br);
        return br.width();
    }

    /**
     * Stores input data under the lower-cased name, copying the first length values into the
     * series' own array and setting its count; a new name goes to seriesList. When only the
     * current sheet holds a series of that name, that sheet series is the one overwritten.
     */
    public final void putSeries(String seriesName, double[] values, int length) {
        String seriesName2 = seriesName.toLowerCase();
        Series series = this.findSeries(seriesName2);
        if (series == null) {
            series = new Series(seriesName2);
            System.arraycopy(values, 0, series.values, 0, length);
            series.count = length;
            this.seriesList.add(series);
        } else {
            System.arraycopy(values, 0, series.values, 0, length);
            series.count = length;
        }
    }

    /**
     * Finds a series by exact name, then through the one-letter aliases H, L, O, C and V. A
     * missing high, low or open resolves to close, so "h" with no high series gives the close
     * series; other misses give null.
     */
    public final Series resolveSeries(String name) {
        String key = name.toLowerCase();
        Series series = findSeries(key);
        if (series != null) {
            return series;
        }
        if (key.equals("h")) {
            key = "high";
        }
        if (key.equals("l")) {
            key = "low";
        }
        if (key.equals("o")) {
            key = "open";
        }
        if (key.equals("c")) {
            key = "close";
        }
        if (key.equals("v")) {
            key = "vol";
        }
        Series alias = findSeries(key);
        return alias == null && (key.equals("high") || key.equals("low") || key.equals("open")) ? findSeries("close") : alias;
    }

    /**
     * Drops the computed series, commands and info of every sheet while keeping their compiled
     * lines; input data goes too unless keepData is set.
     */
    public final void clearData() {
        if (!this.keepData) {
            this.seriesList.clear();
        }
        for (int i = 0; i < this.sheets.size(); i++) {
            ((Sheet) this.sheets.get(i)).commands.clear();
            ((Sheet) this.sheets.get(i)).series.clear();
            ((Sheet) this.sheets.get(i)).info.clear();
        }
        this.drawKLine = true;
        this.techName = "";
    }

    /**
     * Renders the whole chart into bitmap: background, title and frame, then for each sheet its
     * vertical range, axis labels, candles on sheet 0, every drawing command, and on sheet 0 the
     * cursor. A sheet's vertical scale comes from the series its commands draw over visible bars
     * startIndex to end. It writes startIndex, visibleCount, plotWidth, cursorIndex, cursorPrice
     * and the static candle colours as it goes.
     */
    public final void draw(Bitmap bitmap) {
        RectF rect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        ArrayList rangeSeries = new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float heightF = height;
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Only a white or black background picks new colours; any other background keeps the
        // current colours.
        if (this.backgroundColor == Color.WHITE) {
            upColor = Color.parseColor("#e56964");
            flatColor = Color.parseColor("#8c9ead");
            downColor = Color.parseColor("#5abc6a");
        }
        if (this.backgroundColor == Color.BLACK) {
            upColor = Color.RED;
            flatColor = Color.parseColor("#8c9ead");
            downColor = this.cyanColor;
        }
        this.linePaint.setStrokeWidth(1.0F);
        this.linePaint.setAntiAlias(this.antiAlias);
        rect.set(0.0F, 1.0F, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        this.fillPaint.setColor(this.backgroundColor);
        canvas.drawRect(rect, this.fillPaint);
        this.linePaint.setColor(this.lineColor);
        this.linePaint.setPathEffect(dashShort);
        this.cursorIndex = 0;
        this.cursorPrice = 0.0;
        int slotCount = this.pointCount;
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // Line height from the font metrics less 4 px; it sizes the title row and the time-label
        // row.
        int textHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.ascent) - 4;
        this.rightMargin = this.leftMargin = this.defaultMargin;
        if (!this.showLeftAxis) {
            this.leftMargin = 0;
        }
        if (!this.showRightAxis) {
            this.rightMargin = 0;
        }
        // startIndex copies scrollOffset and is clamped at 0.
        if ((this.startIndex = this.scrollOffset) < 0) {
            this.startIndex = 0;
        }
        this.topMargin = 0.0F;
        // The top band holds the title row, except in fitWidth mode where the title is drawn over
        // the plot.
        if (!this.fitWidth) {
            this.topMargin = textHeight;
        }
        this.bottomMargin = 1.0F;
        if (this.showTimeLabels) {
            this.bottomMargin = textHeight;
        }
        if (this.fitWidth) {
            // Both operands are int, so the width is rounded down before conversion: 480 px over
            // 242 slots gives 1.0 here, and the bar-drawing block below recomputes it as 1.98.
            this.barWidthValue = (width - this.leftMargin - this.rightMargin) / slotCount;
        }
        // horizontal shift when scrolled before the first bar
        int offsetX;
        if (!this.fitWidth && this.scrollOffset < 0) {
            // With scrollOffset -3 and 9 px bars, bars start 27 px to the right.
            offsetX = (int) (this.barWidthValue * (0 - this.scrollOffset));
        } else {
            offsetX = 0;
        }
        int right = width - this.rightMargin;
        int titleX = this.leftMargin;
        this.plotWidth = right - titleX;
        this.visibleCount = (int) (this.plotWidth / this.barWidthValue);
        if (this.fitWidth) {
            titleX = 5;
        } else {
            titleX += 5;
        }
        // The title is techName upper-cased with the sheet-0 params, as in "MACD(12,26,9) ";
        // titleX then moves past it so the series values follow on the same row.
        if (!this.fitWidth || !this.compact) {
            String title = this.techName.toUpperCase();
            // This assignment also makes sheet 0 current.
            if ((this.currentSheet = (Sheet) this.sheets.get(0)).params.size() > 0) {
                String withParams = title + "(";
                for (int p = 0; p < this.currentSheet.params.size(); p++) {
                    Param param = (Param) this.currentSheet.params.get(p);
                    if (p == 0) {
                        withParams = withParams + param.value;
                    } else {
                        withParams = withParams + "," + param.value;
                    }
                }
                title = withParams + ")";
            }
            String label = title + " ";
            if (this.backgroundColor == Color.BLACK) {
                this.textPaint.setColor(Color.WHITE);
            } else {
                this.textPaint.setColor(Color.BLACK);
            }
            canvas.drawText(label, titleX, textHeight - 3, this.textPaint);
            titleX = getTextWidth(label) + titleX + 5;
        }
        int barCount = getBarCount();
        // K-line layout: dashed frame, an optional line above the time labels and a dotted
        // horizontal grid.
        if (!this.fitWidth) {
            this.linePaint.setColor(this.lineColor);
            this.linePaint.setPathEffect(dashShort);
            if (this.topMargin > 0.0F) {
                canvas.drawLine(this.leftMargin, 0.0F, right, 0.0F, this.linePaint);
            }
            float leftX = this.leftMargin + 1;
            canvas.drawLine(leftX, 0.0F, leftX, heightF, this.linePaint);
            float rightX = right - 1;
            canvas.drawLine(rightX, 0.0F, rightX, heightF, this.linePaint);
            if (this.showTimeLabels) {
                float axisY = height - textHeight;
                canvas.drawLine(0.0F, axisY, rightX, axisY, this.linePaint);
            }
            this.linePaint.setPathEffect(dotEffect);
            this.linePaint.setColor(this.lineColor);
            // Rows are limited by the room for one text line plus 6 px each, and never exceed 4.
            int rows = Math.min((int) ((heightF - this.topMargin - this.bottomMargin) / (textHeight + 6)) + 1, 4);
            double rowHeight = (heightF - this.topMargin - this.bottomMargin) / rows;
            if (!this.compact && !this.drawKLine) {
                for (int r = 0; r <= rows; r++) {
                    float gridY = (int) (r * rowHeight + this.topMargin);
                    canvas.drawLine(this.leftMargin - 3, gridY, right, gridY, this.linePaint);
                }
            }
        }
        // Time-share layout: frame, the session start and end times in the bottom corners, and a
        // dotted vertical line every step slots.
        if (this.fitWidth) {
            this.linePaint.setColor(this.lineColor);
            this.textPaint.setColor(this.lineColor);
            this.linePaint.setPathEffect(dashShort);
            if (this.topMargin > 0.0F) {
                canvas.drawLine(this.leftMargin, 0.0F, right, 0.0F, this.linePaint);
            }
            float bottomY = heightF - this.bottomMargin;
            canvas.drawLine(0.0F, bottomY, this.leftMargin + right, bottomY, this.linePaint);
            double slotWidth = (double) (right - this.leftMargin) / slotCount;
            if (this.drawMode == DrawMode.MarkA) {
                this.linePaint.setPathEffect(dotEffect);
                this.textPaint.setColor(this.lineColor);
                int timeWidth = getTextWidth("88:88");
                int labelLeft;
                int labelRight;
                if (this.showTimeLabels) {
                    this.textPaint.setColor(Color.rgb(113, 113, 113));
                    String startText = String.format("%02d:%02d", Integer.valueOf(this.sessionStart / 100), Integer.valueOf(this.sessionStart % 100));
                    float textY = height - 4;
                    canvas.drawText(startText, this.leftMargin + 2.0F, textY, this.textPaint);
                    labelLeft = (int) (this.leftMargin + 2.0F) + getTextWidth(startText);
                    String endText = String.format("%02d:%02d", Integer.valueOf(this.sessionEnd / 100), Integer.valueOf(this.sessionEnd % 100));
                    labelRight = (int) (right - getTextWidth(endText) - 2.0F);
                    canvas.drawText(endText, right - getTextWidth(endText) - 2.0F, textY, this.textPaint);
                } else {
                    labelLeft = 0;
                    labelRight = right;
                }
                int minGap = getTextWidth("88:88") * 2;
                int step = 60;
                // step grows by whole hours of slots until lines are at least two time-label
                // widths apart: with 2 px slots and a 30 px label, 60 slots give 120 px, which is
                // enough.
                while (step * slotWidth < minGap) {
                    step += 60;
                }
                float top = this.topMargin;
                if (!this.compact) {
                    top = 0.0F;
                }
                for (int s = step; s < slotCount - 1; s += step) {
                    int x = this.leftMargin + (int) (s * slotWidth);
                    canvas.drawLine(x, top, x, heightF - this.bottomMargin, this.linePaint);
                    // A time label is drawn only clear of the start and end labels; hours past 23
                    // come from night slots and wrap back below 24.
                    if (this.showTimeLabels && x > timeWidth / 2 + labelLeft && x < labelRight - timeWidth) {
                        int slotTime = this.timeSlots[s];
                        int minute = slotTime % 100;
                        int hour = slotTime / 100;
                        if (hour > 23) {
                            hour -= 24;
                        }
                        String text = String.format("%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute));
                        canvas.drawText(text, x - getTextWidth(text) / 2, height - 4, this.textPaint);
                    }
                }
                this.linePaint.setPathEffect(dashShort);
                canvas.drawLine(this.leftMargin, 0.0F, this.leftMargin, heightF, this.linePaint);
                float edgeX = right - 1;
                canvas.drawLine(edgeX, 0.0F, edgeX, heightF, this.linePaint);
                this.linePaint.setPathEffect(null);
            }
        }
        // Nothing more is drawn without bars or with a negative bar width; startIndex then returns
        // to 0.
        if (barCount != 0 && !(this.barWidthValue < 0.0)) {
            int plotW = right - this.leftMargin;
            this.visibleCount = (int) (plotW / this.barWidthValue);
            // fitWidth shows every session slot from bar 0 and spreads them over the plot in
            // float: 480 px over 242 slots gives 1.98 px.
            if (this.fitWidth) {
                this.visibleCount = slotCount;
                this.startIndex = 0;
                this.barWidthValue = (float) plotW / slotCount;
            }
            if (this.startIndex < 0) {
                this.startIndex = 0;
            }
            // end is exclusive and never passes the bar count.
            int end = Math.min(this.startIndex + this.visibleCount, getBarCount());
            this.cursorIndex = 0;
            // The candle body leaves a gap between bars: 9 px bars give 5 px bodies, 6 px bars 4
            // px, and bars of 4 px or less use their full width.
            double candleWidth = this.barWidthValue > 8.0 ? this.barWidthValue - 4.0 : this.barWidthValue > 4.0 ? this.barWidthValue - 2.0 : this.barWidthValue;
            for (int sheetIndex = 0; sheetIndex < this.sheets.size(); sheetIndex++) {
                // Sheet 0 is made current while the price series are looked up; findSeries
                // searches seriesList first in any case.
                this.currentSheet = (Sheet) this.sheets.get(0);
                rangeSeries.clear();
                // Sheet 0's range covers the candles whenever they are drawn.
                if (!this.fitWidth && sheetIndex == 0 && this.drawKLine) {
                    Series openS = findSeries("open");
                    if (openS != null) {
                        rangeSeries.add(openS);
                    }
                    Series closeS = findSeries("close");
                    if (closeS != null) {
                        rangeSeries.add(closeS);
                    }
                    Series highS = findSeries("high");
                    if (highS != null) {
                        rangeSeries.add(highS);
                    }
                    Series lowS = findSeries("low");
                    if (lowS != null) {
                        rangeSeries.add(lowS);
                    }
                }
                this.currentSheet = (Sheet) this.sheets.get(sheetIndex);
                // collect the series that define the vertical range
                int volFlag = 0;
                double parsed = 0.0;
                for (int c = 0; c < this.currentSheet.commands.size(); c++) {
                    String command = ((Sheet) this.sheets.get(sheetIndex)).commands.getItem(c);
                    String[] parts = command.split("::");
                    String style;
                    String body;
                    if (parts.length > 1) {
                        style = parts[1];
                        body = parts[0];
                    } else {
                        style = "";
                        body = command;
                    }
                    // Commands whose style contains nodraw do not count. SYLINE, BTX, TWR,
                    // PARTLINE and COLORSTICK contribute field 1, DRAWKLINE fields 1 to 4,
                    // STICKLINE fields 2 and 3, and DRAWICON, DRAWTEXT, BOX and any other kind
                    // nothing. A field that parses as a number is skipped.
                    if (style.indexOf("nodraw") <= -1) {
                        String[] keyValue = body.split("[=]", -1);
                        String kind;
                        String value = "";
                        if (keyValue.length > 1) {
                            kind = keyValue[0];
                            value = keyValue[1];
                        } else {
                            kind = body;
                        }
                        // A VOLSTICK style pulls a positive low down to 0 so volume bars rise from
                        // the bottom.
                        if (style.indexOf("VOLSTICK") > -1) {
                            volFlag = 1;
                        }
                        String[] fields = value.split("[,]", -1);
                        int from;
                        int to;
                        if (!kind.equals("SYLINE") && !kind.equals("BTX") && !kind.equals("TWR") && !kind.equals("PARTLINE")
                                && !kind.equals("COLORSTICK")) {
                            from = -1;
                            to = -1;
                        } else {
                            from = 1;
                            to = 1;
                        }
                        if (!kind.equals("DRAWICON") && !kind.equals("DRAWTEXT") && !kind.equals("BOX")) {
                            if (kind.equals("DRAWKLINE")) {
                                from = 1;
                                to = 4;
                            }
                            if (kind.equals("STICKLINE")) {
                                from = 2;
                                to = 3;
                            }
                            if (from != -1) {
                                for (; from <= to; from++) {
                                    String field = fields[from - 1];
                                    ValueHolder holder = new ValueHolder(Double.valueOf(parsed));
                                    boolean isNumber = parseNumber(field, holder);
                                    parsed = (Double) holder.value;
                                    if (!isNumber) {
                                        Series series = resolveSeries(field);
                                        if (series != null) {
                                            rangeSeries.add(series);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // When a sheet has no range series, drawing stops here for this and all later
                // sheets, cursor included.
                if (rangeSeries.isEmpty()) {
                    return;
                }
                // high starts at noValue, a tiny positive number, so with all-negative data it
                // stays there and becomes 0 below; values equal to noValue are skipped.
                double low = Double.MAX_VALUE;
                double high = this.noValue;
                for (int s = 0; s < rangeSeries.size(); s++) {
                    for (int k = this.startIndex; k < end; k++) {
                        double v = ((Series) rangeSeries.get(s)).values[k];
                        if (v != this.noValue) {
                            if (v > high) {
                                high = v;
                            }
                            if (v < low) {
                                low = v;
                            }
                        }
                    }
                }
                if (volFlag == 1 && low > 0.0) {
                    low = 0.0;
                }
                // keep the reference price centered in compact time-share mode
                if (this.fitWidth && this.compact) {
                    double ref = this.refPrice;
                    if (ref != this.noValue) {
                        // The range is widened to be symmetric about refPrice: refPrice 10 with
                        // data from 9.8 to 10.5 gives 9.5 to 10.5.
                        double span = Math.abs(high - ref);
                        if (span < Math.abs(low - this.refPrice)) {
                            span = Math.abs(low - this.refPrice);
                        }
                        double lowBound = this.refPrice - span;
                        if (lowBound < low) {
                            low = lowBound;
                        }
                        double highBound = this.refPrice + span;
                        if (highBound > high) {
                            high = highBound;
                        }
                    }
                }
                if (high == this.noValue) {
                    high = 0.0;
                }
                if (low == this.noValue) {
                    low = 0.0;
                }
                // When high and low agree at precision decimals the range would be zero, so both
                // move apart by ten units of the last decimal: precision 3 gives a pad of 0.01. A
                // precision that makes the scale 0 uses 0.01 as well.
                int scale = (int) Math.pow(10.0, this.precision);
                double pad;
                if (scale > 0) {
                    pad = 1.0 / Math.pow(10.0, this.precision - 1);
                } else {
                    pad = 0.01;
                }
                double scaleValue = scale;
                if ((long) (high * scaleValue) == (long) (scaleValue * low)) {
                    high += pad;
                    low -= pad;
                }
                ValueHolder divisorHolder = new ValueHolder(Integer.valueOf(0));
                ValueHolder formatHolder = new ValueHolder("");
                // Picks the axis format and divisor that let high fit in a 50 px axis; see
                // chooseDecimals.
                chooseDecimals(high, this.defaultMargin, divisorHolder, formatHolder);
                int divisor = (Integer) divisorHolder.value;
                String axisFormat = (String) formatHolder.value;
                // Pixels per price unit: a 200 px bitmap with margins of 20 and 1 over a range of
                // 10 gives 17.9. A value v is drawn at height - bottomMargin - (v - low) *
                // pxPerUnit.
                double pxPerUnit = (heightF - this.topMargin - this.bottomMargin) / (high - low);
                String priceFormat = "%." + this.precision + "f";
                double minAbs = Math.min(Math.abs(high), Math.abs(low));
                String valueFormat;
                // Series values get more decimals the closer the smaller bound is to 0: 0.005
                // gives %.4f. A bound above 1 in size, or below 1e-07, uses two decimals;
                // otherwise precision decides.
                if (minAbs < 0.0001) {
                    valueFormat = "%.6f";
                } else if (minAbs < 0.001) {
                    valueFormat = "%.5f";
                } else if (minAbs < 0.01) {
                    valueFormat = "%.4f";
                } else if (minAbs < 0.1) {
                    valueFormat = "%.3f";
                } else {
                    valueFormat = priceFormat;
                }
                if (minAbs > 1.0) {
                    valueFormat = "%.2f";
                }
                if (minAbs < 1e-07) {
                    valueFormat = "%.2f";
                }
                if (sheetIndex == 0) {
                    if (!this.fitWidth && !this.compact) {
                        String topText = String.format(axisFormat, Double.valueOf(high));
                        canvas.drawText(topText, right - getTextWidth(topText) - 3, textHeight - 3, this.textPaint);
                    }
                    if (this.fitWidth) {
                        // Compact time-share: five dotted rows from high down to low, each with
                        // the price on the left and its change from refPrice on the right,
                        // coloured up, flat or down. The top row's text moves one line down so it
                        // stays inside the bitmap.
                        if (this.compact) {
                            double span = heightF - this.topMargin - this.bottomMargin;
                            double rowHeight = span / 4;
                            this.linePaint.setColor(this.lineColor);
                            this.linePaint.setPathEffect(dotEffect);
                            for (int r = 0; r <= 4; r++) {
                                double offset = r * rowHeight;
                                float rowY = (float) (this.topMargin + offset);
                                float lineY = (int) rowY;
                                canvas.drawLine(this.leftMargin, lineY, right, lineY, this.linePaint);
                                double price = high - offset / pxPerUnit;
                                String priceText = String.format(priceFormat, Double.valueOf(price));
                                String pctText;
                                if (this.refPrice != this.noValue) {
                                    double pct = (price - this.refPrice) * 100.0 / this.refPrice;
                                    pctText = String.format("%.2f%%", Double.valueOf(pct));
                                    if (pct > 0.0) {
                                        this.textPaint.setColor(upColor);
                                    } else if (pct == 0.0) {
                                        this.textPaint.setColor(flatColor);
                                    } else {
                                        this.textPaint.setColor(downColor);
                                    }
                                } else {
                                    this.textPaint.setColor(flatColor);
                                    pctText = priceText;
                                }
                                if (r == 0) {
                                    rowY += (float) textHeight;
                                }
                                float textY = rowY - 2.0F;
                                canvas.drawText(priceText, this.leftMargin, textY, this.textPaint);
                                canvas.drawText(pctText, right - getTextWidth(pctText) - 2, textY, this.textPaint);
                            }
                            this.linePaint.setPathEffect(dashShort);
                            canvas.drawLine(this.leftMargin, 0.0F, right, 0.0F, this.linePaint);
                            // Two adjacent dashed lines mark the middle between topMargin and the
                            // bitmap's bottom edge.
                            float midY = (heightF - this.topMargin) / 2.0F + this.topMargin;
                            canvas.drawLine(this.leftMargin, midY, right, midY, this.linePaint);
                            float midY2 = (heightF - this.topMargin) / 2.0F + this.topMargin + 1.0F;
                            canvas.drawLine(this.leftMargin, midY2, right, midY2, this.linePaint);
                            this.linePaint.setPathEffect(null);
                        } else {
                            // Plain time-share: up to 3 rows; each inner line gets its value
                            // divided by the axis divisor on both sides, in upColor above 0 and
                            // downColor otherwise.
                            this.textPaint.setColor(Color.RED);
                            this.linePaint.setColor(this.lineColor);
                            this.linePaint.setPathEffect(dotEffect);
                            int rows = (int) Math.min((heightF - this.topMargin - this.bottomMargin) / textHeight + 1.0F, 3.0F);
                            double rowHeight = (heightF - this.topMargin - this.bottomMargin) / rows;
                            for (int r = 1; r < rows; r++) {
                                double offset = r * rowHeight;
                                float offsetPx = (int) offset;
                                float lineY = this.topMargin + offsetPx;
                                canvas.drawLine(this.leftMargin, lineY, right, lineY, this.linePaint);
                                double value = (high - offset / pxPerUnit) / divisor;
                                if (value > 0.0) {
                                    this.textPaint.setColor(upColor);
                                } else {
                                    this.textPaint.setColor(downColor);
                                }
                                String text = String.format(valueFormat, Double.valueOf(value));
                                int textY = (int) Math.max(this.topMargin + offsetPx - 2.0F, 0.0F);
                                canvas.drawText(text, this.leftMargin + 3, textY, this.textPaint);
                                canvas.drawText(text, right - getTextWidth(text) - 3, textY, this.textPaint);
                            }
                        }
                    }
                    this.linePaint.setPathEffect(dashShort);
                    // K-line layout: dotted vertical grid lines with date or time labels.
                    if (!this.fitWidth) {
                        this.linePaint.setColor(this.lineColor);
                        this.linePaint.setPathEffect(dotEffect);
                        this.linePaint.setStrokeWidth(1.0F);
                        this.textPaint.setColor(Color.GRAY);
                        int dateWidth = (int) measureText("88/88");
                        if (this.dateLevel < 3) {
                            Series dates = findSeries("date");
                            if (dates != null) {
                                // nextX is the first x where a label may go. Each drawn label
                                // pushes it two date widths past the label's left edge, and the
                                // first label, drawn while nextX is still 3, carries the year.
                                int nextX = 3;
                                for (int k = this.startIndex; k < end; k++) {
                                    int x = offsetX + this.leftMargin + (int) (this.barWidthValue / 2.0 + (k - this.startIndex) * this.barWidthValue);
                                    // Dates are yyyymmdd integers: / 10000 gives the year, % 10000
                                    // / 100 the month and % 100 the day.
                                    int date = (int) dates.values[k];
                                    int year = date / 10000;
                                    int month = date % 10000 / 100;
                                    int day = date % 100;
                                    String label = String.format("%d/%d", Integer.valueOf(month), Integer.valueOf(day));
                                    if (nextX == 3) {
                                        label = String.format("%d/%d/%d", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
                                    }
                                    int labelWidth = (int) measureText(label);
                                    int labelX = x - labelWidth / 2;
                                    if (x + labelWidth > right) {
                                        labelX = right - labelWidth;
                                    }
                                    if (labelX < 3) {
                                        labelX = 3;
                                    }
                                    if (labelX >= nextX) {
                                        if (this.showTimeLabels) {
                                            canvas.drawText(label, labelX, height - 3, this.textPaint);
                                        }
                                        canvas.drawLine(x, 0.0F, x, heightF - this.bottomMargin, this.linePaint);
                                        nextX = dateWidth * 2 + labelX;
                                    }
                                }
                            }
                        } else {
                            Series dates = findSeries("date");
                            Series times = resolveSeries("time");
                            // Times keep hours and minutes in their last four digits, so 930 reads
                            // 09:30; the first label also shows the month and day of the first
                            // visible bar.
                            if (times != null && this.dateLevel > 2) {
                                String prefix;
                                if (dates != null) {
                                    int date = (int) dates.values[this.startIndex];
                                    int month = date % 10000 / 100;
                                    int day = date % 100;
                                    prefix = String.format("%d/%d ", Integer.valueOf(month), Integer.valueOf(day));
                                } else {
                                    prefix = "";
                                }
                                int nextX = 0;
                                for (int k = this.startIndex; k < end; k++) {
                                    int x = offsetX + this.leftMargin + (int) (this.barWidthValue / 2.0 + (k - this.startIndex) * this.barWidthValue);
                                    int time = (int) times.values[k];
                                    int hour = time % 10000 / 100;
                                    int minute = time % 100;
                                    String label = String.format("%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute));
                                    if (nextX == 0) {
                                        label = prefix + label;
                                    }
                                    int labelWidth = (int) measureText(label);
                                    int labelX = x - labelWidth / 2;
                                    if (x + labelWidth > right) {
                                        labelX = right - labelWidth;
                                    }
                                    if (labelX < 3) {
                                        labelX = 3;
                                    }
                                    if (labelX >= nextX) {
                                        if (this.showTimeLabels) {
                                            canvas.drawText(label, labelX, height - 3, this.textPaint);
                                        }
                                        canvas.drawLine(x, 0.0F, x, heightF - this.bottomMargin, this.linePaint);
                                        nextX = dateWidth * 2 + labelX;
                                    }
                                }
                            }
                        }
                        // Candles: a wick from high to low and a body from open to close, in
                        // upColor when the close is above the open and downColor otherwise; equal
                        // open and close draw a flat line. The highest high and lowest low of the
                        // visible bars are kept for the markers.
                        if (this.drawKLine) {
                            this.linePaint.setPathEffect(dashShort);
                            this.linePaint.setStrokeWidth(1.0F);
                            Series highS = findSeries("high");
                            Series lowS = findSeries("low");
                            Series openS = findSeries("open");
                            Series closeS = findSeries("close");
                            if (highS != null && lowS != null && openS != null && closeS != null) {
                                int down = downColor;
                                int up = upColor;
                                this.linePaint.setColor(this.lineColor);
                                canvas.drawLine(this.leftMargin, this.topMargin, right, this.topMargin, this.linePaint);
                                double lowest = Double.MAX_VALUE;
                                double highest = Double.MIN_VALUE;
                                float lowY = 0.0F;
                                float highX = 0.0F;
                                float highY = 0.0F;
                                float lowX = 0.0F;
                                for (int k = this.startIndex; k < end; k++) {
                                    // Bar k is centred half a bar into its slot: startIndex 10,
                                    // bar 12, 9 px bars and a left edge of 50 give x = 4.5 + 18 +
                                    // 50 = 72.5.
                                    float x = (float) (this.barWidthValue / 2.0 + (k - this.startIndex) * this.barWidthValue) + (offsetX + this.leftMargin);
                                    float base = heightF - this.bottomMargin;
                                    double barHigh = highS.values[k];
                                    float yHigh = base - (float) ((barHigh - low) * pxPerUnit);
                                    double barLow = lowS.values[k];
                                    float yLow = base - (float) ((barLow - low) * pxPerUnit);
                                    if (barHigh > highest) {
                                        highY = yHigh;
                                        highest = barHigh;
                                        highX = x;
                                    }
                                    if (barLow < lowest) {
                                        lowY = yLow;
                                        lowX = x;
                                        lowest = barLow;
                                    }
                                    this.linePaint.setColor(closeS.values[k] > openS.values[k] ? up : down);
                                    canvas.drawLine(x, yHigh, x, yLow, this.linePaint);
                                    float yOpen = base - (float) ((openS.values[k] - low) * pxPerUnit);
                                    float yClose = base - (float) ((closeS.values[k] - low) * pxPerUnit);
                                    double half = candleWidth / 2.0;
                                    if (yOpen == yClose) {
                                        canvas.drawLine((float) (x - half), yOpen, (float) (x + half), yOpen, this.linePaint);
                                    } else {
                                        if (yClose > yOpen) {
                                            rect.set((float) (x - half), yOpen, (float) (x + half), yClose);
                                        } else {
                                            rect.set((float) (x - half), yClose, (float) (x + half), yOpen);
                                        }
                                        if (closeS.values[k] <= openS.values[k]) {
                                            this.fillPaint.setColor(downColor);
                                        } else {
                                            this.fillPaint.setColor(upColor);
                                        }
                                        canvas.drawRect(rect, this.fillPaint);
                                        canvas.drawRect(rect, this.linePaint);
                                    }
                                }
                                this.linePaint.setColor(this.lineColor);
                                this.textPaint.setColor(upColor);
                                // Two solid lines at the round levels niceScale finds inside the
                                // range, each labelled with its price.
                                PointF gridRange = niceScale(low, high);
                                float gridY1 = this.topMargin + (int) ((high - gridRange.x) * pxPerUnit);
                                canvas.drawLine(this.leftMargin, gridY1, right, gridY1, this.linePaint);
                                canvas.drawText(String.format(priceFormat, Float.valueOf(gridRange.x)), this.leftMargin + 3, gridY1, this.textPaint);
                                float gridY2 = this.topMargin + (int) ((high - gridRange.y) * pxPerUnit);
                                canvas.drawLine(this.leftMargin, gridY2, right, gridY2, this.linePaint);
                                canvas.drawText(String.format(priceFormat, Float.valueOf(gridRange.y)), this.leftMargin + 3, gridY2, this.textPaint);
                                // mark the highest and lowest price of the visible range
                                String highText = String.format(priceFormat, Double.valueOf(highest));
                                float arrowWidth = getTextWidth(highText + "<---");
                                // The high marker points left with "<---" when there is room to
                                // its left, and otherwise starts right of the bar.
                                if (highX > arrowWidth) {
                                    canvas.drawText(highText + "<---", highX - arrowWidth, highY + textHeight - 5.0F, this.textPaint);
                                } else {
                                    canvas.drawText("--->" + highText, highX + 2.0F, highY + textHeight - 5.0F, this.textPaint);
                                }
                                this.textPaint.setColor(down);
                                this.linePaint.setColor(down);
                                String lowText = String.format(priceFormat, Double.valueOf(lowest));
                                float lowWidth = getTextWidth(lowText);
                                float textHeightF = textHeight;
                                lowLabel:
                                {
                                    // The low price is centred under the bar when a text line fits
                                    // below it and the bar is far enough from the left edge;
                                    // otherwise it goes beside the bar with an arrow.
                                    if (heightF - lowY > textHeightF) {
                                        float halfWidth = lowWidth / 2.0F;
                                        if (lowX > halfWidth) {
                                            canvas.drawText(lowText, lowX - halfWidth, lowY + textHeightF - 5.0F, this.textPaint);
                                            break lowLabel;
                                        }
                                    }
                                    float arrowLowWidth = getTextWidth(lowText.concat("<---"));
                                    if (lowX > arrowLowWidth) {
                                        canvas.drawText(lowText.concat("<---"), lowX - arrowLowWidth, lowY, this.textPaint);
                                    } else {
                                        canvas.drawText("--->".concat(lowText), lowX + 2.0F, lowY, this.textPaint);
                                    }
                                }
                            } else if (closeS != null && candleWidth > 1.0) {
                                // Close-only data with candles wider than 1 px: a circle per bar,
                                // coloured by the change from the previous close.
                                RectF oval = new RectF();
                                this.linePaint.setPathEffect(dashShort);
                                for (int k = this.startIndex; k < end; k++) {
                                    float x = (float) this.barWidthValue * (k - this.startIndex) + (offsetX + this.leftMargin);
                                    double[] closes = closeS.values;
                                    double close = closes[k];
                                    float y = heightF - (this.bottomMargin + (float) ((close - low) * pxPerUnit));
                                    if (k > 0) {
                                        if (close > closes[k - 1]) {
                                            this.linePaint.setColor(upColor);
                                        } else {
                                            this.linePaint.setColor(downColor);
                                        }
                                    }
                                    float size = (float) candleWidth;
                                    float top = y - (float) (candleWidth / 2.0);
                                    oval.set(x, top, x + size, top + size);
                                    canvas.drawOval(oval, this.linePaint);
                                }
                            }
                        }
                    }
                }
                this.currentSheet = (Sheet) this.sheets.get(sheetIndex);
                int labelX = titleX;
                // Each command starts from default paints and a style part overrides them through
                // applyLineStyle. showValue decides whether the series value also appears in the
                // title row.
                for (int c = 0; c < this.currentSheet.commands.size(); c++) {
                    this.linePaint.setStrokeWidth(1.0F);
                    this.linePaint.setPathEffect(dashShort);
                    this.linePaint.setColor(this.lineColor);
                    this.fillPaint.setColor(this.lineColor);
                    this.textPaint.setColor(this.lineColor);
                    String command = this.currentSheet.commands.getItem(c);
                    String[] parts = command.split("::");
                    String style;
                    if (parts.length > 1) {
                        style = parts[1];
                        command = parts[0];
                    } else {
                        style = "";
                    }
                    String[] keyValue = command.split("=", -1);
                    String value;
                    if (keyValue.length > 1) {
                        value = keyValue[1];
                        command = keyValue[0];
                    } else {
                        value = "";
                    }
                    String kind = command.toLowerCase();
                    String[] fields = value.split(",", -1);
                    if (style.length() > 0) {
                        applyLineStyle(style);
                    }
                    boolean showValue = true;
                    if (kind.equals("syline")) {
                        String arg = fields[0];
                        Series series = resolveSeries(arg);
                        // A SYLINE on a number rather than a series is a horizontal line at that
                        // value, labelled with no decimals.
                        if (series == null) {
                            // horizontal line at a constant value
                            ValueHolder holder = new ValueHolder(Double.valueOf(0.0));
                            boolean isNumber = parseNumber(arg, holder);
                            double constant = (Double) holder.value;
                            if (isNumber) {
                                // y = (high - value) * pxPerUnit + topMargin, the same scale
                                // measured down from the top.
                                int y = (int) ((high - constant) * pxPerUnit + this.topMargin);
                                canvas.drawLine(this.leftMargin, y, right, y, this.linePaint);
                                String text = String.format("%.0f", Double.valueOf(constant));
                                this.textPaint.setColor(this.linePaint.getColor());
                                canvas.drawText(text, this.leftMargin, y, this.textPaint);
                            }
                            showValue = false;
                        } else {
                            double[] values = series.values;
                            if (style.indexOf("COLORSTICK") > -1) {
                                this.linePaint.setStrokeWidth(1.5F);
                                double base = height;
                                // zeroY is the y of value 0: height - bottomMargin + low *
                                // pxPerUnit.
                                int zeroY = (int) (base - (this.bottomMargin - low * pxPerUnit));
                                for (int k = this.startIndex; k < end; k++) {
                                    float x = offsetX + this.leftMargin + (int) (this.barWidthValue / 2.0 + (k - this.startIndex) * this.barWidthValue);
                                    double v = values[k];
                                    int y = (int) (base - ((v - low) * pxPerUnit + this.bottomMargin));
                                    if (v > 0.0) {
                                        this.linePaint.setColor(this.redColor);
                                    } else {
                                        this.linePaint.setColor(this.cyanColor);
                                    }
                                    canvas.drawLine(x, y, x, zeroY, this.linePaint);
                                }
                            } else if (style.indexOf("VOLSTICK") <= -1) {
                                // A plain line joins consecutive values through bar centres,
                                // skipping noValue gaps and clamping to the bottom edge; prevX 0
                                // means no point has been placed yet.
                                int prevX = 0;
                                int prevY = 0;
                                for (int k = this.startIndex; k < end; k++) {
                                    double v = values[k];
                                    if (v != this.noValue) {
                                        int x = offsetX + this.leftMargin + (int) ((k - this.startIndex) * this.barWidthValue);
                                        int y = (int) (height - ((v - low) * pxPerUnit + this.bottomMargin));
                                        float maxY = heightF - this.bottomMargin;
                                        if (y > maxY) {
                                            y = (int) maxY;
                                        }
                                        if (prevX == 0) {
                                            prevX = x + (int) (this.barWidthValue / 2.0);
                                        } else {
                                            canvas.drawLine(prevX, prevY, (int) (this.barWidthValue / 2.0) + x, y, this.linePaint);
                                            prevX = x + (int) (this.barWidthValue / 2.0);
                                        }
                                        prevY = y;
                                    }
                                }
                            } else {
                                // VOLSTICK style: volume bars from the series value down to the
                                // base, coloured by close against the previous close in fitWidth
                                // mode and by close against open otherwise.
                                showValue = false;
                                Series openS = resolveSeries("open");
                                Series closeS = resolveSeries("close");
                                if (openS != null && closeS != null) {
                                    // Bars rise from the zero line when the range goes below 0,
                                    // otherwise from the bottom edge.
                                    int baseY = low < 0.0 ? (int) (height - (this.bottomMargin - low * pxPerUnit)) : (int) (heightF - this.bottomMargin);
                                    double[] closes = closeS.values;
                                    if (this.fitWidth) {
                                        int up = upColor;
                                        int down = downColor;
                                        this.linePaint.setColor(up);
                                        for (int k = this.startIndex; k < end; k++) {
                                            float x = (float) (this.barWidthValue / 2.0 + ((k - this.startIndex) * this.barWidthValue + (offsetX + this.leftMargin)));
                                            int y = (int) (height - ((values[k] - low) * pxPerUnit + this.bottomMargin));
                                            // A bar level with the base is lifted by one pixel so
                                            // it stays visible.
                                            if (y == baseY) {
                                                y--;
                                            }
                                            if (k > 0) {
                                                if (closes[k] > closes[k - 1]) {
                                                    this.linePaint.setColor(up);
                                                } else {
                                                    this.linePaint.setColor(down);
                                                }
                                            }
                                            canvas.drawLine(x, y, x, baseY, this.linePaint);
                                        }
                                    } else {
                                        int up = upColor;
                                        int down = downColor;
                                        for (int k = this.startIndex; k < end; k++) {
                                            double v = values[k];
                                            if (v != this.noValue) {
                                                float x = offsetX + this.leftMargin + (int) (this.barWidthValue / 2.0 + (k - this.startIndex) * this.barWidthValue);
                                                int y = (int) (height - ((v - low) * pxPerUnit + this.bottomMargin));
                                                if (y == baseY) {
                                                    y--;
                                                }
                                                if (closes[k] > openS.values[k]) {
                                                    this.fillPaint.setColor(up);
                                                    this.linePaint.setColor(up);
                                                } else {
                                                    this.fillPaint.setColor(down);
                                                    this.linePaint.setColor(down);
                                                }
                                                // Bodies under 2 px wide are drawn as single lines.
                                                if (candleWidth >= 2.0) {
                                                    double half = candleWidth / 2.0;
                                                    rect.set((float) (x - half), y, (float) (x + half), baseY);
                                                    canvas.drawRect(rect, this.fillPaint);
                                                    canvas.drawRect(rect, this.linePaint);
                                                } else {
                                                    canvas.drawLine(x, y, x, baseY, this.linePaint);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // drawicon(flag, price, n) draws the asset image "a" plus n, such as "a1", at
                    // the price on each bar whose flag is exactly 1. The image is loaded again on
                    // every draw.
                    if (kind.equals("drawicon")) {
                        Series flags = resolveSeries(fields[0]);
                        if (flags != null) {
                            Series prices = resolveSeries(fields[1]);
                            if (prices != null) {
                                Bitmap icon = loadBitmap("a" + fields[2]);
                                if (icon != null) {
                                    for (int k = this.startIndex; k < end; k++) {
                                        if (flags.values[k] == 1.0) {
                                            int x = offsetX + this.leftMargin + (int) ((k - this.startIndex) * this.barWidthValue);
                                            int y = (int) (height - ((prices.values[k] - low) * pxPerUnit + this.bottomMargin));
                                            canvas.drawBitmap(icon, x + (int) (this.barWidthValue / 2.0) - icon.getWidth() / 2, y - 4, this.linePaint);
                                        }
                                    }
                                }
                            }
                        }
                        showValue = false;
                    } else if (kind.equals("drawtext")) {
                        Series flags = resolveSeries(fields[0]);
                        if (flags != null) {
                            Series prices = resolveSeries(fields[1]);
                            if (prices != null) {
                                String text = fields[2];
                                for (int k = this.startIndex; k < end; k++) {
                                    if (flags.values[k] == 1.0) {
                                        int x = offsetX + this.leftMargin + (int) (this.barWidthValue * (k - this.startIndex));
                                        canvas.drawText(text, x, (int) (height - ((prices.values[k] - low) * pxPerUnit + this.bottomMargin)), this.textPaint);
                                    }
                                }
                            }
                        }
                        showValue = false;
                    } else if (kind.equals("partline")) {
                        Series series = resolveSeries(fields[0]);
                        if (series == null) {
                            showValue = false;
                        } else {
                            int riseColor = parseColor(fields[1]);
                            int fallColor = parseColor(fields[2]);
                            int prevY = 0;
                            float prevX = 0.0F;
                            for (int k = this.startIndex; k < end; k++) {
                                float x = (float) (this.barWidthValue / 2.0 + ((k - this.startIndex) * this.barWidthValue + (offsetX + this.leftMargin)));
                                double[] values = series.values;
                                double v = values[k];
                                int y = (int) (height - ((v - low) * pxPerUnit + this.bottomMargin));
                                if (k != this.startIndex) {
                                    if (v > values[k - 1]) {
                                        this.linePaint.setColor(riseColor);
                                    } else {
                                        this.linePaint.setColor(fallColor);
                                    }
                                    canvas.drawLine(prevX, prevY, x, y, this.linePaint);
                                }
                                prevX = x;
                                prevY = y;
                            }
                        }
                    } else if (kind.equals("volstick")) {
                        // volstick(height, open, close, riseColor, fallColor) draws bars up from
                        // just above the bottom edge, coloured by close against open.
                        Series heights = resolveSeries(fields[0]);
                        Series opens = resolveSeries(fields[1]);
                        Series closes = resolveSeries(fields[2]);
                        if (heights == null || opens == null || closes == null) {
                            showValue = false;
                        } else {
                            int riseColor = parseColor(fields[3]);
                            int fallColor = parseColor(fields[4]);
                            int baseY = (int) (heightF - this.bottomMargin - 1.0F);
                            for (int k = this.startIndex; k < end; k++) {
                                int x = offsetX + this.leftMargin + (int) ((k - this.startIndex) * this.barWidthValue);
                                int y = (int) (height - ((heights.values[k] - low) * pxPerUnit + this.bottomMargin));
                                int color = closes.values[k] > opens.values[k] ? riseColor : fallColor;
                                if (this.barWidthValue >= 1.0) {
                                    this.fillPaint.setColor(color);
                                    if (y == baseY) {
                                        y--;
                                    }
                                    rect.set(x, y, x + (int) candleWidth, baseY);
                                    canvas.drawRect(rect, this.fillPaint);
                                } else {
                                    this.linePaint.setColor(color);
                                    canvas.drawLine(x, y, x, baseY, this.linePaint);
                                }
                            }
                        }
                    } else if (kind.equals("stickline")) {
                        // stickline(cond, from, to, width, empty) draws, on each bar whose
                        // condition is above 0, a bar between the two prices. Each of the first
                        // three may be a series or a constant.
                        showValue = false;
                        Series condition = resolveSeries(fields[0]);
                        stick:
                        {
                            double conditionValue;
                            if (condition == null) {
                                ValueHolder holder = new ValueHolder(Double.valueOf(0.0));
                                boolean bad = !parseNumber(fields[0], holder);
                                conditionValue = (Double) holder.value;
                                if (bad) {
                                    break stick;
                                }
                            } else {
                                conditionValue = 0.0;
                            }
                            Series fromSeries = resolveSeries(fields[1]);
                            double fromValue;
                            if (fromSeries == null) {
                                ValueHolder holder = new ValueHolder(Double.valueOf(0.0));
                                boolean bad = !parseNumber(fields[1], holder);
                                fromValue = (Double) holder.value;
                                if (bad) {
                                    break stick;
                                }
                            } else {
                                fromValue = 0.0;
                            }
                            Series toSeries = resolveSeries(fields[2]);
                            double toValue;
                            if (toSeries == null) {
                                ValueHolder holder = new ValueHolder(Double.valueOf(0.0));
                                boolean bad = !parseNumber(fields[2], holder);
                                toValue = (Double) holder.value;
                                if (bad) {
                                    break stick;
                                }
                            } else {
                                toValue = 0.0;
                            }
                            ValueHolder widthHolder = new ValueHolder(Double.valueOf(0.0));
                            parseNumber(fields[3], widthHolder);
                            // halfWidth is a sixth of width times the candle width: width 3 with 6
                            // px candles gives 18 / 6 = 3, a 6 px wide bar. A halfWidth below 1
                            // draws a line instead.
                            double stickWidth = (Double) widthHolder.value * candleWidth;
                            double flag = conditionValue;
                            int halfWidth = (int) (stickWidth / 6.0);
                            ValueHolder emptyHolder = new ValueHolder(Double.valueOf(0.0));
                            parseNumber(fields[4], emptyHolder);
                            double empty = (Double) emptyHolder.value;
                            for (int k = this.startIndex; k < end; k++) {
                                double fromPrice = fromValue;
                                double toPrice = toValue;
                                int x = offsetX + this.leftMargin + (int) (this.barWidthValue * (k - this.startIndex));
                                if (condition != null) {
                                    flag = condition.values[k];
                                }
                                // A condition equal to noValue skips the bar.
                                if (flag != this.noValue) {
                                    if (fromSeries != null) {
                                        fromPrice = fromSeries.values[k];
                                    }
                                    if (toSeries != null) {
                                        toPrice = toSeries.values[k];
                                    }
                                    if (flag > 0.0) {
                                        int y1 = (int) (height - ((fromPrice - low) * pxPerUnit + this.bottomMargin));
                                        int y2 = (int) (height - ((toPrice - low) * pxPerUnit + this.bottomMargin));
                                        int centerX = x + (int) (candleWidth / 2.0);
                                        // empty -1 selects a dash-dot outline and the background
                                        // colour for the fill.
                                        if (empty != 0.0 && empty == -1.0) {
                                            this.linePaint.setPathEffect(dashDotEffect);
                                            this.fillPaint.setColor(this.backgroundColor);
                                        }
                                        if (halfWidth > 0) {
                                            if (y1 == y2) {
                                                y1--;
                                            }
                                            rect.set(centerX - halfWidth, Math.min(y2, y1), centerX + halfWidth,
                                                    Math.min(y2, y1) + Math.abs(y2 - y1));
                                            canvas.drawRect(rect, this.fillPaint);
                                        } else {
                                            canvas.drawLine(centerX, y1, centerX, y2, this.linePaint);
                                        }
                                    }
                                }
                                fromValue = fromPrice;
                                toValue = toPrice;
                            }
                        }
                    } else if (kind.equals("drawkline")) {
                        // drawkline draws, on each bar, a green vertical line between the values
                        // of the first two series.
                        Series lineFrom = resolveSeries(fields[0]);
                        Series lineTo = resolveSeries(fields[1]);
                        Series boxTop = resolveSeries(fields[2]);
                        Series boxBottom = resolveSeries(fields[3]);
                        if (lineFrom == null || lineTo == null || boxTop == null || boxBottom == null) {
                            showValue = false;
                        } else {
                            for (int k = this.startIndex; k < end; k++) {
                                int x = (int) (this.barWidthValue * (k - this.startIndex)) + offsetX + this.leftMargin;
                                this.linePaint.setColor(Color.GREEN);
                                double base = height;
                                double fromOffset = (lineFrom.values[k] - low) * pxPerUnit + this.bottomMargin;
                                int toY = (int) (base - ((lineTo.values[k] - low) * pxPerUnit + this.bottomMargin));
                                float centerX = (int) (candleWidth / 2.0) + x;
                                canvas.drawLine(centerX, (int) (base - fromOffset), centerX, toY, this.linePaint);
                                int topY = (int) (base - ((boxTop.values[k] - low) * pxPerUnit + this.bottomMargin));
                                int bottomY = (int) (base - ((boxBottom.values[k] - low) * pxPerUnit + this.bottomMargin));
                                this.fillPaint.setColor(this.linePaint.getColor());
                                rect.set(x, topY, (float) (x + candleWidth), bottomY);
                            }
                        }
                    } else if (kind.equals("colorstick")) {
                        // colorstick(series, positiveColor, negativeColor) draws the zero line,
                        // then a stick from 0 to the value on each bar, coloured by its sign.
                        Series series = resolveSeries(fields[0]);
                        if (series == null) {
                            showValue = false;
                        } else {
                            int positiveColor = parseColor(fields[1]);
                            int negativeColor = parseColor(fields[2]);
                            double base = height;
                            int zeroY = (int) (base - (this.bottomMargin - low * pxPerUnit));
                            float zeroLineY = zeroY;
                            canvas.drawLine(this.leftMargin, zeroLineY, right, zeroLineY, this.linePaint);
                            for (int k = this.startIndex; k < end; k++) {
                                int x = offsetX + this.leftMargin + (int) (this.barWidthValue * (k - this.startIndex));
                                double v = series.values[k];
                                int y = (int) (base - ((v - low) * pxPerUnit + this.bottomMargin));
                                this.linePaint.setColor(v > 0.0 ? positiveColor : negativeColor);
                                float centerX = x + (int) (candleWidth / 2.0);
                                canvas.drawLine(centerX, y, centerX, zeroLineY, this.linePaint);
                            }
                        }
                    }
                    // value of the series at the cursor in the title row
                    if (showValue && !(this.fitWidth && this.compact)) {
                        Series series = resolveSeries(fields[0]);
                        if (series != null) {
                            // The cursor bar is scrollOffset plus the bars left of cursorX:
                            // scrollOffset 10, cursorX 95, leftMargin 50 and 9 px bars give 15.
                            // With no cursor shown, or outside the visible bars, the last visible
                            // bar is used.
                            int cursorBar = this.scrollOffset + (int) ((this.cursorX - this.leftMargin) / this.barWidthValue);
                            if (!this.showCursor || cursorBar < 0 || cursorBar >= end || this.cursorX == -1) {
                                cursorBar = end - 1;
                            }
                            if (cursorBar < 0) {
                                cursorBar = 0;
                            }
                            String label = fields[0].toUpperCase() + ":";
                            double v = series.values[cursorBar];
                            String text;
                            if (v != this.noValue) {
                                text = label + String.format(valueFormat, Double.valueOf(v));
                            } else {
                                text = label + "_";
                            }
                            String fullText = text + " ";
                            // A value that would run past the bitmap's right edge is left out;
                            // each drawn one moves labelX on by its width plus 8.
                            if (getTextWidth(fullText) + labelX < bitmap.getWidth()) {
                                this.textPaint.setColor(this.linePaint.getColor());
                                canvas.drawText(fullText, labelX, textHeight - 3, this.textPaint);
                                labelX = getTextWidth(fullText) + labelX + 8;
                            }
                        }
                    }
                }
                // Later sheets continue the title row where the previous sheet stopped; after
                // sheet 0 it starts again at the left.
                if (sheetIndex > 0) {
                    titleX = labelX;
                } else {
                    int resetX = this.leftMargin + 5;
                    this.linePaint.setPathEffect(dashShort);
                    this.linePaint.setStrokeWidth(1.0F);
                    // A cursorY of -2 keeps cursorIndex; otherwise it is the bar under cursorX,
                    // offset by scrollOffset outside fitWidth and clamped at 0.
                    if (this.cursorY != -2) {
                        if (this.fitWidth) {
                            this.cursorIndex = (int) ((this.cursorX - this.leftMargin) / this.barWidthValue);
                        } else {
                            this.cursorIndex = this.scrollOffset + (int) ((this.cursorX - this.leftMargin) / this.barWidthValue);
                        }
                        if (this.cursorIndex < 0) {
                            this.cursorIndex = 0;
                        }
                        // Only an index above the bar count is clamped; an index equal to it is
                        // kept.
                        if (this.cursorIndex > getBarCount()) {
                            this.cursorIndex = getBarCount() - 1;
                        }
                    }
                    this.linePaint.setPathEffect(dashShort);
                    this.linePaint.setStrokeWidth(1.0F);
                    int boxHeight = getTextHeight();
                    if (this.showCursor) {
                        if (this.cursorX > this.leftMargin && this.cursorX < right) {
                            this.linePaint.setColor(this.lineColor);
                            float top = this.compact ? this.topMargin : 0.0F;
                            // The vertical cursor snaps to a bar centre counted from the bitmap's
                            // left edge: cursorX 95 with 9 px bars gives 10 * 9 + 4.5 = 94.5.
                            float x = (float) (this.barWidthValue / 2.0 + (int) (this.cursorX / this.barWidthValue) * this.barWidthValue);
                            canvas.drawLine(x, top, x, height - 1, this.linePaint);
                        }
                        float cursorYF = this.cursorY;
                        if (cursorYF > this.topMargin && cursorYF < heightF - this.bottomMargin) {
                            this.linePaint.setColor(this.lineColor);
                            canvas.drawLine(this.leftMargin, this.cursorY, right, this.cursorY, this.linePaint);
                            this.fillPaint.setColor(Color.BLUE);
                            this.linePaint.setColor(this.lineColor);
                            int y = this.cursorY;
                            // The price under the cursor inverts the vertical scale; divided by
                            // the axis divisor it becomes cursorPrice.
                            double price = high - (y - this.topMargin) / pxPerUnit;
                            double scaledPrice = price / divisor;
                            this.cursorPrice = scaledPrice;
                            // The box stays inside the bitmap: its y is clamped at the bottom and
                            // held at 7 or more at the top.
                            if (y - 6 + textHeight + 2 > height) {
                                y = height + 3 - textHeight;
                            }
                            if (y < 7) {
                                y = 7;
                            }
                            String text = String.format(axisFormat, Double.valueOf(Math.abs(scaledPrice)));
                            // Left axis box: the price in red when positive, green otherwise.
                            if (this.showLeftAxis) {
                                int half = boxHeight / 2;
                                int bottom = half + y;
                                rect.set(1.0F, y - half, this.leftMargin - 2, bottom);
                                canvas.drawRect(rect, this.fillPaint);
                                canvas.drawRect(rect, this.linePaint);
                                this.textPaint.setColor(price > 0.0 ? Color.RED : Color.GREEN);
                                canvas.drawText(text, this.leftMargin - getTextWidth(text) - 2, bottom - 4, this.textPaint);
                            }
                            boolean rightAxis = this.showRightAxis;
                            // In compact time-share mode with a refPrice, the right box shows the
                            // percent distance from it, with one decimal past 100%. The text is
                            // drawn only when refPrice lies inside the range or the distance is
                            // under 30%.
                            if (rightAxis && this.fitWidth && this.compact && this.refPrice != this.noValue) {
                                int boxLeft = right + 2;
                                float boxLeftF = boxLeft;
                                int half = boxHeight / 2;
                                float boxRight = boxLeft + this.rightMargin - 3;
                                int bottom = y + half;
                                rect.set(boxLeftF, y - half, boxRight, bottom);
                                canvas.drawRect(rect, this.fillPaint);
                                canvas.drawRect(rect, this.linePaint);
                                double ref = this.refPrice;
                                double diff = price - ref;
                                double pctAbs = Math.abs(100.0 * diff / ref);
                                if (ref > low && ref < high || pctAbs < 30.0) {
                                    this.textPaint.setColor(price >= ref ? Color.RED : Color.GREEN);
                                    double pct = Math.abs(diff) * 100.0 / ref;
                                    String pctText = String.format(pct > 100.0 ? "%.1f%%" : "%.2f%%", Double.valueOf(pct));
                                    canvas.drawText(pctText, boxLeftF, bottom - 4, this.textPaint);
                                }
                            } else if (rightAxis) {
                                // Otherwise the right box repeats the absolute price.
                                int boxLeft = right + 2;
                                float boxLeftF = boxLeft;
                                int half = boxHeight / 2;
                                float boxRight = boxLeft + this.rightMargin - 3;
                                int bottom = y + half;
                                rect.set(boxLeftF, y - half, boxRight, bottom);
                                canvas.drawRect(rect, this.fillPaint);
                                canvas.drawRect(rect, this.linePaint);
                                this.textPaint.setColor(Color.RED);
                                canvas.drawText(String.format(axisFormat, Double.valueOf(Math.abs(scaledPrice))), boxLeftF, bottom - 4, this.textPaint);
                            }
                        }
                    }
                    titleX = resetX;
                }
            }
            return;
        }
        this.startIndex = 0;
    }

    /**
     * Reads an image from the app's assets by file name. Returns null without a view, when the
     * asset cannot be opened (the IOException is printed), or when BitmapFactory cannot decode it.
     */
    public final Bitmap loadBitmap(String value) {
        Bitmap bitmap = null;
        View owner = this.view;
        if (owner == null) {
            return null;
        }
        AssetManager am = owner.getResources().getAssets();
        try {
            InputStream ims = am.open(value);
            bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Sums the advance width of each character rounded up: widths 6.2 and 6.2 give 14. Null or
     * empty text gives 0.
     */
    public final float measureText(String text) {
        Paint paint = this.textPaint;
        int px = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            int sum = 0;
            for (int i = 0; i < len; ++i) {
                sum += (int) Math.ceil(widths[i]);
            }
            px = sum;
        }
        return px;
    }

    /**
     * The bar count is the count of the first input series, 0 with no input data; computed series
     * never change it.
     */
    public final int getBarCount() {
        if (this.seriesList.isEmpty()) {
            return 0;
        } else {
            Series series = (Series) this.seriesList.get(0);
            return series.count;
        }
    }

    /**
     * Picks how to print value on an axis valueWidth px wide. Characters are cut off the
     * two-decimal text until the rest fits, and the number cut picks the format: none keeps %.2f,
     * one gives %.1f, two or three %.0f, more %.0f with a divisor of 10 to the power (cut - 3).
     * "12345.67" cut by 5 to "123" gives a divisor of 100.
     */
    public final void chooseDecimals(double value, int valueWidth, ValueHolder prec, ValueHolder format) {
        String text = String.format("%.2f", Double.valueOf(value));
        String prefix = "";

        // If nothing fits, the loop ends at a one-character prefix.
        for (int cut = 0; cut < text.length(); ++cut) {
            prefix = text.substring(0, text.length() - cut);
            if (this.getTextWidth(prefix) < valueWidth - 2) {
                break;
            }
        }

        int fullLength = text.length();
        int integerSize = prefix.length();
        prec.value = 1;
        format.value = "%.2f";
        if (fullLength == integerSize + 1) {
            prec.value = 1;
            format.value = "%.1f";
        } else if (fullLength != integerSize + 2 && fullLength != integerSize + 3) {
            if (fullLength - integerSize > 3) {
                prec.value = (int) Math.pow(10.0D, fullLength - integerSize - 3);
                format.value = "%.0f";
            }
        } else {
            prec.value = 1;
            format.value = "%.0f";
        }
    }

    /**
     * Evaluates the compiled lines of every sheet in order; each line is one operator expression,
     * a function call, a copy or a number. Series go to the sheet, numbers to its info and drawing
     * commands to its commands; commands, info and params are rebuilt, while computed series are
     * overwritten in place. Returns false with no bars or at the first failing line, which stops
     * everything, and true otherwise.
     */
    public final boolean runScript() {
        String[] operators = {"+", "-", "*", "/", ">=", "<=", "<", ">", "=", "|", "&"};
        // Output lines without a COLOR style take these colours in turn, wrapping after six; the
        // index carries on across sheets.
        String[] lineColors = {"COLORWHITE", "COLORYELLOW", "COLORMAGENTA", "COLORGREEN", "COLORGRAY", "COLORBLUE"};
        if (getBarCount() == 0) {
            return false;
        }
        ArrayList list = this.sheets;
        this.currentSheet = (Sheet) list.get(0);
        int sheetIndex = 0;
        int colorIndex = 0;
        int lineIndex = 0;
        boolean ok = true;
        sheetLoop:
        while (sheetIndex < list.size()) {
            (this.currentSheet = (Sheet) list.get(sheetIndex)).commands.clear();
            this.currentSheet.info.clear();
            this.currentSheet.params.clear();
            String comments = "";
            int lastLine = lineIndex;
            for (lineIndex = 0; lineIndex < this.currentSheet.compiledLines.size(); lastLine = lineIndex, lineIndex++) {
                String line = this.currentSheet.compiledLines.getItem(lineIndex).trim();
                if (line.length() == 0) {
                    continue;
                }
                // Lines starting with '*' are collected as comments and '#' lines are skipped.
                if (line.charAt(0) == '*') {
                    comments = comments + line + "\r\n";
                    continue;
                }
                if (line.charAt(0) == '#') {
                    continue;
                }
                // "name:=" defines a variable, "name:" defines an output line
                int assignPos = line.indexOf(":=");
                int isOutput;
                String varName;
                if (assignPos == -1) {
                    // 58 is ':' and 39 the quote: a colon after a quote belongs to the text, so
                    // the line counts as unnamed.
                    assignPos = line.indexOf(58);
                    int quotePos = line.indexOf(39);
                    if (quotePos > 0 && assignPos > quotePos) {
                        assignPos = 0;
                    }
                    if (assignPos > 0) {
                        varName = line.substring(0, assignPos);
                        isOutput = 1;
                    } else {
                        varName = "";
                        isOutput = 0;
                    }
                } else {
                    varName = line.substring(0, assignPos);
                    assignPos++;
                    isOutput = 0;
                }
                // The cut skips the name and its one or two operator characters: "MA5:=MA(C,5)"
                // leaves "MA(C,5)".
                if (assignPos > -1) {
                    assignPos++;
                    line = line.substring(assignPos);
                }
                int commaPos = -1;
                // As in compileFormula, text after a comma that follows the last ')' is the style.
                for (int pos = line.length() - 1; pos > -1 && line.charAt(pos) != ')'; pos--) {
                    if (line.charAt(pos) == ',') {
                        commaPos = pos;
                    }
                }
                String style;
                if (commaPos > -1) {
                    style = line.substring(commaPos + 1);
                    line = line.substring(0, commaPos);
                } else {
                    style = "";
                }
                // TECHTITLE and PASSWORD lines are ignored; DRAWK and TECHNAME set chart fields,
                // on sheet 0 only.
                if (varName.equals("TECHTITLE")) {
                    continue;
                }
                if (varName.equals("PASSWORD")) {
                    continue;
                }
                if (varName.equals("DRAWK")) {
                    if (sheetIndex == 0) {
                        this.drawKLine = line.equals("TRUE");
                    }
                    continue;
                }
                if (varName.equals("TECHNAME")) {
                    if (sheetIndex == 0) {
                        this.techName = line;
                    }
                    continue;
                }
                // An output line, named with ':', first becomes a SYLINE command for its series,
                // such as "SYLINE=MA5::COLORWHITE,", and its value is computed after.
                if (isOutput == 1) {
                    if (style.indexOf("COLOR") == -1) {
                        style = lineColors[colorIndex] + "," + style;
                        colorIndex++;
                    }
                    this.currentSheet.commands.add("SYLINE=" + varName + "::" + style);
                    if (colorIndex == 6) {
                        colorIndex = 0;
                    }
                }
                int openPos = line.indexOf(40);
                int closePos = line.indexOf(41);
                if (openPos <= -1 || closePos <= openPos) {
                    // An unnamed number, such as a line "80", becomes a horizontal SYLINE at that
                    // value; other unnamed text is passed over.
                    if (varName.equals("")) {
                        ValueHolder holder = new ValueHolder(Double.valueOf(0.0));
                        if (parseNumber(line, holder)) {
                            if (style.indexOf("COLOR") == -1) {
                                style = lineColors[colorIndex] + "," + style;
                                colorIndex++;
                            }
                            this.currentSheet.commands.add("SYLINE=" + line + "::" + style);
                            if (colorIndex == 6) {
                                colorIndex = 0;
                            }
                        }
                        ok = true;
                        continue;
                    }
                    boolean evaluated = false;
                    if (openPos == -1 && closePos == -1) {
                        // The first operator in the array's order that occurs in the line splits
                        // it once, so ">=" is found before ">" and "="; each side must then be a
                        // series or a number.
                        for (int op = 0; op < 11; op++) {
                            int opPos = line.indexOf(operators[op]);
                            if (opPos > -1) {
                                String leftText = line.substring(0, opPos);
                                String rightText = line.substring(operators[op].length() + opPos);
                                String operator = operators[op];
                                String[] ops = {"!=", "<=", ">=", "<", ">", "=", "&", "+", "-", "*", "/", "|", "^"};
                                eval:
                                {
                                    int opIndex = -1;
                                    for (int k = 0; k < 13; k++) {
                                        if (operator.equals(ops[k])) {
                                            opIndex = k;
                                            break;
                                        }
                                    }
                                    if (opIndex == -1) {
                                        ok = false;
                                        break eval;
                                    }
                                    // A missing left side reads as 0, so "-5" is 0 - 5.
                                    if (leftText.length() == 0) {
                                        leftText = "0";
                                    }
                                    Series left = resolveSeries(leftText);
                                    Series right = resolveSeries(rightText);
                                    double leftValue;
                                    if (left == null) {
                                        ValueHolder holder = new ValueHolder(Double.valueOf(0.0));
                                        boolean isNumber = parseNumber(leftText, holder);
                                        leftValue = (Double) holder.value;
                                        if (!isNumber) {
                                            ok = false;
                                            break eval;
                                        }
                                    } else {
                                        leftValue = 0.0;
                                    }
                                    double rightValue;
                                    if (right == null) {
                                        ValueHolder holder = new ValueHolder(Double.valueOf(0.0));
                                        boolean isNumber = parseNumber(rightText, holder);
                                        rightValue = (Double) holder.value;
                                        if (!isNumber) {
                                            ok = false;
                                            break eval;
                                        }
                                    } else {
                                        rightValue = 0.0;
                                    }
                                    double result = this.noValue;
                                    // Two constants give a constant, stored in info with %f, such
                                    // as "N=3.000000".
                                    if (left == null && right == null) {
                                        if (opIndex < 7) {
                                            boolean matched;
                                            switch (opIndex) {
                                                case 0:
                                                    matched = leftValue != rightValue;
                                                    break;
                                                case 1:
                                                    matched = leftValue <= rightValue;
                                                    break;
                                                case 2:
                                                    matched = leftValue >= rightValue;
                                                    break;
                                                case 3:
                                                    matched = leftValue < rightValue;
                                                    break;
                                                case 4:
                                                    matched = leftValue > rightValue;
                                                    break;
                                                case 5:
                                                    matched = leftValue == rightValue;
                                                    break;
                                                case 6:
                                                    // '&' counts values of 1 or more as true.
                                                    matched = leftValue >= 1.0 && rightValue >= 1.0;
                                                    break;
                                                default:
                                                    matched = false;
                                                    break;
                                            }
                                            result = matched ? 1.0 : 0.0;
                                        } else {
                                            switch (opIndex) {
                                                case 7:
                                                    result = leftValue + rightValue;
                                                    break;
                                                case 8:
                                                    result = leftValue - rightValue;
                                                    break;
                                                case 9:
                                                    result = leftValue * rightValue;
                                                    break;
                                                case 10:
                                                    if (rightValue != 0.0) {
                                                        result = leftValue / rightValue;
                                                    }
                                                    break;
                                                case 11:
                                                    // '|' and '^' work bitwise on the int parts.
                                                    result = (int) leftValue | (int) rightValue;
                                                    break;
                                                case 12:
                                                    result = (int) leftValue ^ (int) rightValue;
                                                    break;
                                                default:
                                                    result = 0.0;
                                                    break;
                                            }
                                        }
                                        this.currentSheet.info.add(varName
                                                + String.format("=%f", Double.valueOf(result)));
                                    } else {
                                        // With a series on either side the result is a series over
                                        // all bars. result still holds noValue and serves as the
                                        // missing-value marker: a bar where either operand is
                                        // noValue yields noValue, except for '=' and '!='.
                                        int count = getBarCount();
                                        double[] out = ensureSeries(count, varName).values;
                                        if (opIndex < 7) {
                                            for (int i = 0; i < count; i++) {
                                                if (left != null) {
                                                    leftValue = left.values[i];
                                                }
                                                if (right != null) {
                                                    rightValue = right.values[i];
                                                }
                                                if (opIndex == 5) {
                                                    // '=' on series compares with a tolerance of 1e-6.
                                                    if (Math.abs(leftValue - rightValue) < 1e-06) {
                                                        out[i] = 1.0;
                                                    } else {
                                                        out[i] = 0.0;
                                                    }
                                                } else if (leftValue != result && rightValue != result || opIndex == 0) {
                                                    boolean matched;
                                                    switch (opIndex) {
                                                        case 0:
                                                            matched = leftValue != rightValue;
                                                            break;
                                                        case 1:
                                                            matched = leftValue <= rightValue;
                                                            break;
                                                        case 2:
                                                            matched = leftValue >= rightValue;
                                                            break;
                                                        case 3:
                                                            matched = leftValue < rightValue;
                                                            break;
                                                        case 4:
                                                            matched = leftValue > rightValue;
                                                            break;
                                                        case 6:
                                                            matched = leftValue >= 1.0 && rightValue >= 1.0;
                                                            break;
                                                        default:
                                                            matched = false;
                                                            break;
                                                    }
                                                    out[i] = matched ? 1.0 : 0.0;
                                                } else {
                                                    out[i] = result;
                                                }
                                            }
                                        } else {
                                            for (int i = 0; i < count; i++) {
                                                if (left != null) {
                                                    leftValue = left.values[i];
                                                }
                                                if (right != null) {
                                                    rightValue = right.values[i];
                                                }
                                                if (leftValue != result && rightValue != result) {
                                                    switch (opIndex) {
                                                        case 7:
                                                            out[i] = leftValue + rightValue;
                                                            break;
                                                        case 8:
                                                            out[i] = leftValue - rightValue;
                                                            break;
                                                        case 9:
                                                            out[i] = leftValue * rightValue;
                                                            break;
                                                        case 10:
                                                            // Division by zero gives noValue.
                                                            if (rightValue != 0.0) {
                                                                out[i] = leftValue / rightValue;
                                                                break;
                                                            }
                                                            out[i] = result;
                                                            break;
                                                        case 11:
                                                            out[i] = (int) leftValue | (int) rightValue;
                                                            break;
                                                        case 12:
                                                            out[i] = (int) leftValue ^ (int) rightValue;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                } else if (opIndex == 11) {
                                                    // '|' with a missing operand gives 0 instead of
                                                    // noValue.
                                                    out[i] = 0.0;
                                                } else {
                                                    out[i] = result;
                                                }
                                            }
                                        }
                                    }
                                    ok = true;
                                }
                                evaluated = true;
                                break;
                            }
                        }
                    }
                    // Without an operator the line is a number, stored in info, or a series,
                    // copied into the named series; anything else fails.
                    if (!evaluated) {
                        ok = true;
                        ValueHolder holder = new ValueHolder(Double.valueOf(0.0));
                        if (parseNumber(line, holder)) {
                            this.currentSheet.info.add(varName + "=" + line);
                        } else {
                            Series source = resolveSeries(line);
                            if (source != null) {
                                Series copy = ensureSeries(source.count, varName);
                                copy.count = source.count;
                                int count = source.count;
                                System.arraycopy(source.values, 0, copy.values, 0, count);
                            } else {
                                ok = false;
                            }
                        }
                    }
                    if (ok) {
                        continue;
                    }
                    break sheetLoop;
                } else {
                    // A call: the lower-cased function name and the comma-split arguments go to
                    // applyFormula, with the style added as a last "::style" argument.
                    String fn = line.substring(0, openPos).toLowerCase();
                    int from = openPos + 1;
                    // The substring end works out to closePos, so "MA(C,5)" gives "C,5".
                    String inner = line.substring(from, closePos + from - openPos - 1);
                    if (style.length() > 0) {
                        inner = inner + ",::" + style;
                    }
                    ok = applyFormula(varName, fn, inner.split("[,]", -1));
                    if (ok) {
                        continue;
                    }
                    break sheetLoop;
                }
            }
            lineIndex = lastLine;
            sheetIndex++;
        }
        this.currentSheet = (Sheet) list.get(0);
        return ok;
    }

    /**
     * Resolves expr to a number. A "name=value" entry in the current sheet's info wins, matched as
     * a case-insensitive prefix; otherwise the text itself is parsed. outValue.value is always
     * written, 0 on failure. Text longer than 10 characters is never parsed, so "1234567.891"
     * fails.
     */
    public final boolean parseNumber(String expr, ValueHolder outValue) {
        TextLines info = this.currentSheet.info;
        String symbol = expr.toLowerCase();
        // An info entry "N=12" resolves "n" to "12". The value starts after the untrimmed name's
        // length plus one character, and matching on "n=" keeps "n" from matching an entry "nn=5".
        String key = symbol.trim().toLowerCase() + "=";
        boolean bVal = false;
        String symbolDesc = "";
        // a variable defined earlier ("name=value") is replaced by its value
        for (int i = 0; i < info.items.size(); i++) {
            if (((String) info.items.get(i)).trim().toLowerCase().indexOf(key) == 0) {
                symbolDesc = ((String) info.items.get(i)).substring(symbol.length() + 1);
                break;
            }
        }
        if (symbolDesc.length() != 0) {
            expr = symbolDesc;
        }

        outValue.value = 0.0D;
        if (expr.length() <= 10) {
            try {
                // Double.parseDouble also accepts forms such as "1e3" and "NaN".
                outValue.value = Double.parseDouble(expr);
                bVal = true;
            } catch (Exception e) {
            }
        }

        return bVal;
    }

    /**
     * Sets linePaint, fillPaint and textPaint from a comma-separated style such as
     * "COLORRED,LINEDOT,LINETHICK2". It starts from a white, solid, 1 px line; tokens are
     * upper-cased and applied in order, so a later colour or dash token wins.
     */
    public final void applyLineStyle(String def) {
        this.linePaint.setPathEffect(dashShort);
        this.linePaint.setColor(Color.WHITE);
        this.linePaint.setStrokeWidth(1.0F);
        this.fillPaint.setColor(Color.WHITE);
        String[] defs = def.toUpperCase().split("[,]", -1);
        for (int i = 0; i < defs.length; ++i) {
            String s = defs[i].trim();
            if (s == null) {
                break;
            }

            if (s.equals("LINEDASH")) {
                this.linePaint.setPathEffect(dashLong);
            }

            if (s.equals("LINEDOT")) {
                this.linePaint.setPathEffect(dotEffect);
            }

            if (s.equals("LINEDASHDOT")) {
                this.linePaint.setPathEffect(dashDotEffect);
            }

            if (s.equals("LINEDASHDOTDOT")) {
                this.linePaint.setPathEffect(dashDotDotEffect);
            }

            // Any token containing COLOR goes through parseColor, including COLORSTICK, which
            // gives -1, that is white.
            if (s.indexOf("COLOR") > -1) {
                int color = parseColor(s);
                this.linePaint.setColor(color);
                this.fillPaint.setColor(color);
            }

            if (s.indexOf("LINETHICK") == 0) {
                // Only the digit after LINETHICK is read: LINETHICK2 gives a 2 px line. A token
                // that ends right after LINETHICK throws StringIndexOutOfBoundsException.
                int thickness = Integer.parseInt(s.substring(9, 10));
                this.linePaint.setStrokeWidth(thickness);
            }
        }

        // When the line ends white (-1), fill and text are left as they are; otherwise both take
        // the line colour.
        if (this.linePaint.getColor() != -1) {
            this.fillPaint.setColor(this.linePaint.getColor());
            this.textPaint.setColor(this.linePaint.getColor());
        }
    }

    /**
     * Computes ma, ema, dma, sum, count, ref, hhv, llv, filter, backset and sumbars of a source
     * series and a period, and zig. The period is a number or a series; only ma and ema read a
     * series period per bar, and the rest then see a period of 0. Results go to the series name;
     * false means a bad argument or an unknown function.
     */
    public final boolean calcSeriesFunction(String name, String logic, String[] args) {
        boolean isZig = logic.equals("zig");
        double none = this.noValue;
        // zig(method, pct) keeps the turning points of open, high, low, close or vol (method 0 to
        // 4) where the price turned by more than pct percent; every other bar gets noValue. The
        // first and last bars are always kept.
        if (isZig) {
            ValueHolder p = new ValueHolder(Double.valueOf(0.0));
            boolean methodBad = !parseNumber(args[0], p);
            int method = ((Double) p.value).intValue();
            if (methodBad || method < 0 || method > 4) {
                return false;
            }
            ValueHolder pctHolder = new ValueHolder(Double.valueOf(0.0));
            boolean pctBad = !parseNumber(args[1], pctHolder);
            int pct = ((Double) pctHolder.value).intValue();
            if (pctBad) {
                return false;
            }
            Series prices;
            switch (method) {
                case 0:
                    prices = resolveSeries("open");
                    break;
                case 1:
                    prices = resolveSeries("high");
                    break;
                case 2:
                    prices = resolveSeries("low");
                    break;
                case 3:
                    prices = resolveSeries("close");
                    break;
                case 4:
                    prices = resolveSeries("vol");
                    break;
                default:
                    prices = null;
            }
            if (prices == null) {
                return false;
            }
            double threshold = pct;
            int count = getBarCount();
            // The work array holds 20000 bars.
            double[] temp = new double[20000];
            for (int j = 0; j < count; j++) {
                temp[j] = none;
            }
            double[] myValue = prices.values;
            temp[0] = myValue[0];
            int last = count - 1;
            temp[last] = myValue[last];
            double max = Double.MIN_VALUE;
            // state bit 1 means a low is being confirmed, bit 2 a high; both start open. A rise of
            // more than pct above the running low keeps that low, jumps back to it and looks for a
            // high, and a fall below the running high does the opposite. With pct 10, prices 10,
            // 12, 9, 11 are all kept.
            int state = 3;
            int highPos = -1;
            int lowPos = -1;
            double min = Double.MAX_VALUE;
            int j = 0;
            while (j < count) {
                double vv = myValue[j];
                if (vv != none) {
                    if (vv > max) {
                        highPos = j;
                        max = vv;
                    }
                    if (vv < min) {
                        lowPos = j;
                        min = vv;
                    }
                    if (j > 0 && (state & 1) != 0 && j != lowPos && (vv / min > threshold / 100.0 + 1.0 || j == last)) {
                        temp[lowPos] = myValue[lowPos];
                        if (j != last) {
                            j = lowPos;
                        } else {
                            temp[j] = myValue[j];
                        }
                        state = 2;
                        max = Double.MIN_VALUE;
                        min = Double.MAX_VALUE;
                    } else if (j > 0 && (state & 2) != 0 && j != highPos
                            && (vv / max < 1.0 - threshold / 100.0 || j == last)) {
                        temp[highPos] = myValue[highPos];
                        if (j != last) {
                            j = highPos;
                        } else {
                            temp[j] = myValue[j];
                        }
                        state = 1;
                        max = Double.MIN_VALUE;
                        min = Double.MAX_VALUE;
                    }
                }
                j++;
            }
            // ensureSeries is given 0 and the count is set right after.
            Series zigZag = ensureSeries(0, name);
            zigZag.count = count;
            System.arraycopy(temp, 0, zigZag.values, 0, count);
            return true;
        }
        Series source = resolveSeries(args[0]);
        if (source == null) {
            return false;
        }
        Series periodSeries = resolveSeries(args[1]);
        double periodValue;
        int period;
        if (periodSeries == null) {
            ValueHolder p = new ValueHolder(Double.valueOf(0.0));
            boolean bad = !parseNumber(args[1], p);
            periodValue = (Double) p.value;
            if (bad) {
                return false;
            }
            period = (int) periodValue;
        } else {
            periodValue = 0.0;
            period = 0;
        }
        double[] src = source.values;
        Series result = ensureSeries(src.length, name);
        int count = getBarCount();
        double[] out = result.values;
        // sumbars(X, A) counts back from each bar until the running total exceeds A: 3, 3, 3 with
        // A 5 give 0, 1, 1. When it never does, the value is the bar's own index.
        if (logic.equals("sumbars")) {
            for (int i = 0; i < count; i++) {
                out[i] = i;
                double sum = 0.0;
                for (int j = i; j > -1; j--) {
                    sum += src[j];
                    if (sum > periodValue) {
                        out[i] = i - j;
                        break;
                    }
                }
            }
            return true;
        }
        // A rolling sum over period bars; period 0 sums from the first bar.
        if (logic.equals("sum")) {
            double sum = 0.0;
            for (int i = 0; i < count; i++) {
                sum += src[i];
                if (i >= period && period > 0) {
                    sum -= src[i - period];
                }
                out[i] = sum;
            }
            return true;
        }
        // backset(X, N) sets the bar where X equals 1 and the N bars before it to 1; other bars
        // are not written.
        if (logic.equals("backset")) {
            for (int i = 0; i < count; i++) {
                if (src[i] == 1.0) {
                    for (int j = i; j >= Math.max(0, i - period); j--) {
                        out[j] = 1.0;
                    }
                }
            }
            return true;
        }
        // filter(X, N) keeps a signal, zeroes the N bars after it and resumes the scan after them:
        // X of 1, 1, 1 with N 1 gives 1, 0, 1.
        if (logic.equals("filter")) {
            for (int i = 0; i < count; i++) {
                out[i] = 0.0;
                if (src[i] > 0.0) {
                    out[i] = 1.0;
                    for (int j = i + 1; j <= i + period && j < count; j++) {
                        out[j] = 0.0;
                    }
                    i += period;
                }
            }
            return true;
        }
        // count(X, N) counts bars above 0 among the last N: N 2 with 1, 1, 0 gives 1, 2, 1. N 0
        // counts from the start.
        if (logic.equals("count")) {
            int hits = 0;
            for (int i = 0; i < count; i++) {
                if (src[i] > 0.0) {
                    hits++;
                }
                out[i] = hits;
                if (period > 0 && i >= period) {
                    if (i >= period && src[i - period] > 0.0) {
                        hits--;
                    }
                    out[i] = hits;
                }
            }
            return true;
        }
        // ref(X, N) shifts the series back N bars; the first N bars repeat bar 0.
        if (logic.equals("ref")) {
            for (int i = 0; i < count; i++) {
                if (i < period) {
                    out[i] = src[0];
                } else {
                    out[i] = src[i - period];
                }
            }
            return true;
        }
        // ma(X, N) keeps a running sum and removes each window's oldest bar after use: 1, 2, 3, 4
        // with N 3 give noValue, noValue, 2, 3. N 0 averages from the first bar, and noValue at
        // the current bar or the window's first bar gives noValue.
        if (logic.equals("ma")) {
            double sum = 0.0;
            for (int i = 0; i < count; i++) {
                if (periodSeries != null) {
                    period = (int) periodSeries.values[i];
                }
                double periodD = period;
                if (periodD == none) {
                    out[i] = none;
                } else {
                    double v = src[i];
                    if (v == none) {
                        out[i] = none;
                    } else {
                        sum += v;
                    }
                    if (period != 0 && i >= period - 1) {
                        int first = i - period + 1;
                        if (src[first] != none) {
                            if (src[i] == none) {
                                out[i] = none;
                            } else {
                                out[i] = sum / periodD;
                            }
                            sum -= src[first];
                        } else {
                            out[i] = none;
                        }
                    } else if (period == 0) {
                        out[i] = sum / (i + 1);
                    } else {
                        out[i] = none;
                    }
                }
            }
            return true;
        }
        // dma(X, A) smooths with a fraction A: A * X + (1 - A) * previous, starting from A * X; A
        // 0.5 with 10, 20 gives 5, 12.5.
        if (logic.equals("dma")) {
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    out[i] = src[i] * periodValue;
                }
                if (i > 0 && i < period) {
                    double weighted = src[i] * periodValue;
                    out[i] = (1.0 - periodValue) * out[i - 1] + weighted;
                }
                if (i > 0) {
                    double weighted = src[i] * periodValue;
                    out[i] = (1.0 - periodValue) * out[i - 1] + weighted;
                }
            }
            return true;
        }
        // ema(X, N) is ((N - 1) * previous + 2 * X) / (N + 1), starting from X at bar 0: N 3,
        // previous 10 and X 14 give 12. N above the bar count is lowered to count - 1, and a
        // noValue bar stays noValue and restarts the average.
        if (logic.equals("ema")) {
            if (period > count) {
                period = count - 1;
            }
            out[0] = src[0];
            for (int i = 1; i < count; i++) {
                double v = src[i];
                if (v == none) {
                    out[i] = none;
                } else {
                    if (periodSeries != null) {
                        period = (int) periodSeries.values[i];
                    }
                    double prev = out[i - 1];
                    if (prev == none) {
                        out[i] = v;
                    } else {
                        out[i] = ((period - 1) * prev + v * 2.0) / (period + 1);
                    }
                }
            }
            return true;
        }
        // llv and hhv take the lowest or highest of the last N bars, or of all bars so far while
        // fewer exist. N 0 starts the window past bar i, so no bar is read and the result is
        // Double.MAX_VALUE or -Double.MAX_VALUE.
        if (logic.equals("llv")) {
            for (int i = 0; i < count; i++) {
                int j = i >= period ? i - period + 1 : 0;
                double lowest = Double.MAX_VALUE;
                for (; j <= i; j++) {
                    if (src[j] < lowest) {
                        lowest = src[j];
                    }
                }
                out[i] = lowest;
            }
            return true;
        }
        if (logic.equals("hhv")) {
            for (int i = 0; i < count; i++) {
                int j = i >= period ? i - period + 1 : 0;
                double highest = -Double.MAX_VALUE;
                for (; j <= i; j++) {
                    if (src[j] > highest) {
                        highest = src[j];
                    }
                }
                out[i] = highest;
            }
            return true;
        }
        return false;
    }

    /**
     * Throws thrown unchecked: the cast to the type parameter is erased, so the compiler accepts
     * checked exceptions, and the RuntimeException return type lets callers write throw
     * sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
