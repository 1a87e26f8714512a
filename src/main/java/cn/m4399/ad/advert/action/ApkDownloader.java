/*
 * Starts APK downloads for an ad and blocks a second download of the same URL through a static set
 * that all instances share. When AdManager has an external Downloader and the bundle's origin is
 * not "ucenter", the download goes to that Downloader. Otherwise the user confirms in a dialog and
 * DownloadHelper writes the file to a path derived from the URL. Both paths report to the
 * AdEventListener and drop the URL from the set when they finish. Only the internal path then
 * checks the package name parsed from the file, and either opens the installer or deletes the
 * file.
 */
package cn.m4399.ad.advert.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.advert.report.AdEventListener;
import cn.m4399.ad.component.NetworkConfirmDialog;
import cn.m4399.ad.spi.DownloadListener;
import cn.m4399.ad.spi.Downloader;
import cn.m4399.ad.support.AppContext;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.NetworkUtils;
import cn.m4399.ad.support.download.DownloadHelper;

import java.io.File;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APK downloader to download apk file of the ad.
 */
public class ApkDownloader {
    /**
     * URLs whose download has been started and has not yet finished. A URL is added just before
     * the external call, or after the user confirms for the internal download. It is removed in
     * onFinished, or all at once by clearDownloading.
     */
    private static final HashSet<String> downloadingUrls = new HashSet<>();

    /**
     * Download action. The external downloader set to the {@link AdManager} is used
     * preferentially; the default downloader is used when none is set or when the ad comes
     * from "ucenter".
     */
    void startDownload(Context context, final Bundle bundle,
                       final AdEventListener listener) {

        final String url = bundle.getString("KEY_BUNDLE_NORMAL_URL");

        // A repeat request for a URL still in progress only shows the "downloading" toast with the
        // app name and starts nothing.
        if (downloadingUrls.contains(url)) {
            Logger.info("<+++++++++++++++++++++++++++++>");
            showFormattedToast(R.string.m4399ad_message_downloading, bundle.getString("appName"));
            return;
        }

        // With no external downloader set, every ad uses the default path, whatever its origin.
        Downloader downloader = AdManager.getInstance().getDownloader();
        if (downloader == null) {
            startDefaultDownload(context, bundle, listener);
            return;
        }

        if ("ucenter".equals(bundle.getString("origin", ""))) {
            startDefaultDownload(context, bundle, listener);
        } else {
            Logger.debug("Will use external downloader: extra params: %s", bundle);

            // The URL is marked before download is called, so a tap during the external download
            // hits the check above.
            downloadingUrls.add(url);
            // All bundle entries are passed to the external downloader as JSON extras.
            downloader.download(url, bundleToJson(bundle),
                    createExternalListener(url, bundle, listener));
        }
    }

