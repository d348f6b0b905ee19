package com.example.mystruct;

/** One bar or tick of a history answer; time in epoch seconds. */
public class QHDayInfo implements Cloneable {
    public int time;
    public float open;
    public float high;
    public float low;
    public float close;
    public int volume;
    public double amount;

    @Override
    public QHDayInfo clone() {
        try {
            return (QHDayInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
