/*
 * start() anchors the reporting clock and sends a first report. Each report runs its HTTP POST on
 * a new thread and posts the JSON answer back to the main-looper handler, which passes it to a
 * fresh OnlineTimeCallback. scheduleCheck queues the shared check runnable on that handler, so the
 * next report() starts on the main thread; stop() removes it. reportedUntil carries the sub-second
 * remainder from one report to the next, and time and onlineTime hold the last values given to
 * updateTime and updateOnlineTime.
 */
package com.lanvelor.fn.common.realname.core.chenmi.onlinetime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanvelor.fn.common.realname.IRealResultCallback;
import com.lanvelor.fn.common.realname.util.LogUtil;
import com.lanvelor.fn.common.realname.util.TimeUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 防沉迷在线时长：把玩家的在线时长上报给实名服务器，按服务器时间安排下次上报，保存当天的在线时长；
 * 在线时长达到当天上限时通知监听（code {@link #CODE_ONLINE_LIMIT}）。
 */
public class OnlineTimeManager {
    public static final int CODE_ONLINE_LIMIT = 3;
    /**
     * Five minutes in milliseconds: 300000.
     */
    static final long CHECK_INTERVAL = 5 * 60 * 1000L;
    private static final String TAG = "chenMiTask";

    final Context context;
    final String uid;
    final IRealResultCallback listener;
    final long onlineLimit;
    private final String serverUrl;
    /**
     * Bound to the main looper, so check and every answer callback run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            report();
        }
    };
    /** The end of the time already reported, in elapsed real time. */
    private long reportedUntil;
    long time;
    long onlineTime;

    /**
     * @param serverUrl   the real-name server's online-time address
     * @param onlineLimit the day's online limit, in seconds
     */
    public OnlineTimeManager(Context context, String serverUrl, String uid, long onlineLimit,
                             IRealResultCallback listener) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.uid = uid;
        this.onlineLimit = onlineLimit;
        this.listener = listener;
    }

    public void start() {
        // Anchoring the clock at now means the first report sends 0 seconds.
        reportedUntil = SystemClock.elapsedRealtime();
        report();
    }

    public void stop() {
        // Only cancels the queued check; a report already running on its thread still delivers its
        // answer.
        handler.removeCallbacks(check);
    }

    /** Reports the seconds played since the last report; the answer goes to OnlineTimeCallback. */
    void report() {
        final long seconds = (SystemClock.elapsedRealtime() - reportedUntil) / 1000;
        // Advances by whole seconds only, so the remainder carries over: after 1500 ms, 1 second
        // is sent and the other 500 ms wait for the next report.
        reportedUntil += seconds * 1000;
        final OnlineTimeCallback callback = new OnlineTimeCallback(this);
        // Network I/O runs off the main thread, where Android forbids it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(new JSONObject().put("uid", uid).put("seconds", seconds).toString().getBytes("UTF-8"));
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, len);
                        }
                    }
                    final JSONObject answer = new JSONObject(body.toString("UTF-8"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A missing code becomes -1 and goes to onFail; only 0 counts as
                            // success, and an absent data field is passed on as null.
                            int code = answer.optInt("code", -1);
                            if (code == 0) {
                                callback.onSuccess(code, answer.optString("msg"), answer.optString("type"), answer.optString("data", null));
                            } else {
                                callback.onFail(code, answer.optString("msg"));
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Connection, I/O and JSON errors all reach onFail with code -1, on the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(-1, e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    /** Plans the next report at the next multiple of the check interval in server time. */
    void scheduleCheck(Context context, String uid, long serverTime, IRealResultCallback listener) {
        // Aligns to the next 5-minute boundary of server time: 120000 ms past a boundary gives
        // 180000; exactly on a boundary gives a full 300000, never 0.
        long delay = CHECK_INTERVAL - serverTime % CHECK_INTERVAL;
        LogUtil.i(TAG, uid + " 下次上报在线时间：" + TimeUtils.formatTime(serverTime + delay));
        // Removing first keeps at most one check queued.
        handler.removeCallbacks(check);
        handler.postDelayed(check, delay);
    }

    void updateTime(long time) {
        this.time = time;
    }

    void updateOnlineTime(long onlineTime, long onlineLimit) {
        this.onlineTime = onlineTime;
        // Because the test is >=, reaching the limit exactly notifies, and every later update at
        // or above the limit notifies again.
        if (onlineTime >= onlineLimit) {
            LogUtil.i(TAG, uid + " 今日在线时长已达上限：" + onlineTime);
            listener.onSuccess(CODE_ONLINE_LIMIT, "今日在线时长已达上限", "online_time_limit", onlineTime);
        }
    }
}
