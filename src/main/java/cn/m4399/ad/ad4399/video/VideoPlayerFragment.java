/*
 * Plays one video ad full screen. onCreate takes the prototype and listener from AdManager's
 * shared state, and takes the material only when the ad isn't instant-load. Otherwise onCreateView
 * loads a material through MaterialLoader and plays it once it arrives. play sizes the video,
 * wires the countdown and player callbacks, starts playback, then showApp fills in the app bar.
 * The lifecycle methods pause, resume and release the player and countdown. onDestroy reports the
 * close only while mMaterial is set, and fail clears it first.
 */
package cn.m4399.ad.ad4399.video;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.advert.action.DownloadAction;
import cn.m4399.ad.advert.layout.AdSizeCalculator;
import cn.m4399.ad.advert.material.MaterialLoader;
import cn.m4399.ad.advert.material.VideoCache;
import cn.m4399.ad.advert.material.VideoMaterial;
import cn.m4399.ad.advert.report.AdNotifier;
import cn.m4399.ad.advert.video.AbsVideoAd;
import cn.m4399.ad.advert.video.CountdownTimer;
import cn.m4399.ad.advert.video.VolumeController;
import cn.m4399.ad.api.AdCloseMode;
import cn.m4399.ad.api.AdLoader;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.ad.component.BackPressHandler;
import cn.m4399.ad.support.ResourceStrings;
import cn.m4399.ad.support.component.AdRoundedImageView;
import cn.m4399.ad.support.http.RequestQueueHolder;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * 视频播放器：播放素材的视频，倒计时结束（或素材可关闭时立即）显示关闭按钮，可静音，
 * 点击下载按钮下载推广的应用；播放器事件回调给展示时传入的 VideoAdListener 并上报素材的监测链接。
 */
public class VideoPlayerFragment extends Fragment implements BackPressHandler {
    private VideoMaterial mMaterial;
    private AdArchetype mArchetype;
    private VideoAdListener mListener;
    private VolumeController mVolume;
    private CountdownTimer mCountdown;
    /**
     * Starts true; each click on the mute control flips it and passes it to the VolumeController.
     */
    private boolean mSoundOn = true;
    /**
     * Set only in onPause, so the first onResume after creation doesn't seek or restart the video.
     */
    private boolean mPaused;
    /**
     * Playback position saved in onPause and restored with seekTo in onResume.
     */
    private int mPosition;

    private VideoView mVideoView;
    private TextView mCountdownView;
    private TextView mMuteView;
    private View mCloseView;
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setVideoAd must have been called before this fragment is created; getVideoAd returns
        // null after onVideoActivityFinished.
        AdManager.VideoAd videoAd = AdManager.getInstance().getVideoAd();
        // The stored listener must be a VideoAdListener or null; any other AdListener type fails
        // this cast.
        mListener = (VideoAdListener) AdManager.getInstance().getListener();
        mArchetype = videoAd.archetype;
        // An instant-load ad leaves mMaterial null, which sends onCreateView down the loading
        // path.
        if (!videoAd.instantLoad) {
            mMaterial = (VideoMaterial) videoAd.material;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.m4399ad_fragment_video, container, false);
        mVideoView = mRootView.findViewById(R.id.m4399ad_id_video_view);
        mCountdownView = mRootView.findViewById(R.id.m4399ad_id_video_countdown);
        mMuteView = mRootView.findViewById(R.id.m4399ad_id_video_mute);
        mCloseView = mRootView.findViewById(R.id.m4399ad_id_video_close);
        // Created per view; onDestroy calls restoreVolume on it.
        mVolume = new VolumeController();

        mMuteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSoundOn = !mSoundOn;
                mVolume.toggleMute(mSoundOn);
                mMuteView.setText(mSoundOn ? R.string.m4399ad_action_sound_on : R.string.m4399ad_action_sound_off);
            }
        });
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity destroys this fragment, and onDestroy then reports the
                // close.
                getActivity().finish();
            }
        });

        if (mMaterial != null) {
            play();
        } else {
            new MaterialLoader().loadAd(mArchetype, new AdLoader.Listener() {
                @Override
                public void onAdLoaded(Advert advert) {
                    // The material is stored even if the fragment has left its activity, but play
                    // touches views and resources, so it runs only while the fragment is added.
                    mMaterial = ((AbsVideoAd) advert).getMaterial();
                    if (isAdded()) {
                        play();
                    }
                }

                @Override
                public void onAdLoadFailed(String error) {
                    fail(error);
                }
            });
        }
        return mRootView;
    }

    private void play() {
        // Fits the video within the whole screen, measured in pixels.
        AdSizeCalculator calculator = new AdSizeCalculator() {
            @Override
            protected float getMaxWidth() {
                return getScreen().widthPixels;
            }

            @Override
            protected float getMaxHeight() {
                return getScreen().heightPixels;
            }
        };
        // A 1way material has the 4399 form, and both overloads fit its video alike.
        AdSizeCalculator.AdRect rect = calculator.computeRect((VideoMaterial4399) mMaterial);
        // FrameLayout.LayoutParams with CENTER assume the video view's parent is a FrameLayout.
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(rect.materialWidth, rect.materialHeight,
                android.view.Gravity.CENTER));

        // Counts down the material's duration, which VideoMaterial4399 reads in milliseconds, and
        // shows the close control when it ends.
        mCountdown = new CountdownTimer(mCountdownView, mMaterial.getDuration()) {
            @Override
            protected void onFinished() {
                mCloseView.setVisibility(View.VISIBLE);
            }
        };
        AdCloseMode closeMode = mArchetype.getCloseMode();
        // The close control shows at once if the material's flag or the prototype's VideoCloseMode
        // allows it; otherwise it shows only at the countdown's end or on completion.
        if (mMaterial.isClosable() || (closeMode instanceof AdCloseMode.VideoCloseMode
                && ((AdCloseMode.VideoCloseMode) closeMode).closable)) {
            mCloseView.setVisibility(View.VISIBLE);
        }

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The countdown starts only once the player is prepared, so buffering time doesn't
                // count toward it.
                mCountdown.start();
                AdNotifier.notifyUrls(mMaterial.getTrackingUrls("show"));
                if (mListener != null) {
                    mListener.onVideoStarted();
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Forces the countdown to end and shows close, covering a video that ends before
                // the countdown does.
                mCountdown.finishCountdown();
                mCloseView.setVisibility(View.VISIBLE);
                AdNotifier.notifyUrls(mMaterial.getTrackingUrls("complete"));
                if (mListener != null) {
                    mListener.onVideoCompleted();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer doesn't go on to call
                // onCompletion, and fail reports the error and closes the screen.
                fail(ResourceStrings.getString(R.string.m4399ad_error_video_normal));
                return true;
            }
        });
        String url = mMaterial.getVideoUrl();
        // Plays the cached file when VideoCache has a complete copy; otherwise the url is
        // streamed.
        mVideoView.setVideoPath(VideoCache.isCached(url) ? VideoCache.getFile(url).getPath() : url);
        mVideoView.start();

        showApp();
    }

    private void showApp() {
        ((TextView) mRootView.findViewById(R.id.m4399ad_id_app_name)).setText(mMaterial.getAppName());
        final AdRoundedImageView icon = mRootView.findViewById(R.id.m4399ad_id_app_icon);
        // Max width and height of 0 mean the icon is decoded at full size; the null error listener
        // leaves the icon unchanged if the request fails.
        RequestQueueHolder.getQueue().add(new ImageRequest(mMaterial.getAppIcon(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        icon.setRoundedCorners(bitmap, R.dimen.m4399ad_app_icon_radius);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null));

        View download = mRootView.findViewById(R.id.m4399ad_id_app_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdNotifier.notifyUrls(mMaterial.getTrackingUrls("click"));
                if (mListener != null) {
                    mListener.onAdClicked();
                }
                // Click tracking and the listener are notified before the download begins.
                DownloadAction.perform(getActivity(), mMaterial);
            }
        });
        DownloadAction.shake(download, mMaterial.getAnimType());
    }

    private DisplayMetrics getScreen() {
        return getResources().getDisplayMetrics();
    }

    /**
     * Reports to the listener, or shows a toast when there is none. It then clears mMaterial, so
     * onDestroy won't report a close or call onAdClosed after an error.
     */
    private void fail(String error) {
        if (mListener != null) {
            mListener.onAdError(error);
        } else {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
        mMaterial = null;
        // fail can run from a load callback after the fragment has left its activity, so finish is
        // called only when one is attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Back is swallowed while the video must still play, that is until the close control shows.
     */
    @Override
    public boolean handleBackPressed() {
        return mCloseView.getVisibility() != View.VISIBLE;
    }

    /**
     * In the background the video and its countdown pause, so the close control can't show unwatched.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        // The position is saved before pausing, so onResume can seek back to it.
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
        if (mCountdown != null) {
            mCountdown.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPaused) {
            mPaused = false;
            mVideoView.seekTo(mPosition);
            mVideoView.start();
            // Only a countdown that isRunning reports as running is resumed.
            if (mCountdown != null && mCountdown.isRunning()) {
                mCountdown.resume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores any volume change made by the mute control.
        mVolume.restoreVolume();
        mVideoView.stopPlayback();
        if (mCountdown != null) {
            mCountdown.release();
        }
        // A null material means either an earlier fail or a load that never finished, so no close
        // is reported.
        if (mMaterial != null) {
            AdNotifier.notifyUrls(mMaterial.getTrackingUrls("close"));
            if (mListener != null) {
                mListener.onAdClosed();
            }
        }
    }
}
