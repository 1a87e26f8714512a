package com.mitator.poolgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServers;

/**
 * Starts the app under Robolectric, its host here (README: mvn -q test -Dtest=StartApp): the stub
 * servers on 127.0.0.1, the manifest's application and maingame; then plays the game's part once
 * (init and login through the FN adapter) and runs the main looper a few seconds, printing logcat.
 * The normal test run leaves it out: its name is not a test's.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StubServers.start();
        maingame activity = Robolectric.buildActivity(maingame.class).setup().get();

        // The game's part: the FN SDK calls of its scripts.
        final SsjjFNAdapter adapter = SsjjFNSDK.getInstance().getAdapter();
        adapter.setUserListener(new SsjjFNUserListener() {
            public void onLoginSucceed(SsjjFNUser user) { Log.i("game", "login " + user.uid + " " + user.ext); }
            public void onLoginFailed(String msg) { Log.i("game", "login failed: " + msg); }
            public void onLogout() { Log.i("game", "logout"); }
            public void onSwitchUser(SsjjFNUser user) { Log.i("game", "switch " + user.uid); }
        });
        adapter.init(activity, () -> adapter.login(activity));

        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
