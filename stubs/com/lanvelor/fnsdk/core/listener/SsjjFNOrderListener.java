package com.lanvelor.fnsdk.core.listener;

import android.os.Bundle;

import com.lanvelor.fnsdk.core.SsjjFNException;

/** Stand-in for the FN SDK host's listener of the same name. */
public interface SsjjFNOrderListener {
    void onCompleted(Bundle bundle);
    void onException(SsjjFNException exception);
}
