/*
 * Builds a KLineChart on forty fixed closes plus highs and lows derived from them, compiles one
 * named library formula per chart and recomputes each output series by hand from its standard
 * definition. Every test starts from chartWith, which registers the input series before compiling.
 * The mean, high and low helpers rebuild the same inputs and windows the formulas see. The last
 * test skips compiling a formula and calls single functions through applyFormula via run, checking
 * window lengths, argument handling and a few fixed results.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.function.IntToDoubleFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs library formulas through KLineChart's compiler and script engine on closes given here and
 * checks the values against the textbook definitions. KLineChart needs a View, hence Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class KLineChartFormulaTest {
    /**
     * Forty bars let the 20-bar BOLL window yield 21 checked values and let the 26-bar EMA run
     * well past its seed.
     */
    private static final double[] CLOSES = {
            47.19, 46.1, 47.75, 47.58, 47.62, 47.9, 52.69, 54.12, 50, 51.06,
            51.6, 51.71, 54.49, 54.05, 52.6, 52.4, 51.88, 50.63, 48.61, 48.23,
            49.2, 44.28, 40.73, 41.25, 41.6, 42.99, 42.99, 43.03, 43.05, 43.68,
            41.88, 41.5, 41.5, 39.53, 40.05, 40.2, 42.32, 43.18, 42.86, 43.02};

    /**
     * The high, low and close series must be registered before compileFormula, because the formula
     * reads them by these names.
     */
    private static KLineChart chartWith(String formula) {
        KLineChart chart = new KLineChart(new View(RuntimeEnvironment.getApplication()));
        double[] high = new double[CLOSES.length];
        double[] low = new double[CLOSES.length];
        for (int i = 0; i < CLOSES.length; i++) {
            // Offsets cycle with i % 3 and i % 4 so the range varies by bar; at bar 5 the high is
            // the close plus 1.0 and the low is the close minus 0.7.
            high[i] = high(i);
            low[i] = low(i);
        }
        chart.putSeries("high", high, CLOSES.length);
        chart.putSeries("low", low, CLOSES.length);
        chart.putSeries("close", CLOSES, CLOSES.length);
        chart.compileFormula(formula);
        return chart;
    }

    @Test
    public void maLineIsTheFiveBarAverageOfClose() {
        // MA1:MA(C,M1) with M1 = 5; the first four bars have no value.
        KLineChart chart = chartWith("MA");
        double[] ma = chart.findSeries("ma1").values;
        assertEquals(chart.noValue, ma[3], 0.0);
        for (int i = 4; i < CLOSES.length; i++) {
            double sum = 0;
            for (int k = i - 4; k <= i; k++) {
                sum += CLOSES[k];
            }
            assertEquals(sum / 5, ma[i], 1e-9);
        }
        // Compiling also records the formula's name as techName.
        assertEquals("MA", chart.techName);
    }

    @Test
    public void macdFollowsEma12Ema26AndTheNineBarSignal() {
        KLineChart chart = chartWith("MACD");
        double[] dif = chart.findSeries("dif").values;
        double[] dea = chart.findSeries("dea").values;
        double[] macd = chart.findSeries("macd").values;
        // Both EMAs are seeded with the first close, so bar 0 gives ema12 = ema26 = 47.19 and a
        // DIF of exactly 0.
        double ema12 = CLOSES[0];
        double ema26 = CLOSES[0];
        double signal = 0;
        for (int i = 0; i < CLOSES.length; i++) {
            // Each step is ((n-1)·prev + 2·x)/(n+1), which is a smoothing factor of 2/13 for 12
            // bars and 2/27 for 26 bars.
            ema12 = (11 * ema12 + 2 * CLOSES[i]) / 13;
            ema26 = (25 * ema26 + 2 * CLOSES[i]) / 27;
            double d = ema12 - ema26;
            // The signal line starts at the first DIF and then smooths with 2/10, the nine-bar
            // factor.
            signal = i == 0 ? d : (8 * signal + 2 * d) / 10;
            assertEquals(d, dif[i], 1e-9);
            assertEquals(signal, dea[i], 1e-9);
            // The MACD bar is twice the gap between DIF and its signal.
            assertEquals(2 * (d - signal), macd[i], 1e-9);
        }
    }

    private static double high(int i) {
        return CLOSES[i] + 0.5 + i % 3 * 0.25;
    }

    private static double low(int i) {
        return CLOSES[i] - 0.4 - i % 4 * 0.3;
    }

    /** The mean of the n values ending at bar i of v(k). */
    private static double mean(IntToDoubleFunction v, int i, int n) {
        double sum = 0;
        // The window runs from k = i-n+1 to i; for i = 19 and n = 20 that is bars 0 to 19, so
        // callers start at i = n-1.
        for (int k = i - n + 1; k <= i; k++) {
            sum += v.applyAsDouble(k);
        }
        return sum / n;
    }

    @Test
    public void stdAvedevLlvAndHhvTakeExactlyTheNBarsEndingAtEachBar() {
        // BOLL: UB = MA(C,20) + 2 * STD(C,20), STD the sample standard deviation of 20 closes.
        KLineChart boll = chartWith("BOLL");
        double[] ub = boll.findSeries("ub").values;
        for (int i = 19; i < CLOSES.length; i++) {
            double avg = mean(k -> CLOSES[k], i, 20);
            double sq = 0;
            for (int k = i - 19; k <= i; k++) {
                sq += (CLOSES[k] - avg) * (CLOSES[k] - avg);
            }
            // Dividing by 19 rather than 20 checks the sample (n-1) form of STD.
            assertEquals(avg + 2 * Math.sqrt(sq / 19), ub[i], 1e-9);
        }
        // CCI: (TYP - MA(TYP,14)) / (0.015 * AVEDEV(TYP,14)), AVEDEV the mean absolute deviation.
        KLineChart cci = chartWith("CCI");
        double[] cciValues = cci.findSeries("cci").values;
        IntToDoubleFunction typ = k -> (high(k) + low(k) + CLOSES[k]) / 3;
        for (int i = 13; i < CLOSES.length; i++) {
            double avg = mean(typ, i, 14);
            double dev = 0;
            for (int k = i - 13; k <= i; k++) {
                dev += Math.abs(typ.applyAsDouble(k) - avg);
            }
            // Multiplying 0.015 by dev/14 puts the mean absolute deviation, not the sum, in the
            // divisor.
            assertEquals((typ.applyAsDouble(i) - avg) / (0.015 * dev / 14), cciValues[i], 1e-9);
        }
        // KDJ: RSV over the 9 bars ending at each bar (fewer at the start), K = SMA(RSV,3,1).
        KLineChart kdj = chartWith("KDJ");
        double[] kValues = kdj.findSeries("k").values;
        double k = 0;
        for (int i = 0; i < CLOSES.length; i++) {
            double lowest = Double.MAX_VALUE;
            double highest = -Double.MAX_VALUE;
            // Near the start the window shrinks; at bar 2 it covers bars 0 to 2 only.
            for (int j = Math.max(0, i - 8); j <= i; j++) {
                lowest = Math.min(lowest, low(j));
                highest = Math.max(highest, high(j));
            }
            double rsv = (CLOSES[i] - lowest) / (highest - lowest) * 100;
            // K is seeded as if the previous K were 0; after that each K is (2·prev + RSV)/3.
            k = i == 0 ? rsv / 3 : (2 * k + rsv) / 3;
            assertEquals(k, kValues[i], 1e-9);
        }
    }

    @Test
    public void seriesFunctionsTakeTheirWindowsAndArguments() {
        KLineChart chart = chartWith("MA");
        int n = CLOSES.length;
        double[] flags = new double[n];
        double[] negative = new double[n];
        for (int i = 0; i < n; i++) {
            // The flags are 1 on bars 0, 3, 6 and so on, and 0 elsewhere.
            flags[i] = i % 3 == 0 ? 1 : 0;
            negative[i] = -CLOSES[i];
        }
        chart.putSeries("flags", flags, n);
        chart.putSeries("neg", negative, n);
        double[] ones = new double[n];
        java.util.Arrays.fill(ones, 1);
        chart.putSeries("ones", ones, n);
        double[] sum = run(chart, "sum", "close", "5");
        double[] count = run(chart, "count", "flags", "5");
        // Running hhv on negated closes checks that the maximum is right when every value is below
        // zero.
        double[] hhv = run(chart, "hhv", "neg", "5");
        for (int i = 4; i < n; i++) {
            double s = 0;
            double c = 0;
            double h = -Double.MAX_VALUE;
            for (int k = i - 4; k <= i; k++) {
                s += CLOSES[k];
                c += flags[k];
                h = Math.max(h, negative[k]);
            }
            assertEquals(s, sum[i], 1e-9);
            assertEquals(c, count[i], 0);
            assertEquals(h, hhv[i], 0);
        }
        // filter keeps a signal and drops the period bars after it
        double[] filter1 = run(chart, "filter", "ones", "1");
        double[] filter3 = run(chart, "filter", "flags", "3");
        for (int i = 0; i < n; i++) {
            // With period 1 on all ones, each kept signal drops the next bar, leaving even bars.
            // With period 3 on the flags, bar 0 hides bar 3, so only multiples of 6 remain.
            assertEquals(i % 2 == 0 ? 1 : 0, filter1[i], 0);
            assertEquals(i % 6 == 0 ? 1 : 0, filter3[i], 0);
        }
        // barslast counts back to the last signal, mod takes the remainder, acos answers in degrees
        assertEquals(2, run(chart, "barslast", "flags", "0")[5], 0);
        // The cast binds before %, so this is 54 % 7 = 5.
        assertEquals((int) CLOSES[7] % 7, run(chart, "mod", "close", "7")[7], 0);
        assertEquals(60, run(chart, "acos", "0.5", "0")[0], 1e-9);
        // drawline from a constant start price: bar 3 (price 10) to bar 6 (its close)
        assertTrue(chart.applyFormula("line", "drawline", new String[]{"flags", "10", "flags", "close", "0"}));
        // Bar 4 lies one third of the way from bar 3 to bar 6, so its value is interpolated from
        // 10 toward the bar 6 close.
        assertEquals((CLOSES[6] - 10) / 3 + 10, chart.findSeries("line").values[4], 1e-9);
        // dynainfo reads indexes 0 to 63 of its 64 values
        assertFalse(chart.applyFormula("d", "dynainfo", new String[]{"64"}));
        // a pane sharing this chart's data keeps it when its own data is cleared
        new KLineChart(new View(RuntimeEnvironment.getApplication()), chart).clearData();
        assertNotNull(chart.findSeries("close"));
    }

    private static double[] run(KLineChart chart, String function, String arg, String period) {
        // A distinct name per call keeps each result in its own series, and the same name labels
        // the assertion if it fails.
        String name = "r_" + function + "_" + arg + "_" + period;
        assertTrue(name, chart.applyFormula(name, function, new String[]{arg, period}));
        return chart.findSeries(name).values;
    }
}
