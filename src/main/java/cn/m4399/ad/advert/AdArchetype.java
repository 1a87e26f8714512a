package cn.m4399.ad.advert;

import cn.m4399.ad.advert.material.AdMaterial;
import cn.m4399.ad.api.AdCloseMode;
import cn.m4399.ad.api.AdPrototype;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.request.RequestBuilder;

/**
 * The library's side of a prototype: what to request, and how an ad is made of its material.
 */
public abstract class AdArchetype implements AdPrototype {
    protected AdCloseMode mAdCloseMode;
    private String mAdUnitId;
    private String mChannel;
    private AdRequest mRequest = new AdRequest();

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * @return the channel the material must come from, or null for any
     */
    public String getChannel() {
        return mChannel;
    }

    public AdCloseMode getCloseMode() {
        return mAdCloseMode;
    }

    public AdArchetype withChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public AdArchetype withUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
        return this;
    }

    public AdArchetype withRequest(AdRequest request) {
        mRequest = request;
        return this;
    }

    public AdArchetype withCloseMode(AdCloseMode mode) {
        mAdCloseMode = mode;
        return this;
    }

    public RequestBuilder transform() {
        return mRequest.transform();
    }

    /**
     * @return whether the next ad of this prototype is preloaded after one is loaded
     */
    public boolean preloadable() {
        return true;
    }

    public abstract Advert incubate(AdMaterial material);
}
