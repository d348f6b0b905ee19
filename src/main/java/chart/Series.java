package chart;

/**
 * One named column of values, one value per bar, indexed like every other series of the chart.
 * The array has a fixed room of 20000 bars (the same as calcSeriesFunction's zig buffer); count is
 * how many of them hold data.
 */
public final class Series {
    /** Lowercased; KLineChart compares names with equals. */
    public final String name;
    public final double[] values = new double[20000];
    public int count;

    public Series(String name) {
        this.name = name;
    }
}
