/*
 * Drives the box-ad plugin through SsjjFNSDK.invoke the way the game does, using the stub servers
 * and the ad library under Robolectric. Each listener answer is recorded as code and message, so
 * exact-string checks also prove the callback ran on the main looper. Video tests wait for a load,
 * open the player the game started, play it through VideoView shadows and close it. Other tests
 * count material requests per unit to show when a load starts.
 */
package com.lanvelor.fnsdk.tool.hezi_adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import cn.m4399.ad.R;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.tool.adv.AdvMgr;
import com.mitator.poolgame.maingame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.AdLibrary;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class AdvHeziTest {
    /**
     * Filled by listener; answer and showAndClose clear it before each call, so its entries belong
     * to that call only.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * A callback off the main looper gets a suffix, which makes any exact-string assertion fail.
     */
    private final SsjjFNListener listener = (code, msg, params) ->
            answers.add(code + " " + msg + (Looper.myLooper() == Looper.getMainLooper() ? "" : " (not on UI thread)"));
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Starts the stub servers and resets ad-library state left by earlier tests: preloaded
        // material, FileProvider roots and unfinished downloads.
        AdLibrary.init();
        // Replaces the default mobile network with Wi-Fi.
        AdLibrary.wifi();
    }

    @After
    public void tearDown() {
        // The ids are static, so values changed by a test are put back before the next test runs.
        FNToolConfig.appId = "YOUR_ADUNION_APP_ID";
        FNToolConfig.videoId = "YOUR_ADUNION_VIDEO_ID";
    }

    private boolean invoke(String func, SsjjFNListener listener) {
        // Built (created, started, resumed) on first use and reused for the rest of the test, so
        // the video player is later started from this activity.
        game = game != null ? game : Robolectric.buildActivity(maingame.class).setup().get();
        return SsjjFNSDK.getInstance().invoke(game, func, new SsjjFNParams(), listener);
    }

    /**
     * Returns only the first answer and expects one once queued main-looper work has run; with
     * none, get(0) throws.
     */
    private String answer(String func) {
        answers.clear();
        invoke(func, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return answers.get(0);
    }

    /** Shows the loaded video, plays it to its end or not, closes it and gives the answers. */
    private String showAndClose(boolean toTheEnd) {
        // Polls hasLoadedVideo until it answers 0, within Idle's 10 s limit, so the show call
        // below finds a loaded video.
        Idle.until(() -> answer("fnadv_hasLoadedVideo").startsWith("0"));
        answers.clear();
        invoke("fnadv_showVideoAD", listener);
        // Builds the player from the intent the show call started, because Robolectric does not
        // launch started activities itself.
        ActivityController<?> player = Robolectric.buildActivity(cn.m4399.ad.advert.video.VideoActivityPort.class,
                shadowOf(game).getNextStartedActivity()).setup();
        VideoView video = player.get().findViewById(R.id.m4399ad_id_video_view);
        // Reports the media as ready, then advances the main looper 3 s so that playback-time work
        // runs.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        if (toTheEnd) {
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        }
        View close = player.get().findViewById(R.id.m4399ad_id_video_close);
        close.performClick();
        player.pause().stop().destroy();
        // Runs what closing and destroying posted, so the reward answer is in answers before they
        // are returned.
        shadowOf(Looper.getMainLooper()).idle();
        return answers.toString();
    }

    @Test
    public void showVideoPlaysTheLoadedVideoAndClosingRewardsOnlyAWatchedOneAndLoadsAgain() {
        // Watching to the end answers 0 once. The second run first waits for a newly loaded video,
        // then closing early answers 1 and gives no reward.
        assertEquals("[0 ]", showAndClose(true));
        assertEquals("[1 视频未播放完成]", showAndClose(false));
    }

    @Test
    public void beforeAVideoIsReadyShowAndHasLoadedAnswerOneAndLoad() {
        // This unit returns no ad, so each call below only starts one more material request.
        FNToolConfig.videoId = "unit_without_ad";
        invoke("fnadv_hasLoadedVideo", null);
        Idle.until(() -> AdLibrary.requests("unit_without_ad") == 1);
        // Gives an extra request time to appear, so the next exact count proves one request per
        // call.
        Idle.brief();
        assertEquals("1 视频未加载完成，请稍后重试", answer("fnadv_showVideoAD"));
        Idle.until(() -> AdLibrary.requests("unit_without_ad") == 2);
        Idle.brief();
        assertEquals("1 ", answer("fnadv_hasLoadedVideo"));
        Idle.until(() -> AdLibrary.requests("unit_without_ad") == 3);
    }

    @Test
    public void unsupportedAndUnknownFunctionsAndNoAdv() {
        // The message names the function without its fnadv_ prefix, and the splash one reads
        // showSplashAd.
        assertEquals("1 Not support func showSplashAd", answer("fnadv_showSplashAD"));
        assertEquals("1 Not support func showBannerAD", answer("fnadv_showBannerAD"));
        assertEquals("1 Not support func showInterstitialAD", answer("fnadv_showInterstitialAD"));
        assertEquals("1 Not support func showNativeAD", answer("fnadv_showNativeAD"));
        assertFalse(invoke("fnadv_showRewardWall", listener));
        assertTrue(SsjjFNSDK.getInstance().isSurportFunc("fnadv_showVideoAD"));
        // After release, showVideoAD is neither invocable nor reported as supported.
        AdvMgr.getInstance().release();
        assertFalse(invoke("fnadv_showVideoAD", listener));
        assertFalse(SsjjFNSDK.getInstance().isSurportFunc("fnadv_showVideoAD"));
    }

    @Test
    public void anAdUnionInitFailureLogsAndLoadsNothing() {
        // An empty app id makes the ad-union init fail: the plugin logs under the fnsdk tag and
        // never requests this unit's material.
        FNToolConfig.appId = "";
        FNToolConfig.videoId = "unit_of_failed_init";
        invoke("fnadv_hasLoadedVideo", null);
        Idle.brief();
        assertEquals(0, AdLibrary.requests("unit_of_failed_init"));
        assertTrue(ShadowLog.getLogsForTag("fnsdk").stream().anyMatch(log -> log.msg.startsWith("盒子广告插件加载失败：")));
    }
}
