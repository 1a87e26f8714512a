package com.lanvelor.fnsdk.core.entity;

/** Stand-in for the FN SDK host's user of a login. */
public class SsjjFNUser {
    public String uid;
    public String name;
    public String ext;
}
