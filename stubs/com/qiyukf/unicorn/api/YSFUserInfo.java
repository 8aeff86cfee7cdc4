package com.qiyukf.unicorn.api;

/**
 * Stand-in for the customer-service SDK's user record.
 */
public class YSFUserInfo {
    public String userId;
    public String data;
}
