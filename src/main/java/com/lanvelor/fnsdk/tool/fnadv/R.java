package com.lanvelor.fnsdk.tool.fnadv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	public static final class layout {
		public static final int fnsdk_demo_activity_main=0x7f03001b;
	}
	public static final class id {
		public static final int fn_btn_show_banner_ad=0x7f0d0082;
		public static final int fn_btn_show_interstitial_ad=0x7f0d0083;
		public static final int fn_btn_show_splash_ad=0x7f0d0081;
		public static final int fn_btn_show_video_ad=0x7f0d0084;
		public static final int fn_btn_had_loaded_video=0x7f0d0085;
		public static final int fn_btn_show_native_ad=0x7f0d0086;
	}
	public static final class drawable {
		public static final int fnsdk_demo_app_icon=0x7f020053;
	}
}
