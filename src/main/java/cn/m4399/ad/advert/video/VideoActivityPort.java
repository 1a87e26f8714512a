package cn.m4399.ad.advert.video;

/**
 * The portrait twin of {@link VideoActivityLand}; the manifest gives each its orientation.
 */
public class VideoActivityPort extends VideoActivityLand {
}
