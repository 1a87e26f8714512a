/*
 * Public types of native ads: a material-type enum and Video, a value object whose url, width,
 * height and duration are fixed at construction and which is an AbsNativeAd.NativeMaterial.
 */
package cn.m4399.ad.api;

import cn.m4399.ad.ad4399.natives.AbsNativeAd;

public final class MobileAds {
    public static final class Native {
        public enum MaterialType {
            Video
        }

        /** The public view of a video material. */
        public static class Video implements AbsNativeAd.NativeMaterial {
            public final String url;
            public final int width;
            public final int height;
            public final int duration;

            public Video(String url, int width, int height, int duration) {
                this.url = url;
                this.width = width;
                this.height = height;
                this.duration = duration;
            }
        }
    }
}
