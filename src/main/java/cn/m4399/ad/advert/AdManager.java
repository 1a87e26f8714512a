/*
 * Keeps the library's process-wide state in one singleton. init stores the app id, package name
 * and download dir, and setters hold the downloader, listener and orientation. setVideoAd wraps
 * the ad to show in a VideoAd record. The player fragment reads it back through getVideoAd until
 * onVideoActivityFinished clears it.
 */
package cn.m4399.ad.advert;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.m4399.ad.advert.material.AdMaterial;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.spi.Downloader;
import cn.m4399.ad.support.AppContext;
import cn.m4399.ad.support.DeviceUtils;

import java.io.File;

/**
 * The library's state: its initialisation, settings, and the video ad being shown.
 */
public class AdManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AdManager sInstance = new AdManager();

    private String mAppId;
    private String mPackageName;
    private String mDownloadDir;
    /**
     * Final and true, so isPreloadEnabled always returns true.
     */
    private final boolean mPreloadEnabled = true;
    private Downloader mDownloader;
    private AdListener mListener;
    private VideoAd mVideoAd;
    private int mOrientation;

    public static AdManager getInstance() {
        return sInstance;
    }

    /**
     * Initialises the library for the app's context and app id.
     */
    public void init(Context context, String appId) {
        // AppContext is set up first, since other classes, such as VideoCache, read the context
        // from it.
        AppContext.init(context);
        mAppId = appId;
        mPackageName = context.getPackageName();
        // getExternalFilesDir returns null when external storage isn't available; the internal
        // files dir is then used, for example files/m4399ad.
        File dir = context.getExternalFilesDir(null);
        mDownloadDir = new File(dir != null ? dir : context.getFilesDir(), "m4399ad").getPath();
    }

    public boolean isInitialized() {
        // True once init has stored a non-null app id; init with a null id leaves this false.
        return mAppId != null;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getDownloadDir() {
        return mDownloadDir;
    }

    public boolean isPreloadEnabled() {
        return mPreloadEnabled;
    }

    /**
     * @return whether the user must confirm the use of the network: when not on Wi-Fi
     */
    public boolean needsNetworkConfirm() {
        return !DeviceUtils.isWifiConnected();
    }

    /**
     * @return the external downloader, or null for the library's own
     */
    public Downloader getDownloader() {
        return mDownloader;
    }

    public void setDownloader(Downloader downloader) {
        mDownloader = downloader;
    }

    public AdListener getListener() {
        return mListener;
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public VideoAd getVideoAd() {
        return mVideoAd;
    }

    public void setVideoAd(AdMaterial material, AdArchetype archetype, boolean instantLoad,
                           Class<? extends Fragment> fragmentClass) {
        // Replaces any earlier ad, so only one video ad is held at a time.
        mVideoAd = new VideoAd(material, archetype, instantLoad, fragmentClass);
    }

    public void onVideoActivityFinished() {
        // Called when the video activity finishes; after this, getVideoAd returns null until the
        // next setVideoAd.
        mVideoAd = null;
    }

    /**
     * The video ad handed to the video activity.
     */
    public static class VideoAd {
        public final AdMaterial material;
        public final AdArchetype archetype;
        public final boolean instantLoad;
        public final Class<? extends Fragment> fragmentClass;

        VideoAd(AdMaterial material, AdArchetype archetype, boolean instantLoad,
                Class<? extends Fragment> fragmentClass) {
            this.material = material;
            this.archetype = archetype;
            this.instantLoad = instantLoad;
            this.fragmentClass = fragmentClass;
        }
    }
}
