/*
 * Holds one open position as plain public fields that AppState keeps in its gits array. Its text
 * fields start empty rather than null.
 */
package com.example.mystruct;

/** Open position (VC_UGit answer). */
public class QHGit {
    public int id;
    public String contract_no = "";
    public String name = "";
    public String china_name = "";
    public int market_id;
    public int path;
    public int num;
    public int keyong;
    public double price;
    public double multiplier;
    public double exchange_usd;
    public double ykusd;
}
