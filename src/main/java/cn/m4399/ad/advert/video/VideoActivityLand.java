/*
 * Hosts the video player. onCreate places the fragment class that BaseVideoAd.show stored in
 * AdManager into the content container. Back presses go first to that fragment. finish clears the
 * AdManager listener and tells AdManager that the player has closed.
 */
package cn.m4399.ad.advert.video;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.component.BackPressHandler;
import cn.m4399.ad.support.FragmentFactory;
import cn.m4399.ad.support.Logger;

import java.util.List;

public class VideoActivityLand extends FragmentActivity {
    private AdManager getAdManager() {
        return AdManager.getInstance();
    }

    @Override
    public void finish() {
        // Runs on each call to finish, before the Activity is destroyed.
        super.finish();
        getAdManager().setListener(null);
        getAdManager().onVideoActivityFinished();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Only the first fragment is asked. If it is not a BackPressHandler or returns false, the
        // default back handling closes the Activity.
        Fragment curFragment = fragments.isEmpty() ? null : fragments.get(0);
        if (!(curFragment instanceof BackPressHandler)
                || !((BackPressHandler) curFragment).handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.m4399ad_activity_video_main);

        try {
            Fragment mainFragment = FragmentFactory.create(
                    getAdManager().getVideoAd().fragmentClass
            );
            if (mainFragment != null) {
                // commitAllowingStateLoss avoids an IllegalStateException if the Activity's state
                // has already been saved when the transaction commits.
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.m4399ad_id_activity_video_main, mainFragment)
                        .commitAllowingStateLoss();
                Logger.info("=======> Video player activity launched");
            } else {
                // With no fragment created, the error is reported; the Activity is not finished
                // here.
                VideoErrorNotifier.showErrorToast(getAdManager().getListener(),
                        R.string.m4399ad_error_show_video_player);
            }
        } catch (Exception e) {
            // Any exception, including one from a null getVideoAd(), is reported as a general
            // video error.
            e.printStackTrace();
            VideoErrorNotifier.showErrorToast(getAdManager().getListener(),
                    R.string.m4399ad_error_video_normal);
        }
    }
}
