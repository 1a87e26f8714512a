package com.lanvelor.fn.common.realname.core.chenmi.model;

import org.json.JSONObject;

/**
 * The real-name server's record of the player's online time: the server time (ms) and the day's
 * online time (s).
 */
public class OnlineRecord {
    private long time;
    private long onlineTime;

    /**
     * @param data {"time": ms, "onlineTime": s}
     * @return this record, or null when the data doesn't parse
     */
    public OnlineRecord parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            time = json.getLong("time");
            onlineTime = json.getLong("onlineTime");
            return this;
        } catch (Exception e) {
            return null;
        }
    }

    public long getTime() {
        return time;
    }

    public long getOnlineTime() {
        return onlineTime;
    }
}
