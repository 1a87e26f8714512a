package com.lanvelor.fnsdk.core;

import android.app.Activity;

/** Stand-in for the FN SDK host's base of a platform's special APIs. */
public abstract class SsjjFNSpecialAdapter {
    public abstract boolean isSurportApi(String apiName);

    public abstract void init(Activity activity, SsjjFNAdapter fnAdapter);

    public abstract void invoke(Activity context, String apiName, SsjjFNParams fnParams, SsjjFNListener fnSplListener);
}
