/*
 * Maps each video url to a file in the cache dir and downloads it at most once at a time. preload
 * claims the url in a shared set, downloads into a .part file, renames it on success, then frees
 * the url, so isCached only sees complete files.
 */
package cn.m4399.ad.advert.material;

import cn.m4399.ad.spi.DownloadListener;
import cn.m4399.ad.support.AppContext;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.download.DownloadHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Videos downloaded into the app's cache dir.
 */
public class VideoCache {
    private static final Set<String> downloading = new HashSet<>();

    public static File getFile(String url) {
        // The cast to long makes Math.abs safe for Integer.MIN_VALUE; for example, a hash of -5
        // gives "5.mp4".
        return new File(AppContext.get().getCacheDir(), "m4399ad_video/" + Math.abs((long) url.hashCode()) + ".mp4");
    }

    public static boolean isCached(String url) {
        return url != null && getFile(url).exists();
    }

    /**
     * Downloads the video in the background, unless it is cached or being downloaded; a part
     * left by a failed download is resumed.
     */
    public static void preload(final String url) {
        synchronized (downloading) {
            // The check and the claim share one lock; add returns false for a url already
            // downloading, so a second preload returns at once.
            if (isCached(url) || !downloading.add(url)) {
                return;
            }
        }
        final File target = getFile(url);
        final File part = new File(target.getPath() + ".part");
        DownloadHelper.startDownload(url, part.getPath(), new DownloadListener() {
            @Override
            public void onProgress(float current, float total) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(int result) {
                // 0 downloaded, 1 already complete
                if (result > 1 || !part.renameTo(target)) {
                    Logger.warn("Cache video failed: %s", url);
                }
                synchronized (downloading) {
                    // The url is freed whether or not the download worked, so a later preload can
                    // try again.
                    downloading.remove(url);
                }
            }
        });
    }
}
