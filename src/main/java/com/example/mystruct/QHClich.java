/*
 * Holds one closed trade as plain public fields; its text fields start as empty strings rather
 * than null.
 */
package com.example.mystruct;

/** Closed trade (VC_UClich answer). */
public class QHClich {
    public int id;
    public String contract_no = "";
    public String time = "";
    public int path;
    public int open_close;
    public int num;
    public double price;
    public double openprice;
    public double yk;
    public double fees;
}
