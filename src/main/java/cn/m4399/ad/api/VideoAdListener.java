package cn.m4399.ad.api;

/**
 * The events of a video ad's player.
 */
public interface VideoAdListener extends AdListener {
    void onVideoPlayerCreated();

    void onVideoStarted();

    void onVideoCompleted();

    void onAdClicked();

    void onAdClosed();
}
