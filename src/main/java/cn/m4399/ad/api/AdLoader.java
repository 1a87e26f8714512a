/*
 * Callback contract for a load: the loaded Advert, or a failure message.
 */
package cn.m4399.ad.api;

public interface AdLoader {
    interface Listener {
        void onAdLoaded(Advert advert);

        void onAdLoadFailed(String error);
    }
}
