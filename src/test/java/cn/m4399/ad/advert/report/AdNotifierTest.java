/*
 * Checks that AdNotifier sends each tracking URL to the stub server and posts the extra parameters
 * as a JSON body. Only the "appName" entry of the extras reaches the body.
 */
package cn.m4399.ad.advert.report;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServers;
import testsupport.AdLibrary;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class AdNotifierTest {
    @Test
    public void notifiesTrackingUrlsByGetAndTheExtraKeysByPost() throws Exception {
        AdLibrary.init();
        String track = System.getProperty("m4399ad.server") + "track/";
        // The first URL contains a space. The stub records it under the path "/ad/track/a b", and
        // the test waits for both URLs because the sends are asynchronous.
        AdNotifier.notifyUrls(new JSONArray().put(track + "a b").put(track + "c"));
        Idle.until(() -> StubServers.tracked.containsKey("/ad/track/a b") && StubServers.tracked.containsKey("/ad/track/c"));

        Map<String, String> extra = new HashMap<>();
        extra.put("appName", "示例");
        extra.put("KEY_BUNDLE_NORMAL_URL", "u");
        // Of these three entries, only appName appears in the posted JSON. The
        // KEY_BUNDLE_NORMAL_URL entry and the empty key are dropped, and the non-ASCII value
        // arrives unchanged.
        extra.put("", "empty");
        AdNotifier.notifyUrlWithParams(track + "post", extra);
        Idle.until(() -> StubServers.trackedBodies.containsKey("/ad/track/post"));
        assertEquals("{\"appName\":\"示例\"}", StubServers.trackedBodies.get("/ad/track/post"));
    }
}
