/*
 * Base class for video ad materials. It holds the video URL, size, duration, reward and closable
 * flag, which subclasses set, and reads missing metadata from the video itself. fillContent calls
 * back at once when duration, width and height are all positive. Otherwise parseMedia runs
 * VideoMetaTask on AsyncTask's thread pool and writes the three values back onto the material
 * before calling back. isPrepared needs a positive duration and the URL present in VideoCache.
 * preloadVideo fills that cache only when AdManager has preloading enabled.
 */
package cn.m4399.ad.advert.material;

import android.os.AsyncTask;

import cn.m4399.ad.R;
import cn.m4399.ad.ad4399.natives.AbsNativeAd;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.Result;
import cn.m4399.ad.support.ResultCallback;
import cn.m4399.ad.support.videoplay.VideoMetaTask;

import org.json.JSONObject;

/**
 * 视频素材：从服务器获取到的视频广告对象
 */
public abstract class VideoMaterial extends AdMaterial {
    protected static final int FLAG_CLOSABLE = 1;
    protected int mDuration;
    protected int mVideoWidth;
    protected int mVideoHeight;
    protected String mVideoUrl;
    protected double mReward;
    protected boolean mCloseable;

    public VideoMaterial(JSONObject materialJson) {
        super(materialJson);
    }

    /**
     * The path is the value handed to VideoMetaTask. fillContent passes mVideoUrl.
     */
    protected static void parseMedia(final String path, final ResultCallback<AdMaterial> callback,
            final VideoMaterial material) {
        new VideoMetaTask() {
            @Override
            protected void onPostExecute(Integer[] result) {
                // The task's result is read as duration, width and height. A null result or any
                // other length fails with code 3 and the unchanged material.
                if (result != null && result.length == 3) {
                    material.mDuration = result[0];
                    material.mVideoWidth = result[1];
                    material.mVideoHeight = result[2];

                    Logger.verbose("Video Material parsed success: %s", material);
                    // onPostExecute runs on the main thread, so the callback is delivered there.
                    callback.onResult(new Result<AdMaterial>(Result.OK, material));
                } else {
                    callback.onResult(new Result<AdMaterial>(
                            3, false,
                            R.string.m4399ad_error_parse_video_meta, material));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * 已有视频元数据（时长、宽高）时直接回调成功，缺少时在此解析。
     */
    @Override
    public void fillContent(final ResultCallback<AdMaterial> callback) {
        // All three values must be positive. A zero in any one of them, for example a width that
        // was never set, triggers a new parse.
        if (mDuration > 0 && mVideoHeight > 0 && mVideoWidth > 0) {
            callback.onResult(new Result<AdMaterial>(Result.OK, this));
            return;
        }

        parseMedia(mVideoUrl, callback, this);
    }

    @Override
    public final MobileAds.Native.MaterialType getDescriptor() {
        return MobileAds.Native.MaterialType.Video;
    }

    public int getDuration() {
        return mDuration;
    }

    public double getReward() {
        return mReward;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public boolean isClosable() {
        return mCloseable;
    }

    @Override
    public final boolean isPrepared() {
        // Width and height are not checked, only duration and caching.
        return mDuration > 0 && VideoCache.isCached(mVideoUrl);
    }

    protected final void preloadVideo() {
        if (AdManager.getInstance().isPreloadEnabled()) {
            VideoCache.preload(mVideoUrl);
        }
    }

    @Override
    public AbsNativeAd.NativeMaterial transform() {
        return new MobileAds.Native.Video(mVideoUrl, mVideoWidth, mVideoHeight, mDuration);
    }
}
