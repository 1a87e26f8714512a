/*
 * Checks that starting the game activity runs under the manifest's application class and registers
 * that activity as UnityPlayer.currentActivity.
 */
package com.mitator.poolgame;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvelor.fnsdk.tool.hezi_adv.FNAdvHeziApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsWithTheGameActivity() {
        // setup runs create, start and resume, so anything registered in those callbacks is in
        // place.
        maingame activity = Robolectric.buildActivity(maingame.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof FNAdvHeziApplication);
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
