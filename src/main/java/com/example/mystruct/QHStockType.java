package com.example.mystruct;

/** History kinds; getI() (the ordinal) is QHStockHistory.stocktype, so the order is the wire value. */
public enum QHStockType {
    dtDay, dtMin1, dtFs, dtTick;

    public int getI() {
        return ordinal();
    }
}
