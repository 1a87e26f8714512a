/*
 * Holds the single active ad backend and routes API names to it. setAdv installs a backend, and
 * init and release forward to it. release also drops the backend, so later invoke calls log an
 * error and return false until setAdv runs again. invoke matches six fixed names
 * case-insensitively and passes any other name to invokeExt.
 */
package com.lanvelor.fnsdk.tool.adv;

import android.app.Activity;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

/**
 * 广告SDK管理类，按接口名分发到具体的广告实现
 */
public class AdvMgr {

	private static AdvMgr sInstance = null;

	public static AdvMgr getInstance() {
		if (sInstance == null) {
			synchronized (AdvMgr.class) {
				if (sInstance == null) {
					sInstance = new AdvMgr();
				}
			}
		}

		return sInstance;
	}

	private AbsAdv adv;

	private AdvMgr() {
	}

	public void setAdv(AbsAdv adv) {
		this.adv = adv;
	}

	public void init(Activity activity) {
		if (adv != null) {
			adv.init(activity);
		}
	}

	public void release() {
		if (adv != null) {
			adv.release();
			adv = null;
		}
	}

	public String getChannel() {
		// Returns the literal string "null" when no backend is set.
		return adv != null ? adv.channel : "null";
	}

	/**
	 * Returns true once a fixed name is dispatched, even if the backend then reports failure
	 * through the listener; returns false when no backend is set or the call throws.
	 */
	public boolean invoke(Activity activity, String apiName, SsjjFNParams otherParams, SsjjFNListener listener) {
		if (adv == null) {
			LogUtil.e("Adv sdk has not init or init fail!");
			return false;
		}

		try {
			if ("fnadv_showSplashAD".equalsIgnoreCase(apiName)) {
				adv.showSplashAD(activity, otherParams, listener);
			} else if ("fnadv_showBannerAD".equalsIgnoreCase(apiName)) {
				adv.showBannerAD(activity, otherParams, listener);
			} else if ("fnadv_showInterstitialAD".equalsIgnoreCase(apiName)) {
				adv.showInterstitialAD(activity, otherParams, listener);
			} else if ("fnadv_showNativeAD".equalsIgnoreCase(apiName)) {
				adv.showNativeAD(activity, otherParams, listener);
			} else if ("fnadv_showVideoAD".equalsIgnoreCase(apiName)) {
				adv.showVideoAD(activity, otherParams, listener);
			} else if ("fnadv_hasLoadedVideo".equalsIgnoreCase(apiName)) {
				adv.hasLoadedVideo(activity, otherParams, listener);
			} else {
				return adv.invokeExt(activity, apiName, otherParams, listener);
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return false;
		}

		return true;
	}
}
