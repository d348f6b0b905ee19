package com.example.mystruct;

/** Market, parsed by the app from the VC_MarketSet text "name_miniprice_id_digit,...". */
public class QHMarket {
    public int id;
    public String china_name = "";
    public double miniprice;
    public int digit;
}
