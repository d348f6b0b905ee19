package com.example.mystruct;

/** Quote snapshot on the trade connection (MarketDataAll there). */
public class NewTapAPIQuoteWhole {
    public String ContractNoId = "";
    public double QLastPrice;
    public double QPreClosingPrice;
    public double QAskPrice;
    public double QBidPrice;
    public double QChangeValue;
    public int QAskQty;
    public int QBidQty;
    public int QTotalQty;
}
