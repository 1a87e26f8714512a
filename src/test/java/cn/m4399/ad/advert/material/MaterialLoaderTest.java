/*
 * Robolectric tests that drive video ad loading against the stub server through
 * testsupport.AdLibrary. They cover how each load failure maps to a library string, the request
 * cooldown, the preload-only mode, the preloading that follows a load, batch preloading, and
 * reading video metadata from the file when the server JSON lacks it. setUp initialises the
 * library before every test. The failure test temporarily swaps the "m4399ad.server" system
 * property and sets it back before its next load, so the stub stays reachable.
 */
package cn.m4399.ad.advert.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AdLibrary.load;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;

import cn.m4399.ad.R;
import cn.m4399.ad.ad4399.video.VideoAd4399;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.ad4399.video.VideoMaterial4399;
import cn.m4399.ad.advert.video.AbsVideoAd;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.support.Result;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

import testsupport.AdLibrary;
import testsupport.AdLibrary.Loaded;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class MaterialLoaderTest {
    /**
     * Used only to resolve the expected error strings, so the assertions compare against the
     * library's own resources rather than copied text.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test relies on this fresh initialisation. Some tests re-initialise AdManager with a
        // null context, and the following test needs this call to start from an initialised
        // library again.
        AdLibrary.init();
    }

    /**
     * The unit id alone picks the stub fixture that comes back. For example, "video_closable"
     * yields adp key video_closable, duration 2000 and width 160, and an empty id fails before any
     * request.
     */
    private static AbsVideoAd.Prototype unit(String unitId) {
        return new AbsVideoAd.Prototype().withUnitId(unitId);
    }

    @Test
    public void loadsAVideoAdFromTheServer() {
        Loaded loaded = load(unit("video_closable"));
        VideoMaterial material = ((VideoAd4399) loaded.advert).getMaterial();
        assertEquals("video_closable", material.getAdpKey());
        // The duration is in milliseconds. The same fixture shows a countdown of 2 seconds in
        // VideoAdTest.
        assertEquals(2000, material.getDuration());
        assertEquals(160, material.getVideoWidth());
        assertTrue(material.isClosable());
    }

    @Test
    public void loadFailuresReportTheLibraryStrings() {
        assertEquals(app.getString(R.string.m4399ad_error_no_ad_material), load(unit("no_such_unit")).error);
        // "video_1way" exists, but asking for it with channel "4399" makes the server's channel
        // check fail.
        assertEquals(app.getString(R.string.m4399ad_error_channel_not_matched),
                load((AbsVideoAd.Prototype) unit("video_1way").withChannel("4399")).error);
        assertEquals(app.getString(R.string.m4399ad_error_ad_unit_null), load(unit("")).error);

        String server = System.getProperty("m4399ad.server");
        // Appending "missing/" sends the request to a path the stub does not serve, which produces
        // the abnormal-response error. The original value is restored at once so the later loads
        // in this test reach the stub again.
        System.setProperty("m4399ad.server", server + "missing/");
        assertEquals(app.getString(R.string.m4399ad_error_abnormal_response), load(unit("video_closable")).error);
        System.setProperty("m4399ad.server", server);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network stays null from here to the end of the test. The next assertion still gets
        // not_initialed rather than no_network, so the initialisation check runs before the
        // network check.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.m4399ad_error_no_network), load(unit("video_closable")).error);

        AdManager.getInstance().init(app, null);
        assertEquals(app.getString(R.string.m4399ad_error_not_initialed), load(unit("video_closable")).error);
    }

    @Test
    public void loadAdOrFailCoolsDownAndNeedsAPreloadedAdWhenAsked() {
        assertNotNull(load(unit("video_1way")).advert);
        Loaded again = new Loaded();
        // The third argument false lets the loader request a new ad. Right after the successful
        // load above, that request is refused because the unit has not cooled down.
        new MaterialLoader().loadAdOrFail(unit("video_1way"), again, false);
        assertEquals(app.getString(R.string.m4399ad_error_request_not_cool_down), again.error);

        Loaded preloadOnly = new Loaded();
        // With true the loader may only hand out an already preloaded ad. No load has run for this
        // unit, so it reports no_preloaded_ad instead of requesting one.
        new MaterialLoader().loadAdOrFail(unit("video_broken_apk"), preloadOnly, true);
        assertEquals(app.getString(R.string.m4399ad_error_no_preloaded_ad), preloadOnly.error);
    }

    @Test
    public void aLoadPreloadsTheNextAdWhichTheNextLoadTakesWithoutARequest() {
        AbsVideoAd.Prototype prototype = unit("YOUR_ADUNION_VIDEO_ID");
        load(prototype);
        Loaded next = new Loaded();
        // The preload that follows a load completes in the background, so this polls in
        // preload-only mode until the preloaded ad is handed over. The ad arrives with its
        // material already prepared.
        Idle.until(() -> {
            new MaterialLoader().loadAdOrFail(prototype, next, true);
            return next.advert != null;
        });
        assertTrue(((AbsVideoAd) next.advert).getMaterial().isPrepared());

        MaterialLoader.clearPreloaded();
        // Clearing the preloaded ads takes effect asynchronously, so the looper is given a moment
        // before the cache is checked.
        Idle.brief();
        assertNull(MaterialLoader.getPreloadedAd(prototype));

        // Six units, slot0 to slot5, are queued for preloading. Once slot4 has been requested
        // exactly once, a further idle still leaves slot5 unrequested, so the sixth queued preload
        // has not been requested by the time the assertion runs.
        for (int i = 0; i < 6; i++) {
            MaterialPreloader.preload(unit("slot" + i));
        }
        Idle.until(() -> AdLibrary.requests("slot4") == 1);
        Idle.brief();
        assertEquals(0, AdLibrary.requests("slot5"));
    }

    @Test
    public void preloadAdFetchesTheRegisteredPrototypesInOneBatch() {
        // The ad id names a group of prototypes. A single request keyed
        // "video_closable,video_1way" fetches both, and each result is cached under its own
        // prototype; the video_1way ad sits under channel "1way".
        MaterialLoader.preloadAd("YOUR_ADUNION_VIDEO_ID", new AdRequest());
        Idle.until(() -> MaterialLoader.getPreloadedAd(unit("video_closable")) != null);
        assertEquals(1, AdLibrary.requests("video_closable,video_1way"));
        assertNotNull(MaterialLoader.getPreloadedAd((AbsVideoAd.Prototype) unit("video_1way").withChannel("1way")));
    }

    @Test
    public void videoMetaIsReadWhenTheMaterialLacksIt() throws Exception {
        // Metadata is registered only for a.mp4. The second path has none, which drives the
        // parse-error branch.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        Map<String, Result<AdMaterial>> results = new HashMap<>();
        for (String path : new String[]{"/sdcard/a.mp4", "/sdcard/unreadable.mp4"}) {
            // The JSON gives only a URL, with no duration or size, so fillContent has to read them
            // from the file. Its callback fires later, so results are gathered per path.
            new VideoMaterial4399(new JSONObject().put("video", new JSONObject().put("url", path)))
                    .fillContent(result -> results.put(path, result));
        }
        // Both callbacks are awaited. a.mp4 yields duration 3000 and height 36 from the shadow,
        // and unreadable.mp4 reports the parse_video_meta message.
        Idle.until(() -> results.size() == 2);
        VideoMaterial read = (VideoMaterial) results.get("/sdcard/a.mp4").getData();
        assertEquals(3000, read.getDuration());
        assertEquals(36, read.getVideoHeight());
        assertEquals(app.getString(R.string.m4399ad_error_parse_video_meta), results.get("/sdcard/unreadable.mp4").getMessage());
    }
}
