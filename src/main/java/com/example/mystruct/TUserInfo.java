/*
 * Holds the trade account's profile as plain public fields that AppState keeps in userInfo. Its
 * text fields start as empty strings.
 */
package com.example.mystruct;

/** Trade account (answer to Ulogin and DIY_EDITUSER). */
public class TUserInfo {
    public int Id;
    public String UserName = "";
    public String UserNick = "";
    public String UserPass = "";
    public String safe_pass = "";
    public String FundPss = "";
    public String BankName = "";
    public String BankId = "";
    public int UserType;
    public int AgentId;
}
