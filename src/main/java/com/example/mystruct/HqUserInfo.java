package com.example.mystruct;

/** Quote login answer. level -1 means the login failed and UserName then holds the server's message. */
public class HqUserInfo {
    public int level;
    public String UserName = "";
}
