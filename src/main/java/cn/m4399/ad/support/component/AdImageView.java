/*
 * ImageView subclass with no added behaviour. Its three constructors forward to ImageView, so it
 * can be created in code or inflated from layout XML.
 */
package cn.m4399.ad.support.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdImageView extends ImageView {
    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
