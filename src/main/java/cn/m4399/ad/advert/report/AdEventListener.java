package cn.m4399.ad.advert.report;

import android.os.Bundle;

/**
 * Events of an ad's action: 21 download started, 22 download finished, 23 download failed.
 */
public interface AdEventListener {
    void onEvent(int event, Bundle extra);
}
