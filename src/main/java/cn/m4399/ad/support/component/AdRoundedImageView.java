/*
 * An AdImageView that can show a bitmap with rounded corners and that logs every click before the
 * inherited click handling runs.
 */
package cn.m4399.ad.support.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;

import cn.m4399.ad.support.Logger;

public class AdRoundedImageView extends AdImageView {
    public AdRoundedImageView(Context context) {
        super(context);
    }

    public AdRoundedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdRoundedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundedCorners(Bitmap bitmap, int borderRadiusDimMeta) {
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        float corner = getResources().getDimension(borderRadiusDimMeta);
        // The radius is scaled from view pixels to bitmap pixels. For example, an 8px dimension, a
        // 600px-wide bitmap and a 300px layout width give 16 bitmap pixels, which show as 8px on
        // screen. This needs layout params with a positive pixel width.
        dr.setCornerRadius(bitmap.getWidth() * corner / getLayoutParams().width);
        dr.setAntiAlias(true);
        dr.setDither(true);
        setImageDrawable(dr);
    }

    @Override
    public boolean performClick() {
        Logger.debug("performClick");
        return super.performClick();
    }
}
