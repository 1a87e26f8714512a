/*
 * Robolectric tests of online-time reporting during real-name checks. Entering the game through
 * the FN adapter creates an OnlineTimeManager inside SsjjFNSpecial. The tests read that manager by
 * reflection, wait for its first report, then push the clock one check interval ahead so the next
 * report runs. A log line under the "chenMiTask" tag shows that a next report was scheduled. The
 * callback test builds the manager directly and feeds it failures and bad data, which must leave
 * everything unchanged.
 */
package com.lanvelor.fn.common.realname.core.chenmi.onlinetime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.lanvelor.fn.common.realname.IRealResultCallback;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.mitator.poolgame.maingame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimeTest {
    /**
     * A unique uid per test keeps the log match in planned() and the stub server's per-user state
     * from picking up other tests.
     */
    private final String uid = "u" + System.nanoTime();
    private SsjjFNAdapter adapter;

    @Before
    public void start() throws Exception {
        StubServers.start();
        maingame activity = Robolectric.buildActivity(maingame.class).setup().get();
        adapter = SsjjFNSDK.getInstance().getAdapter();
        adapter.init(activity, null);
    }

    @After
    public void clear() {
        // Tests set these properties to steer the stub server and the limit. Clearing them keeps
        // the values from reaching later tests.
        for (String key : new String[]{"realname.onlineLimit", "realname.server", "m4399ad.server"}) {
            System.clearProperty(key);
        }
    }

    private boolean planned() {
        // A matching log line starting with this uid shows that the manager scheduled its next
        // online-time report.
        return ShadowLog.getLogsForTag("chenMiTask").stream().anyMatch(l -> l.msg.startsWith(uid + " 下次上报在线时间"));
    }

    private OnlineTimeManager enterGame() throws Exception {
        adapter.logLoginFinish(uid);
        adapter.logEnterGame("1", "S1", "r1", "Ann", "1");
        // The manager is held in a private field, so reflection is the only way to observe its
        // time and onlineTime.
        Field field = SsjjFNSpecial.class.getDeclaredField("onlineTimeManager");
        field.setAccessible(true);
        OnlineTimeManager manager = (OnlineTimeManager) field.get(SsjjFNSpecial.getInstance());
        // The first report runs asynchronously and sets time, so the test waits for it before
        // asserting anything.
        Idle.until(() -> manager.time != 0);
        return manager;
    }

    private static void runCheck() {
        // Moves the clock one CHECK_INTERVAL past the current uptime, then drains the main looper
        // so the check that has come due runs.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + OnlineTimeManager.CHECK_INTERVAL);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportUpdatesTheTimesAndPlansTheNextCheck() throws Exception {
        OnlineTimeManager manager = enterGame();
        // The first report sets time but records no online time. After one interval the server has
        // counted CHECK_INTERVAL in seconds.
        assertEquals(0, manager.onlineTime);
        assertTrue(planned());
        runCheck();
        Idle.until(() -> manager.onlineTime != 0);
        assertEquals(OnlineTimeManager.CHECK_INTERVAL / 1000, manager.onlineTime);
    }

    @Test
    public void reachingTheLimitTellsTheGame() throws Exception {
        // The limit equals exactly one interval in seconds, so the first check reaches it. The
        // game is told through the fnsdk log line carrying CODE_ONLINE_LIMIT.
        System.setProperty("realname.onlineLimit", String.valueOf(OnlineTimeManager.CHECK_INTERVAL / 1000));
        OnlineTimeManager manager = enterGame();
        runCheck();
        Idle.until(() -> manager.onlineTime != 0);
        assertTrue(ShadowLog.getLogsForTag("fnsdk").stream().anyMatch(l -> l.msg.equals("============fn r n===========" + OnlineTimeManager.CODE_ONLINE_LIMIT)));
    }

    @Test
    public void failureOtherTypeAndBadDataChangeNothing() {
        List<Integer> told = new ArrayList<>();
        OnlineTimeManager manager = new OnlineTimeManager(RuntimeEnvironment.getApplication(), System.getProperty("realname.server"), uid, 0,
                new IRealResultCallback() {
                    public void onFail(int code, String msg) { told.add(code); }
                    public void onSuccess(int code, String msg, String type, Object data) { told.add(code); }
                });
        OnlineTimeCallback callback = new OnlineTimeCallback(manager);
        // A failure, a result of another type, and a record_online_time result without onlineTime
        // are all ignored. Nothing is scheduled, both times stay 0, and the outer callback never
        // hears of them.
        callback.onFail(1, "uid 为空");
        callback.onSuccess(0, "ok", "other", "{\"time\":1000,\"onlineTime\":60}");
        callback.onSuccess(0, "ok", "record_online_time", "{\"time\":1000}");
        assertFalse(planned());
        assertEquals(0, manager.time);
        assertEquals(0, manager.onlineTime);
        assertTrue(told.isEmpty());
    }
}
