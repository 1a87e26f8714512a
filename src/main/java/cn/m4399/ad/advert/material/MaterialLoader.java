/*
 * Carries out one ad load. It checks a per-unit cool-down, then whether the SDK is initialized,
 * the unit id is present and the network is available. If a preloaded ad exists in
 * MaterialPreloader it is returned; otherwise material is fetched from the server. The archetype
 * and listener sit in mPrototype and mListener while a fetch is in flight: the fetch callback
 * reads them, builds the Advert, and reset clears both. A static LatestAd records the last unit
 * delivered from a fetch, so loadAdOrFail can refuse a repeat request for that unit within two
 * seconds.
 */
package cn.m4399.ad.advert.material;

import android.text.TextUtils;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.api.AdLoader;
import cn.m4399.ad.api.AdPrototype;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.NetworkUtils;
import cn.m4399.ad.support.Result;
import cn.m4399.ad.support.ResultCallback;
import cn.m4399.ad.support.ResourceStrings;

/**
 * 负责广告素材的获取。
 */
public class MaterialLoader {
    private AdArchetype mPrototype; // 当前广告配置，请求结束后会变为 null
    private AdLoader.Listener mListener;

    /**
     * Requires mPrototype and mListener to be set first; transform supplies the RequestBuilder.
     * The callback checks mPrototype for null because reset may clear it before the reply arrives,
     * and then a successful result is dropped.
     */
    private void loadMaterial() {
        new MaterialFetcher().fetchMaterial(
                mPrototype.transform(), mPrototype, new ResultCallback<AdMaterial>() {
                    @Override
                    public void onResult(Result<AdMaterial> result) {
                        if (result.isSuccess()) {
                            if (mPrototype != null) {
                                // 素材请求成功，装配广告
                                AdMaterial material = result.getData();

                                // 频道 ID 匹配校验
                                String expectedChannelId = mPrototype.getChannel();
                                // The channel check applies only when the archetype names a
                                // channel. If expected channel X differs from material channel Y,
                                // the listener gets the not-matched message and no Advert is
                                // built. A null expected channel accepts any material.
                                if (expectedChannelId != null && !TextUtils.equals(
                                        expectedChannelId, material.getChannel())) {
                                    if (mListener != null) {
                                        mListener.onAdLoadFailed(ResourceStrings.getString(
                                                R.string.m4399ad_error_channel_not_matched));
                                    }
                                    reset();
                                    return;
                                }

                                // incubate chooses the ad class for the material; if no listener
                                // is left to receive it, the new Advert is dismissed at once.
                                Advert advert = mPrototype.incubate(material);
                                if (mListener != null) {
                                    // 加载成功
                                    mListener.onAdLoaded(advert);
                                    // Recorded only when a fetched ad reaches a listener, so
                                    // failed loads do not start the two-second cool-down.
                                    latestAd = new LatestAd(mPrototype.getAdUnitId());
                                } else {
                                    advert.dismiss();
                                }

                                // 广告请求成功，再做预缓存
                                if (mPrototype.preloadable()
                                        && AdManager.getInstance().isPreloadEnabled()) {
                                    // 预加载功能开启的情况下，才进行预加载投放
                                    MaterialPreloader.preload(mPrototype);
                                }
                            }
                        } else if (mListener != null) {
                            // 素材加载失败
                            if (result.getCode() == 103) {
                                // A failed Result with code 103 is reported with the SDK's own
                                // no-material string instead of its message. Other failures,
                                // including 199, pass their message through.
                                mListener.onAdLoadFailed(ResourceStrings.getString(
                                        R.string.m4399ad_error_no_ad_material));
                            } else {
                                mListener.onAdLoadFailed(result.getMessage());
                            }
                        }
                        // Clears state after each delivered result, success or failure, so the
                        // loader can take the next request.
                        reset();
                    }
                });
    }

    public static void clearPreloaded() {
        MaterialPreloader.clear();
    }

    /**
     * Checks run in order and the first failure wins: SDK not initialized gives 16, empty unit id
     * gives 15, no network gives 199. Result.OK means all checks passed. For example, an
     * initialized SDK with a null unit id returns 15 without checking the network.
     */
    private Result<Void> checkPreconditions(String adUnitId) {
        if (!AdManager.getInstance().isInitialized()) {
            return new Result<>(16, false,
                    R.string.m4399ad_error_not_initialed);
        }

        if (TextUtils.isEmpty(adUnitId)) {
            return new Result<>(15, false,
                    R.string.m4399ad_error_ad_unit_null);
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            return new Result<>(199, false,
                    R.string.m4399ad_error_no_network);
        }

        return Result.OK;
    }

