/*
 * Holds one bitmap, set by the constructor and returned unchanged by getImage.
 */
package cn.m4399.ad.ad4399.material;

import android.graphics.Bitmap;

/**
 * An image material.
 */
public class ImageMaterial {
    private final Bitmap mImage;

    public ImageMaterial(Bitmap image) {
        mImage = image;
    }

    public Bitmap getImage() {
        return mImage;
    }
}
