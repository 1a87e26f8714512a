package cn.m4399.ad.ad1way.video;

import cn.m4399.ad.ad4399.video.VideoMaterial4399;

import org.json.JSONObject;

/**
 * A video material of the 1way channel; it has the 4399 channel's form.
 */
public class VideoMaterial1Way extends VideoMaterial4399 {
    public VideoMaterial1Way(JSONObject materialJson) {
        super(materialJson);
    }
}
