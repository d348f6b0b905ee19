package com.example.mystruct;

/**
 * History header: the STOCK_HISTORY request (JniStruct.GetQHStockHistory) and the header of its
 * answer. overtime 0 = answer to a request, 1 = live push; stocktype = QHStockType ordinal;
 * time = in a request, bars before this epoch second (0 = the newest); len = in a request the bar
 * count wanted (0 = server default), in an answer the number of QHDayInfo records that follow.
 */
public class QHStockHistory {
    public int overtime;
    public String stockcode = "";
    public String market = "";
    public int stocktype;
    public int time;
    public int len;
}
