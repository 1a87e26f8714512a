/*
 * Rewarded-video backend built on AdUnionSDK. init starts the SDK and, on success, preloads one
 * video; showVideoAD plays it if ready, otherwise it reports code 1 and starts a reload. The SDK
 * listener clears isLoading on load, failure or close. On close it reports 0 or 1 to the listener
 * saved by the latest showVideoAD, then preloads again, so each played video triggers the next
 * load. Results for that listener go through runOnUiThread on the activity from init.
 */
package com.lanvelor.fnsdk.tool.hezi_adv;

import android.app.Activity;

import com.mob4399.adunion.AdUnionRewardVideo;
import com.mob4399.adunion.AdUnionSDK;
import com.mob4399.adunion.listener.OnAuInitListener;
import com.mob4399.adunion.listener.OnAuRewardVideoAdListener;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.tool.adv.AbsAdv;

/**
 * 盒子渠道的激励视频广告实现
 */
class AdvHezi extends AbsAdv {

    /**
     * Replaced by each new load; its isReady result decides whether showing or loading is needed.
     */
    private AdUnionRewardVideo videoAd;
    private Activity mActivity;
    private SsjjFNListener videoListener;
    /**
     * Stops a second load while one is pending; set in loadVideoAd and cleared by the SDK
     * callbacks.
     */
    private volatile boolean isLoading = false;
    /**
     * Set by onVideoAdComplete; closing rewards only a video that was played to its end.
     */
    private boolean isCompleted = false;

    private OnAuRewardVideoAdListener onAuRewardVideoAdListener = new OnAuRewardVideoAdListener() {
        @Override
        public void onVideoAdLoaded() {
            LogUtil.i("hezi -> onVideoAdLoaded");
            isLoading = false;
        }

        @Override
        public void onVideoAdShow() {
            LogUtil.i("hezi -> onVideoAdShow");
        }

        @Override
        public void onVideoAdFailed(String errorMsg) {
            LogUtil.i("hezi -> onVideoAdFailed: " + errorMsg);
            isLoading = false;
        }

        @Override
        public void onVideoAdComplete() {
            isCompleted = true;
        }

        @Override
        public void onVideoAdClicked() {
            LogUtil.i("hezi -> onVideoAdClicked");
        }

        @Override
        public void onVideoAdClosed() {
            LogUtil.i("hezi -> onVideoAdClosed");
            // Closing sends code 0, the reward signal, to the last showVideoAD listener only if
            // onVideoAdComplete ran, else code 1, then preloads the next video.
            isLoading = false;
            playVideoCallbackOnMainThread(isCompleted ? 0 : 1, isCompleted ? "" : "视频未播放完成");
            isCompleted = false;
            loadVideoAd();
        }
    };

    AdvHezi() {
        super("hezi");
    }

    @Override
    public void init(Activity activity) {
        this.mActivity = activity;
        AdUnionSDK.init(activity, FNToolConfig.appId, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                loadVideoAd();
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.e("盒子广告插件加载失败：" + msg);
            }
        });
    }

    @Override
    public void showVideoAD(Activity context, SsjjFNParams params, SsjjFNListener fnSplListener) {
        // Saved before the readiness check so both the failure callback below and the later close
        // callback reach this caller.
        videoListener = fnSplListener;

        if (videoAd == null || !videoAd.isReady()) {
            LogUtil.e("视频未加载完成，请稍后重试");
            playVideoCallbackOnMainThread(1, "视频未加载完成，请稍后重试");
            // Skipping while isLoading avoids replacing a video object that is still loading.
            if (!isLoading) {
                loadVideoAd(); //重新请求视频
            }
            return;
        }

        if (videoAd != null) {
            videoAd.show();
        }
    }

    @Override
    public void hasLoadedVideo(Activity context, SsjjFNParams params, SsjjFNListener fnSplListener) {
        // Unlike showVideoAD, this answers the given listener directly on the calling thread, not
        // through the UI thread.
        boolean ready = videoAd != null && videoAd.isReady();
        if (fnSplListener == null) {
            LogUtil.e("SsjjFNListener is null! Video is ready ? " + ready);
            return;
        }

        fnSplListener.onCallback(ready ? 0 : 1, "", new SsjjFNParams());

        if (!ready) {
            loadVideoAd(); //重新请求视频
        }
    }

    @Override
    public void release() {

    }

    //加载视频
    private void loadVideoAd() {
        if (videoAd != null && videoAd.isReady()) {
            LogUtil.i("Video is ready, cancel load again");
            return;
        }
        if (!isLoading) {
            LogUtil.i("Start load video ad");
            isLoading = true;
            // A new object is created for each load, and its outcome arrives through
            // onAuRewardVideoAdListener, which clears isLoading.
            videoAd = new AdUnionRewardVideo(mActivity, FNToolConfig.videoId, onAuRewardVideoAdListener);
        } else {
            LogUtil.i("Video is loading, cancel load again");
        }
    }

    //在主线程回调视频播放结果
    private void playVideoCallbackOnMainThread(final int code, final String msg) {
        // Does nothing until a showVideoAD call has set a listener; mActivity comes from init, so
        // init must have run.
        if (videoListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoListener.onCallback(code, msg, new SsjjFNParams());
                }
            });
        }
    }
}
