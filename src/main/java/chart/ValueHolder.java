package chart;

/**
 * A box for one value, used as an out parameter: the callee writes c and the caller reads it.
 */
public final class ValueHolder {
    public Object c;

    public ValueHolder(Object c) {
        this.c = c;
    }
}
