/*
 * Fits an image or video material into the largest area a subclass allows, keeping the material's
 * aspect ratio. Each computeRect passes the material's pixel size to fitRect. fitRect first tries
 * to fill the full width, then the full height, and returns an AdRect holding the container size
 * and the fitted material size, both truncated to ints.
 */
package cn.m4399.ad.advert.layout;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import cn.m4399.ad.ad1way.video.VideoMaterial1Way;
import cn.m4399.ad.ad4399.material.ImageMaterial;
import cn.m4399.ad.ad4399.video.VideoMaterial4399;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.ResourceStrings;

/**
 * 计算容器大小和适应大小
 */
public abstract class AdSizeCalculator {

    protected static Resources getResources() {
        return ResourceStrings.getResources();
    }

    /**
     * 状态栏高度
     *
     * @return 状态栏高度
     */
    protected static float getStatusBarHeight() {
        // Looks up the platform status bar dimension by name. When no such resource exists the id
        // is 0 and the height is 0.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        return statusBarHeightId > 0 ? getResources().getDimension(statusBarHeightId) : 0;
    }

    /**
     * 计算适应大小
     *
     * @param material 素材
     * @return 适应大小
     */
    public AdRect computeRect(ImageMaterial material) {
        return fitRect(material.getImage().getWidth(), material.getImage().getHeight());
    }

    /**
     * 计算适应大小
     *
     * @param videoMaterial 素材
     * @return 适应大小
     */
    public AdRect computeRect(VideoMaterial4399 videoMaterial) {
        return fitRect(videoMaterial.getVideoWidth(), videoMaterial.getVideoHeight());
    }

    public AdRect computeRect(VideoMaterial1Way videoMaterial) {
        return fitRect(videoMaterial.getVideoWidth(), videoMaterial.getVideoHeight());
    }

    /**
     * Example: a 1080x600 box with a 1920x1080 video gives ratio 1.778 and a height of 607.5 at
     * full width. That is more than 600, so the width branch is skipped. At full height the width
     * is 600*1.778 = 1066.7, which fits, so the result is 1066x600.
     */
    private AdRect fitRect(int materialWidth, int materialHeight) {
        float adWidth = getMaxWidth();
        float adHeight = getMaxHeight();
        // 计算宽高比例
        float materialRatio = (float) materialWidth / (float) materialHeight;

        Logger.verbose("%s, %s, %s, %s, %s", adWidth, adHeight, materialWidth, materialHeight, materialRatio);
        // The small epsilon lets an exact fit pass despite float rounding. A zero material height
        // makes the ratio infinite, so this branch returns full width and height 0. When both
        // sizes are 0 the ratio is NaN, both tests fail, and the raw material size is returned.
        if (adWidth / materialRatio - adHeight < 0.0000001) {
            // 广告宽度 除以 素材宽高比，<= 广告的最大高度 => 计算出能够正好显示的高-广告的高度
            return new AdRect(adWidth, adHeight, adWidth, adWidth / materialRatio);
        } else if (adHeight * materialRatio - adWidth < 0.0000001) {
            // 广告高度 乘以 素材宽高比，<= 广告的最大宽度 => 计算出能够正好显示的宽-广告的宽度
            return new AdRect(adWidth, adHeight, adHeight * materialRatio, adHeight);
        }
        // 比例不对，不处理
        return new AdRect(adWidth, adHeight, materialWidth, materialHeight);
    }

    /**
     * 广告宽度
     *
     * @return 广告宽度
     */
    protected abstract float getMaxWidth();

    /**
     * 广告高度
     *
     * @return 广告高度
     */
    protected abstract float getMaxHeight();

    /**
     * 广告尺寸信息
     */
    public static class AdRect {
        public final int adWidth;
        public final int adHeight;
        public final int materialWidth;
        public final int materialHeight;

        /**
         * 构造方法
         *
         * @param adWidth        广告容器宽度
         * @param adHeight       广告容器高度
         * @param materialWidth  素材宽度
         * @param materialHeight 素材高度
         */
        public AdRect(float adWidth, float adHeight, float materialWidth, float materialHeight) {
            // Truncation toward zero: for example, 1066.67 becomes 1066.
            this.adWidth = (int) adWidth;
            this.adHeight = (int) adHeight;
            this.materialWidth = (int) materialWidth;
            this.materialHeight = (int) materialHeight;
        }

        @NonNull
        @Override
        public String toString() {
            return "AdRect{" +
                    "adWidth=" + adWidth +
                    ", adHeight=" + adHeight +
                    ", materialWidth=" + materialWidth +
                    ", materialHeight=" + materialHeight +
                    '}';
        }
    }
}
