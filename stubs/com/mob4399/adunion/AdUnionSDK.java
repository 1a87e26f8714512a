package com.mob4399.adunion;

import android.app.Activity;
import android.text.TextUtils;

import com.mob4399.adunion.listener.OnAuInitListener;

import cn.m4399.ad.advert.AdManager;

/**
 * Stand-in for the 4399 ad union: hands the work on to the project's ad library cn.m4399.ad,
 * whose server address is the setting (system property) m4399ad.server.
 */
public class AdUnionSDK {
    public static void init(Activity activity, String appId, OnAuInitListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onFailed("appId 为空");
            return;
        }
        AdManager.getInstance().init(activity, appId);
        listener.onSucceed();
    }
}
