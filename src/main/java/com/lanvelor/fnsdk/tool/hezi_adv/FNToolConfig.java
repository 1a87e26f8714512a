/*
 * Plugin id and tag plus the app and video ids that AdvHezi passes to AdUnionSDK.
 */
package com.lanvelor.fnsdk.tool.hezi_adv;

public class FNToolConfig {
	public static String fn_pluginId = "116";
	public static String fn_pluginTag = "hezi_adv";

	public static String appId = "YOUR_ADUNION_APP_ID";
	public static String videoId = "YOUR_ADUNION_VIDEO_ID";
}
