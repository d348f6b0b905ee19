package com.example.mystruct;

/** Deposit/withdrawal record (VC_UserPayLog answer). tp 0 deposit, 1 withdrawal. */
public class QHBankItem {
    public String creat_time = "";
    public int tp;
    public int pay_sta;
    public int admin;
    public double amount;
    public double amount_usd;
}
