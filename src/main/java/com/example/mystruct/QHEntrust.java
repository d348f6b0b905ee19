package com.example.mystruct;

/** Order of the day (VC_Uentrust, VC_UentrustUpdate). tradetype 1 market/0 limit; status 1 filled, 2 cancelled, else open. */
public class QHEntrust {
    public int id;
    public String contract_no = "";
    public String time = "";
    public int path;
    public int open_close;
    public int tradetype;
    public int ordertype;
    public int status;
    public int num;
    public int clienh_num;
    public double price;
    public double openprice;
}
