/*
 * Fetches the prototypes registered for an ad unit. requestPrototypes builds the url and hands the
 * server's JSON to Response. Response turns each entry under "data" into a PreloadPrototype
 * carrying its unit id and channel. Each prototype makes its ads through the channel's factory as
 * video ads that aren't instant-load.
 */
package cn.m4399.ad.advert.material;

import android.net.Uri;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.advert.AdFactory;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.request.ApiUrls;
import cn.m4399.ad.support.ResultCallback;
import cn.m4399.ad.support.network.ApiRequest;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the prototypes registered for an ad unit id.
 */
public class UnitIdProvider {
    public void requestPrototypes(String unitId, ResultCallback<Response> callback) {
        // Uri.encode keeps the id one query value; for example, "a b&c" becomes "a%20b%26c".
        new ApiRequest<>(ApiUrls.getUrl("prototypes?unitId=" + Uri.encode(unitId)),
                Response.class, callback).execute(new DefaultRetryPolicy());
    }

    public static class Response {
        private final List<PreloadPrototype> mPrototypes = new ArrayList<>();

        public Response(JSONObject object) {
            JSONArray data = object.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); ++i) {
                JSONObject json = data.optJSONObject(i);
                PreloadPrototype prototype = new PreloadPrototype();
                prototype.withUnitId(json.optString("unitId"));
                // A null fallback keeps the channel null when the entry has none, which getChannel
                // treats as any channel.
                prototype.withChannel(json.optString("channel", null));
                mPrototypes.add(prototype);
            }
        }

        public List<PreloadPrototype> getPrototypes() {
            return mPrototypes;
        }
    }

    /**
     * A registered prototype; its materials are videos.
     */
    public static class PreloadPrototype extends AdArchetype {
        @Override
        public Advert incubate(AdMaterial material) {
            // instantLoad is false, so the player fragment takes this material from AdManager
            // instead of loading a new one.
            return AdFactory.fromChannel(material.getChannel()).newVideoAd(material, this, false);
        }
    }
}
