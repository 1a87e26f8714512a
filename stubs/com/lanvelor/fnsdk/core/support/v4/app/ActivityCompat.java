package com.lanvelor.fnsdk.core.support.v4.app;

/** Stand-in for the FN SDK host's copy of the support library's ActivityCompat. */
public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
