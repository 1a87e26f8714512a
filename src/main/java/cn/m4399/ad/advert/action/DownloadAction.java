package cn.m4399.ad.advert.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.m4399.ad.advert.material.AdMaterial;
import cn.m4399.ad.advert.report.AdEventListener;
import cn.m4399.ad.advert.report.AdNotifier;

import java.util.HashMap;
import java.util.Map;

/**
 * The download control of an ad: downloads and installs the advertised app, reporting the
 * download events to the material's tracking urls.
 */
public class DownloadAction {
    public static void perform(Activity activity, final AdMaterial material) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_BUNDLE_NORMAL_URL", material.getDownloadUrl());
        bundle.putString("appName", material.getAppName());
        bundle.putString("origin", material.getOrigin());
        new ApkDownloader().startDownload(activity, bundle, new AdEventListener() {
            @Override
            public void onEvent(int event, Bundle extra) {
                Map<String, String> params = new HashMap<>();
                for (String key : extra.keySet()) {
                    params.put(key, String.valueOf(extra.get(key)));
                }
                AdNotifier.notifyUrlsWithParams(material.getTrackingUrls(String.valueOf(event)), params);
            }
        });
    }

    /**
     * Shakes the control with the material's animation type.
     */
    public static void shake(View view, int animType) {
        new ShakeAnimation(animType).startShake(view);
    }
}
