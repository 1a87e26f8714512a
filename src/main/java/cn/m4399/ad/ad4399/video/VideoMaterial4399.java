package cn.m4399.ad.ad4399.video;

import cn.m4399.ad.advert.material.VideoMaterial;

import org.json.JSONObject;

/**
 * A video material of the 4399 channel: the video's url, duration (ms) and size under "video",
 * the reward and the flags; its video is preloaded into the cache.
 */
public class VideoMaterial4399 extends VideoMaterial {
    public VideoMaterial4399(JSONObject materialJson) {
        super(materialJson);
        JSONObject video = materialJson.optJSONObject("video");
        if (video != null) {
            mVideoUrl = video.optString("url");
            mDuration = video.optInt("duration");
            mVideoWidth = video.optInt("width");
            mVideoHeight = video.optInt("height");
        }
        mReward = materialJson.optDouble("reward", 0);
        mCloseable = (materialJson.optInt("flags") & FLAG_CLOSABLE) != 0;
        preloadVideo();
    }
}
