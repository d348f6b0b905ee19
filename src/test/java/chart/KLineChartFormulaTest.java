package chart;

import static org.junit.Assert.assertEquals;

import android.view.View;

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
    private static final double[] CLOSES = {
            47.19, 46.1, 47.75, 47.58, 47.62, 47.9, 52.69, 54.12, 50, 51.06,
            51.6, 51.71, 54.49, 54.05, 52.6, 52.4, 51.88, 50.63, 48.61, 48.23,
            49.2, 44.28, 40.73, 41.25, 41.6, 42.99, 42.99, 43.03, 43.05, 43.68,
            41.88, 41.5, 41.5, 39.53, 40.05, 40.2, 42.32, 43.18, 42.86, 43.02};

    private static KLineChart chartWith(String formula) {
        KLineChart chart = new KLineChart(new View(RuntimeEnvironment.getApplication()));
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
        assertEquals("MA", chart.techName);
    }

    @Test
    public void macdFollowsEma12Ema26AndTheNineBarSignal() {
        KLineChart chart = chartWith("MACD");
        double[] dif = chart.findSeries("dif").values;
        double[] dea = chart.findSeries("dea").values;
        double[] macd = chart.findSeries("macd").values;
        double ema12 = CLOSES[0];
        double ema26 = CLOSES[0];
        double signal = 0;
        for (int i = 0; i < CLOSES.length; i++) {
            ema12 = (11 * ema12 + 2 * CLOSES[i]) / 13;
            ema26 = (25 * ema26 + 2 * CLOSES[i]) / 27;
            double d = ema12 - ema26;
            signal = i == 0 ? d : (8 * signal + 2 * d) / 10;
            assertEquals(d, dif[i], 1e-9);
            assertEquals(signal, dea[i], 1e-9);
            assertEquals(2 * (d - signal), macd[i], 1e-9);
        }
    }
}
