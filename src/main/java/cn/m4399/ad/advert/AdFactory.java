package cn.m4399.ad.advert;

import cn.m4399.ad.ad4399.video.VideoAd4399;
import cn.m4399.ad.advert.material.AdMaterial;
import cn.m4399.ad.api.Advert;

/**
 * Makes the ads of a channel's materials.
 */
public abstract class AdFactory {
    /**
     * The 4399 player shows the materials of every channel.
     */
    public static AdFactory fromChannel(String channel) {
        return new Ad4399();
    }

    public abstract Advert newVideoAd(AdMaterial material, AdArchetype archetype, boolean instantLoad);

    public static class Ad4399 extends AdFactory {
        public static final String channel = "4399";

        @Override
        public Advert newVideoAd(AdMaterial material, AdArchetype archetype, boolean instantLoad) {
            return new VideoAd4399(material, archetype, instantLoad);
        }
    }
}
