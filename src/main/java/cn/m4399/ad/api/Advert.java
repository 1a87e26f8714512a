/*
 * Shows the ad in an activity, sending errors to the listener, or dismisses it.
 */
package cn.m4399.ad.api;

import android.app.Activity;

/**
 * A loaded ad.
 */
public interface Advert {
    void show(Activity activity, AdListener listener);

    void dismiss();
}
