/*
 * Entry point for resumable downloads. startDownload prepares the destination file and its parent
 * directory, then runs a DownloadTask on the shared AsyncTask thread pool, and the task reports
 * back through the DownloadListener. When preparation fails, the listener gets result 2 at once on
 * the calling thread. The class also offers helpers to delete a file and to read a package name
 * from an APK archive.
 */
package cn.m4399.ad.support.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import cn.m4399.ad.spi.DownloadListener;
import cn.m4399.ad.support.Logger;

import java.io.File;
import java.io.IOException;

public class DownloadHelper {

    public static void startDownload(String url, String dest, DownloadListener listener) {
        // On the failure path the listener is called directly, so it must not be null here.
        if (prepareTargetFile(dest)) {
            Logger.info("Start download: %s, %s", url, dest);
            new DownloadTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, dest);
        } else {
            // 2: failed
            listener.onFinished(2);
        }
    }

    private static boolean prepareTargetFile(String downloadTo) {
        File downloadDir = new File(downloadTo).getParentFile();
        if (downloadDir != null && !downloadDir.exists() && !downloadDir.mkdirs()) {
            Logger.warn("Create parent of target file failed: %s", downloadTo);
            return false;
        }

        // A bare file name has no parent, and grantFileAccess rejects null, so such a destination
        // fails here.
        if (!grantFileAccess(downloadDir)) {
            Logger.warn("Failed to grantPermission download dir: %s", downloadTo);
            return false;
        }

        File targetFile = new File(downloadTo);
        // An existing file is kept as it is, because DownloadTask treats its length as the resume
        // offset.
        if (!targetFile.exists()) {
            try {
                if (!targetFile.createNewFile()) {
                    Logger.warn("Create target file failed: %s", downloadTo);
                    return false;
                }
            } catch (IOException e) {
                // An IOException is only logged. The following grantFileAccess call then decides,
                // and File permission setters return false for a file that does not exist.
                Logger.warn("Create target file failed: %s", targetFile.getAbsoluteFile());
            }
        }
        if (!grantFileAccess(targetFile)) {
            Logger.warn("Failed to grantPermission download dir: %s", targetFile.getAbsoluteFile());
            return false;
        }

        return true;
    }

    public static void deleteFile(String file) {
        File cachedFile = new File(file);
        if (cachedFile.exists()) {
            boolean result = cachedFile.delete();
            Logger.info("Clean file: %s, %s", cachedFile.getAbsoluteFile(), result);
        }
    }

    public static String getPackageNameFromApk(Context context, String apk) {
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse, and this method then
        // returns null too.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
        String packageName = null;
        if (packageInfo != null) {
            if (packageInfo.applicationInfo == null) {
                return null;
            }
            packageName = packageInfo.applicationInfo.packageName;
        }
        return packageName;
    }

    @SuppressLint("SetWorldReadable")
    private static boolean grantFileAccess(@Nullable File file) {
        if (file == null) {
            return false;
        }
        try {
            // Grant read and execute access to everyone, write access to the owner only.
            return file.setReadable(true, false) &&
                    file.setWritable(false, false) &&
                    file.setWritable(true, true) &&
                    file.setExecutable(true, false);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }
}
