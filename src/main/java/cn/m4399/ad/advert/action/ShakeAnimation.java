/*
 * Repeatedly shakes a view: one second after startShake, it loads the rotate or translate
 * animation chosen by animType, plays it, and plays it again every 2.2 seconds.
 */
package cn.m4399.ad.advert.action;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.m4399.ad.R;

/**
 * 闪动动画
 */
class ShakeAnimation {
    final int animType;

    public ShakeAnimation(int animType) {
        this.animType = animType;
    }

    /**
     * animType 1 selects rotate and 2 selects translate. Any other value returns 0, which makes
     * startShake do nothing.
     */
    private int getAnimRes() {
        int anim = 0;
        if (animType == 1) {
            anim = R.anim.m4399ad_shake_anim_rotate;
        } else if (animType == 2) {
            anim = R.anim.m4399ad_shake_anim_translate;
        }
        return anim;
    }

    void startShake(final View view) {
        final int animRes = getAnimRes();
        if (animRes != 0) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation =
                            AnimationUtils.loadAnimation(view.getContext(), animRes);
                    view.startAnimation(animation);
                    // The runnable posts itself again, so the shake repeats for as long as the
                    // view runs its message queue.
                    view.postDelayed(this, 2200);
                }
            }, 1000);
        }
    }
}
