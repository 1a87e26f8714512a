/*
 * Handles the server's reply to a report of the player's online time for the day. A
 * "record_online_time" result is parsed into an OnlineRecord, and its time and online duration are
 * fed back into the owning OnlineTimeManager, which also reschedules its check. Failures are only
 * logged.
 */
package com.lanvelor.fn.common.realname.core.chenmi.onlinetime;

import com.lanvelor.fn.common.realname.IRealResultCallback;
import com.lanvelor.fn.common.realname.core.chenmi.model.OnlineRecord;
import com.lanvelor.fn.common.realname.util.LogUtil;
import com.lanvelor.fn.common.realname.util.TimeUtils;

class OnlineTimeCallback implements IRealResultCallback {
    final OnlineTimeManager manager;

    OnlineTimeCallback(OnlineTimeManager manager) {
        this.manager = manager;
    }

    public void handleRecordOnlineTime(int code, String msg, String type, String data) {
        if ("record_online_time".equals(type)) {
            OnlineRecord record = new OnlineRecord().parse(data);
            if (record != null) {
                LogUtil.i("chenMiTask", "上报玩家当天在线时间，刷新时间，" + TimeUtils.formatTime(record.getTime()) + "," + record.getOnlineTime());
                // The next check is scheduled from the record's time before the manager's stored
                // time and online duration are updated.
                this.manager.scheduleCheck(this.manager.context, this.manager.uid, record.getTime(), this.manager.listener);
                this.manager.updateTime(record.getTime());
                this.manager.updateOnlineTime(record.getOnlineTime(), this.manager.onlineLimit);
            }
        }
    }

    @Override
    public void onFail(int code, String msg) {
        LogUtil.e("chenMiTask", "上报玩家当天在线时间失败：code" + code + ",msg:" + msg);
    }

    @Override
    public void onSuccess(int code, String msg, String type, Object data) {
        // Data that is not a String makes this cast throw ClassCastException.
        handleRecordOnlineTime(code, msg, type, (String) data);
    }
}
