/*
 * Holds one fixed HTTPS server URL as a shared static string constant.
 */
package com.calbevex.alipay;

/**
 *
 * 常量
 */
public class Constant {
    public static final String server_url = "https://msp.alipay.com/x.htm";
    
}
