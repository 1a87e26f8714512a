package com.lanvelor.fnsdk.core;

/** Stand-in for the FN SDK host's general callback. */
public interface SsjjFNListener {
    void onCallback(int code, String msg, SsjjFNParams params);
}
