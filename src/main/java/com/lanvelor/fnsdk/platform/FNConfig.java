package com.lanvelor.fnsdk.platform;

/**
 * The FN ids in effect: the adapter constructor copies them from FNConfig4399Hezi, init sets the
 * platform id and tag, and the user's ext reports them.
 */
public class FNConfig {
    public static String fn_gameId;
    public static String fn_platformId;
    public static String fn_platformTag;
}
