/*
 * Handles WebView download requests. When the public Downloads directory on mounted external
 * storage exists or can be created, the file is queued with the system DownloadManager and a toast
 * is shown. Otherwise, or when the manager is missing or enqueue throws, the URL is handed to an
 * ACTION_VIEW activity. All system access goes through the context from AppContext.
 */
package cn.m4399.ad.support.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.widget.Toast;

import cn.m4399.ad.R;
import cn.m4399.ad.support.AppContext;
import cn.m4399.ad.support.Logger;

import java.io.File;

public class BrowserDownloadListener implements DownloadListener {

    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getAppContext().startActivity(intent);
    }

    @Override
    public void onDownloadStart(final String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // The directory is only checked here; the File itself is not passed on, because
        // downloadWithManager names the same public Downloads directory itself.
        if (getDownloadDir() == null) {
            openInBrowser(url);
            return;
        }

        downloadWithManager(url);
    }

    private void downloadWithManager(final String url) {
        DownloadManager dm = (DownloadManager) getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        String fileName = url.substring(url.lastIndexOf('/'));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setDescription(AppContext.getContext().getString(R.string.m4399sdk_support_hint_download_dest));
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        try {
            if (dm != null) {
                dm.enqueue(request);
                Toast.makeText(getAppContext(), R.string.m4399sdk_support_msg_download_start, Toast.LENGTH_LONG).show();
            } else {
                openInBrowser(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("Downloading by DownloadManager failed, use system intent instead");
            openInBrowser(url);
        }
    }

    private File getDownloadDir() {
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // null comes back when storage is not mounted or when the missing directory cannot be
            // created.
            if (!dir.exists()) {
                boolean suc = dir.mkdirs();
                if (!suc) {
                    dir = null;
                }
            }
        }
        return dir;
    }

    private Context getAppContext() {
        return AppContext.getContext();
    }
}
