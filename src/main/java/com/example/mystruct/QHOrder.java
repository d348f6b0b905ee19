package com.example.mystruct;

/** Order request (35 / 38) as JniStruct.GetOrder packs it; tradetype 1 market, 0 limit. */
public class QHOrder {
    public String contract_no = "";
    public int git_id;
    public int path;
    public int open_close;
    public int tradetype;
    public int num;
    public double price;
    public int member_id;
}
