/*
 * Starts a video ad's player Activity. show stores the listener, material, archetype, instantLoad
 * flag, fragment class and the host's requested orientation in the AdManager singleton, then
 * launches the Activity the subclass chooses. The Intent carries no extras, so the player reads
 * this state back from AdManager. Subclasses supply the fragment and Activity classes.
 */
package cn.m4399.ad.advert.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.advert.material.AdMaterial;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.ResourceStrings;

public abstract class BaseVideoAd implements Advert {
    protected AdArchetype archetype;
    protected AdMaterial material;
    protected boolean instantLoad;

    public BaseVideoAd(AdMaterial material, AdArchetype archetype, boolean instantLoad) {
        this.material = material;
        this.archetype = archetype;
        this.instantLoad = instantLoad;
    }

    @Override
    public void dismiss() {
        // Only logs; the player Activity closes through its own finish.
        Logger.warn("Ads presented in Activity do not support such method");
    }

    @Override
    public void show(final Activity activity, final AdListener listener) {
        final AdManager adManager = AdManager.getInstance();

        // State is stored before startActivity so it is in place when the player Activity's
        // onCreate reads getVideoAd().
        adManager.setListener(listener);
        adManager.setVideoAd(material, archetype, instantLoad, getFragmentClass());
        adManager.setOrientation(activity.getRequestedOrientation());
        Class<? extends Activity> launcherCls = getActivityClass(activity);
        // The context is temporarily used only for starting the activity,
        // but Activity should not be kept
        final Intent intent = new Intent(activity, launcherCls);
        try {
            Logger.debug("======> Will start Media player " + launcherCls.getName());
            activity.startActivity(intent);
            // startActivity returns before the new Activity is created, so onVideoPlayerCreated
            // fires right after the launch request.
            if (listener instanceof VideoAdListener) {
                ((VideoAdListener) listener).onVideoPlayerCreated();
            }
        } catch (Exception e) {
            // A failed launch, such as an Activity missing from the manifest, is reported through
            // onAdError; with a null listener it is only printed.
            e.printStackTrace();
            if (listener != null) {
                listener.onAdError(ResourceStrings.getString(R.string.m4399ad_error_show_video_player));
            }
        }
    }

    protected abstract Class<? extends Fragment> getFragmentClass();

    protected abstract Class<? extends Activity> getActivityClass(Activity originActivity);
}
