package chart;

/**
 * A parameter declared by INPUT in a formula. value is its value: the declared default, or the
 * sheet's positive dynaValues override. The chart title lists the values, for example "MA(5,10)".
 */
public final class Param {
    public int value;
}
