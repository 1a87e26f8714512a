package cn.m4399.ad.spi;

import org.json.JSONObject;

/**
 * An external downloader that the app may set on the AdManager to download advertised apps.
 */
public interface Downloader {
    void download(String url, JSONObject extra, DownloadListener listener);
}
