package chart;

/**
 * A box for one value, used as an out parameter: the callee writes value and the caller reads it.
 */
public final class ValueHolder {
    public Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
