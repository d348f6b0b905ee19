package com.example.mystruct;

/**
 * Login request as JniStruct.LoginByte (kind 1) / LoginByteV2 (kind 2) pack it. Quote login:
 * company/account = host, port = 20170308, country "0"; trade login: company = user id,
 * account = password, port = client version, country = language ("zh-cn").
 */
public class QHLogin {
    public int kind;
    public String company = "";
    public String account = "";
    public int port;
    public String country = "";
}
