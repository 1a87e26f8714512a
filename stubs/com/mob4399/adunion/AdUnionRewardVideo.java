package com.mob4399.adunion;

import android.app.Activity;

import com.mob4399.adunion.listener.OnAuRewardVideoAdListener;

import cn.m4399.ad.advert.material.MaterialLoader;
import cn.m4399.ad.advert.video.AbsVideoAd;
import cn.m4399.ad.api.AdLoader;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.VideoAdListener;

/**
 * Stand-in for the 4399 ad union's reward video: loads a video ad of the unit through the
 * project's ad library when made, and shows it in the library's player, reporting the player's
 * events to the listener. An ad is shown once.
 */
public class AdUnionRewardVideo {
    private final Activity activity;
    private final OnAuRewardVideoAdListener listener;
    private Advert advert;

    public AdUnionRewardVideo(Activity activity, String videoId, final OnAuRewardVideoAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        new MaterialLoader().loadAd(new AbsVideoAd.Prototype().withUnitId(videoId), new AdLoader.Listener() {
            @Override
            public void onAdLoaded(Advert ad) {
                advert = ad;
                listener.onVideoAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String error) {
                listener.onVideoAdFailed(error);
            }
        });
    }

    public boolean isReady() {
        return advert != null;
    }

    public void show() {
        Advert shown = advert;
        advert = null;
        shown.show(activity, new VideoAdListener() {
            @Override
            public void onVideoPlayerCreated() {
            }

            @Override
            public void onVideoStarted() {
                listener.onVideoAdShow();
            }

            @Override
            public void onVideoCompleted() {
                listener.onVideoAdComplete();
            }

            @Override
            public void onAdClicked() {
                listener.onVideoAdClicked();
            }

            @Override
            public void onAdClosed() {
                listener.onVideoAdClosed();
            }

            @Override
            public void onAdError(String error) {
                listener.onVideoAdFailed(error);
            }
        });
    }
}
