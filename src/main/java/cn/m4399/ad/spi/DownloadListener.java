package cn.m4399.ad.spi;

/**
 * Progress of a download. Finish codes: 0 downloaded, 1 already complete, any other failed.
 */
public interface DownloadListener {
    void onProgress(float current, float total);

    void onStart();

    void onFinished(int result);
}
