package com.example.mystruct;

/** Contract base data (STOCK_ALL answer). zx (in the watch list) is set by the app and is not sent. */
public class QHStockBase {
    public String symbol = "";
    public String symbol_name = "";
    public int Digit;
    public double LastClose;
    public String trade_time = "";
    public boolean zx;
}
