package com.lanvelor.fnsdk.core.entity;

/** Stand-in for the FN SDK host's product of a payment. */
public class SsjjFNProduct {
    public String uid;
    public String price;
    public String productName;
    public String callbackInfo;
    public String serverId;
}
