/*
 * Robolectric tests of showing a video ad, from the caller activity to the player activity and
 * back. show stores the listener and video ad in AdManager, starts VideoActivityLand or
 * VideoActivityPort according to the caller's orientation, and the player runs a countdown before
 * the close button appears. Listener events, the "show" and "close" tracking hits, pausing,
 * loadAndShow with and without a preloaded ad, the non-wifi confirmation, mute, and the ad size
 * calculation are each checked. The shared Events listener records lifecycle names and error
 * messages in order.
 */
package cn.m4399.ad.advert.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import cn.m4399.ad.R;
import cn.m4399.ad.ad4399.video.VideoAd4399;
import cn.m4399.ad.ad4399.video.VideoMaterial4399;
import cn.m4399.ad.ad4399.video.VideoPlayerFragment;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.advert.layout.AdSizeCalculator;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.Advert;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.StubServers;
import testsupport.AdLibrary;
import testsupport.AdLibrary.Events;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A fresh plain activity for each test, whose started intents reveal which player was
     * launched.
     */
    private Activity caller;
    /**
     * Collects both lifecycle names such as "created" and error strings, so tests assert on its
     * order or its last entry.
     */
    private final Events listener = new Events();

    @Before
    public void setUp() throws Exception {
        AdLibrary.init();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the video activity that the caller asked for. */
    private ActivityController<? extends VideoActivityLand> started(Class<? extends VideoActivityLand> expected) {
        // Takes the intent the caller just started, checks it targets the expected player class,
        // and builds that activity from the same intent. VideoActivityPort fits the return type,
        // so it is a subclass of VideoActivityLand.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showPlaysTheVideoCountsDownAndCloses() {
        // On wifi, show starts the player directly. Without this call a confirmation dialog
        // appears first, as the non-wifi test shows.
        AdLibrary.wifi();
        Advert advert = AdLibrary.load("YOUR_ADUNION_VIDEO_ID");
        // A landscape caller leads to VideoActivityLand. The other tests leave the orientation
        // unset and get VideoActivityPort.
        caller.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        advert.show(caller, listener);
        assertSame(listener, AdManager.getInstance().getListener());
        assertSame(VideoPlayerFragment.class, AdManager.getInstance().getVideoAd().fragmentClass);
        assertEquals("created", listener.events.get(0));

        ActivityController<? extends VideoActivityLand> controller = started(VideoActivityLand.class);
        Activity player = controller.get();
        VideoView video = view(player, R.id.m4399ad_id_video_view);
        assertTrue(shadowOf(video).getVideoPath().endsWith(".mp4"));
        // The player waits for its video to be prepared before showing the countdown. The
        // fixture's 2000 ms duration is displayed as 2 seconds.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(app.getString(R.string.m4399ad_fmt_video_duration, 2),
                ((TextView) view(player, R.id.m4399ad_id_video_countdown)).getText().toString());
        View close = view(player, R.id.m4399ad_id_video_close);
        // Back is ignored while the close button is still hidden, so the player keeps running.
        player.onBackPressed();
        assertFalse(player.isFinishing());

        // Three seconds is more than the 2-second countdown, after which the close button becomes
        // visible.
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, close.getVisibility());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Closing finishes the player and clears both the listener and the video ad from
        // AdManager. The events then read created, started, completed, closed.
        close.performClick();
        assertTrue(player.isFinishing());
        assertNull(AdManager.getInstance().getListener());
        assertNull(AdManager.getInstance().getVideoAd());
        controller.pause().stop().destroy();
        assertEquals("[created, started, completed, closed]", listener.events.toString());
        // Tracking requests are sent asynchronously, so this waits for the close hit and then
        // expects the show hit to be there too.
        Idle.until(() -> StubServers.tracked.containsKey("/ad/track/YOUR_ADUNION_VIDEO_ID/close"));
        assertTrue(StubServers.tracked.containsKey("/ad/track/YOUR_ADUNION_VIDEO_ID/show"));
    }

    @Test
    public void inTheBackgroundTheVideoAndItsCountdownPause() {
        AdLibrary.wifi();
        AdLibrary.load("YOUR_ADUNION_VIDEO_ID").show(caller, listener);
        ActivityController<? extends VideoActivityLand> controller = started(VideoActivityPort.class);
        Activity player = controller.get();
        VideoView video = view(player, R.id.m4399ad_id_video_view);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        TextView countdown = view(player, R.id.m4399ad_id_video_countdown);
        String shown = countdown.getText().toString();
        View close = view(player, R.id.m4399ad_id_video_close);

        // While paused, the video stops and the countdown text stays the same across 5 seconds,
        // with close still hidden. After resuming, 4 seconds is enough for close to appear.
        controller.pause();
        assertFalse(video.isPlaying());
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, countdown.getText().toString());
        assertFalse(close.getVisibility() == View.VISIBLE);

        controller.resume();
        assertTrue(video.isPlaying());
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void loadAndShowUsesAPreloadedAdElseLoadsAtOnce() throws Exception {
        AdLibrary.wifi();
        AbsVideoAd.Prototype prototype = new AbsVideoAd.Prototype().withUnitId("video_closable");
        // No ad is preloaded for this unit yet, so loadAndShow marks the show as an instant load
        // and opens the player at once. The video path is set only when the load finishes.
        new VideoAd4399(null, null, false).loadAndShow(caller, prototype, listener);
        assertTrue(AdManager.getInstance().getVideoAd().instantLoad);
        Activity player = started(VideoActivityPort.class).get();
        VideoView video = view(player, R.id.m4399ad_id_video_view);
        Idle.until(() -> shadowOf(video).getVideoPath() != null);
        assertEquals(View.VISIBLE, view(player, R.id.m4399ad_id_video_close).getVisibility());

        // The first show triggered a preload. Repeating loadAndShow until instantLoad is false
        // proves that a later call uses the preloaded material.
        Idle.until(() -> {
            new VideoAd4399(null, null, false).loadAndShow(caller, prototype, listener);
            return !AdManager.getInstance().getVideoAd().instantLoad;
        });
        assertEquals("video_closable", AdManager.getInstance().getVideoAd().material.getAdpKey());

        // Re-initialising with a null context makes loadAndShow report context_invalid to the
        // listener as its last event.
        AdManager.getInstance().init(app, null);
        new VideoAd4399(null, null, false).loadAndShow(caller, prototype, listener);
        assertEquals(app.getString(R.string.m4399ad_error_context_invalid), listener.events.get(listener.events.size() - 1));
    }

    @Test
    public void notOnWifiTheUserConfirmsAndBadCallersAreRefused() {
        Advert advert = AdLibrary.load("video_closable");
        advert.show(caller, listener);
        // No wifi was set, so show asks for confirmation first. Declining reports only the
        // denied-for-non-wifi error, and no player is started.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.m4399ad_dialog_title_confirm_video), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(caller.getMainLooper()).idle();
        assertEquals("[" + app.getString(R.string.m4399ad_error_denied_for_non_wifi) + "]", listener.events.toString());
        assertNull(shadowOf(caller).getNextStartedActivity());

        // A finishing caller is rejected with invalid_context, which becomes the second recorded
        // event.
        caller.finish();
        advert.show(caller, listener);
        assertEquals(app.getString(R.string.m4399ad_error_invalid_context), listener.events.get(1));
        // Passing a lambda-only AdListener instead of the Events listener makes show throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> advert.show(caller, (AdListener) error -> { }));
    }

    @Test
    public void backLeavesAPlayerWhoseFragmentCouldNotBeMade() {
        // With no video ad stored, the player cannot build its fragment. Back must then finish it
        // instead of being swallowed.
        AdManager.getInstance().setVideoAd(null, null, false, null);
        Activity player = Robolectric.buildActivity(VideoActivityLand.class).setup().get();
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void muteTogglesTheMusicStreamAndLeavingRestoresIt() {
        AdLibrary.wifi();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 is the level to restore. Muting sets the music stream to 0 and relabels the
        // button, and unmuting brings back 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        AdLibrary.load("video_closable").show(caller, listener);
        ActivityController<? extends VideoActivityLand> controller = started(VideoActivityPort.class);
        TextView mute = view(controller.get(), R.id.m4399ad_id_video_mute);
        mute.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(app.getString(R.string.m4399ad_action_sound_off), mute.getText().toString());
        mute.performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The test leaves the player muted. Destroying it must still restore the stream to 7.
        mute.performClick();
        controller.pause().stop().destroy();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void computeRectFitsTheMaterialIntoTheBoxKeepingItsRatio() throws Exception {
        // A 1000 by 500 box. The material is scaled to fit inside it while keeping its aspect
        // ratio, and the ad rectangle stays the full box.
        AdSizeCalculator box = new AdSizeCalculator() {
            protected float getMaxWidth() {
                return 1000;
            }

            protected float getMaxHeight() {
                return 500;
            }
        };
        // A 400x100 material has ratio 4, wider than the box's ratio 2, so width limits it: 1000
        // wide and 1000/4 = 250 high. A 100x200 material has ratio 0.5, so height limits it: 500
        // high and 250 wide.
        assertEquals("AdRect{adWidth=1000, adHeight=500, materialWidth=1000, materialHeight=250}",
                box.computeRect(material(400, 100)).toString());
        assertEquals("AdRect{adWidth=1000, adHeight=500, materialWidth=250, materialHeight=500}",
                box.computeRect(material(100, 200)).toString());
    }

    private static VideoMaterial4399 material(int width, int height) throws Exception {
        // Only the width and height are given, with no URL, which is all computeRect reads here.
        return new VideoMaterial4399(new JSONObject().put("video", new JSONObject().put("width", width).put("height", height)));
    }
}
