package androidx.fragment.app;

/**
 * A box for one value, used as an out parameter: the callee writes c and the caller reads it.
 */
public final class o_2 {
    public Object c;

    public o_2(Object c) {
        this.c = c;
    }
}
