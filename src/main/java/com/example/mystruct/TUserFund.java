/*
 * Holds the account's fund figures as plain double fields, each zero until filled. AppState keeps
 * the current one in userFund.
 */
package com.example.mystruct;

/** Account funds (answer to Ufunds). */
public class TUserFund {
    public double UserFunds;
    public double KyFunds;
    public double ZyFunds;
    public double FloatFund;
    public double GitFloat;
    public double Pcyk;
    public double Fees;
    public double PayOut;
    public double SysFunds;
    public double Jc;
    public double Fxd;
}
