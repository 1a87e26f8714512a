/*
 * Ties the base video ad to VideoPlayerFragment. The constructor passes material, prototype and
 * instant-load flag straight up, and getFragmentClass names the fragment that plays the ad.
 */
package cn.m4399.ad.ad4399.video;

import android.support.v4.app.Fragment;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.advert.material.AdMaterial;
import cn.m4399.ad.advert.video.AbsVideoAd;

/**
 * The 4399 rewarded video ad, shown by {@link VideoPlayerFragment}.
 */
public class VideoAd4399 extends AbsVideoAd {
    public VideoAd4399(AdMaterial material, AdArchetype archetype, boolean instantLoad) {
        super(material, archetype, instantLoad);
    }

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return VideoPlayerFragment.class;
    }
}
