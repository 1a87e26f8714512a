package cn.m4399.ad.advert.material;

import cn.m4399.ad.ad1way.video.VideoMaterial1Way;
import cn.m4399.ad.ad4399.video.VideoMaterial4399;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer to a material request: a code and the materials under "data".
 */
public class MaterialResponse {
    private final List<AdMaterial> mMaterials = new ArrayList<>();

    public boolean checkCode(int expected, JSONObject object) {
        return object.optInt("code", 199) == expected;
    }

    /**
     * Makes the material class of each entry's type and channel; entries of other types are left
     * out.
     */
    public void parse(JSONObject object) {
        JSONArray data = object.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); ++i) {
            JSONObject json = data.optJSONObject(i);
            if (json != null && "video".equals(json.optString("type"))) {
                mMaterials.add("1way".equals(json.optString("channel"))
                        ? new VideoMaterial1Way(json) : new VideoMaterial4399(json));
            }
        }
    }

    public AdMaterial getAd() {
        return mMaterials.isEmpty() ? null : mMaterials.get(0);
    }

    public List<AdMaterial> getMaterials() {
        return mMaterials;
    }
}
