package cn.m4399.ad.advert.material;

import cn.m4399.ad.ad4399.natives.AbsNativeAd;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.support.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ad material from the server: the unit it was placed for (adpKey), its channel, the
 * advertised app and the tracking urls of its events.
 */
public abstract class AdMaterial {
    private final String mAdpKey;
    private final String mChannel;
    private final JSONObject mApp;
    private final JSONObject mTracking;

    public AdMaterial(JSONObject materialJson) {
        mAdpKey = materialJson.optString("adpKey");
        mChannel = materialJson.optString("channel");
        mApp = materialJson.optJSONObject("app") != null ? materialJson.optJSONObject("app") : new JSONObject();
        mTracking = materialJson.optJSONObject("tracking") != null ? materialJson.optJSONObject("tracking") : new JSONObject();
    }

    /**
     * Completes what the material needs before it can be shown, then calls back.
     */
    public abstract void fillContent(ResultCallback<AdMaterial> callback);

    public abstract boolean isPrepared();

    public abstract MobileAds.Native.MaterialType getDescriptor();

    public abstract AbsNativeAd.NativeMaterial transform();

    public String getAdpKey() {
        return mAdpKey;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getAppName() {
        return mApp.optString("name");
    }

    public String getAppIcon() {
        return mApp.optString("icon");
    }

    public String getDownloadUrl() {
        return mApp.optString("url");
    }

    /**
     * @return where the ad comes from; "ucenter" ads always use the library's downloader
     */
    public String getOrigin() {
        return mApp.optString("origin");
    }

    /**
     * @return the shake animation of the download control: 1 rotate, 2 translate, else none
     */
    public int getAnimType() {
        return mApp.optInt("anim");
    }

    /**
     * @param event "show", "click", "complete", "close", or a download event "21", "22", "23"
     */
    public JSONArray getTrackingUrls(String event) {
        return mTracking.optJSONArray(event);
    }
}
