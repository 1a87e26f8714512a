package com.mob4399.adunion.listener;

/** Stand-in for the 4399 ad union's reward-video listener. */
public interface OnAuRewardVideoAdListener {
    void onVideoAdLoaded();

    void onVideoAdShow();

    void onVideoAdFailed(String errorMsg);

    void onVideoAdComplete();

    void onVideoAdClicked();

    void onVideoAdClosed();
}