    /**
     * Will start inner default downloader after confirmation. If unable, an error is logged.
     *
     * @see ApkDownloader#startInternalDownload(String, Bundle, AdEventListener)
     */
    private void startDefaultDownload(Context context, final Bundle bundle,
                                      final AdEventListener listener) {
        Logger.debug("Will use default downloader: extra params: %s", bundle);
        final String url = bundle.getString("KEY_BUNDLE_NORMAL_URL");
        // Without network the request is only logged and the URL stays unmarked, so a later tap
        // can try again.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The cast needs the caller's Context to be an Activity; any other Context throws
            // ClassCastException.
            NetworkConfirmDialog.show(((Activity) context), new int[]{
                            R.string.m4399ad_dialog_title_confirm_download,
                            R.string.m4399ad_action_download,
                            R.string.m4399ad_action_cancel},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the positive button starts the download; cancelling leaves the
                            // URL unmarked.
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                downloadingUrls.add(url);
                                startInternalDownload(url, bundle, listener);
                            }
                        }
                    });
        } else {
            Logger.error("Unable to start default downloader...");
        }
    }

    /**
     * Forget the urls that are in downloading.
     */
    public static void clearDownloading() {
        // After this, a tap on a URL whose download is still running will start it again.
        downloadingUrls.clear();
    }

    /**
     * Listener for the external downloader. Unlike the internal one, it never installs anything;
     * it only reports the outcome.
     */
    private DownloadListener createExternalListener(final String url, final Bundle bundle, final AdEventListener listener) {
        return new DownloadListener() {

            @Override
            public void onProgress(float current, float total) {
                Logger.debug("================> External downloader: notify progress");
            }

            @Override
            public void onStart() {
                Logger.debug("================> External downloader: start download");
                showFormattedToast(R.string.m4399ad_message_start_download, bundle.getString("appName"));
                listener.onEvent(21, bundle); // download started
            }

            @Override
            public void onFinished(int result) {
                // The URL is freed before the result is checked, so both success and failure allow
                // a new download.
                downloadingUrls.remove(url);
                Logger.debug("================> External downloader: download finished with code %s", result);
                // Codes 0 and 1 both count as non-failure, but only 0 fires the finished event.
                // Any other code shows the failure toast and fires the failed event.
                if (result == 0 || result == 1) {
                    if (result == 0) {
                        listener.onEvent(22, bundle); // download finished
                    }
                } else {
                    showToast(R.string.m4399ad_message_download_failed);
                    listener.onEvent(23, // download failed
                            bundle);
                }
            }
        };
    }

    /**
     * The file name comes from a polynomial hash of the URL, so the same URL always maps to the
     * same file. For example, "ab" gives 17*0+97 = 97, then 17*97+98 = 1747, so the name is
     * m4399ad_1747.apk. For long URLs the long value wraps around, and Math.abs drops the sign.
     */
    private String buildApkPath(String url) {
        // hash(url)
        long hash = 0;
        for (int i = 0; i < url.length(); i++) {
            hash = 17 * hash + url.charAt(i);
        }
        return AdManager.getInstance().getDownloadDir() + File.separator +
                "m4399ad_" + Math.abs(hash) + ".apk";
    }

    /**
     * Each key is copied on its own. A value that JSONObject.put rejects, such as a NaN or
     * infinite double, is printed and skipped, and the remaining keys are still copied.
     */
    private JSONObject bundleToJson(Bundle params) {
        JSONObject json = new JSONObject();
        for (String key : params.keySet()) {
            try {
                json.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * The application context is used for toasts, FileProvider and startActivity. That is why
     * installApk adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context getContext() {
        return AppContext.getAppContext();
    }

    private void startInternalDownload(final String url, final Bundle bundle, final AdEventListener listener) {
        // The target path is computed once and captured, so the install and the delete below act
        // on the same file that was downloaded.
        final String target = buildApkPath(url);
        DownloadHelper.startDownload(url, target, new DownloadListener() {

            @Override
            public void onProgress(float current, float total) {
                // Not needed for the inner downloader.
            }

            @Override
            public void onStart() {
                Logger.debug("================> Internal downloader: start download");
                showFormattedToast(R.string.m4399ad_message_start_download, bundle.getString("appName"));
                listener.onEvent(21, bundle); // download started
            }

            @Override
            public void onFinished(int code) {
                Logger.debug("================> Internal downloader: download finished with code %s", code);
                downloadingUrls.remove(url);
                // Code 1 skips the finished event but still goes on to the package check and
                // install.
                if (code == 0 || code == 1) {
                    if (code == 0) {
                        listener.onEvent(22, bundle); // download finished
                    }
                    // Check the package name parsed from the apk file before installing it.
                    String packageName =
                            DownloadHelper.getPackageNameFromApk(getContext(), target);
                    // A file whose parsed package name is empty or fails isValidPackageName is
                    // reported as corrupted and deleted, not installed.
                    if (!TextUtils.isEmpty(packageName) && NetworkUtils.isValidPackageName(packageName)) {
                        installApk(target);
                    } else {
                        showToast(R.string.m4399ad_error_corrupted_apk_file);
                        DownloadHelper.deleteFile(target);
                    }
                } else {
                    showToast(R.string.m4399ad_message_download_failed);
                    listener.onEvent(23, // download failed
                            bundle);
                }
            }
        });
    }

    /**
     * Opens the system installer for the file at path.
     */
    private void installApk(String path) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(path);
        // File URIs cannot be exposed on Android N and later when the app targets N or later. In
        // that case the URI comes from FileProvider, whose authority is packageName +
        // ".FileProvider" and must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(getContext(),
                    AdManager.getInstance().getPackageName() + ".FileProvider", file);
            // The installer needs this grant to read the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        // A failure to launch the installer is printed and logged with the package name and target
        // SDK. The download itself still counts as finished.
        try {
            getContext().startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("Install apk failed: %s, app package: %s, app targetSdkVersion: %s, system version",
                    e.getMessage(), AdManager.getInstance().getPackageName(),
                    getContext().getApplicationInfo().targetSdkVersion, Build.VERSION.SDK_INT);
        }
    }

    private void showToast(@StringRes int stringId) {
        Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The name fills the format argument of the string resource.
     */
    private void showFormattedToast(@StringRes int stringId, String name) {
        Toast.makeText(getContext(), getContext().getString(stringId, name),
                Toast.LENGTH_SHORT).show();
    }
}
