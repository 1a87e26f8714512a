package com.lanvelor.fnsdk.core.listener;

import com.lanvelor.fnsdk.core.entity.SsjjFNUser;

/** Stand-in for the FN SDK host's listener of the same name. */
public interface SsjjFNUserListener {
    void onLoginSucceed(SsjjFNUser user);
    void onLoginFailed(String msg);
    void onLogout();
    void onSwitchUser(SsjjFNUser user);
}
