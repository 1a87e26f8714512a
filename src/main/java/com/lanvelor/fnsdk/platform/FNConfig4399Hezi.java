/*
 * Static settings for the 4399 adapter: ids copied into FNConfig, the game key, and integer codes
 * that init turns into OperateCenter display options and flags.
 */
package com.lanvelor.fnsdk.platform;

public class FNConfig4399Hezi {
    public static String fn_gameId = "YOUR_FN_GAME_ID";
    public static String fn_platformId = "176";
    public static String fn_platformTag = "4399hezi";

    public static String gameKey = "YOUR_GAME_KEY";

    public static int orientation = 0;
    public static int popLogoStyle = 1;
    public static int popWinPosition = 1;
    public static boolean supportExcess = false;
    public static boolean debugEnabled = false;
    public static boolean smEnable = true;

}
