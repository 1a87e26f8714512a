/*
 * Static WeChat share plugin settings: plugin id and tag, app key, game app id and the login scope
 * requested.
 */
package com.lanvelor.fnsdk.share.wechat;

public class FNShareConfig {
	public static String fn_pluginId = "8";
	public static String fn_pluginTag = "wechat";
    public static String wxAppKey = "YOUR_WECHAT_APP_KEY"; // 微信应用的key
	public static String wxAppId = ""; // 游戏自己的APPID
	public static String wxLoginScope =  "snsapi_userinfo"; // 登陆应用级别   snsapi_base 基础权限  snsapi_userinfo 用户基本信息

}
