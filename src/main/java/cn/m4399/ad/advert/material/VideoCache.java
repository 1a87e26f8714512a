package cn.m4399.ad.advert.material;

import android.os.AsyncTask;

import cn.m4399.ad.support.AppContext;
import cn.m4399.ad.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Videos downloaded into the app's cache dir.
 */
public class VideoCache {
    private static final Set<String> downloading = new HashSet<>();

    public static File getFile(String url) {
        return new File(AppContext.get().getCacheDir(), "m4399ad_video/" + Math.abs((long) url.hashCode()) + ".mp4");
    }

    public static boolean isCached(String url) {
        return url != null && getFile(url).exists();
    }

    /**
     * Downloads the video in the background, unless it is cached or being downloaded.
     */
    public static void preload(final String url) {
        synchronized (downloading) {
            if (isCached(url) || !downloading.add(url)) {
                return;
            }
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File target = getFile(url);
                File part = new File(target.getPath() + ".part");
                try {
                    target.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[16 * 0x400];
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                        }
                    }
                    if (!part.renameTo(target)) {
                        Logger.warn("Cache video failed: %s", url);
                    }
                } catch (Exception e) {
                    Logger.warn("Cache video failed: %s, %s", url, e.getMessage());
                    part.delete();
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        });
    }
}
