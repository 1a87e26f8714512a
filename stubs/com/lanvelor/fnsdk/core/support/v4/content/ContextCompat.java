package com.lanvelor.fnsdk.core.support.v4.content;

/** Stand-in for the FN SDK host's copy of the support library's ContextCompat. */
public class ContextCompat extends android.support.v4.content.ContextCompat {
}
