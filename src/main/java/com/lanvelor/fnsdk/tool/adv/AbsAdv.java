/*
 * Base class for an ad backend that AdvMgr dispatches to. Subclasses must implement init and
 * release. Every show method and hasLoadedVideo default to calling a non-null listener with code 1
 * and a fixed message, so a backend overrides only the ad types it serves. invokeExt returns false
 * for any name it does not handle.
 */
package com.lanvelor.fnsdk.tool.adv;

import android.app.Activity;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

public abstract class AbsAdv {

	/**
	 * Package-private so AdvMgr.getChannel can read it; the constructor overwrites the empty
	 * default with whatever value is passed, including null.
	 */
	String channel = "";

	public AbsAdv(String channel) {
		this.channel = channel;
	}

	/**
	 * SDK以及相关配置初始化，必须
	 */
	public abstract void init(Activity activity);

	public abstract void release();

	/**
	 * 显示开屏广告，非必须
	 */
	public void showSplashAD(Activity activity, SsjjFNParams otherParams, SsjjFNListener listener) {
		if (listener != null) {
			listener.onCallback(1, "Not support func showSplashAd", new SsjjFNParams());
		}
	}

	/**
	 * 显示横幅广告，非必须
	 */
	public void showBannerAD(Activity activity, SsjjFNParams otherParams, SsjjFNListener listener) {
		if (listener != null) {
			listener.onCallback(1, "Not support func showBannerAD", new SsjjFNParams());
		}
	}

	/**
	 * 显示插屏广告，非必须
	 */
	public void showInterstitialAD(Activity activity, SsjjFNParams otherParams, SsjjFNListener listener) {
		if (listener != null) {
			listener.onCallback(1, "Not support func showInterstitialAD", new SsjjFNParams());
		}
	}

	/***
	 * 视频播放结束回调说明 code=0: 播放完成，可以给奖励 code=1: 播放失败
	 */
	public void showVideoAD(Activity activity, SsjjFNParams otherParams, SsjjFNListener listener) {
		if (listener != null) {
			listener.onCallback(1, "Not support func showVideoAD", new SsjjFNParams());
		}
	}

	/**
	 * 视频是否准备好
	 */
	public void hasLoadedVideo(Activity activity, SsjjFNParams otherParams, SsjjFNListener listener) {
		// Unlike the show defaults, code 1 here means not ready rather than unsupported.
		if (listener != null) {
			listener.onCallback(1, "Video not loaded yet", new SsjjFNParams());
		}
	}

	/**
	 * 展示原生广告，非必须
	 */
	public void showNativeAD(Activity activity, SsjjFNParams otherParams, SsjjFNListener listener) {
		if (listener != null) {
			listener.onCallback(1, "Not support func showNativeAD", new SsjjFNParams());
		}
	}

	/**
	 * 扩展接口
	 * 
	 * @return true表示处理该接口
	 */
	public boolean invokeExt(Activity activity, String apiName, SsjjFNParams otherParams, SsjjFNListener listener) {
		// Returning false makes AdvMgr.invoke return false for names with no handler.
		return false;
	}
}
