package com.example.mystruct;

/** Ranking entry (BangDan, BangDanInfo answers). */
public class QHBangOwerInfo {
    public int member_id;
    public String UserName = "";
    public String UserNick = "";
    public int num;
    public double yk;
}
