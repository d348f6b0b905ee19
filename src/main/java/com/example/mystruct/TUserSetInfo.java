package com.example.mystruct;

/** One per-market user setting (UserSet answer, EditUserSet request). type 0 fc, 1 kc, 3 ztj, 5 ykFlag, 6 kploss; -1 clears all. */
public class TUserSetInfo {
    public int type;
    public int market;
    public int member_id;
    public String values = "";
}