    /**
     * 加载广告，异步，失败立即回调。
     *
     * @param prototype   广告配置
     * @param listener    广告加载监听
     * @param preloadOnly 是否仅使用预缓存的广告
     */
    public void loadAdOrFail(AdPrototype prototype,
                             AdLoader.Listener listener,
                             boolean preloadOnly) {
        // The cast requires the AdPrototype passed in to be an AdArchetype; any other
        // implementation throws ClassCastException.
        AdArchetype ap = (AdArchetype) prototype;
        String error = null;
        // The cool-down is checked before the preconditions, so a repeat within two seconds gets
        // the not-cooled-down message even when the network is down.
        if (!isRequestAllowed(ap.getAdUnitId())) {
            error = ResourceStrings.getString(R.string.m4399ad_error_request_not_cool_down);
        } else {
            Result<Void> preconditions = checkPreconditions(ap.getAdUnitId());
            if (!preconditions.isSuccess()) {
                error = preconditions.getMessage();
            } else {
                // A preloaded ad is delivered synchronously, before this method returns, and no
                // server request is made.
                Advert advert = MaterialPreloader.consumePreloaded(ap);
                Logger.trace("=========> Having valid Preloaded ad %s? %s",
                        ap.getAdUnitId(), advert != null);
                if (advert != null) {
                    listener.onAdLoaded(advert);
                    return;
                }

                // With preloadOnly set, a missing preloaded ad becomes an immediate failure
                // instead of a server request.
                if (preloadOnly) {
                    error = ResourceStrings.getString(R.string.m4399ad_error_no_preloaded_ad);
                } else {
                    // (Advert) cache, (Listener) loaded, (Unit ID) request ad materials
                    mListener = listener;
                    mPrototype = ap;
                    loadMaterial();
                    return;
                }
            }
        }
        // Each failure path above ends in this single synchronous callback; the success paths
        // return early.
        listener.onAdLoadFailed(error);
    }

    /**
     * 加载广告，异步。
     *
     * @param prototype 广告配置
     * @param listener  广告加载监听
     */
    public void loadAd(AdPrototype prototype, AdLoader.Listener listener) {
        // Works like loadAdOrFail with preloadOnly false, but without the cool-down check.
        // Precondition failures are reported synchronously.
        AdArchetype ap = (AdArchetype) prototype;

        Result<Void> preconditions = checkPreconditions(ap.getAdUnitId());
        if (!preconditions.isSuccess()) {
            listener.onAdLoadFailed(preconditions.getMessage());
            return;
        }

        Advert advert = MaterialPreloader.consumePreloaded(ap);
        Logger.trace("=========> Having valid Preloaded ad %s? %s", ap.getAdUnitId(), advert != null);
        if (advert != null) {
            listener.onAdLoaded(advert);
        } else {
            // (Advert) cache, (Listener) loaded, (Unit ID) request ad materials
            mListener = listener;
            mPrototype = ap;
            loadMaterial();
        }
    }

    public static Advert getPreloadedAd(AdArchetype prototype) {
        return MaterialPreloader.consumePreloaded(prototype);
    }

    /**
     * 缓存下一次要呈现的广告。
     */
    public static void preloadAd(String adUnitId, AdRequest request) {
        MaterialPreloader.preloadRegistered(adUnitId, request);
    }

    /**
     * Record of the last ad delivered from a fetch. toString prints its age in milliseconds,
     * measured when it is printed.
     */
    private static final class LatestAd {
        private final String adUnitId;
        private final long requestedAt;

        LatestAd(String adUnitId) {
            this.adUnitId = adUnitId;
            requestedAt = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "LatestAd{" +
                    "mLatestAdUnitId='" + adUnitId + '\'' +
                    ", mLatestRequestAt=" + (System.currentTimeMillis() - requestedAt) +
                    '}';
        }
    }

    /**
     * Static, so all MaterialLoader instances share one cool-down.
     */
    private static LatestAd latestAd;

    /**
     * Allowed if nothing has been recorded, the unit differs, or at least 2000 ms have passed.
     * Example: unit A is recorded at t=0. A request for A at t=1500 is refused, while B at t=1500
     * and A at t=2000 are allowed.
     */
    private boolean isRequestAllowed(String adUnitId) {
        return latestAd == null
                || !latestAd.adUnitId.equals(adUnitId)
                || System.currentTimeMillis() - latestAd.requestedAt >= 2 * 1000;
    }

    /**
     * Public so callers can abandon a load in flight. A later reply then finds mPrototype null on
     * success, or mListener null on failure, and delivers nothing.
     */
    public void reset() {
        mPrototype = null;
        mListener = null;
    }
}
