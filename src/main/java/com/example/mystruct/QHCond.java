package com.example.mystruct;

/**
 * Condition order (VC_Cond_List answers, and the 88-byte VC_Cond_Add request that
 * ConditionOrderListener builds). mode 0 price, 1 time, 2 stop loss/take profit (checkmode1 = position id).
 */
public class QHCond {
    public int member_id;
    public String ContractNoId = "";
    public int CondID;
    public int mode;
    public int time;
    public int checkmode1;
    public double price1;
    public int checkmode2;
    public double price2;
    public int path;
    public int flag;
    public double tradeprice;
    public int num;
    public int start;
}
