/*
 * Holds one contract's quote snapshot as plain public fields with no behaviour. AppState keeps
 * these in quoteMap, keyed by ContractNoId.hashCode(), and in the quotes array.
 */
package com.example.mystruct;

/** Quote snapshot on the quote connection (STOCK_MarketData, MarketDataAll). */
public class MiniTapAPIQuoteWhole {
    /**
     * Starts empty rather than null. ContractPickListener uses it as the stockMap key and as the
     * condition's contract.
     */
    public String ContractNoId = "";
    public int market;
    /**
     * The condition dialog shows this with the stock's Digit decimals.
     */
    public double QLastPrice;
    public double QPreSettlePrice;
    public double QPreClosingPrice;
    public double QSettlePrice;
    public double QOpeningPrice;
    public double QHighPrice;
    public double QLowPrice;
    public double QLimitUpPrice;
    public double QLimitDownPrice;
    public double QAskPrice;
    public double QBidPrice;
    public int QAskQty;
    public int QBidQty;
    public int QLastQty;
    public int QTotalQty;
    public int QPositionQty;
    public int QInsideQty;
    public int QOutsideQty;
}
