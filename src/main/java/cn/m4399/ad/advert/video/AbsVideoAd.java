/*
 * Base for full-screen video ads played in their own Activity. loadAndShow sets the archetype and
 * channel, then either reuses a preloaded ad's material or marks the ad for instant loading. Both
 * loadAndShow and show go through showWithConfirm. It checks the Activity and, when AdManager asks
 * for it, shows a network confirmation dialog before BaseVideoAd.show starts the player.
 * getActivityClass maps the host's requested orientation to a landscape or portrait player
 * Activity. Prototype is the archetype for these ads and creates them through the channel's
 * factory.
 */
package cn.m4399.ad.advert.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.advert.AdFactory;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.advert.material.AdMaterial;
import cn.m4399.ad.advert.material.MaterialLoader;
import cn.m4399.ad.advert.material.VideoMaterial;
import cn.m4399.ad.api.AdCloseMode;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.ad.component.NetworkConfirmDialog;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.NetworkUtils;

public abstract class AbsVideoAd extends BaseVideoAd {
    public AbsVideoAd(AdMaterial material, AdArchetype archetype, boolean instantLoad) {
        super(material, archetype, instantLoad);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Both fields are nulled after the base method, which only logs a warning.
        archetype = null;
        material = null;
    }

    public VideoMaterial getMaterial() {
        return (VideoMaterial) material;
    }

    // Load ad and show
    public void loadAndShow(final Activity activity, final Prototype archetype,
                            AdListener listener) {
        Logger.info("======> Load and display video ad");
        // Listener type is checked before anything else, so the IllegalArgumentException is thrown
        // even when the SDK is not initialized.
        checkListener(listener);

        if (!AdManager.getInstance().isInitialized()) {
            Logger.info("======> SDK not inited");
            VideoErrorNotifier.showError(activity, listener, R.string.m4399ad_error_context_invalid);
            return;
        }

        this.archetype = archetype;
        // The archetype passed in is kept and changed: its channel is set to Ad4399's channel
        // before the preload lookup.
        this.archetype.withChannel(AdFactory.Ad4399.channel);
        // no preloaded, load instantly
        if (!AdManager.getInstance().isPreloadEnabled()) {
            // instantLoad is passed to AdManager.setVideoAd in show; it is set whenever no
            // preloaded material is used.
            instantLoad = true;
            Logger.info("======> Not preloadable, will load one instantly and show");
        } else {
            Advert preloaded = MaterialLoader.getPreloadedAd(this.archetype);
            if (preloaded != null) {
                Logger.info("======> Has preloaded ad, will use it");
                // Only the preloaded ad's material is taken; the preloaded Advert itself is not
                // shown. The cast requires preloaded ads here to be AbsVideoAd.
                material = ((AbsVideoAd) preloaded).getMaterial();
            } else {
                instantLoad = true;
                Logger.info("======> No preloaded ad, will load one instantly and show");
            }
        }

        showWithConfirm(activity, listener);
    }

    @Override
    public void show(final Activity activity, final AdListener listener) {
        checkListener(listener);

        showWithConfirm(activity, listener);
    }

    private void showWithConfirm(final Activity activity, final AdListener listener) {
        // An invalid Activity fails first. Next comes the confirmation dialog when AdManager
        // requires it; otherwise the player starts at once.
        if (!NetworkUtils.isActivityValid(activity)) {
            VideoErrorNotifier.showErrorToast(listener, R.string.m4399ad_error_invalid_context);
        } else if (AdManager.getInstance().needsNetworkConfirm()) {
            final int[] labels = new int[]{
                    R.string.m4399ad_dialog_title_confirm_video,
                    R.string.m4399ad_action_display_ad,
                    R.string.m4399ad_action_cancel_display
            };
            NetworkConfirmDialog.show(activity, labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any button other than the positive one reports denied-for-non-wifi.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The qualified super call goes straight to BaseVideoAd.show, so this
                        // class's show and its checks do not run again.
                        AbsVideoAd.super.show(activity, listener);
                    } else {
                        VideoErrorNotifier.showErrorToast(listener, R.string.m4399ad_error_denied_for_non_wifi);
                    }
                }
            });
        } else {
            super.show(activity, listener);
        }
    }

    private void checkListener(AdListener listener) {
        if (listener == null) {
            // A null listener is accepted
        } else if (!(listener instanceof VideoAdListener)) {
            Logger.info("Only VideoAdListener acceptable for Rewarded video here");
            throw new IllegalArgumentException(
                    "Only VideoAdListener acceptable for Rewarded video here");
        }
    }

    @Override
    protected Class<? extends Activity> getActivityClass(Activity originActivity) {
        Class<? extends Activity> cls;
        // Only the two landscape constants choose the landscape Activity. Portrait, sensor
        // portrait, unspecified and every other value, including reverse landscape, use the
        // portrait Activity.
        switch (originActivity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                cls = VideoActivityLand.class;
                break;

            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                cls = VideoActivityPort.class;
                break;

            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                cls = VideoActivityPort.class;
                break;

            default:
                cls = VideoActivityPort.class;
                break;
        }

        return cls;
    }

    /**
     * Parameters of video ads.
     */
    public final static class Prototype extends AdArchetype {

        public Prototype() {
            // Video ads start with a VideoCloseMode built with false; withCloseMode can replace
            // it.
            mAdCloseMode = new AdCloseMode.VideoCloseMode(false);
        }

        @Override
        public Advert incubate(AdMaterial t) {
            // The Advert class is chosen by the material's channel, not the archetype's.
            // instantLoad is false because the material is already at hand.
            return AdFactory.fromChannel(t.getChannel()).newVideoAd(t, this, false);
        }

        /**
         * These overrides only narrow the return type to Prototype so builder calls can be
         * chained.
         */
        @Override
        public Prototype withCloseMode(AdCloseMode mode) {
            super.withCloseMode(mode);
            return this;
        }

        @Override
        public Prototype withRequest(AdRequest request) {
            super.withRequest(request);
            return this;
        }

        @Override
        public Prototype withUnitId(String rewardAdUnitId) {
            super.withUnitId(rewardAdUnitId);
            return this;
        }
    }

}
